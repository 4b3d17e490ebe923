/*
 * Checks that ChaynsExceptionParser.getDescription describes the innermost cause of a wrapped
 * exception at the app's own stack frame, not at the framework frame on top. The expected text is
 * the simple class name and message, then file:line and method in parentheses, then "Thread: " and
 * the thread name. The wrapper's message does not appear in it.
 */
package com.Renrivo.android.slitte.utils.analytics;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChaynsExceptionParserTest
	{
	@Test
	public void describesTheRootCauseAtTheAppsOwnFrame()
		{
		IllegalStateException cause = new IllegalStateException("kaputt");
		cause.setStackTrace(new StackTraceElement[] {
				new StackTraceElement("android.os.Handler", "dispatchMessage", "Handler.java", 99),
				new StackTraceElement("com.Renrivo.android.slitte.SlitteActivity", "onCreate", "SlitteActivity.java", 42) });

		String strDescription = new ChaynsExceptionParser().getDescription("main", new RuntimeException("wrapper", cause));

		assertEquals("IllegalStateException: kaputt (SlitteActivity.java:42 onCreate) Thread: main", strDescription);
		}
	}
