/*
 * Feeds the switcher's grid with one cell per service item from the list it was given. Each cell
 * is inflated from the switcher item layout and filled from the item's title resource, off-icon
 * name and badge text. A null list counts as empty, so getCount returns 0 and the grid never asks
 * getView for a cell.
 */
package com.zenvolio.service.service.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.zenvolio.service.R;
import com.zenvolio.service.util.widget.ImageStateButton;

import java.util.List;

class ServiceAdapter extends BaseAdapter {
    final ServiceSwitcher switcher;
    private List services;

    public ServiceAdapter(ServiceSwitcher switcher, List services) {
        super();

        this.switcher = switcher;
        this.services = services;
    }

    @Override
    public int getCount() {
        if (services == null) {
            return 0;
        } else {
            return services.size();
        }
    }

    @Override
    public Object getItem(int position) {

        if (services == null) {
            return null;
        } else {

            return services.get(position);
        }
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) switcher.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ServiceItem item = (ServiceItem) services.get(position);

        // A new layout is inflated on every call, so invalidating the grid re-reads title, icon
        // and badge from the current items.
        RelativeLayout grid = (RelativeLayout) inflater.inflate(R.layout.serviceswitcher_item_redesign, null);

        ImageStateButton textView = grid.findViewWithTag("serviceItem");
        textView.setText(switcher.getApplicationContext().getResources().getString(item.getTitleRes()));
        textView.setBaseName(item.getIconOff());
        textView.setBadgeText(item.getExtraInfo());

        // The inner button must not take focus or clicks, or it would consume the touch and the
        // grid's item-click listener would never fire.
        textView.setFocusable(false);
        textView.setClickable(false);

        return grid;
    }
}
