package com.selroria.ipcall534.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * An AsyncTask with public callbacks. execute may be called from any thread: the task is started
 * on the main looper, so onPreExecute, onPostExecute and onCancelled always run there. Tasks run
 * side by side on the pool, so one that waits (GetNumTask polls for the number) holds back no other.
 */
public abstract class UserTask<Params, Progress, Result> {

	private final AsyncTask<Params, Progress, Result> mTask = new AsyncTask<Params, Progress, Result>() {
		@Override
		protected void onPreExecute() {
			UserTask.this.onPreExecute();
		}

		@Override
		protected Result doInBackground(Params... params) {
			return UserTask.this.doInBackground(params);
		}

		@Override
		protected void onPostExecute(Result result) {
			UserTask.this.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			UserTask.this.onCancelled();
		}
	};

	private volatile boolean mStarted = false;

	public void onPreExecute() {
	}

	public abstract Result doInBackground(Params... params);

	public void onPostExecute(Result result) {
	}

	public void onCancelled() {
	}

	public final UserTask<Params, Progress, Result> execute(final Params... params) {
		mStarted = true;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
				}
			});
		}
		return this;
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		return mTask.cancel(mayInterruptIfRunning);
	}

	public final boolean isCancelled() {
		return mTask.isCancelled();
	}

	/** True from execute until the result or the cancellation has been delivered. */
	public final boolean isRunning() {
		return mStarted && mTask.getStatus() != AsyncTask.Status.FINISHED;
	}
}
