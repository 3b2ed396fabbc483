/*
 * Builds the rows of a list of option strings, turning each of the entries "CANCEL", "END" and
 * "OVERWRITE" into a label and an icon. A holder stored as the row's tag keeps the text and icon
 * views, so a recycled row skips the inflate and lookup.
 */
package com.zenvolio.service.taskmanager.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.service.R;
import com.zenvolio.service.util.widget.ItemListAdapter;

import java.util.List;

class OverwriteOptionsAdapter extends ItemListAdapter {

    final ActivtyOverwriteWarningActivity activity;
    LayoutInflater inflater;    

    public OverwriteOptionsAdapter(ActivtyOverwriteWarningActivity activity, Context context,  List list) {
        super(context, 0, list);
    	this.activity = activity;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View rView, ViewGroup parent) {
        IconTextViewHolder holder;
    	View view = rView;
    	if(position < 0 || position > getCount()){
            return view;
    	}
        String entry = (String)getItem(position);
        if(entry == null){
        	return view;
        }

        // A recycled row is reused only when it carries a holder; otherwise a fresh row is
        // inflated and given its holder as tag.
        if (view != null && view.getTag() !=null) {
            holder = (IconTextViewHolder) view.getTag();
        } else {
            view = (LinearLayout) inflater.inflate(R.layout.taskmanager_activitybusy_entry, null);

            holder = new IconTextViewHolder();

            // The child views are found by these tag strings, so the layout must tag them with
            // exactly these values.
            holder.text = (TextView)view.findViewWithTag("optionText"); 
            holder.icon = (ImageView)view.findViewWithTag("optionIcon");
            
            view.setTag(holder);
        }

        // Any other entry leaves whatever text and icon the recycled row last showed.
        if("CANCEL".equals(entry)){
            holder.text.setText(R.string.activityCancel);
            holder.icon.setImageResource(R.drawable.pu_cancel);
        } else if("END".equals(entry)){
            holder.text.setText(R.string.activityKeep);
            holder.icon.setImageResource(R.drawable.pu_succes);
        } else if("OVERWRITE".equals(entry)){
            holder.text.setText(R.string.activityOverwrite);
            holder.icon.setImageResource(R.drawable.pu_clock);
        }

        return view;
    }
}
