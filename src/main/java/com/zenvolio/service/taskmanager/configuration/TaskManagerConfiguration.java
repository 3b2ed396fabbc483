/*
 * Holds the task manager's settings as typed fields with built-in defaults and updates them from a
 * map of string parameters. configurationUpdated reads each known key, converts its string to a
 * boolean, int or long or keeps it as text, and overwrites the field only when the key is present,
 * so absent keys keep their earlier value. After every update, each registered
 * ConfigurationListener is called in list order, so listeners read the new values through the
 * getters. The two operation popup flags can also be set directly through setters, which do not
 * notify listeners.
 */
package com.zenvolio.service.taskmanager.configuration;

import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Configuration state holder for the Trip Management. This class is used to track the configuration settings that influence
 * the business logic that decides how to handle the trip start, end behavior.
 */
public class TaskManagerConfiguration implements ConfigurationObserver {

    private static final Logger LOG = LogManager.createLogger("taskmanager.configuration.ConfigurationContext");

    /**
     * The initializers here are the defaults until a map carries the matching key; fields without
     * an initializer start as false, 0 or null, so alertRepeatTime starts at 0 and
     * filteredActivities at null.
     */
    private boolean autoAccept = true;

    private boolean autoAcceptChildren = false;

    // If set to TRUE, the user will not be able to reject trips
    private boolean prohibitReject = false;
    /**
     * Map keys are matched with String.equals, so they are exact and case-sensitive;
     * "paramautoaccept" would not update autoAccept.
     */
    private static final String PARAM_AUTO_ACCEPT = "paramAutoAccept";
    private static final String PARAM_AUTO_ACCEPT_CHILDREN = "paramAutoAcceptChildren";
    private static final String PARAM_PROHIBIT_REJECT = "paramProhibitReject";

    // Propagate the state of the first task
    private boolean autoPropagateFirstTaskStateFlag = false;
    /**
     * Key text for autoPropagateFirstTaskStateFlag; although it is named like a field, it is a
     * constant key like the PARAM_ ones.
     */
    private static final String autoPropagateFirstTaskState = "paramAutoPropagateFirstTaskState";

    // Allow children to change the state of their parent task
    private boolean autoChangeParentState = false;
    private static final String PARAM_AUTO_CHANGE_PARENT_STATE = "paramAutoChangeParentState";

    /**
     * 360 * 1000 = 360000. A paramDeleteDelay value replaces this unscaled, so "5000" yields 5000,
     * not 5000000.
     */
    private int deleteDelay = 360 * 1000;
    private static final String PARAM_DELETE_DELAY = "paramDeleteDelay";

    /**
     * Enabled by default; set from paramAMButtonEnabled.
     */
    private boolean amButtonEnabled = true;
    private static final String PARAM_AM_BUTTON_ENABLED = "paramAMButtonEnabled";

    // Allow keeping attachments
    private boolean allowKeepAttachments;
    private static final String PARAM_ALLOW_KEEP_ATTACHMENTS = "paramAllowKeepAttachments";

    // Repeat the alert
    private boolean alertRepeat;

    // Alert repeat interval
    private long alertRepeatTime;

    // Automatically start a trip on login
    private boolean autoStartTripOnLogin;

    // Automatically start a trip on new data
    private boolean autoStartTripOnNewData;

    // Location speed threshold
    private int locationSpeedThreshold;

    /**
     * The default text equals pauseState; whatever string the map supplies is stored without
     * comparing it to pauseState or departState.
     */
    private String locationSpeedReachedAction = "pause";

    // Use speed checking
    private boolean autoStartTripOnLoginDefault = true;

    // Switch to AM
    private boolean switchToAm = true;

    // Automatically end trip after last location arrival
    private boolean endTripAfterLastLocation = true;

    // Maximum number of entries in the deleted history
    private int maxDeletedHistoryCount = 30;

