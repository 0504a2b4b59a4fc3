/*
 * Runs doInBackground on a shared cached thread pool and passes its result, or any Throwable it
 * throws, to onPostExecute or onError on the main thread. onPreExecute runs first on the calling
 * thread.
 */
package com.renlaria.android.background;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AsyncTask<Params, Progress, Result> {

	private static final ExecutorService pool = Executors.newCachedThreadPool();
	/**
	 * Bound to the main looper, so both callbacks run on the UI thread whichever thread calls
	 * execPool.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	protected abstract Result doInBackground(Params... params) throws Throwable;

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onError(Throwable ex) {
	}

	/**
	 * Returns this at once without waiting; exactly one of onPostExecute or onError follows later.
	 */
	public AsyncTask<Params, Progress, Result> execPool(final Params... params) {
		onPreExecute();
		pool.execute(new Runnable() {
			public void run() {
				try {
					final Result result = doInBackground(params);
					handler.post(new Runnable() {
						public void run() {
							onPostExecute(result);
						}
					});
				} catch (final Throwable x) {
					handler.post(new Runnable() {
						public void run() {
							onError(x);
						}
					});
				}
			}
		});
		return this;
	}
}
