package com.zenvolio.service.activitymanager;

import com.zenvolio.service.FWController;

import java.io.Serializable;
import java.util.Map;

/**
 * An Activity has a unique identifier, a set of labels (in various languages) and options.
 * 
 * The following options are used while the activity is running:
 * * maxSpeed: when driving faster than this, the activity is switched to drive.
 * * warnSignal: if true, an audible alert is given at regular intervals, which repeat time is determined by signalRepeatTime
 * * signalRepeatTime: the time (in seconds) between the periodic alerts.
 */
public class Activity implements Serializable {

	/**
	 * Changing this value makes previously serialized activities fail to deserialize, including
	 * those held inside serialized delayed reports.
	 */
	private static final long serialVersionUID = -3742667848461859182L;
	/**
	 * Identifier of this activity, for instance ACTDR.
	 */
	private String activityId;
	/**
	 * Version of this activity.
	 */
	private int version;
	/**
	 * Activity labels by language code.
	 */
	private Map activityLabels;
	/**
	 * Icon for this activity.
	 */
	private String activityIcon;
	/**
	 * History status identifier for this activity.
	 */
	private String historyId;
	/**
	 * Maximum speed setting for this activity.
	 */
	private int maxSpeed;
	/**
	 * If true, user can cancel this activity.
	 */
	private boolean cancelAllowed;
	/**
	 * If true, user can end this activity.
	 */
	private boolean endAllowed;
	private boolean trafficJamEnabled;
	/**
	 * If true, a signal will be given periodically while this activity is running.
	 */
	private boolean warnSignalEnabled;
	/**
	 * If the periodic warn signal is enabled, this defines the time in seconds between repeats.
	 */
	private int signalRepeatTime;
	private boolean soundAlertEnabled;
	private boolean persistEnabled;
	private final boolean visible;
	private final boolean plannable;
		
	/**
	 * Only visible and plannable are fixed here; every other option can be changed later through
	 * its setter. historyId is not a constructor argument and stays null until setHistoryId is
	 * called.
	 */
	public Activity(String activityId, int version, Map activityLabels, String activityIcon, int maxSpeed, boolean cancelAllowed, boolean endAllowed, boolean trafficJamEnabled,
			boolean warnSignalEnabled, int signalRepeatTime, boolean soundAlertEnabled, boolean persistEnabled, boolean visible, boolean plannable) {
		setActivityId(activityId);
		setVersion(version);
		setActivityLabels(activityLabels);
		setActivityIcon(activityIcon);
		setMaxSpeed(maxSpeed);
		setCancelAllowed(cancelAllowed);
		// The end option is stored in endAllowed but exposed as setUserEnd and isUserEnd.
		setUserEnd(endAllowed);
		setTrafficJamEnabled(trafficJamEnabled);
		setWarnSignalEnabled(warnSignalEnabled);
		setSignalRepeatTime(signalRepeatTime);
		setSoundAlertEnabled(soundAlertEnabled);
		setPersistEnabled(persistEnabled);
		this.visible = visible;
		this.plannable = plannable;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getActivityId() {
		return activityId;
	}

	/**
	 * Returns the stored map itself, so changes made by the caller change this activity's labels.
	 */
	public Map getActivityLabels() {
		return activityLabels;
	}

	/**
	 * Passing null skips the requested-language step, so the lookup starts at the device locale.
	 */
	public String getActivityLabel() {
		return getActivityLabel(null);
	}
	
	/**
	 * Get the current activity name prefering a language as provided else
	 * to the current locale else the application default
	 */
	public String getActivityLabel(String languageCode) {
		// The activity id is the fallback when there are no labels or none of the three language
		// codes has one. Example: labels only for "nl", with "fr" requested, locale "en" and
		// default "de", gives back the activity id.
		String l = activityId;
		if (activityLabels != null && !activityLabels.isEmpty()) {
			// The controller is consulted only when labels exist, so an activity without labels
			// never touches it.
			FWController c = FWController.getInstance();
			String locale = c.getResources().getConfiguration().locale.getLanguage();
			// The activity manager must be an ActivityController here, otherwise the cast fails.
			String ld = ((ActivityController)c.getActivityManager()).getDefaultLanguage();
			// Order of preference is the requested language, then the device locale language, then
			// the default language. Label values must be Strings.
			if (languageCode != null && activityLabels.containsKey(languageCode)) {
				l = (String)activityLabels.get(languageCode);
			} else if (activityLabels.containsKey(locale)) {
				l = (String)activityLabels.get(locale);
			} else if (activityLabels.containsKey(ld)) {
				l = (String)activityLabels.get(ld);
			}
		}
		return l;
	}

	public void setActivityLabels(Map activityLabels) {
		this.activityLabels = activityLabels;
	}

	public String getActivityIcon() {
		return activityIcon;
	}

	public void setActivityIcon(String activityIcon) {
		this.activityIcon = activityIcon;
	}

	public String getHistoryId() {
		return historyId;
	}

	public void setHistoryId(String historyId) {
		this.historyId = historyId;
	}

	public int getMaxSpeed() {
		return maxSpeed;
	}

	public void setMaxSpeed(int maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public boolean isCancelAllowed() {
		return cancelAllowed;
	}

	public void setCancelAllowed(boolean cancelAllowed) {
		this.cancelAllowed = cancelAllowed;
	}

	public boolean isUserEnd() {
		return endAllowed;
	}

	public void setUserEnd(boolean endAllowed) {
		this.endAllowed = endAllowed;
	}

	public boolean isTrafficJamEnabled() {
		return trafficJamEnabled;
	}

	public void setTrafficJamEnabled(boolean trafficJamEnabled) {
		this.trafficJamEnabled = trafficJamEnabled;
	}

	public void setWarnSignalEnabled(boolean warnSignalEnabled) {
		this.warnSignalEnabled = warnSignalEnabled;
	}

	public boolean isWarnSignalEnabled() {
		return warnSignalEnabled;
	}

	public void setSignalRepeatTime(int signalRepeatTime) {
		this.signalRepeatTime = signalRepeatTime;
	}

	public int getSignalRepeatTime() {
		return signalRepeatTime;
	}

	public boolean isSoundAlertEnabled() {
		return soundAlertEnabled;
	}

	public void setSoundAlertEnabled(boolean soundAlertEnabled) {
		this.soundAlertEnabled = soundAlertEnabled;
	}
	
	public boolean isPersistEnabled() {
		return persistEnabled;
	}

	public void setPersistEnabled(boolean persistEnabled) {
		this.persistEnabled = persistEnabled;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getVersion() {
		return version;
	}

	public boolean isPlannable() {
		return plannable;
	}

	public boolean isVisible() {
		return visible;
	}
}
