/*
 * Posted to the UI thread after a data store commit, it reloads the owning task list.
 */
package com.zenvolio.service.taskmanager.views;

class ReloadTaskListOnUiRunnable implements Runnable {

	final TaskListFragment owner;
	
	ReloadTaskListOnUiRunnable(TaskListFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.reloadEntities(true);
	}

}
