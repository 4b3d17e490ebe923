/*
 * Both helpers hand work to AsyncTask's shared THREAD_POOL_EXECUTOR, so tasks run in parallel
 * instead of one at a time on the default serial executor.
 */
package com.Renrivo.android.utils.thread;

import android.os.AsyncTask;

/** Runs work on the background thread pool. */
public class TaskExecutor
	{
	public static void executeAsynchronous(Runnable _runnable)
		{
		AsyncTask.THREAD_POOL_EXECUTOR.execute(_runnable);
		}

	@SafeVarargs
	public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> _task, P... _params)
		{
		_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, _params);
		}
	}
