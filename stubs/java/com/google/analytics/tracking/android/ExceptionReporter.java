// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), which no registry serves.
package com.google.analytics.tracking.android;

import android.content.Context;

/** Sends every uncaught exception to the tracker as a fatal exception, then hands it on to the handler it wraps. */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler
	{
	private final Tracker							tracker;
	private final Thread.UncaughtExceptionHandler	originalHandler;
	private ExceptionParser							exceptionParser;

	public ExceptionReporter(Tracker tracker, GAServiceManager serviceManager, Thread.UncaughtExceptionHandler originalHandler, Context context)
		{
		this.tracker = tracker;
		this.originalHandler = originalHandler;
		}

	public void setExceptionParser(ExceptionParser exceptionParser)
		{
		this.exceptionParser = exceptionParser;
		}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable)
		{
		String description = exceptionParser != null ? exceptionParser.getDescription(thread.getName(), throwable) : String.valueOf(throwable);
		tracker.send(MapBuilder.createException(description, true).build());
		if (originalHandler != null)
			originalHandler.uncaughtException(thread, throwable);
		}
	}
