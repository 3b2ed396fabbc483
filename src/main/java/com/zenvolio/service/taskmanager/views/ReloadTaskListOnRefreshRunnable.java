/*
 * Posted to the UI thread from onReset, it reloads the owning task list.
 */
package com.zenvolio.service.taskmanager.views;

class ReloadTaskListOnRefreshRunnable implements Runnable {

	final TaskListFragment owner;
	
	ReloadTaskListOnRefreshRunnable(TaskListFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.reloadEntities(true);
	}

}
