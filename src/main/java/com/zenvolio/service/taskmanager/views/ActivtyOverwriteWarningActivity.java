/*
 * Shows a choice screen titled with a question string and the label of the activity manager's
 * current activity, listing OVERWRITE, END and CANCEL. Any choice but CANCEL is sent to the state
 * manager as the requested state with an ACTIVITY_CHOICE parameter, and every choice closes the
 * screen. The entity and target state come from the launching intent or, after recreation, from
 * the saved bundle under the same keys. While shown, the screen listens to the activity manager
 * and closes as soon as any activity starts.
 */
package com.zenvolio.service.taskmanager.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.activitymanager.ActivityListener;
import com.zenvolio.service.activitymanager.ActivityManager2;
import com.zenvolio.service.model.taskmanager.Entity;
import com.zenvolio.service.taskmanager.TaskManagerService;
import com.zenvolio.service.taskmanager.data.DataManagerContract;
import com.zenvolio.service.taskmanager.state.EntityStateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivtyOverwriteWarningActivity extends Activity implements ActivityListener {

	/**
	 * Key for the entity id in both the intent and the saved bundle; it must come with ENTITY_TYPE
	 * so findEntity can look the entity up.
	 */
	public static final String				ENTITY_ID			= "entityId";
	public static final String				ENTITY_TYPE			= "entityType";
	/**
	 * Target state id; read with a default of -1 when the intent lacks it.
	 */
	public static final String				NEW_STATE			= "newState";

	private static final String				OVERWRITE	= "OVERWRITE";
	private static final String				END				= "END";
	private static final String				CANCEL			= "CANCEL";

	/**
	 * Filled once in the static block below; the insertion order fixes the row order, so OVERWRITE
	 * is the first row and CANCEL the last.
	 */
	private static final List<String>		CHOICES			= new ArrayList<String>();

	private ListView						busyList;
	private ActivityManager2				activityManager;
	private TaskManagerService				taskManagerService;
	private DataManagerContract						entityStore;
	private EntityStateManager				stateUpdater;

	private Entity						entity;
	/**
	 * Stays -1 until initialize reads it from the intent or bundle.
	 */
	private int									newState	= -1;

	static {
		CHOICES.add(OVERWRITE);
		CHOICES.add(END);
		CHOICES.add(CANCEL);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The layout must be set before initialize, which looks up the list and title views in it
		// by id.
		setContentView(R.layout.taskmanager_activitybusy);
		initialize(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	private void initialize(final Bundle savedInstanceState) {
		activityManager = ((FWController) getApplication()).getActivityManager();
		taskManagerService = (TaskManagerService) ((FWController) getApplication()).getTaskManager();
		entityStore = taskManagerService.getDataManager();
		stateUpdater = taskManagerService.getStateManager();

		// A saved bundle takes precedence over the intent, so a recreated screen keeps the entity
		// and target state written by onSaveInstanceState.
		if (savedInstanceState != null) {
			entity = entityStore.findEntity(savedInstanceState.getInt(ActivtyOverwriteWarningActivity.ENTITY_TYPE), savedInstanceState.getString(ActivtyOverwriteWarningActivity.ENTITY_ID));
			newState = savedInstanceState.getInt(ActivtyOverwriteWarningActivity.NEW_STATE);
		} else {
			entity = entityStore.findEntity(getIntent().getIntExtra(ENTITY_TYPE, -1), getIntent().getStringExtra(ENTITY_ID));
			newState = getIntent().getIntExtra(NEW_STATE, -1);
		}

		final OverwriteOptionsAdapter adapter = new OverwriteOptionsAdapter(this, this, CHOICES);

		busyList = (ListView) findViewById(R.id.activityBusyList);
		busyList.setAdapter(adapter);
		busyList.setClickable(true);
		// Row clicks go through OverwriteChoiceClickListener and come back to onChoiceSelected
		// with the row's choice string.
		busyList.setOnItemClickListener(new OverwriteChoiceClickListener(this));

		showTitle();

		activityManager.addListener(this);
	}

	private void showTitle() {
		final TextView title = (TextView) findViewById(R.id.activityBusyTitle);
		// Needs the activity manager to have a current activity; its label is appended after a
		// single space.
		title.setText(getResources().getString(R.string.activityBusyQuestion) + " " + activityManager.getCurrentActivity().getActivityLabel());
	}

	void onChoiceSelected(final View view, final String item) {
		// CANCEL only closes the screen; OVERWRITE and END both call setStateWithData and differ
		// only in the ACTIVITY_CHOICE value, for example {ACTIVITY_CHOICE=END}.
		if (!CANCEL.equals(item)) {
			final Map<String, String> params = new HashMap<String, String>();
			params.put("ACTIVITY_CHOICE", item);
			stateUpdater.setStateWithData(entity, newState, (Map) params);
		}
		// Runs for every choice, so the screen handles at most one decision.
		finish();
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// Keys are written only when an entity was found, so without one the bundle carries
		// nothing for this screen.
		if (entity != null) {
			outState.putString(ActivtyOverwriteWarningActivity.ENTITY_ID, entity.getId());
			outState.putInt(ActivtyOverwriteWarningActivity.ENTITY_TYPE, entity.getEntityType());
			outState.putInt(ActivtyOverwriteWarningActivity.NEW_STATE, newState);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		// activityManager is null only if initialize did not assign it, so the listener is removed
		// only after it could have been added.
		if (activityManager != null) {
			activityManager.removeListener(this);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (activityManager != null) {
			activityManager.addListener(this);
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		if (activityManager != null) {
			activityManager.removeListener(this);
		}
		super.onDestroy();
	}

	/**
	 * The warning, cancel and traffic listener events do not affect this screen.
	 */
	@Override
	public void onWarnSignalChanged(final boolean state) {
	}

	@Override
	public void onCancelAllowedChanged(final boolean state) {
	}

	@Override
	public void onTrafficJamChanged(final boolean state) {
	}

	@Override
	public void onActivityStarting(final String typeId, final Map params, final boolean queued) {
		// Any activity starting, queued or not, closes the screen without sending a state change.
		finish();
	}

	@Override
	public void onActivityStarted(final String typeId, final Map params) {
	}

	@Override
	public void onActivityUpdated(final String typeId, final Map params) {
	}

	@Override
	public void onActivityStopped(final String typeId, final Map params) {
	}

	@Override
	public void onActivitySelected(final String typeId) {
	}

	@Override
	public void onActivityCleared() {
	}

	@Override
	public void onActivityReported(final String typeId, final String name, final Map payload) {
	}

	@Override
	public void onBackPressed() {
		// Back closes the screen without a state change, just as CANCEL does.
		finish();
	}

}
