/*
 * Describes one service entry: a key, a title string resource, two icon names and a disabled flag,
 * plus either an Intent to start or a class for the launcher to instantiate. Each constructor sets
 * exactly one of intent and activityClass and leaves the other null, which is how
 * ServiceFragmentLauncher picks its launch path. Only extraInfo can change after construction; it
 * is shown as badge text.
 */
package com.zenvolio.service.service.views;

import android.content.Intent;

public class ServiceItem {

    /**
     * Known service keys; the switcher's long-click listener looks up the DIAGNOSTICS entry by its
     * key.
     */
    public final static String NAVIGATION = "navigation";

    public final static String ACTIVITY_MANAGER = "activitymanager";
    public final static String MESSAGING = "messaging";
    public final static String TASK_MANAGER = "taskmanager";
    public final static String DRIVING_STYLE = "drivingstyle";
    public final static String SETTINGS = "settings";
    public final static String LOGOUT = "logout";
    public final static String THIRD_PARTY = "thirdparty";
    public final static String DRIVING_STYLE_COACH = "drivingstylecoach";
    public final static String DRIVING_STYLE_EVENT = "drivingstyleevent";
    public final static String TEMPERATURE = "temperature";
    public final static String TPMS = "tpms";
    public final static String TYRE_SAFETY = "tyresafety";
    public final static String CAMERA = "camera";
    public final static String DIAGNOSTICS = "diagnostics";
    public final static String ATTACHMENTS = "attachments";
    public final static String MULTI_CAMERA = "multicamera";

    private final String key;
    private final Intent intent;
    /**
     * Passed by name as the launcher's fragment class extra, so it must be a Fragment subclass
     * that Fragment.instantiate can create.
     */
    private final Class activityClass;
    /**
     * iconOn names the icon used on the launcher's navigator buttons; iconOff the one used in the
     * switcher grid.
     */
    private final String iconOn;
    private final String iconOff;
    private final int titleRes;
    private final boolean isDisabled;
    private String extraInfo;

    public ServiceItem(String key, Intent intent, String iconOn, String iconOff, int titleRes, boolean isDisabled) {

        this.key = key;
        this.intent = intent;
        this.iconOn = iconOn;
        this.iconOff = iconOff;
        this.titleRes = titleRes;
        this.isDisabled = isDisabled;

        activityClass = null;
    }

    public ServiceItem(String key, Class activityClass, String iconOn, String iconOff, int titleRes) {
        // Entries built this way are never disabled.
        this(key, activityClass, iconOn, iconOff, titleRes, false);
    }

    public ServiceItem(String key, Class activityClass, String iconOn, String iconOff, int titleRes, boolean isDisabled) {

        this.key = key;
        this.activityClass = activityClass;
        this.iconOn = iconOn;
        this.iconOff = iconOff;
        this.titleRes = titleRes;
        this.isDisabled = isDisabled;

        intent = null;
    }

    public String getKey() {
        return key;
    }

    public Intent getIntent() {
        return intent;
    }

    public Class getActivityClass() {
        return activityClass;
    }

    public String getIconOn() {
        return iconOn;
    }

    public String getIconOff() {
        return iconOff;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public boolean isDisabled() {
        return isDisabled;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
