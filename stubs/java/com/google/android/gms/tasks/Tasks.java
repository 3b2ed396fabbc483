// Stand-in for Google Play services' Tasks (com.google.android.gms:play-services-tasks, not served
// here): already completed tasks.
package com.google.android.gms.tasks;

public final class Tasks {

	private Tasks() {
	}

	public static <TResult> Task<TResult> forResult(TResult result) {
		Task.Completable<TResult> task = new Task.Completable<TResult>();
		task.setResult(result);
		return task;
	}

	public static <TResult> Task<TResult> forException(Exception e) {
		Task.Completable<TResult> task = new Task.Completable<TResult>();
		task.setException(e);
		return task;
	}
}
