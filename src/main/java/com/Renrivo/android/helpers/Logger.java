/*
 * Sends messages to the Android log under one tag, each level only when its debug flag in Globals
 * is set. enter() logs the calling method's name, and logHeap() logs memory figures at debug
 * level.
 */
package com.Renrivo.android.helpers;

import android.os.Debug;
import android.util.Log;

import com.Renrivo.android.slitte.Globals;

/** Log wrapper; each level is switched by its Globals.DEBUG_LOG_* flag. */
public class Logger
	{
	private static final String	TAG	= "Slitte";

	public static void enter()
		{
		if (!Globals.DEBUG_LOG_V)
			return;
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		// stack[3] is read as the method that called enter(); the length check avoids an index
		// error on a shallower trace.
		if (stack.length > 3)
			Log.v(TAG, stack[3].getClassName() + "." + stack[3].getMethodName() + "()");
		}

	public static void e(String _msg)
		{
		if (Globals.DEBUG_LOG_E)
			Log.e(TAG, String.valueOf(_msg));
		}

	public static void i(String _msg)
		{
		i(TAG, _msg);
		}

	public static void i(String _tag, String _msg)
		{
		if (Globals.DEBUG_LOG_I)
			Log.i(_tag, String.valueOf(_msg));
		}

	public static void d(String _msg)
		{
		if (Globals.DEBUG_LOG_D)
			Log.d(TAG, String.valueOf(_msg));
		}

	public static void logHeap()
		{
		Runtime rt = Runtime.getRuntime();
		// Integer KB: with 20,971,520 bytes total and 5,242,880 free, used prints as 15360 KB.
		d("Heap: used " + (rt.totalMemory() - rt.freeMemory()) / 1024 + " KB of " + rt.maxMemory() / 1024
				+ " KB, native " + Debug.getNativeHeapAllocatedSize() / 1024 + " KB");
		}
	}