    // Automatically focus on an affected task on state change
    private boolean autoFocusOnStateChange = true;

    // Delete locations while deleting a task or a trip
    private boolean deleteLocations = true;

    // Send task delete notifications
    private boolean sendTaskDeleteNotification = false;

    /**
     * Default true; read from paramShowDeletePopupWhenViewingEntity.
     */
    private boolean showDeletePopupWhenViewingEntity = true;

    /**
     * All three sequence flags default to false and each is read from its own key, so enabling one
     * does not affect the others.
     */
    private boolean executeTripsInSequence = false;
    private boolean executeLocationsInSequence = false;
    private boolean executeTasksInSequence = false;
    /**
     * Default false; read from paramAllowPartiallySucceededState.
     */
    private boolean allowPartiallySucceededState = false;
    private static final String PARAM_ALERT_REPEAT = "paramAlertRepeat";
    private static final String PARAM_ALERT_REPEAT_TIME = "paramAlertRepeatTime";
    private static final String PARAM_AUTO_START_TRIP_ON_LOGIN = "paramAutoStartTripOnLogin";
    private static final String PARAM_AUTO_START_TRIP_ON_NEW_DATA = "paramAutoStartTripOnNewData";
    private static final String PARAM_CONNECTION_LOSS_ACTION_DELAY = "paramConnectionLossActionDelay";
    private static final String PARAM_LOCATION_SPEED_THRESHOLD = "paramLocationSpeedThreshold";
    private static final String PARAM_USE_SPEED_CHECKING =  "paramUseSpeedChecking";
    private static final String PARAM_SWITCH_TO_AM = "paramSwitchToAM";
    private static final String PARAM_EXECUTE_TASKS_IN_SEQUENCE = "paramExecuteTasksInSequence";
    private static final String PARAM_EXECUTE_LOCATIONS_IN_SEQUENCE = "paramExecuteLocationsInSequence";
    private static final String PARAM_EXECUTE_TRIPS_IN_SEQUENCE = "paramExecuteTripsInSequence";
    private static final String PARAM_LOCATION_SPEED_REACHED_ACTION = "paramLocationSpeedReachedAction";
    /**
     * Configurations must use this exact key text; changing the string would stop existing maps
     * from setting endTripAfterLastLocation.
     */
    private static final String PARAM_END_TRIP_AFER_LAST_LOCATION = "paramEndTripAferLastLocation";
    private static final String PARAM_MAX_DELETED_HISTORY_COUNT = "paramMaxDeletedHistoryCount";
    private static final String PARAM_AUTO_FOCUS_ON_STATE_CHANGE = "paramAutoFocusOnStateChange";
    private static final String PARAM_DELETE_LOCATIONS = "paramDeleteLocations";
    private static final String PARAM_SHOW_DELETE_POPUP_WHEN_VIEWING_ENTITY = "paramShowDeletePopupWhenViewingEntity";
    private static final String PARAM_SEND_TASK_DELETE_NOTIFICATION = "paramSendTaskDeleteNotification";
    private static final String PARAM_ALLOW_PARTIALLY_SUCCEEDED_STATE = "paramAllowPartiallySucceededState";


    /**
     * Public texts that callers can compare with getLocationSpeedReachedAction; the field's
     * default is the same text as pauseState.
     */
    public static final String pauseState = "pause";
    public static final String departState = "depart";


    /**
     * Alert and popup default to false. Repeat and trip state updates while busy default to true,
     * and the repeat time defaults to 3000.
     */
    private boolean inactiveTripAlert = false;
    private boolean inactiveTripAlertRepeat = true;
    private long inactiveTripAlertRepeatTime = 3000L;
    private boolean inactiveTripPopup = false;
    private boolean allowTripStateUpdatesWhileActivityBusy = true;
    private static final String PARAM_INACTIVE_TRIP_ALERT = "paramInactiveTripAlert";
    private static final String PARAM_INACTIVE_TRIP_ALERT_REPEAT = "paramInactiveTripAlertRepeat";
    private static final String PARAM_INACTIVE_TRIP_ALERT_REPEAT_TIME = "paramInactiveTripAlertRepeatTime";
    private static final String PARAM_INACTIVE_TRIP_POPUP = "paramInactiveTripPopup";
    private static final String PARAM_ALLOW_TRIP_STATE_UPDATES_WHILE_ACTIVITY_BUSY = "paramAllowTripStateUpdatesWhileActivityBusy";

