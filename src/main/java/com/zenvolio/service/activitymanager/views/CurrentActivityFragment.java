/*
 * Shows the running activity's label, start time and live duration, and builds four action buttons
 * (change, cancel, traffic, complete) that it binds to the host's ServiceActionManager. initialize
 * runs in onActivityCreated and must come before the other steps, since it sets activityService,
 * the Handler and the DurationUpdater that resume and pause use. While resumed the fragment
 * listens to the activity controller; updateActivityInfo refreshes the texts, derives each
 * button's enabled state and starts the once-a-second duration loop. Button changes are posted
 * only when the value differs, and small Runnable classes apply them on the UI thread through the
 * package-visible button fields.
 */
package com.zenvolio.service.activitymanager.views;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.activitymanager.Activity;
import com.zenvolio.service.activitymanager.ActivityController;
import com.zenvolio.service.activitymanager.ActivityListener;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.service.actions.ImageButtonAction;
import com.zenvolio.service.service.actions.ServiceActionManager;
import com.zenvolio.service.service.views.ServiceFragmentLauncher;
import com.zenvolio.service.util.service.BaseFragment;
import com.zenvolio.service.util.text.StringUtils;
import com.zenvolio.service.util.widget.ImageStateButton;
import com.zenvolio.service.util.widget.ServiceActionButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class CurrentActivityFragment extends BaseFragment implements ActivityListener {

    private static final Logger log = LogManager.createLogger("activitymanager.views.CurrentActivity");

    /**
     * Formats the start time as day-month-year, then a line break, then hours and minutes.
     */
    private final static SimpleDateFormat dateFormat =
            new SimpleDateFormat("dd-MM-yyyy\nHH:mm");
    /**
     * Set by the one-argument constructor; when true the selection screen opens right after
     * creation, once only.
     */
    private boolean showPagerOnCreate = false;
    ActivityController activityService;
    /**
     * startTime, currentActivity and handler are package-visible because DurationUpdater reads
     * them on every tick.
     */
    long startTime;
    Activity currentActivity;
    Handler handler;
	private DurationUpdater durationUpdater;
    private boolean ready;

    private ServiceActionManager actions;
    ImageStateButton changeButton;
    ImageStateButton cancelButton;
    ImageStateButton completeButton;
    ImageStateButton trafficButton;

    public CurrentActivityFragment() {
    }

    public CurrentActivityFragment(boolean showSelect) {
        showPagerOnCreate = showSelect;
    }

    private void initialize() {

        ready = ((FWController) getActivity().getApplication()).isFrameworkStarted();
        activityService = (ActivityController) ((FWController) getActivity().getApplication()).getActivityManager();

        Activity currentActivity = activityService.getCurrentActivity();
        // Unless the selection screen is about to open, a leftover ACTUN activity is cleared on
        // entry.
        if ( !showPagerOnCreate && currentActivity != null && "ACTUN".equals( currentActivity.getActivityId() ) ) {
            activityService.clearActivity();
        }
        handler = new Handler();
		// DurationUpdater's constructor looks up views and reads activityService, so it must be
		// built after the service is set and the view exists.
		durationUpdater = new DurationUpdater( this );

        setupButtons();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        log.debug("onActivityCreated");
        initialize();
        super.onActivityCreated(savedInstanceState);

        if (showPagerOnCreate) {
            // Reset first so the selection screen opens only once for this instance.
            showPagerOnCreate = false;
            showPagedSelect();
        }
    }

    private void setupButtons() {

        changeButton = new ServiceActionButton(getActivity().getApplicationContext(), "btn_action_change");
        changeButton.setOnClickListener(new ChangeClickListener( this ));

        cancelButton = new ServiceActionButton(getActivity().getApplicationContext(), "btn_action_cancel");
        cancelButton.setOnClickListener(new CancelClickListener( this ));

        trafficButton = new ServiceActionButton(getActivity().getApplicationContext(), "btn_action_traffic");
        // The traffic button starts disabled; updateActivityInfo enables it only for an ACTDR
        // activity without context when traffic jams are allowed.
        trafficButton.setEnabled(false);
        trafficButton.setOnClickListener(new TrafficClickListener( this ));

        completeButton = new ServiceActionButton(getActivity().getApplicationContext(), "btn_action_complete");
        completeButton.setOnClickListener(new CompleteClickListener( this ));

        if (getActivity() instanceof ServiceFragmentLauncher) {
            actions = ((ServiceFragmentLauncher)getActivity()).getServiceActionManager();
        }

        // Without a ServiceActionManager from the host the buttons are created but never bound.
        if (actions != null) {
            actions.clear();
            actions.bindAction(new ImageButtonAction("change", changeButton));
            actions.bindAction(new ImageButtonAction("cancel", cancelButton));
            actions.bindAction(new ImageButtonAction("traffic", trafficButton));
            actions.bindAction(new ImageButtonAction("end", completeButton));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.debug("onCreateView");
        View view = inflater.inflate(R.layout.activitymanager_current2, container, false);
        // Tapping the activity icon acts as the change button while that is enabled.
        view.findViewById(R.id.activityNameIcon).setOnClickListener(new ActivityIconClickListener(this));
        return view;
    }
    @Override
	public void onPause() {
        log.debug("onPause");
		if ( activityService != null ) {
			activityService.removeListener( this );
		}
		// Stops the once-a-second duration loop; onResume restarts it through updateActivityInfo.
		handler.removeCallbacks(durationUpdater);
		super.onPause();
	}
	@Override
	public void onResume() {
        log.debug("onResume");
		if ( activityService != null ) {
			// Refreshes before registering, so the screen is current even if no callback arrives.
			updateActivityInfo();
			activityService.addListener( this );
		} else {
			log.warn( "Activity service is not set in onResume !!" );
		}
		super.onResume();
	}

    @Override
    public void onDestroy() {
        log.debug("onDestroy");
		if ( activityService != null ) {
			activityService.removeListener( this );
		}
        super.onDestroy();
    }

    @Override
    public int getSubtitleResId() {
        return Integer.MIN_VALUE + 1;
    }

    @Override
    public int getTitleResId() {
        return R.string.currentActivityTitle;
    }
    /**
     * Called from onResume and, via RefreshRunnable, from onActivityStarting; returns early
     * without a service or a current activity.
     */
    final void updateActivityInfo() {
    	if ( activityService == null )
    		return;
        currentActivity = activityService.getCurrentActivity();
    	if ( currentActivity == null )
			return;
        // For ACTLI and ACTLO nothing on screen is changed and the duration loop is not restarted.
        if ("ACTLI".equals(currentActivity.getActivityId()) || "ACTLO".equals(currentActivity.getActivityId()) )
            return;

        TextView textActivity = (TextView) getActivity().findViewById(R.id.textActivity);

        textActivity.setText(currentActivity.getActivityLabel());

        TextView textActivityStarted = (TextView) getActivity().findViewById(R.id.textActivityStartTime);
        startTime = activityService.getActivityStartTime();
        textActivityStarted.setText(dateFormat.format(new Date(startTime)));

        // isChangeActivityAllowed sets the change button's state, and isEndAllowed sets the complete
        // button's state.
        this.onCancelAllowedChanged(activityService.isChangeActivityAllowed());
        this.onTrafficJamChanged(activityService.isEndAllowed());
        // An activity with a context disables both cancel and traffic regardless of the other
        // settings.
        if (activityService.getActivityContext() != null) {
            this.setCancelEnabled(false);
            this.onWarnSignalChanged(false);
        } else {
            this.setCancelEnabled(currentActivity.isCancelAllowed());
            // Traffic is enabled only for ACTDR when isTrafficJamAllowed is true; every other
            // activity gets it disabled.
            if ("ACTDR".equals(currentActivity.getActivityId())) {
                this.onWarnSignalChanged(activityService.isTrafficJamAllowed());
            } else {
                    this.onWarnSignalChanged(false);
            }
        }

    	// post returns false if the message could not be queued; the warning posts once more and
    	// logs that second result.
    	if ( ! handler.post(durationUpdater) ) {
    		log.warn( "Unable to restart duration handler, trying again.. result : " + handler.post(durationUpdater));
    	}
    }

    public void onChangeClick(View unused) {
        showPagedSelect();
    }

    private void showPagedSelect() {

        BaseFragment f;
        if (activityService.swipeActivitySelection) {
            f = new ChangeActivityFragment();
        } else {
            f = new SelectActivityFragment();
        }

        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        // This fragment is replaced in the container and the step goes on the back stack, so Back
        // brings the current activity view again.
        ft.remove(this);
        ft.add(R.id.activity_manager_container, f);
        ft.addToBackStack(null);
        ft.commit();
    }

    public void onCancelClick(View unused) {

        activityService.stopActivity("ACTUN", null);

    }

    public void onCompleteClick(View unused) {

        // Cancel stops the activity under ACTUN, while complete starts ACTUN, and only when an
        // activity is running.
        if (activityService.isActivityRunning()) {
            activityService.startActivity("ACTUN", null);
        }
    }

    public void onTrafficClick(View unused) {

        activityService.stopActivity("ACTTJ", null);
    }

    /**
     * Package-visible so DurationUpdater can format whole seconds through StringUtils.
     */
    String formatDuration(long duration) {
    	return StringUtils.formatDuration( duration );
    }

    @Override
    public void onActivityCleared() {

    }

    @Override
    public void onActivityStarting(String activityId, Map activityContext, boolean bStartDirectly) {
        // Ignored once the fragment is detached, since runOnUiThread needs the host activity.
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new RefreshRunnable(this));
    }

    @Override
    public void onActivityReported(String fromActivityId, String toActivityId, Map activityContext) {
    }

    @Override
    public void onActivityStarted(String activityId, Map activityContext) {
    }

    @Override
    public void onActivityStopped(String activityId, Map activityContext) {
    }

    @Override
    public void onActivityUpdated(String activityId, Map activityContext) {
    }

    @Override
    public void onActivitySelected(String activityID) {

    }

    @Override
    public void onCancelAllowedChanged(boolean isCancelAllowed) {
        if (getActivity() == null) {
            return;
        }

        // Only a real change is posted, compared with the button's current state; before
        // setupButtons has made the button the call is dropped.
        if (changeButton != null && changeButton.isEnabled() != isCancelAllowed) {
            getActivity().runOnUiThread(new SetChangeEnabledRunnable(this, isCancelAllowed));
        }
    }

    public void setCancelEnabled(boolean enabled) {
        if (getActivity() == null) {
            return;
        }

        if (cancelButton != null && cancelButton.isEnabled() != enabled) {
            getActivity().runOnUiThread(new SetCancelEnabledRunnable(this, enabled));
        }
    }

    @Override
    public void onTrafficJamChanged(boolean isTrafficAllowed) {
        if (getActivity() == null) {
            return;
        }

        // This callback's flag sets the complete button, as the isEndAllowed call in
        // updateActivityInfo shows.
        if (completeButton != null && completeButton.isEnabled() != isTrafficAllowed) {
            getActivity().runOnUiThread(new SetCompleteEnabledRunnable(this, isTrafficAllowed));
        }
    }

    @Override
    public void onWarnSignalChanged(boolean isWarnSignalAllowed) {
        if (getActivity() == null) {
            return;
        }

        // The warn-signal flag sets the traffic button.
        if (trafficButton != null && trafficButton.isEnabled() != isWarnSignalAllowed) {
            getActivity().runOnUiThread(new SetTrafficEnabledRunnable(this, isWarnSignalAllowed));
        }
    }

}
