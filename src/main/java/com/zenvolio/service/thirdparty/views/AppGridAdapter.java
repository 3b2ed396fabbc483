/*
 * Feeds one pager page's apps into a GridView, giving each cell the app's icon and label. Entries
 * with the com.zenvolio.weburl package stand for web links and take their label from the entry
 * itself. Row views are reused through an AppViewHolder stored as the view's tag, so
 * findViewWithTag runs only when a cell is first inflated.
 */
package com.zenvolio.service.thirdparty.views;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolio.service.R;

import java.util.List;

class AppGridAdapter extends BaseAdapter {

	final AppGridFragment fragment;
	private List apps;

	public AppGridAdapter(AppGridFragment fragment, List apps) {
		super();
		this.fragment = fragment;
		this.apps = apps;
	}

	public int getCount() {
		// A null list is shown as an empty grid.
		return apps == null ? 0 : apps.size();
	}

	public Object getItem(int position) {
		return apps == null ? null : apps.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ImageView tpIcon = null;
		TextView tpLabel = null;
		// A recycled view without a holder tag is treated like a new one and inflated again.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.thirdparty_item, parent, false);
			tpIcon = (ImageView) convertView.findViewWithTag("appIcon");
			tpLabel = (TextView) convertView.findViewWithTag("appText");

			AppViewHolder vh = new AppViewHolder();
			vh.icon = tpIcon;
			vh.label = tpLabel;
			convertView.setTag(vh);
		} else {
			AppViewHolder vh = (AppViewHolder) convertView.getTag();
			tpIcon = vh.icon;
			tpLabel = vh.label;
		}
		// Items must be ApplicationInfo objects, as AppGridFragment and ThirdPartyPagerFragment
		// supply them.
		ApplicationInfo app = (ApplicationInfo) apps.get(position);
		// Web links borrow the icon of com.android.browser and show their own label. If that
		// package has no launch intent, icon and label are left empty.
		tpIcon.setImageDrawable(null);
		// Clearing both fields matters because a recycled cell would otherwise keep the previous
		// item's icon and label when no launch intent resolves.
		tpLabel.setText("");
		if ("com.zenvolio.weburl".equals(app.packageName)) {
			Intent start = fragment.packageManager.getLaunchIntentForPackage("com.android.browser");
			if (start != null) {
				ResolveInfo resolveInfo = fragment.packageManager.resolveActivity(start, PackageManager.MATCH_DEFAULT_ONLY);
				if (resolveInfo != null) {
					tpIcon.setImageDrawable(resolveInfo.loadIcon(fragment.packageManager));
					tpLabel.setText(app.name);
				}
			}
		} else {
			Intent start = fragment.packageManager.getLaunchIntentForPackage(app.packageName);
			if (start != null) {
				ResolveInfo resolveInfo = fragment.packageManager.resolveActivity(start, PackageManager.MATCH_DEFAULT_ONLY);
				if (resolveInfo != null) {
					tpIcon.setImageDrawable(resolveInfo.loadIcon(fragment.packageManager));
					// Installed apps show the label of their resolved launch activity rather than
					// the name field of the ApplicationInfo.
					tpLabel.setText(resolveInfo.loadLabel(fragment.packageManager));
				}
			}
		}
		return convertView;
	}

}
