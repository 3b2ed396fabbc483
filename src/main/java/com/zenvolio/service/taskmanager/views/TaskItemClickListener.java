/*
 * Handles a tap on a task row: it reads the Task at the tapped position from the adapter, passes
 * it to the fragment's selectTask, then marks the row view as selected.
 */
package com.zenvolio.service.taskmanager.views;

import android.view.View;
import android.widget.AdapterView;

import com.zenvolio.service.model.taskmanager.Task;

class TaskItemClickListener implements AdapterView.OnItemClickListener {

	final TaskListFragment owner;
	
	TaskItemClickListener(TaskListFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Task task;
		task = (Task)parent.getItemAtPosition(position);
		owner.selectTask(task);
		view.setSelected(true);
	}

}
