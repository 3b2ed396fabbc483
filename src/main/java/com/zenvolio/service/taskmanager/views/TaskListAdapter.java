/*
 * Turns each Task in a location's child list into a row from the taskmanager_taskentry layout,
 * showing its name, its state's display name, a status icon and an attachment marker. Rows are
 * recycled through a TaskViewHolder kept as the row's tag, so the tagged child views are looked up
 * once per inflated row.
 */
package com.zenvolio.service.taskmanager.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.service.R;
import com.zenvolio.service.model.taskmanager.Task;
import com.zenvolio.service.util.widget.ItemListAdapter;

import java.util.List;

class TaskListAdapter extends ItemListAdapter {

	private final LayoutInflater inflater;
	
	final TaskListFragment owner;
	
	public TaskListAdapter(TaskListFragment owner, Context context, List tasks) {
		super(context, 0, tasks);
		this.owner = owner;
		// The inflater comes from the owning fragment's activity, so the adapter can only be built
		// once the fragment is attached.
		inflater = (LayoutInflater) this.owner.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout layout;
		TaskViewHolder holder;
		Task task;
		// An out-of-range position or a null item hands back the recycled view unchanged, which is
		// null when none was passed in.
		if ((position < 0) || (position > getCount()))
			return convertView;
		task = (Task) getItem(position);
		if (task == null) {
			return convertView;
		} else {
			
			// A recycled view without a holder tag is treated like no view, and a fresh row is
			// inflated.
			if((convertView == null) || (convertView.getTag() == null) ){
				layout = (LinearLayout) inflater.inflate(R.layout.taskmanager_taskentry,null);
				holder = new TaskViewHolder();
				holder.titleView = (TextView)layout.findViewWithTag("taskText");
				holder.detailsView = (TextView)layout.findViewWithTag("taskDetails");
				holder.statusIcon = (ImageView)layout.findViewWithTag("taskStatus");
				holder.attachmentIcon = (ImageView)layout.findViewWithTag("attachments");
				layout.setTag(holder);
				convertView = layout;
			} else {
				holder = (TaskViewHolder)convertView.getTag();
			}
			holder.titleView.setText(task.getName());
			holder.detailsView.setText(task.getCurrentEntityState().getDisplayName(owner.getActivity().getApplicationContext()));
			holder.statusIcon.setImageResource(TaskIconMapper.getTaskIcon(task));
			holder.attachmentIcon.setVisibility(task.getAttachmentReferences() != null? View.VISIBLE: View.GONE);
			return convertView;
		}
	}
	
}
