package com.zenvolio.service.activitymanager.views.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.zenvolio.service.FWController;
import com.zenvolio.service.activitymanager.Activity;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class to cache activity icons used in the UI that represent activities in a selectable state,
 * so that an icon is loaded from the resources only once.
 */
public class ActivityIconCache {

    // synchronized map
    private static Map cache  = Collections.synchronizedMap(new LinkedHashMap());

    // enabled ?
    private static boolean cacheEnabled = false;

    /**
     * Turning caching off does not clear existing entries, and cacheIcons will not refill while
     * any entry remains.
     */
    public static void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
    }

    public static void preloadIcons() {
        if (!cacheEnabled)
            return;

        cacheIcons(FWController.getInstance().getActivityManager().getDelayedReports());
    }

    /**
     * Fills the cache only once: nothing happens when caching is off or the cache already holds
     * any entry, so a later call with a different list adds nothing. An empty list leaves the
     * cache empty, so the next call tries again.
     */
    public static synchronized void cacheIcons(List list) {

        if (!cacheEnabled)
            return;

        // do not continue if the cache already contains items
        if (!cache.isEmpty())
            return;

        for (Iterator i = list.iterator(); i.hasNext();) {
            Activity activity = (Activity) i.next();
            loadDrawable(activity.getActivityIcon());
        }
    }

    /**
     * Names of four characters or fewer give null. The resource name is the text after the first
     * '/' with ".png", "_up" and "_down" removed, e.g. "icons/act_drive_up.png" becomes
     * "act_drive". Unknown names fall back to "act_other".
     */
    public static Drawable loadDrawable(String iconName) {

        // null or too short ?
        if(iconName == null || iconName.length() <= 4)
            // no icon
            return null;

        Drawable icon = null;

        // in cache ?
        if (cacheEnabled) {
            // synchronize access to the icon cache
            synchronized (cache) {
                // Null here means either not cached or caching is off; both lead to a resource
                // load.
                icon = (Drawable) cache.get(iconName);
            }
        }
        // load from resources
        if (icon == null) {

            // obtain the context / resources
            Resources resources = FWController.getInstance().getApplicationContext().getResources();

            // obtain the name
            String resourceName = iconName.substring(iconName.indexOf('/') + 1, iconName.length());
            // clean up
            resourceName = resourceName.replaceAll(".png", "");
            resourceName = resourceName.replaceAll("_up", "");
            resourceName = resourceName.replaceAll("_down", "");

            // obtain the drawable resource identifier
            int id = resources.getIdentifier(resourceName, "drawable", "com.zenvolio.service");
            // found?
            if (id == 0) {
                Log.e("ChooseActivity", "No drawable resource found for icon with name: " + resourceName + " (" + iconName
                        + ")");
                // fall back to the default icon
                id = resources.getIdentifier("act_other", "drawable", "com.zenvolio.service");
            }

            // load from resources
            icon = resources.getDrawable(id);

            // add to cache ?
            if (cacheEnabled) {
                synchronized (cache) {
                    // The lookup and this put are separate locked blocks, so two threads can both
                    // load the same icon and the last put wins. The fallback icon is stored under
                    // the requested name, not under "act_other".
                    cache.put(iconName, icon);
                }
            }
        }

        return icon;
    }
}
