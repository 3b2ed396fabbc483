// Stand-in for Google Play services' Task (com.google.android.gms:play-services-tasks, not served
// here): the result of an asynchronous call, with the members the app calls. Listeners added
// after completion are called at once, on the calling thread.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;

public abstract class Task<TResult> {

	public abstract boolean isComplete();

	public abstract boolean isSuccessful();

	public abstract TResult getResult();

	public abstract Exception getException();

	public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

	public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

	/**
	 * A task that is completed once, by setResult or setException.
	 */
	static final class Completable<TResult> extends Task<TResult> {

		private boolean complete;

		private TResult result;

		private Exception exception;

		private final List<OnCompleteListener<TResult>> completeListeners = new ArrayList<OnCompleteListener<TResult>>();

		private final List<OnSuccessListener<? super TResult>> successListeners = new ArrayList<OnSuccessListener<? super TResult>>();

		void setResult(TResult value) {
			finish(value, null);
		}

		void setException(Exception e) {
			finish(null, e);
		}

		private void finish(TResult value, Exception e) {
			List<OnCompleteListener<TResult>> completes;
			List<OnSuccessListener<? super TResult>> successes;
			synchronized (this) {
				if (complete) {
					throw new IllegalStateException("Task is already complete");
				}
				complete = true;
				result = value;
				exception = e;
				completes = new ArrayList<OnCompleteListener<TResult>>(completeListeners);
				successes = new ArrayList<OnSuccessListener<? super TResult>>(successListeners);
				completeListeners.clear();
				successListeners.clear();
			}
			for (OnCompleteListener<TResult> l : completes) {
				l.onComplete(this);
			}
			if (e == null) {
				for (OnSuccessListener<? super TResult> l : successes) {
					l.onSuccess(value);
				}
			}
		}

		@Override
		public synchronized boolean isComplete() {
			return complete;
		}

		@Override
		public synchronized boolean isSuccessful() {
			return complete && exception == null;
		}

		@Override
		public synchronized TResult getResult() {
			if (!complete) {
				throw new IllegalStateException("Task is not yet complete");
			}
			if (exception != null) {
				throw new RuntimeExecutionException(exception);
			}
			return result;
		}

		@Override
		public synchronized Exception getException() {
			return exception;
		}

		@Override
		public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
			synchronized (this) {
				if (!complete) {
					completeListeners.add(listener);
					return this;
				}
			}
			listener.onComplete(this);
			return this;
		}

		@Override
		public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
			synchronized (this) {
				if (!complete) {
					successListeners.add(listener);
					return this;
				}
			}
			if (exception == null) {
				listener.onSuccess(result);
			}
			return this;
		}
	}
}
