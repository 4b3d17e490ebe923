/*
 * Builds a one-line crash description from the innermost cause of a throwable. It gives that
 * cause's simple class name, its message if there is one, the first stack frame whose class is
 * under the app's package prefix (or the top frame if none is), and the thread name.
 */
package com.Renrivo.android.slitte.utils.analytics;

import com.google.analytics.tracking.android.ExceptionParser;

/**
 * Describes a crash by its root cause and the first frame of the app's own code, e.g.
 * "NullPointerException: x (SlitteActivity.java:42 onCreate) Thread: main".
 */
public class ChaynsExceptionParser implements ExceptionParser
	{
	private static final String	APP_PACKAGE	= "com.Renrivo.";

	@Override
	public String getDescription(String _threadName, Throwable _throwable)
		{
		Throwable cause = _throwable;
		// Follows getCause down to the root; the self-reference check stops at a cause that points
		// to itself.
		while (cause.getCause() != null && cause.getCause() != cause)
			cause = cause.getCause();
		StackTraceElement frame = null;
		for (StackTraceElement element : cause.getStackTrace())
			{
			if (element.getClassName().startsWith(APP_PACKAGE))
				{
				frame = element;
				break;
				}
			}
		if (frame == null && cause.getStackTrace().length > 0)
			frame = cause.getStackTrace()[0];
		StringBuilder sb = new StringBuilder(cause.getClass().getSimpleName());
		if (cause.getMessage() != null)
			sb.append(": ").append(cause.getMessage());
		if (frame != null)
			sb.append(" (").append(frame.getFileName()).append(':').append(frame.getLineNumber()).append(' ').append(frame.getMethodName()).append(')');
		return sb.append(" Thread: ").append(_threadName).toString();
		}
	}
