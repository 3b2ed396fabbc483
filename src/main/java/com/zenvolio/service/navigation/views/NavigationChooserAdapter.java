/*
 * Renders each provider name in the navigation chooser list as a row with the label and icon of
 * the app that resolves that provider's intent. getView asks the owning activity for the intent
 * registered under the name and resolves it through the activity's package manager. Each row is
 * inflated once, and its child views are kept in a holder stored as the view's tag.
 */
package com.zenvolio.service.navigation.views;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.service.R;
import com.zenvolio.service.util.widget.ItemListAdapter;

import java.util.List;

class NavigationChooserAdapter extends ItemListAdapter {

    final LaunchNavigationActivity activity;
    private LayoutInflater inflater;

    public NavigationChooserAdapter(LaunchNavigationActivity activity, Context context, List list) {
        super(context, 0, list);
        this.activity = activity;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View cachedView, ViewGroup parentView) {
        if ((position >= 0) && (position <= getCount())) {
            String provider = (String)getItem(position);
            // no provider at this position
            if (provider == null) {
                // The recycled view is returned as it is, which may be null.
                return cachedView;
            }

            NavigationEntryHolder entryHolder;
            // A view without a holder tag is inflated anew. Otherwise the holder from an earlier
            // call is reused, which skips the findViewWithTag lookups.
            if ((cachedView == null) || (cachedView.getTag() == null)) {
                cachedView = (LinearLayout)inflater.inflate(R.layout.navigation_chooser_entry, null);
                entryHolder = new NavigationEntryHolder();
                entryHolder.label = (TextView)cachedView.findViewWithTag("optionText");
                entryHolder.icon = (ImageView)cachedView.findViewWithTag("optionIcon");
                cachedView.setTag(entryHolder);
            } else {
                entryHolder = (NavigationEntryHolder)cachedView.getTag();                
            }

            // get the related intent for this specific provider.
            Intent intent = activity.getProviderIntent(provider);

            // If nothing resolves, the row keeps whatever text and icon it already shows, either
            // from the layout or from an earlier reuse.
            ResolveInfo info = activity.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null) {
                entryHolder.label.setText(info.loadLabel(activity.packageManager));
                entryHolder.icon.setImageDrawable(info.loadIcon(activity.packageManager));
            }
        }

        return cachedView;
    }
}
