/*
 * Shows one Trip's details and drives its state changes through four action buttons. onCreateView
 * binds the views; onActivityCreated builds the buttons, hands them to the activity's action
 * manager and registers for commit and state callbacks; updateViews fills the fields, hides empty
 * sections and calls updateButtons. Button state comes from the trip's state type and from the
 * event types the state manager lists for the trip. Clicks reach the on*Click methods through
 * small listener classes and request new states, while state, error, reset and commit callbacks
 * post runnables that redraw on the UI thread.
 */
package com.zenvolio.service.taskmanager.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.model.taskmanager.Entity;
import com.zenvolio.service.model.taskmanager.EntityState;
import com.zenvolio.service.model.taskmanager.Trip;
import com.zenvolio.service.service.actions.ImageButtonAction;
import com.zenvolio.service.service.actions.ServiceActionManager;
import com.zenvolio.service.service.views.ServiceFragmentLauncher;
import com.zenvolio.service.taskmanager.TaskManagerService;
import com.zenvolio.service.taskmanager.data.CommitListener;
import com.zenvolio.service.taskmanager.data.DataManagerContract;
import com.zenvolio.service.taskmanager.rules.StateException;
import com.zenvolio.service.taskmanager.state.EntityStateListener;
import com.zenvolio.service.taskmanager.state.EntityStateManager;
import com.zenvolio.service.util.text.StringUtils;
import com.zenvolio.service.util.widget.ImageStateButton;
import com.zenvolio.service.util.widget.ServiceActionButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TripDetailsFragment extends AttachmentsFragment implements
		CommitListener, EntityStateListener {

	private TaskManagerService taskManager;
	private TaskSelectionListener selectionHost;
	private TextView nameText;
	private TextView descriptionText;
	private TextView plannedStartText;
	private TextView plannedEndText;
	private TextView startTimeText;
	private TextView endTimeText;
	private TextView durationText;
	private TextView statusText;
	private LinearLayout containerLayout;
	private LinearLayout descriptionLayout;
	private LinearLayout startTimeLayout;
	private LinearLayout endTimeLayout;
	private LinearLayout durationLayout;
	private LinearLayout plannedStartLayout;
	private LinearLayout plannedEndLayout;

	/**
	 * The displayed trip; onCommit swaps in the data store's current copy with the same id before
	 * posting a redraw.
	 */
	private Trip trip;
	private EntityStateManager stateManager;
	private ImageStateButton completeButton;
	private ImageStateButton cancelButton;
	private ImageStateButton playButton;
	private ImageStateButton listButton;
	private DataManagerContract dataStore;

	/**
	 * One static formatter serves every time field; SimpleDateFormat is not thread-safe, and here
	 * it is used only from updateViews on the UI thread.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"dd-MM-yyyy HH:mm");

	public TripDetailsFragment() {
	}

	public TripDetailsFragment(Trip trip) {
		super(trip);
		this.trip = trip;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the trip is fetched again by its saved id through the application's task
		// manager, because taskManager and dataStore are still unset at this point.
		if (savedInstanceState != null) {
			String tripId = savedInstanceState.getString("DETAIL-TRIP-ID");
			if (tripId != null) {
				TaskManagerService tmService = (TaskManagerService) ((FWController) getActivity()
						.getApplication()).getTaskManager();
				DataManagerContract dm = tmService.getDataManager();
				trip = (Trip) dm.findEntity(Entity.TYPE_TRIP, tripId);
				setEntity(trip);
			}
		}
	}

	@Override
	public int getTitleResId() {
		return R.string.taskmanagerServiceName;
	}

	@Override
	public int getSubtitleResId() {
		return R.string.tripNameHeader;
	}

	@Override
	public void onComplete() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.taskmanager_tripdetails, container, false);
		// Binding here means the text and layout fields are ready before the first updateViews
		// call in onResume.
		this.bindViews(view);
		return view;
		
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		selectionHost = (TaskSelectionListener) getFragmentManager()
				.findFragmentByTag(TaskManagerView.class.getName());
		// Buttons are built before the listeners are added, so any callback that reaches
		// updateButtons finds them.
		createButtons();
		taskManager = (TaskManagerService) ((FWController) getActivity().getApplication()).getTaskManager();
		stateManager = taskManager.getStateManager();
		dataStore = taskManager.getDataManager();
		taskManager.getStateManager().addStateListener(this);
		taskManager.getDataManager().addCommitListener(this);
		dataStore.viewEntity(trip);
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Returns early without a trip or once the fragment has left its activity, since the state's
	 * display name needs the application context.
	 */
	final void updateViews() {
		if (trip == null) {
			return;
		}

		if (getActivity() == null) {
			return;
		}
		// update the basic fields
		nameText.setText(trip.getName());

		if (trip.getDescription() == null) {
			descriptionLayout.setVisibility(View.GONE);
		} else {
			descriptionLayout.setVisibility(View.VISIBLE);
			descriptionText.setText(trip.getDescription());
		}

		long time = trip.getPlannedStartTime();
		if (time != 0) {
			plannedStartLayout.setVisibility(View.VISIBLE);
			plannedStartText.setText(dateFormat.format(new Date(time)));
		} else {
			plannedStartLayout.setVisibility(View.GONE);
		}
		time = trip.getPlannedEndTime();
		if (time != 0) {
			plannedEndLayout.setVisibility(View.VISIBLE);
			plannedEndText.setText(dateFormat.format(new Date(time)));
		} else {
			plannedEndLayout.setVisibility(View.GONE);
		}

		EntityState state = trip.getCurrentEntityState();
		statusText.setText(state.getDisplayName(this.getActivity()
				.getApplicationContext()));

		// State types 3, 6 and 4 show the start time; only 6 also shows end time and duration.
		if ((trip.getCurrentEntityState().getStateType() == 3)
				|| (trip.getCurrentEntityState().getStateType() == 6)
				|| (trip.getCurrentEntityState().getStateType() == 4)) {
			// it was started
			startTimeLayout.setVisibility(View.VISIBLE);
			time = trip.getStartTime();
			startTimeText.setText(dateFormat.format(new Date(time)));
		} else {
			startTimeLayout.setVisibility(View.GONE);
		}
		if (trip.getCurrentEntityState().getStateType() == 6) {
			// it was stopped
			endTimeLayout.setVisibility(View.VISIBLE);
			durationLayout.setVisibility(View.VISIBLE);
			long x = trip.getEndTime();
			endTimeText.setText(dateFormat.format(new Date(x)));

			// Duration is end minus start in milliseconds, e.g. start 1000000 and end 4600000 give
			// 3600000 for StringUtils.formatDuration.
			x = x - trip.getStartTime();
			durationText.setText(StringUtils.formatDuration(x));
		} else {
			endTimeLayout.setVisibility(View.GONE);
			durationLayout.setVisibility(View.GONE);
		}

		showAttachments();

		updateButtons();
	}

	/**
	 * Two passes decide the buttons: the first sets play's icon and visibility from the state type
	 * alone and hides complete and cancel, all disabled; the second checks the event types the
	 * state manager returns for the trip and may change play's icon, visibility and enabled flag.
	 */
	private void updateButtons() {

		if (trip == null) {
			return;
		}

		List<Integer> validEventTypeList = this.stateManager
				.getChildren(trip);

		// play button
		playButton.setEnabled(false);
		// Here play only gets an icon and visibility; it stays disabled unless the checks below
		// enable it.
		switch (trip.getCurrentEntityState().getStateType()) {
		case 1:
		case 5:
			playButton.setBaseName("btn_action_play");
			playButton.setVisibility(View.VISIBLE);
			break;
		case 3:
			playButton.setBaseName("btn_action_stop");
			playButton.setVisibility(View.VISIBLE);
			break;
		default:
			playButton.setVisibility(View.GONE);
		}

		completeButton.setEnabled(false);
		completeButton.setVisibility(View.GONE);

		cancelButton.setEnabled(false);
		cancelButton.setVisibility(View.GONE);

		// Event type 2 or 9 shows complete and cancel and hides play, but the next check can show
		// play again: a list holding 2 and 4 ends with complete, cancel and an enabled play all
		// visible.
		if (validEventTypeList.contains(2)
				|| validEventTypeList.contains(9)) {
			completeButton.setEnabled(true);
			completeButton.setVisibility(View.VISIBLE);

			cancelButton.setEnabled(true);
			cancelButton.setVisibility(View.VISIBLE);

			playButton.setVisibility(View.GONE);
		}
		// 4 or 6 takes precedence over 7, 8 or 3, so a list holding 6 and 3 gets the play icon,
		// not stop.
		if (validEventTypeList.contains(4)
				|| validEventTypeList.contains(6)) {
			playButton.setVisibility(View.VISIBLE);
			playButton.setBaseName("btn_action_play");
			playButton.setEnabled(true);

		} else if ((validEventTypeList.contains(7))
				|| (validEventTypeList.contains(8))
				|| (validEventTypeList.contains(3))) {
			playButton.setVisibility(View.VISIBLE);
			playButton.setBaseName("btn_action_stop");
			playButton.setEnabled(true);

		}
		// let the action manager refresh the visibility of its buttons

		if (this.getActivity() instanceof ServiceFragmentLauncher) {
			ServiceFragmentLauncher launcher = (ServiceFragmentLauncher) getActivity();
			ServiceActionManager mgr = launcher.getServiceActionManager();
			if (mgr != null) {
				mgr.updateVisibility();
			}
		}

	}

	/**
	 * Builds four buttons with their click listeners, clears the action manager and binds them
	 * under the names list, accept, reject and action; without a ServiceFragmentLauncher activity
	 * the buttons are created but bound to no manager.
	 */
	private void createButtons() {
		completeButton = new ServiceActionButton(getActivity()
				.getApplicationContext(), "btn_action_complete");
		completeButton.setOnClickListener(new TripCompleteClickListener(this));

		cancelButton = new ServiceActionButton(getActivity()
				.getApplicationContext(), "btn_action_cancel");
		cancelButton.setOnClickListener(new TripCancelClickListener(this));

		playButton = new ServiceActionButton(getActivity()
				.getApplicationContext(), "btn_action_play");
		playButton.setOnClickListener(new TripPlayClickListener(this));

		listButton = new ServiceActionButton(getActivity()
				.getApplicationContext(), "btn_action_list");
		listButton.setOnClickListener(new TripListClickListener(this));

		ServiceActionManager mgr = null;
		if (getActivity() instanceof ServiceFragmentLauncher) {
			mgr = ((ServiceFragmentLauncher) getActivity())
					.getServiceActionManager();
		}

		if (mgr != null) {
			mgr.clear();
			mgr.bindAction(new ImageButtonAction("list", listButton));
			mgr.bindAction(new ImageButtonAction("accept",
					completeButton));
			mgr.bindAction(new ImageButtonAction("reject",
					cancelButton));
			mgr.bindAction(new ImageButtonAction("action",
					playButton));
		}
	}

	/**
	 * updateViews uses every field set here without null checks.
	 */
	private void bindViews(View view) {
		this.nameText = (TextView) view.findViewById(R.id.textTripName);
		this.descriptionText = (TextView) view
				.findViewById(R.id.textTripDescription);
		this.plannedStartText = (TextView) view
				.findViewById(R.id.textTripPlannedStartTime);
		this.plannedEndText = (TextView) view
				.findViewById(R.id.textTripPlannedEndTime);
		this.startTimeText = (TextView) view
				.findViewById(R.id.textTripStartTime);
		this.endTimeText = (TextView) view
				.findViewById(R.id.textTripEndTime);
		this.durationText = (TextView) view
				.findViewById(R.id.textTripDuration);
		this.statusText = (TextView) view
				.findViewById(R.id.textTripStatus);
		this.containerLayout = (LinearLayout) view
				.findViewById(R.id.trip_details_container);
		this.descriptionLayout = (LinearLayout) view
				.findViewById(R.id.layoutTripDescription);
		this.plannedStartLayout = (LinearLayout) view
				.findViewById(R.id.layoutTripPlannedStartTime);
		this.plannedEndLayout = (LinearLayout) view
				.findViewById(R.id.layoutTripPlannedEndTime);
		this.startTimeLayout = (LinearLayout) view
				.findViewById(R.id.layoutTripStartTime);
		this.endTimeLayout = (LinearLayout) view
				.findViewById(R.id.layoutTripEndTime);
		this.durationLayout = (LinearLayout) view
				.findViewById(R.id.layoutTripDuration);
	}

	/**
	 * State types 3 and 4 open ChooseEndStateActivity with the trip as the entity extra, so Trip
	 * must be Parcelable or Serializable; types 1 and 5 ask for state 4. E.g. a trip in state 5 is
	 * moved to 4, and if that succeeds the next press opens the chooser.
	 */
	public void onPlayClick(View view) {
		switch (trip.getCurrentEntityState().getStateType()) {
		case 3:
		case 4:
			Intent endStateIntent = new Intent(getActivity(),
					ChooseEndStateActivity.class);
			endStateIntent.putExtra("entity", trip);
			startActivity(endStateIntent);
			break;

		default:
			if ((trip.getCurrentEntityState().getStateType() == 1)
					|| (trip.getCurrentEntityState().getStateType() == 5)) {
				this.stateManager.setState(trip,
						4);
			}
			break;
		}

	}

	public void onListClick(View view) {
		openSelection();
	}

	/**
	 * Acts only in state type 0. Both decision buttons are disabled before state 2 is requested,
	 * and updateButtons enables them again on the next redraw only if event 2 or 9 is still
	 * listed.
	 */
	public void onCompleteClick(View view) {
		if (trip.getCurrentEntityState().getStateType() != 0)
			return;
		completeButton.setEnabled(false);
		cancelButton.setEnabled(false);
		this.stateManager.setState(trip,
				2);

	}

	/**
	 * Same guard and button locking as onCompleteClick, but requests state 9.
	 */
	public void onCancelClick(View view) {
		if (trip.getCurrentEntityState().getStateType() != 0)
			return;
		this.completeButton.setEnabled(false);
		this.cancelButton.setEnabled(false);
		this.stateManager.setState(trip,
				9);
	}

	

	/**
	 * Asks the host fragment found in onActivityCreated to show the list for this trip.
	 */
	private void openSelection() {
		selectionHost.showList(trip);
	}

	
	public void onPause() {
		if (taskManager != null) {
			taskManager.getStateManager().removeStateListener(this);
			taskManager.getDataManager().removeCommitListener(this);

		}
		super.onPause();
	}

	
	public void onResume() {
		// Redraws from the current trip field on every resume; listener registration is skipped
		// until onActivityCreated has set taskManager.
		updateViews();

		if (taskManager != null) {
			taskManager.getStateManager().addStateListener(this);
			taskManager.getDataManager().addCommitListener(this);
		}
		super.onResume();

	}

	

	
	public void onDestroy() {
		if (taskManager != null) {
			taskManager.getStateManager().removeStateListener(this);
			taskManager.getDataManager().removeCommitListener(this);
		}
		super.onDestroy();
	}

	
	public void onSaveInstanceState(Bundle outState) {
		if (trip == null) {
			return;
		}
		// Only the id is stored; onCreate fetches the trip again under the same key.
		outState.putString("DETAIL-TRIP-ID", trip.getId());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onEntityChanged(Entity entity, int previousState, int newState) {
		// The new state goes to the runnable, which skips the redraw for state 10.
		getActivity().runOnUiThread(
				new UpdateTripDetailsOnStateRunnable(this,newState));
	}

	@Override
	public void onEntityError(Entity entity, int previousState, int newState,
			StateException exception) {
		getActivity().runOnUiThread(new UpdateTripDetailsOnErrorRunnable(this));
	}

	
	public void onReset() {
		getActivity().runOnUiThread(new UpdateTripDetailsOnRefreshRunnable(this));
	}

	
	/**
	 * The store lookup runs on the calling thread and only the redraw is posted; a trip that is no
	 * longer found leaves the field null, so later commits return at the first check and
	 * updateViews stops drawing.
	 */
	public void onCommit() {
		if ((trip == null) || (trip.getId() == null))
			return;
		if (dataStore == null) {
			return;
		}
		trip = (Trip) dataStore.findEntity(Entity.TYPE_TRIP,
				trip.getId());
		if (trip == null) {
			return;
		}
		getActivity().runOnUiThread(
                new UpdateTripDetailsOnChangeRunnable(this));
	}

	
}
