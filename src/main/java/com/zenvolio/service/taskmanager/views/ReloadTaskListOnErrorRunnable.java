/*
 * Posted to the UI thread after an entity state error, it reloads the owning task list.
 */
package com.zenvolio.service.taskmanager.views;

class ReloadTaskListOnErrorRunnable implements Runnable {

	final TaskListFragment owner;
	
	ReloadTaskListOnErrorRunnable(TaskListFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.reloadEntities(true);
	}

}
