/*
 * Lists the child entities of one Location and keeps the list current by listening to the task
 * manager's data store and state manager. Commit, state change, error and reset callbacks each
 * post a runnable to the UI thread that calls reloadEntities, which fetches the location again by
 * id and swaps the adapter's items. A row tap goes through TaskItemClickListener to selectTask,
 * which asks the TaskManagerView fragment, used as the selection host, to show the task. The
 * location id is saved with the instance state and looked up again in onCreate.
 */
package com.zenvolio.service.taskmanager.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.model.taskmanager.Entity;
import com.zenvolio.service.model.taskmanager.Location;
import com.zenvolio.service.model.taskmanager.Task;
import com.zenvolio.service.taskmanager.TaskManagerService;
import com.zenvolio.service.taskmanager.data.CommitListener;
import com.zenvolio.service.taskmanager.data.DataManagerContract;
import com.zenvolio.service.taskmanager.rules.StateException;
import com.zenvolio.service.taskmanager.state.EntityStateListener;
import com.zenvolio.service.taskmanager.state.EntityStateManager;
import com.zenvolio.service.util.service.BaseFragment;
import com.zenvolio.service.util.widget.AutoScrollListView;

public class TaskListFragment extends BaseFragment implements
		CommitListener, EntityStateListener {

	private DataManagerContract dataStore;
	private TaskListAdapter taskAdapter;
	private EntityStateManager stateManager;
	private AutoScrollListView taskListView;
	/**
	 * Set from isScreenSmall; when true, onActivityCreated restores the host's selected task as
	 * the checked, scrolled-to row.
	 */
	private boolean twoPane;
	/**
	 * Replaced by a fresh copy from the data store on every reload, and left null once that lookup
	 * fails.
	 */
	private Location location;
	private TaskSelectionListener selectionHost;

	public TaskListFragment() {

	}

	public TaskListFragment(Location location) {
		super();
		this.location = location;
	}

	@Override
	public int getTitleResId() {
		return R.string.taskmanagerServiceName;
	}

	@Override
	public int getSubtitleResId() {
		return R.string.taskListHeader;
	}

	@Override
	public void onCommit() {
		// The reload is posted so the adapter is changed on the UI thread, whatever thread the
		// commit came from.
		getActivity().runOnUiThread(new ReloadTaskListOnUiRunnable(this));
		
		
	}

	@Override
	public void onComplete() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.taskmanager_task_list, container, false);
		return rootView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		selectionHost = (TaskSelectionListener) getFragmentManager()
				.findFragmentByTag(TaskManagerView.class.getName());
		TaskManagerService tmService = (TaskManagerService) ((FWController) getActivity().getApplication()).getTaskManager();

		dataStore = tmService.getDataManager();
		// Registering here, when the stores are first obtained, is what enables the listener
		// toggling in onResume and onPause, which skip it while dataStore is still null.
		dataStore.addCommitListener(this);
		stateManager = tmService.getStateManager();
		stateManager.addStateListener(this);

		FWController app = ((FWController) getActivity().getApplication());
		twoPane = app.isScreenSmall();

		// location must be non-null here, set either by the constructor or from the saved id.
		taskAdapter = new TaskListAdapter(this, getActivity(),
				location.getChildEntities());

		taskListView = (AutoScrollListView) getView().findViewWithTag(
				"taskmanagerTaskList");

		if (taskListView != null) {
			taskListView.setAdapter(taskAdapter);
			registerForContextMenu(taskListView);
			taskListView.setClickable(true);
			taskListView
					.setOnItemClickListener(new TaskItemClickListener(this));
			// initial selection stuff
			if (twoPane) {
				// restore the currently selected task
				Task sel = selectionHost.getSelectedTask();
				if (sel != null) {
					int pos = taskAdapter.getPosition(sel);
					taskListView.setItemChecked(pos, true);
					taskListView.setPendingScroll(pos, true);
				}
			}
		}
		super.onActivityCreated(savedInstanceState);
	}

	void selectTask(Task task) {
		if (task != null) {
			selectionHost.showDetail(task);
		}
	}

	/**
	 * A false flag does nothing. The adapter is emptied when there is no location or the store no
	 * longer holds one with that id; the field then stays null, so every later reload clears the
	 * list too.
	 */
	void reloadEntities(boolean commit) {
		if (commit == true) {
			if (location == null) {
				taskAdapter.setItems(null);
				return;
			} else {
				// reload the location.
				location = (Location) dataStore.findEntity(Entity.TYPE_LOCATION,
						location.getId());
				if (location == null) {
					taskAdapter.setItems(null);
					return;
				} else {
					taskAdapter.setItems(location.getChildEntities());
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the id is saved; onCreate fetches the location again from the store.
		if (location != null) {
			outState.putString("LOCATION-ID", location.getId());
		}
		super.onSaveInstanceState(outState);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lookup goes through the application's task manager because the dataStore field is
		// only set later, in onActivityCreated.
		if (savedInstanceState != null) {
			String locId = savedInstanceState.getString("LOCATION-ID");
			if (locId != null) {
				TaskManagerService tmService = (TaskManagerService) ((FWController) getActivity()
						.getApplication()).getTaskManager();
				DataManagerContract dm = tmService.getDataManager();
				location = (Location) dm.findEntity(Entity.TYPE_LOCATION, locId);

			}
		}
	}

	@Override
	public void onEntityChanged(Entity entity, int previousState, int newState) {
		getActivity().runOnUiThread(
                new ReloadTaskListOnEntityChangeRunnable(this));
    }

	@Override
	public void onEntityError(Entity entity, int previousState, int newState,
			StateException exception) {
		 getActivity().runOnUiThread(new ReloadTaskListOnErrorRunnable(this));
	}



	
	public void onReset() {
		 getActivity().runOnUiThread( new ReloadTaskListOnRefreshRunnable(this));
		
		
	}

		
	public void onPause() {
		// The dataStore check covers a pause before onActivityCreated ran; stateManager is set in
		// that same step.
		if (dataStore != null) {
			dataStore.removeCommitListener(this);
			stateManager.removeStateListener(this);
		}
		super.onPause();
	}

	public void onResume() {
		if (dataStore != null) {
			dataStore.addCommitListener(this);
			stateManager.addStateListener(this);
		}
		// The reload runs on every resume so changes made while the listeners were removed still
		// show up.
		reloadEntities(true);
		super.onResume();
		
	}

		
	public void onDestroy() {
		if (dataStore != null) {
			dataStore.removeCommitListener(this);
			stateManager.removeStateListener(this);
		}
		super.onDestroy();
		
	}

	

}
