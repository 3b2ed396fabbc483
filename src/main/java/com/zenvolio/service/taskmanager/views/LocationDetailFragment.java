/*
 * Shows one location's details and lets the user change its state through action buttons. The
 * location comes from the constructor or, after recreation, is looked up again by the id saved
 * under "DETAIL-LOCATION-ID". Services, the state manager, the data store and the configuration
 * are fetched in onActivityCreated, and refreshView and the click handlers rely on them.
 * refreshView reloads the location from the data store, fills the text rows and shows or hides
 * sections by state type, then updateButtons sets each button from the state manager's applicable
 * child states. Small listener and runnable classes route clicks, state events and commits back
 * here; listeners are registered in onActivityCreated and onResume and removed in onPause and
 * onDestroy.
 */
package com.zenvolio.service.taskmanager.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.activitymanager.Activity;
import com.zenvolio.service.activitymanager.ActivityManager2;
import com.zenvolio.service.model.geo.Coordinate;
import com.zenvolio.service.model.taskmanager.Entity;
import com.zenvolio.service.model.taskmanager.Location;
import com.zenvolio.service.model.taskmanager.LocationContact;
import com.zenvolio.service.model.taskmanager.LocationPosition;
import com.zenvolio.service.navigation.views.LaunchNavigationActivity;
import com.zenvolio.service.service.actions.ImageButtonAction;
import com.zenvolio.service.service.actions.ServiceActionManager;
import com.zenvolio.service.service.views.ServiceFragmentLauncher;
import com.zenvolio.service.taskmanager.TaskManagerService;
import com.zenvolio.service.taskmanager.configuration.TaskManagerConfiguration;
import com.zenvolio.service.taskmanager.data.CommitListener;
import com.zenvolio.service.taskmanager.data.DataManagerContract;
import com.zenvolio.service.taskmanager.logic.ActivityLogic;
import com.zenvolio.service.taskmanager.rules.StateException;
import com.zenvolio.service.taskmanager.state.EntityStateListener;
import com.zenvolio.service.taskmanager.state.EntityStateManager;
import com.zenvolio.service.util.text.StringUtils;
import com.zenvolio.service.util.widget.ImageStateButton;
import com.zenvolio.service.util.widget.ServiceActionButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LocationDetailFragment extends AttachmentsFragment implements
		CommitListener, EntityStateListener {
	/**
	 * Shared day-month-year, 24-hour formatter for every time shown. SimpleDateFormat is not
	 * thread-safe, and the shown callers of refreshView run it on the UI thread (onResume or
	 * runnables posted with runOnUiThread).
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy HH:mm");

	/**
	 * Location being shown. refreshView and onCommit replace it with a fresh copy from the data
	 * store, so it becomes null if the lookup finds nothing. It is also null after the no-argument
	 * constructor until onCreate restores it.
	 */
	private Location location;
	private TaskManagerConfiguration configuration;
	private TaskManagerService taskManagerServices;
	private ImageStateButton playButton;
	private ImageStateButton acceptButton;
	private ImageStateButton cancelButton;
	private ImageStateButton navigationButton;
	private ImageStateButton listButton;
	private TextView nameText;
	private TextView descriptionText;
	private TextView plannedStartText;
	private TextView plannedEndText;
	private TextView startText;
	private TextView endText;
	private TextView durationText;
	private TextView statusText;
	private TextView positionText;
	private LinearLayout locationDetailsContainer;
	private LinearLayout plannedStartLayout;
	private LinearLayout plannedEndLayout;
	private LinearLayout startTimeLayout;
	private LinearLayout endTimeLayout;
	private LinearLayout durationLayout;
	private LinearLayout contactsLayout;
	private LinearLayout descriptionLayout;
	private LinearLayout contactListLayout;
	private DataManagerContract dataStore;
	private EntityStateManager stateManager;
	private ImageStateButton activityButton;
	private ActivityLogic taskLogic;
	/**
	 * Fragment registered under TaskManagerView's class name, looked up in onActivityCreated and
	 * used by showList; findFragmentByTag returns null if no fragment has that tag.
	 */
	private TaskSelectionListener pane;
	private ActivityManager2 activityManager;

	public LocationDetailFragment() {
		super();
	}

	/**
	 * The location also goes to the superclass, whose showAttachments is called from refreshView.
	 */
	public LocationDetailFragment(Location location) {
	    super(location);
		this.location = location;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the no-argument constructor has left location null, so it is found
		// again by the id that onSaveInstanceState stored. It is then passed to the inherited
		// setEntity, just as the other constructor passes it to super.
		if (savedInstanceState != null) {
			// check whether we have a saved location id
			String savedLocationId = savedInstanceState
					.getString("DETAIL-LOCATION-ID");
			if (savedLocationId != null) {
				TaskManagerService services = (TaskManagerService) ((FWController) getActivity().getApplication()).getTaskManager();
				location = (Location) services.getDataManager().findEntity(
                        Entity.TYPE_LOCATION, savedLocationId);
				setEntity(location);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// bindViews must run here, before any refreshView, because refreshView writes to every
		// field it fills.
		View view = inflater.inflate(R.layout.taskmanager_locationdetails,
				container, false);
		bindViews(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        pane = (TaskSelectionListener) getFragmentManager().findFragmentByTag(TaskManagerView.class.getName());
        // The six action buttons are created in code with the application context, not taken from
        // the layout, and bound to the host's action manager.
        initButtons();

        activityManager = ((FWController)getActivity().getApplication()).getActivityManager();

        taskManagerServices = (TaskManagerService) ((FWController) getActivity().getApplication()).getTaskManager();
        stateManager = taskManagerServices.getStateManager();
        dataStore = taskManagerServices.getDataManager();
        configuration=taskManagerServices.getConfiguration();
        taskLogic=taskManagerServices.getActivityLogic();
        // Registers for state and commit events here; onResume registers again and onPause and
        // onDestroy remove them.
        taskManagerServices.getStateManager().addStateListener(this);
		taskManagerServices.getDataManager().addCommitListener(this);
        dataStore.viewEntity(location);
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Rebuilds the whole detail view from the latest stored copy of the location. Each row is
	 * shown or hidden from the current data, so repeated calls give the same result for the same
	 * data.
	 */
	final void refreshView() {
		// Reloads by id so that changes committed elsewhere appear. If findEntity returns null,
		// location becomes null and the check below returns early.
		if (location != null && location.getId() != null) {
			location = (Location) dataStore.findEntity(
					Entity.TYPE_LOCATION, location.getId());
		}

		// getActivity is null once the fragment is detached, and the status line below needs its
		// context.
		if (location == null || getActivity() == null) {
			return;
		}
		nameText.setText(location.getName());

        if (location.getDescription() == null) {
            descriptionLayout.setVisibility(View.GONE);
        } else {
            descriptionLayout.setVisibility(View.VISIBLE);
            descriptionText.setText(location.getDescription());
        }

        // A stored planned time of 0 hides its row. Any other value is read as epoch milliseconds
        // and formatted.
        long time = location.getPlannedStartTime();
        if (time != 0) {
            plannedStartLayout.setVisibility(View.VISIBLE);
            plannedStartText.setText(DATE_FORMAT.format(new Date(time)));
        }
        else {
            plannedStartLayout.setVisibility(View.GONE);
        }

        time = location.getPlannedEndTime();
        if (time != 0) {
            plannedEndLayout.setVisibility(View.VISIBLE);
            plannedEndText.setText(DATE_FORMAT.format(new Date(time)));
        }
        else {
            plannedEndLayout.setVisibility(View.GONE);
        }

		statusText.setText(location.getCurrentEntityState().getDisplayName(getActivity().getApplicationContext()));

		LocationPosition position = location.getPosition();
		if (position != null) {
			positionText.setText(position.toAddress());
		} else {
			// A location without a position shows "-" instead of an address.
			positionText.setText("-");
		}

		// The start-time row is shown only for state types 3, 4 and 6. The end-time and duration
		// rows are shown only for type 6.
		if (location.getCurrentEntityState().getStateType() == 3
				|| location.getCurrentEntityState().getStateType() == 6
				|| location.getCurrentEntityState().getStateType() == 4) {
			startTimeLayout.setVisibility(View.VISIBLE);
			long startTime = location.getStartTime();
			startText.setText(DATE_FORMAT.format(new Date(startTime)));
		} else {
			startTimeLayout.setVisibility(View.GONE);

		}

		if (location.getCurrentEntityState().getStateType() == 6) {
			endTimeLayout.setVisibility(View.VISIBLE);
			durationLayout.setVisibility(View.VISIBLE);

			long end = location.getEndTime();
			endText.setText(DATE_FORMAT.format(new Date(end)));

			// The duration is end minus start in milliseconds. For example, a start of 1,000,000
			// and an end of 4,600,000 give 3,600,000, which StringUtils.formatDuration turns into
			// text.
			long duration = end - location.getStartTime();
			durationText.setText(StringUtils.formatDuration(duration));

		} else {
			endTimeLayout.setVisibility(View.GONE);
			durationLayout.setVisibility(View.GONE);
		}

        showAttachments();


        // A null or empty contact list hides the whole contacts section; otherwise the rows are
        // rebuilt.
        if (location.getContacts() != null && !location.getContacts().isEmpty()) {
            contactsLayout.setVisibility(View.VISIBLE);
            populateContacts(location.getContacts());
        } else {
            contactsLayout.setVisibility(View.GONE);
        }

		// Runs last so that the buttons reflect the location just reloaded.
		updateButtons();
	}

	/**
	 * First disables and hides the accept, cancel, navigation and play buttons, then turns parts
	 * back on by the rules below. Each call therefore starts from the same baseline. The list
	 * button is never changed here.
	 */
	private void updateButtons() {
		if (location == null) {
			return;
		}

		// State ids the state manager gives for this location. contains(int) autoboxes its
		// argument to Integer, so a match needs Integer elements.
		List applicableActions = stateManager.getChildren(location);

		acceptButton.setEnabled(false);
		acceptButton.setVisibility(View.GONE);
		cancelButton.setEnabled(false);
		cancelButton.setVisibility(View.GONE);
		navigationButton.setEnabled(false);
        navigationButton.setVisibility(View.GONE);
		playButton.setEnabled(false);
		playButton.setVisibility(View.GONE);

        // The activity button is visible whenever the configuration has filtered activities, but
        // it is enabled only in the state type 3 case further down.
        boolean showActivity = configuration.getFilteredActivities() != null;
        activityButton.setEnabled(false);
        activityButton.setVisibility(showActivity?View.VISIBLE:View.GONE);

		// If child state 2 or 10 is available, accept and cancel are shown; these are the states
		// that onAcceptClick and onRejectClick request. Otherwise the play button is shown for
		// every state type except 0, 2 and 6.
		if (applicableActions.contains(2)
				|| applicableActions.contains(10)) {
			acceptButton.setEnabled(true);
			cancelButton.setEnabled(true);
			acceptButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
		} else {
			if (location.getCurrentEntityState().getStateType()!=0
					&& location.getCurrentEntityState().getStateType()!=2
					&& location.getCurrentEntityState().getStateType()!=6) {
			    playButton.setVisibility(View.VISIBLE);
			}
		}

		// Navigation is visible only when the position has a coordinate. It is enabled when child
		// state 4 is available or the location's state id is already 4.
		if (location.getPosition() != null && location.getPosition().getCoordinate() != null) {
		    navigationButton.setEnabled(applicableActions.contains(4) || location.getStateId() == 4);
	         navigationButton.setVisibility(View.VISIBLE);
		} else {
		    navigationButton.setEnabled(false);
            navigationButton.setVisibility(View.GONE);
		}

		// Types 3 and 4 give play the stop image, and onPlayClick then opens the end-state
		// chooser. Types 1 and 5 give it the play image. Other types keep whatever image it last
		// had, which at first is "btn_action_play" from initButtons.
		if (location.getCurrentEntityState().getStateType() == 3
				|| location.getCurrentEntityState().getStateType() == 4) {
			playButton.setBaseName("btn_action_stop");
			if (location.getCurrentEntityState().getStateType() == 3) {
				// The activity button is enabled only if no task is listed under state 3
				// and no activity is running.
				List activeItems = stateManager.listEntitiesByState(Entity.TYPE_TASK, 3);
				if ((activeItems == null || activeItems.isEmpty()) && !taskLogic.isActivityRunning()) {
				    activityButton.setEnabled(true);
				}
			}
		} else if (location.getCurrentEntityState().getStateType() == 1 || location.getCurrentEntityState().getStateType() == 5) {
			playButton.setBaseName("btn_action_play");
		}

		// Play is enabled when any of child states 5, 7, 8, 9 or 3 is available; both branches do
		// the same thing.
		if (applicableActions.contains(5)
				|| applicableActions.contains(7)) {
			playButton.setEnabled(true);
		} else if (applicableActions.contains(8)
				|| applicableActions.contains(9)
				|| applicableActions.contains(3)) {
			playButton.setEnabled(true);
		}

		// Lets the host's action manager update its shown actions after the button states above
		// have changed.
		if (getActivity() instanceof ServiceFragmentLauncher) {
		    ServiceActionManager manager = ((ServiceFragmentLauncher)getActivity()).getServiceActionManager();
		    if (manager != null) {
		      manager.updateVisibility();
		    }
		}
	}

    /**
     * Each button gets a listener that calls back into this fragment. When the host is a
     * ServiceFragmentLauncher with a manager, clear is called first and then the six buttons are
     * bound under the keys list, accept, reject, navigation, action and activity.
     */
    private void initButtons() {

        acceptButton = new ServiceActionButton(getActivity().getApplicationContext(), "btn_action_complete");
        acceptButton.setOnClickListener(new AcceptClickListener(this));

        cancelButton = new ServiceActionButton(getActivity().getApplicationContext(), "btn_action_cancel");
        cancelButton.setOnClickListener(new RejectClickListener(this));

        playButton = new ServiceActionButton(getActivity().getApplicationContext(), "btn_action_play");
        playButton.setOnClickListener(new LocationPlayClickListener(this));
        
        listButton = new ServiceActionButton(getActivity().getApplicationContext(), "btn_action_list");
        listButton.setOnClickListener(new ListClickListener(this));

		navigationButton = new ServiceActionButton(getActivity().getApplicationContext(), "btn_action_navigation");
		navigationButton.setOnClickListener(new NavigationClickListener(this));

		activityButton =  new ServiceActionButton(getActivity().getApplicationContext(), "btn_action_activity");
		activityButton.setOnClickListener(new LocationActivityClickListener(this));

        ServiceActionManager manager = null;
        if (getActivity() instanceof ServiceFragmentLauncher) {
            manager = ((ServiceFragmentLauncher)getActivity()).getServiceActionManager();
        }
        if (manager != null) {
            manager.clear();

            manager.bindAction(new ImageButtonAction("list", listButton));
            manager.bindAction(new ImageButtonAction("accept", acceptButton));
            manager.bindAction(new ImageButtonAction("reject", cancelButton));
            manager.bindAction(new ImageButtonAction("navigation", navigationButton));
            manager.bindAction(new ImageButtonAction("action", playButton));
            manager.bindAction(new ImageButtonAction("activity", activityButton));
        }
    }

	/**
	 * Looks up every text and layout field that refreshView and populateContacts write to.
	 */
	private void bindViews(View view) {
		descriptionLayout = view.findViewById(R.id.layoutLocationDescription);
		contactListLayout = view.findViewById(R.id.locationContactListLayout);
        nameText = view.findViewById(R.id.textLocationName);
		descriptionText = view.findViewById(R.id.textLocationDescription);
        plannedStartText = view.findViewById(R.id.textLocationPlannedStartTime);
        plannedEndText = view.findViewById(R.id.textLocationPlannedEndTime);
		startText = view.findViewById(R.id.textLocationStartTime);
		endText = view.findViewById(R.id.textLocationEndTime);
		durationText = view.findViewById(R.id.textLocationDuration);
		statusText = view.findViewById(R.id.textLocationStatus);
		positionText = view.findViewById(R.id.textLocationPosition);
		locationDetailsContainer = view.findViewById(R.id.location_details_container);
        plannedStartLayout = view.findViewById(R.id.layoutLocationPlannedStartTime);
        plannedEndLayout = view.findViewById(R.id.layoutLocationPlannedEndTime);
		startTimeLayout = view.findViewById(R.id.layoutLocationStartTime);
		endTimeLayout = view.findViewById(R.id.layoutLocationEndTime);
		durationLayout = view.findViewById(R.id.layoutLocationDuration);
        contactsLayout = view.findViewById(R.id.layoutLocationContacts);
	}

	/**
	 * For state types 3 and 4 this opens ChooseEndStateActivity with the location as the "entity"
	 * extra, which needs Location to be Serializable or Parcelable. For types 1 and 5 it requests
	 * state 5. Other types do nothing.
	 */
	public void onPlayClick(View view) {
	    if (location.getCurrentEntityState().getStateType() == 3
	            || location.getCurrentEntityState().getStateType() == 4) {
            Intent selectEndState = new Intent(getActivity(), ChooseEndStateActivity.class);
            selectEndState.putExtra("entity", location);
            startActivity(selectEndState);
        }
        else if (location.getCurrentEntityState().getStateType() == 1
                ||location.getCurrentEntityState().getStateType() == 5) {
	        // If the running activity is ACTDR or ACTTJ, the method tries to switch to ACTUN
	        // first. The || short-circuits: when the activity manager reports no running activity,
	        // startActivity is not tried and state 5 is not requested. The same happens when the
	        // start returns false.
	        if (taskLogic.isActivityRunning()) {
                Activity activity = activityManager.getCurrentActivity();
                if (activity != null
                        && ("ACTDR".equals(activity.getActivityId())
                        || "ACTTJ".equals(activity.getActivityId()))) {

                    if (!activityManager.isActivityRunning()
                            || !activityManager.startActivity("ACTUN", null)) {
                        return;
                    }
                }
            }

            stateManager.setState(location, 5);

        }
	}

    public void onListClick(View view) {
        showList();
    }

	/**
	 * Acts only from state type 0. Both buttons are disabled at once, so no second request can be
	 * made before the state event triggers refreshView.
	 */
	final void onAcceptClick(View view) {
		if (location.getCurrentEntityState().getStateType() == 0) {
		    acceptButton.setEnabled(false);
		    cancelButton.setEnabled(false);

			stateManager.setState(location, 2);
		}
	}

	/**
	 * Like onAcceptClick, but requests state 10.
	 */
	final void onRejectClick(View view) {
        if (location.getCurrentEntityState().getStateType() == 0) {
            acceptButton.setEnabled(false);
            cancelButton.setEnabled(false);

            stateManager.setState(location, 10);
        }
    }

	/**
	 * Requests state 4 even when there is no coordinate to navigate to. Navigation starts only
	 * when a coordinate exists, with "lon" and "lat" as extras.
	 */
	public void onNavigationClick(View view) {
	    stateManager.setState(location, 4);
        if (location.getPosition() != null && location.getPosition().getCoordinate() != null) {
            Coordinate position = location.getPosition().getCoordinate();
            Intent intent = new Intent(getActivity(), LaunchNavigationActivity.class);
            intent.putExtra("lon", position.getLongitude());
            intent.putExtra("lat", position.getLatitude());
            startActivity(intent);

        }
	}

    public void onActivityClick(View view) {
        taskLogic.sendTokens(configuration.getFilteredActivities());

    }

    /**
     * The tag is the phone number that populateContacts put on the button; for example " 0612 "
     * becomes "tel:0612". ACTION_CALL needs the CALL_PHONE permission to place the call.
     */
    public void onCallClick(View view) {
	    String phone = "tel:"+ ((String) view.getTag()).trim();

	    Intent callIntent = new Intent(Intent.ACTION_CALL);
	    callIntent.setData(Uri.parse(phone));
	    startActivity(callIntent);
    }

    private void showList() {

        pane.showList(location);
    }

	@Override
	public void onPause() {
	    // will be null if partially initialized
	    if (taskManagerServices != null) {
	        taskManagerServices.getStateManager().removeStateListener(this);
			taskManagerServices.getDataManager().removeCommitListener(this);
	    }

		super.onPause();
	}

	/**
	 * refreshView runs before the listeners are added again, so the view catches up on any commits
	 * or state changes that arrived while paused.
	 */
	@Override
	public void onResume() {
		refreshView();
	  // will be null if partially initialized
	  if (taskManagerServices != null) {
	      taskManagerServices.getStateManager().addStateListener(this);
			taskManagerServices.getDataManager().addCommitListener(this);
	  }

	  super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    // With no location nothing is saved, and super.onSaveInstanceState is not called.
	    if (location == null) {
	        return;
	    }

		outState.putString("DETAIL-LOCATION-ID", location.getId());

		super.onSaveInstanceState(outState);
	}

    @Override
    public void onDestroy() {
        // will be null if partially initialized
        if (taskManagerServices != null) {
            taskManagerServices.getStateManager().removeStateListener(this);
			    taskManagerServices.getDataManager().removeCommitListener(this);
        }

        super.onDestroy();
    }

    /**
     * Removes all existing rows and inflates one taskmanager_contactentry per contact, so repeated
     * refreshes do not add duplicates. Each row's widgets are found by tag. The phone button
     * carries the number as its tag for onCallClick.
     */
    private void populateContacts(List contacts) {
        contactListLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        contactListLayout.removeAllViews();

        if (contacts != null && contacts != null) {
            for (int i = 0; i < contacts.size(); i++) {
                LocationContact contact = (LocationContact) contacts.get(i);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout contactLayout = (LinearLayout) inflater.inflate(R.layout.taskmanager_contactentry, null);

                TextView contactName = contactLayout.findViewWithTag("contactText");
                contactName.setText(contact.getName());

                TextView contactOrganisation = contactLayout.findViewWithTag("contactOrganisation");
                contactOrganisation.setText(contact.getOrganisation());

                TextView contactPhone = contactLayout.findViewWithTag("contactPhone");
                contactPhone.setText(contact.getPhoneNumber());

                ImageButton contactImageButton = contactLayout.findViewWithTag("contactPhoneAction");
                contactImageButton.setTag(contact.getPhoneNumber());
                contactImageButton.setOnClickListener(new CallClickListener(this));
                contactListLayout.addView(contactLayout);
            }
        }
    }

    @Override
    public void onEntityChanged(Entity entity, int previousState, int newState) {
        // View changes are posted with runOnUiThread. StateChangeRunnable skips the refresh when
        // newState is 11.
        getActivity().runOnUiThread(new StateChangeRunnable(this, newState));
    }

    @Override
    public void onEntityError(Entity entity, int previousState, int newState, StateException e) {
        getActivity().runOnUiThread(new StateErrorRunnable(this));
    }

    @Override
    public void onReset() {
        getActivity().runOnUiThread(new ViewRefreshRunnable(this));
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onCommit() {
        // Reloads the location here so that the refresh is posted only if it still exists. If it
        // is gone, location becomes null and the old view stays as it is.
        if (location != null && location.getId() != null && dataStore != null) {
            location = (Location) dataStore.findEntity(Entity.TYPE_LOCATION, location.getId());
            if (location != null) {
                getActivity().runOnUiThread(new DataRefreshRunnable(this));
            }
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.taskmanagerServiceName;
    }

    @Override
    public int getSubtitleResId() {
        return R.string.locationNameHeader;
    }
}