    /**
     * Default true; read from paramShowChildrenWhenStartingParent.
     */
    private boolean showChildrenWhenStartingParent = true;
    private static final String PARAM_SHOW_CHILDREN_WHEN_STARTING_PARENT = "paramShowChildrenWhenStartingParent";

    /**
     * Default false; read from paramGetFocusWhenActivityEndedAndLocationActive.
     */
    private boolean getFocusWhenActivityEndedAndLocationActive = false;
    private static final String PARAM_GET_FOCUS_WHEN_ACTIVITY_ENDED_AND_LOCATION_ACTIVE = "paramGetFocusWhenActivityEndedAndLocationActive";

    /**
     * Null means no filter, both before any update and after a value of "0" or a blank string.
     */
    private String filteredActivities;
    private static final String PARAM_FILTERED_ACTIVITIES = "paramFilteredActivities";

    /**
     * Raw list of ConfigurationListener objects; addListener keeps each listener, as judged by
     * equals, at most once.
     */
    private List listeners = new ArrayList();

    /**
     * Removing before adding both prevents duplicates and moves an existing listener to the end;
     * for example, add A, add B, add A leaves the order B, A. A null listener is ignored.
     */
    public void addListener(ConfigurationListener listener) {
        if (listener == null) {
            return;
        } else {
            removeListener(listener);
            listeners.add(listener);
        }
    }

    /**
     * Removes by equals; a listener not in the list, or null, changes nothing.
     */
    public void removeListener(ConfigurationListener listener) {
        if (listener == null) {
            return;
        } else {
            listeners.remove(listener);
        }
    }

    public boolean isAutoAccept() {
        return autoAccept;
    }

    public boolean isAutoAcceptChildren() {return autoAcceptChildren; }

    public boolean isProhibitReject() {
        return prohibitReject;
    }

    /**
     * Backed by autoPropagateFirstTaskStateFlag, which is read from the key held in
     * autoPropagateFirstTaskState.
     */
    public boolean isAutoPropagateFirstTaskState() {return autoPropagateFirstTaskStateFlag; }

    public boolean isAutoChangeParentState() { return autoChangeParentState; }

    public int getDeleteDelay() {
        return deleteDelay;
    }

    public boolean isAlertRepeat() {
        return alertRepeat;
    }

    /**
     * 0 until paramAlertRepeatTime is supplied.
     */
    public long getAlertRepeatTime() {
        return alertRepeatTime;
    }

    public boolean isAutoStartTripOnLogin() {
        return autoStartTripOnLogin;
    }

    public boolean isAutoStartTripOnNewData() {
        return autoStartTripOnNewData;
    }

    public int getLocationSpeedThreshold() {
        return locationSpeedThreshold;
    }

    /**
     * Returns autoStartTripOnLoginDefault, the field filled from paramUseSpeedChecking, not
     * autoStartTripOnLogin; the two settings are independent.
     */
    public boolean isUseSpeedChecking() {
        return autoStartTripOnLoginDefault;
    }

    public boolean isSwitchToAm() {
        return switchToAm;
    }

    public boolean isAmButtonEnabled() {
        return amButtonEnabled;
    }

    public boolean isEndTripAfterLastLocation() {
        return endTripAfterLastLocation;
    }

    /**
     * May be any supplied text, not necessarily pauseState or departState.
     */
    public String getLocationSpeedReachedAction() {
        return locationSpeedReachedAction;
    }

