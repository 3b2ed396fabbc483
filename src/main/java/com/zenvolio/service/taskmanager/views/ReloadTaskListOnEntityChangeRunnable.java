/*
 * Posted to the UI thread on an entity state change, it makes the owning task list reload.
 */
package com.zenvolio.service.taskmanager.views;

class ReloadTaskListOnEntityChangeRunnable implements Runnable {

	final TaskListFragment owner;
	
	ReloadTaskListOnEntityChangeRunnable(TaskListFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.reloadEntities(true);
	}

}
