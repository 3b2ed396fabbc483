/*
 * Lets the user pick an end state for an entity. It asks the state manager for the entity's child
 * state ids, keeps those found in a fixed end-state list for the entity's type, and lists the
 * matching entity states with clicks handled by EndStateItemClickListener. The entity is reloaded
 * from the data manager by the type and id of the serialized intent copy, or restored from the
 * saved bundle together with the update time. If no end state remains, the screen closes and a
 * warning dialog is shown.
 */
package com.zenvolio.service.taskmanager.views;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.model.taskmanager.Entity;
import com.zenvolio.service.taskmanager.TaskManagerService;
import com.zenvolio.service.taskmanager.state.EntityStateManager;
import com.zenvolio.service.util.dialog.DialogLauncher;
import com.zenvolio.service.util.time.Clock;

import java.util.ArrayList;
import java.util.List;

public class ChooseEndStateActivity extends Activity {

	/**
	 * Intent extra holding a serialized entity; its type and id drive the lookup, and the copy
	 * itself is passed to getChildren and the filter.
	 */
	public static final String	ENTITY	= "entity";
	public static final String	ENTITY_ID	= "ENDSTATE-ENTITY-ID";
	public static final String	ENTITY_TYPE	= "ENDSTATE-ENTITY-TYPE";
	/**
	 * One key for the update time in both the intent and the saved bundle.
	 */
	public static final String	UPDATE_TIME		= "UPDATE_TIME";

	private ListView			endStateList;
	Entity				entity;
	/**
	 * Defaults to Clock.now() when the intent has an entity but no UPDATE_TIME.
	 */
	long						updateTime;

	private TaskManagerService	taskManagerService;
	EntityStateManager	stateUpdater;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		setContentView(R.layout.taskmanager_endstatechooser);
		loadState(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	private void loadState(final Bundle savedInstanceState) {
		taskManagerService = (TaskManagerService) ((FWController) getApplication()).getTaskManager();
		stateUpdater = taskManagerService.getStateManager();

		final Entity inputEntity = (Entity) getIntent().getSerializableExtra(ENTITY);
		// The intent takes precedence; the saved bundle is read only when no entity extra is
		// present.
		if (inputEntity != null) {
			entity = taskManagerService.getDataManager().findEntity(inputEntity.getEntityType(), inputEntity.getId());
			updateTime = getIntent().getLongExtra(UPDATE_TIME, Clock.now());
		} else if (savedInstanceState != null) {
			final String entityId = savedInstanceState.getString(ChooseEndStateActivity.ENTITY_ID);
			final int entityType = savedInstanceState.getInt(ChooseEndStateActivity.ENTITY_TYPE);
			if (entityId != null) {
				entity = taskManagerService.getDataManager().findEntity(entityType, entityId);
			}
			// onSaveInstanceState always writes this key, so a restored screen gets the last saved
			// value.
			updateTime = savedInstanceState.getLong(ChooseEndStateActivity.UPDATE_TIME);
		}

		// Children and end states are computed from the intent's entity copy, not from the
		// reloaded entity.
		final List<Integer> ids = stateUpdater.getChildren(inputEntity);
		final List endStates = filterEndStates(ids, inputEntity);

		if (endStates.isEmpty()) {
			// The screen is finished and the warning dialog is shown before any list view is
			// bound, and setup stops here.
			finish();
			DialogLauncher.showDialog(R.string.warning, R.string.warningNoEndStatesAvailable, R.string.ok);
			return;
		}

		final EndStateAdapter adapter = new EndStateAdapter(this, this, endStates);

		endStateList = (ListView) findViewById(R.id.taskmanagerEndStateList);
		endStateList.setAdapter(adapter);
		endStateList.setClickable(true);
		endStateList.setOnItemClickListener(new EndStateItemClickListener(this));

	}

	/**
	 * Keeps the end states of the entity's type that are also in the given state ids, as entity states.
	 */
	private List filterEndStates(final List<Integer> stateIds, final Entity inputEntity) {
		final List result = new ArrayList();

		List<Integer> endStateIds = null;
		// Types other than trip, location and task leave endStateIds null, which yields an empty
		// list.
		switch (inputEntity.getEntityType()) {
		case Entity.TYPE_TRIP:
			endStateIds = tripEndStates();
			break;
		case Entity.TYPE_LOCATION:
			endStateIds = locationEndStates();
			break;
		case Entity.TYPE_TASK:
			endStateIds = taskEndStates();
			break;
		}

		if (endStateIds == null) {
			return result;
		}

		// retainAll keeps the fixed per-type order, so rows follow that order, not the order
		// getChildren gave; for example the trip list 7,8,6,3 with children 3 and 7 leaves 7,3.
		endStateIds.retainAll(stateIds);

		for (final Integer integer : endStateIds) {
			result.add(inputEntity.getEntityState(integer));
		}
		return result;
	}

	/**
	 * A new list on each call, so retainAll in filterEndStates never alters the lists used by
	 * later calls.
	 */
	private List<Integer> tripEndStates() {
		final List<Integer> ids = new ArrayList<Integer>();
		ids.add(7);
		ids.add(8);
		ids.add(6);
		ids.add(3);
		return ids;
	}

	private List<Integer> locationEndStates() {
		final List<Integer> ids = new ArrayList<Integer>();
		ids.add(8);
		ids.add(9);
		ids.add(7);
		ids.add(3);
		return ids;
	}

	private List<Integer> taskEndStates() {
		final List<Integer> ids = new ArrayList<Integer>();
		ids.add(5);
		ids.add(8);
		ids.add(9);
		ids.add(7);
		ids.add(3);
		return ids;
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// Entity keys are written only for a found entity, while updateTime is always saved.
		if (entity != null) {
			outState.putString(ChooseEndStateActivity.ENTITY_ID, entity.getId());
			outState.putInt(ChooseEndStateActivity.ENTITY_TYPE, entity.getEntityType());
		}
		outState.putLong(ChooseEndStateActivity.UPDATE_TIME, updateTime);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

}