    public int getMaxDeletedHistoryCount() {
        return maxDeletedHistoryCount;
    }

    public boolean isAutoFocusOnStateChange() {
        return autoFocusOnStateChange;
    }

    public boolean isDeleteLocations() {
        return deleteLocations;
    }

    public boolean isSendTaskDeleteNotification() {
        return sendTaskDeleteNotification;
    }

    public boolean isShowDeletePopupWhenViewingEntity() {
        return showDeletePopupWhenViewingEntity;
    }

    public boolean isExecuteTripsInSequence() {
        return executeTripsInSequence;
    }

    public boolean isExecuteLocationsInSequence() {
        return executeLocationsInSequence;
    }

    public boolean isExecuteTasksInSequence() {
        return executeTasksInSequence;
    }

    public boolean isAllowPartiallySucceededState() {
        return allowPartiallySucceededState;
    }

    public boolean isInactiveTripAlert() {
        return inactiveTripAlert;
    }
    public boolean isInactiveTripAlertRepeat() {
        return inactiveTripAlertRepeat;
    }
    /**
     * 3000 by default, replaced as given by paramInactiveTripAlertRepeatTime.
     */
    public long getInactiveTripAlertRepeatTime() {
        return inactiveTripAlertRepeatTime;
    }
    public boolean isInactiveTripPopup() {
        return inactiveTripPopup;
    }
    public boolean isAllowTripStateUpdatesWhileActivityBusy() { return allowTripStateUpdatesWhileActivityBusy;}
    public boolean isShowChildrenWhenStartingParent() {
        return showChildrenWhenStartingParent;
    }
    public boolean isGetFocusWhenActivityEndedAndLocationActive() {return getFocusWhenActivityEndedAndLocationActive;}

    /**
     * Null when the filter is off; otherwise the raw configured string, including any surrounding
     * whitespace.
     */
    public String getFilteredActivities() { return filteredActivities; }

    public boolean isAllowKeepAttachments() {
        return allowKeepAttachments;
    }

    public boolean isOperationPopup() {
        return operationPopup;
    }

    /**
     * Setting this directly does not notify listeners, and a later map containing
     * paramOperationPopup overwrites the value.
     */
    public void setOperationPopup(boolean operationPopup) {
        this.operationPopup = operationPopup;
    }

    public boolean isOperationPopupDetailed() {
        return operationPopupDetailed;
    }

    public void setOperationPopupDetailed(boolean operationPopupDetailed) {
        this.operationPopupDetailed = operationPopupDetailed;
    }

    /**
     * Both popup flags default to false and can be set either by their setters or by their keys.
     */
    private boolean operationPopup;
    private static final String PARAM_OPERATION_POPUP = "paramOperationPopup";
    private boolean operationPopupDetailed;
    private static final String PARAM_OPERATION_POPUP_DETAILED = "paramOperationPopupDetailed";

    // TransFollow integration
    private boolean transFollowAutomaticLogout;
    private static final String PARAM_TRANS_FOLLOW_AUTOMATIC_LOGOUT = "paramTransFollowAutomaticLogout";

    /**
     * 0 until paramTransFollowReattemptDelay is supplied.
     */
    private long transFollowReattemptDelay;
    private static final String PARAM_TRANS_FOLLOW_REATTEMPT_DELAY = "paramTransFollowReattemptDelay";

    public boolean isTransFollowAutomaticLogout() {
        return transFollowAutomaticLogout;
    }

    public long getTransFollowReattemptDelay() {
        return transFollowReattemptDelay;
    }

