/*
 * Applies the end state the user tapped in ChooseEndStateActivity. It marks the row selected and
 * finishes the activity. Then, if the activity holds an entity, it asks the activity's
 * stateUpdater to set that entity to the chosen state id at the activity's updateTime.
 */
package com.zenvolio.service.taskmanager.views;

import android.view.View;
import android.widget.AdapterView;

import com.zenvolio.service.model.taskmanager.EntityState;

class EndStateItemClickListener implements AdapterView.OnItemClickListener {

    final ChooseEndStateActivity activity;

    EndStateItemClickListener(ChooseEndStateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EntityState value = (EntityState) parent.getItemAtPosition(position);
        view.setSelected(true);
        activity.finish();

        if (activity.entity != null) {
            activity.stateUpdater.setStateAt(activity.entity, value.getStateId(), activity.updateTime);
        }
    }
}
