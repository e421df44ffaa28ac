package com.dalvonix.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A task run on a shared pool of three threads, with its results handed to the main thread, and a
 * count of the tasks waiting for a thread. onPostExecute runs for a cancelled task too, so it can
 * tell with isCancelled.
 */
public abstract class AsyncTask<Params, Progress, Result> {
	private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	private volatile boolean cancelled;
	private Future<?> future;

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onPostExecute(Result result) {
	}

	@SafeVarargs
	public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
		onPreExecute();
		final Handler main = new Handler(Looper.getMainLooper());
		future = EXECUTOR.submit(() -> {
			final Result result = doInBackground(params);
			main.post(() -> onPostExecute(result));
		});
		return this;
	}

	@SafeVarargs
	protected final void publishProgress(final Progress... values) {
		new Handler(Looper.getMainLooper()).post(() -> onProgressUpdate(values));
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		return future != null && future.cancel(mayInterruptIfRunning);
	}

	public final boolean isCancelled() {
		return cancelled;
	}

	/** Tasks waiting for a thread. */
	public int getWorkdQueueNumber() {
		return EXECUTOR.getQueue().size();
	}
}