    /**
     * Applies only the keys present in parameters; an absent key leaves its field at whatever the
     * previous call or the default set, so a map holding only paramAutoAccept changes just
     * autoAccept. A null map throws NullPointerException at the first get, and a value that is not
     * a String throws ClassCastException.
     */
    @Override
    public void configurationUpdated(Map parameters) {
        {
            // Auto accept trips
            String value = (String) parameters.get(PARAM_AUTO_ACCEPT);
            if (value != null) {
                // Boolean.valueOf yields true only for "true" in any letter case; "yes", "1" or ""
                // all set false rather than keeping the old value.
                autoAccept = Boolean.valueOf(value).booleanValue();
            }
        }

        {
            // Autoaccept children of the main trip
            String value = (String) parameters.get(PARAM_AUTO_ACCEPT_CHILDREN);
            if (value != null) {
                autoAcceptChildren = Boolean.valueOf(value).booleanValue();
            }
        }

        {
            // Prohibit rejecting trips
            String value = (String) parameters.get(PARAM_PROHIBIT_REJECT);
            if (value != null) {
                prohibitReject = Boolean.valueOf(value).booleanValue();
            }
        }

        {
            // Propagate the state of the first task
            String value = (String) parameters.get(autoPropagateFirstTaskState);
            if (value != null) {
                autoPropagateFirstTaskStateFlag = Boolean.valueOf(value).booleanValue();
            }
        }

        {
            // Automatically change the state of a parent task depending on the progression of its children
            String value = (String) parameters.get(PARAM_AUTO_CHANGE_PARENT_STATE);
            if (value != null) {
                autoChangeParentState = Boolean.valueOf(value).booleanValue();
            }
        }

        {
            String string = (String) parameters.get(PARAM_ALERT_REPEAT);
            if (string != null) {
                // Defaults to false, so repeated alerts stay off until the map enables them.
                alertRepeat = Boolean.valueOf(string).booleanValue();
            }
        }

        {
            String string = (String) parameters.get(PARAM_ALERT_REPEAT_TIME);
            if (string != null) {
                // Long.parseLong throws NumberFormatException on text such as "abc" or "10s". The
                // exception leaves earlier blocks applied, later ones untouched, and listeners not
                // notified.
                alertRepeatTime = Long.parseLong(string);
            }
        }

        {
            String string = (String) parameters.get(PARAM_DELETE_DELAY);
            if (string != null) {
                // Replaces the 360000 default with the parsed number, unchanged.
                this.deleteDelay = Integer.parseInt(string);
            }
        }

        {
            String value = (String) parameters.get(PARAM_AUTO_START_TRIP_ON_LOGIN);
            if (value != null) {
                // autoStartTripOnLogin defaults to false; only this key changes it.
                autoStartTripOnLogin = Boolean.valueOf(value).booleanValue();
            }
        }

        {
            // Auto start trip on new data

            String string = (String) parameters.get(PARAM_AUTO_START_TRIP_ON_NEW_DATA);
            if (string != null) {
                autoStartTripOnNewData = Boolean.valueOf(string).booleanValue();
            }
        }

        {
            String string = (String) parameters.get(PARAM_LOCATION_SPEED_THRESHOLD);
            if (string != null) {
                // Integer.parseInt accepts only whole numbers, so "12.5" throws instead of
                // rounding.
                locationSpeedThreshold = Integer.parseInt(string);
            }
        }

        {
            String string = (String) parameters.get(PARAM_USE_SPEED_CHECKING);
            if (string != null) {
                // Feeds isUseSpeedChecking.
                autoStartTripOnLoginDefault = Boolean.valueOf(string).booleanValue();
            }
        }

        {
            String string = (String) parameters.get(PARAM_SWITCH_TO_AM);
            if (string != null) {
                switchToAm = Boolean.valueOf(string).booleanValue();
            }
        }

        {
            String value = (String) parameters.get(PARAM_AM_BUTTON_ENABLED);
            if (value != null) {
                amButtonEnabled = Boolean.valueOf(value).booleanValue();
            }
        }

        {
            // Automatically end trip after last location arrival

            String string = (String) parameters.get(PARAM_END_TRIP_AFER_LAST_LOCATION);
            if (string != null) {
                // Defaults to true, so only an explicit value other than "true" turns it off.
                endTripAfterLastLocation = Boolean.valueOf(string).booleanValue();
            }
        }

        {
            // Action when the location speed is reached

            String string = (String) parameters.get(PARAM_LOCATION_SPEED_REACHED_ACTION);
            if (string != null) {
                // Stored verbatim, so " Pause" with a leading space or different case is kept
                // exactly as given.
                locationSpeedReachedAction = string;
            }
        }

        {
            // Delete history size limit

            String string = (String) parameters.get(PARAM_MAX_DELETED_HISTORY_COUNT);
            if (string != null) {
                // Any int is accepted here, including 0 or negative values.
                maxDeletedHistoryCount = Integer.parseInt(string);
            }
        }

        {
            // Automatically focus the screen on a changing task in a trip

            String string = (String) parameters.get(PARAM_AUTO_FOCUS_ON_STATE_CHANGE);
            if (string != null) {
                autoFocusOnStateChange = Boolean.valueOf(string).booleanValue();
            }
        }

        {
            // Automatically delete locations on task or trip delete

            String string = (String) parameters.get(PARAM_DELETE_LOCATIONS);
            if (string != null) {
                deleteLocations = Boolean.valueOf(string).booleanValue();
            }
        }

        {
            // Enable notifications on task delete

            String string = (String) parameters.get(PARAM_SEND_TASK_DELETE_NOTIFICATION);
            if (string != null) {
                sendTaskDeleteNotification = Boolean.valueOf(string).booleanValue();
            }
        }

        {
            // Show popup when deleting a task or a trip on the details screen

            String string = (String) parameters.get(PARAM_SHOW_DELETE_POPUP_WHEN_VIEWING_ENTITY);
            if (string != null) {
                showDeletePopupWhenViewingEntity = Boolean.valueOf(string).booleanValue();
            }
        }

        {
            // Execute trip transitions in sequence

            String string = (String) parameters.get(PARAM_EXECUTE_TRIPS_IN_SEQUENCE);
            if (string != null) {
                // Each of the three sequence flags is read independently, so a map may set any
                // subset of them.
                executeTripsInSequence = Boolean.valueOf(string).booleanValue();
            }
        }

        {
            // Execute location transitions in sequence

            String string = (String) parameters.get(PARAM_EXECUTE_LOCATIONS_IN_SEQUENCE);
            if (string != null) {
                executeLocationsInSequence = Boolean.valueOf(string).booleanValue();
            }
        }


        {
            // Execute task transitions in sequence

            String string = (String) parameters.get(PARAM_EXECUTE_TASKS_IN_SEQUENCE);
            if (string != null) {
                executeTasksInSequence = Boolean.valueOf(string).booleanValue();
            }
        }

        {
            // Allow the partially succeeded state

            String string = (String) parameters.get(PARAM_ALLOW_PARTIALLY_SUCCEEDED_STATE);
            if (string != null) {
                allowPartiallySucceededState = Boolean.valueOf(string).booleanValue();
            }
        }

        {
            // Alert when a trip is inactive

            String string = (String) parameters.get(PARAM_INACTIVE_TRIP_ALERT);
            if (string != null) {
                inactiveTripAlert = Boolean.valueOf(string).booleanValue();
            }
        }

        {
            // Continue showing the alert when not active

            String string = (String) parameters.get(PARAM_INACTIVE_TRIP_ALERT_REPEAT);
            if (string != null) {
                inactiveTripAlertRepeat = Boolean.valueOf(string).booleanValue();
            }
        }

        {
            // Inactive alert repeat time

            String string = (String) parameters.get(PARAM_INACTIVE_TRIP_ALERT_REPEAT_TIME);
            if (string != null) {
                // Parsed as a long, so values beyond the int range, such as "5000000000", are
                // accepted.
                inactiveTripAlertRepeatTime = Long.parseLong(string);
            }
        }

        {
            // Popup when not active

            String string = (String) parameters.get(PARAM_INACTIVE_TRIP_POPUP);
            if (string != null) {
                inactiveTripPopup = Boolean.valueOf(string).booleanValue();
            }
        }

        {
            // Allow trip state updates while an activity is busy

            String string = (String) parameters.get(PARAM_ALLOW_TRIP_STATE_UPDATES_WHILE_ACTIVITY_BUSY);
            if (string != null) {
                allowTripStateUpdatesWhileActivityBusy = Boolean.valueOf(string).booleanValue();
            }
        }

        {
            // Show the children of a task when the parent task is started

            String string = (String) parameters.get(PARAM_SHOW_CHILDREN_WHEN_STARTING_PARENT);
            if (string != null) {
                showChildrenWhenStartingParent = Boolean.valueOf(string).booleanValue();
            }
        }

        {
            // After an activity is completed, get focus on the first active location

            String string = (String) parameters.get(PARAM_GET_FOCUS_WHEN_ACTIVITY_ENDED_AND_LOCATION_ACTIVE);
            if (string != null) {
                getFocusWhenActivityEndedAndLocationActive = Boolean.valueOf(string).booleanValue();
            }
        }

        {
            // Allow keeping attachments

            String value = (String) parameters.get(PARAM_ALLOW_KEEP_ATTACHMENTS);
            if (value != null) {
                allowKeepAttachments = Boolean.valueOf(value).booleanValue();
            }
        }


        {
            // Show the operation done popup when sending operations to the OperationManager

            String value = (String) parameters.get(PARAM_OPERATION_POPUP);
            if (value != null) {
                // Overrides any value given earlier through setOperationPopup.
                operationPopup = Boolean.valueOf(value).booleanValue();
            }

        }

        {
            // Show the operation done popup (detailed) when sending operations to the OperationManager

            String value = (String) parameters.get(PARAM_OPERATION_POPUP_DETAILED);
            if (value != null) {
                operationPopupDetailed = Boolean.valueOf(value).booleanValue();
            }

        }


        {
            // TransFollow automatic logout

            String value = (String) parameters.get(PARAM_TRANS_FOLLOW_AUTOMATIC_LOGOUT);
            if (value != null) {
                transFollowAutomaticLogout = Boolean.valueOf(value).booleanValue();
            }
        }


        {
            // TransFollow reattempt delay

            String value = (String) parameters.get(PARAM_TRANS_FOLLOW_REATTEMPT_DELAY);
            if (value != null) {
                // Uses Long.parseLong, so the same failure rule applies as for the alert repeat
                // time.
                transFollowReattemptDelay = Long.parseLong(value);
            }
        }

        {
            // Filtered activities, "0" or an empty value disables the filter

            String string = (String) parameters.get(PARAM_FILTERED_ACTIVITIES);
            if (string != null) {
                // Trace: "0" and "  " set null, and "ABC" is kept as "ABC". " 0 " is kept as " 0 "
                // because the "0" check uses the untrimmed text and the trimmed text is not empty.
                if ("0".equals(string) || string.trim().isEmpty()) {
                    filteredActivities = null;
                } else {
                    filteredActivities = string;
                }
            }
        }

        // Runs once per call after every key is processed, even when the map held no known key, so
        // listeners may be called without any value changing.
        notifyListeners();
    }

    /**
     * Notify all the listeners
     */
    private void notifyListeners() {
        // Listeners run synchronously on the caller's thread in list order; one that throws stops
        // the rest, and the exception reaches the caller of configurationUpdated. Adding or
        // removing listeners inside the callback changes the list during iteration, which
        // ArrayList's iterator rejects with ConcurrentModificationException.
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            ((ConfigurationListener) iterator.next()).onConfigurationChanged();
        }
    }
}
