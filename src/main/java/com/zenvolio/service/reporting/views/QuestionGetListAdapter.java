/*
 * List adapter that shows each string item in its own select-item row, writing the text into the
 * view tagged optionText. Item ids are the row positions, and the adapter reads from the list it
 * was given.
 */
package com.zenvolio.service.reporting.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.service.R;

import java.util.List;

class QuestionGetListAdapter extends BaseAdapter {
    final QuestionGetListActivity activity;
    private List items;

    public QuestionGetListAdapter(QuestionGetListActivity activity, List items) {
        super();
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result;

        // A new row is inflated on every call and convertView is not used, so each call costs a
        // full inflation.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(QuestionListActivity.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.reporting_selectitem, null);
        result = layout;

        // Items must be Strings, or this cast throws.
        String item = (String) this.getItem(position);
        TextView text = (TextView) result.findViewWithTag("optionText"); //NON-NLS
        text.setText(item);
        return result;
    }
}
