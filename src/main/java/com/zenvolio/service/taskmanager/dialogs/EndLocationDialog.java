/*
 * Confirmation dialog for ending a location. A yes answer opens ChooseEndStateActivity for the
 * dialog's entity so the user can pick an end state. No answer is handled by the base class,
 * because this class does not override it.
 */
package com.zenvolio.service.taskmanager.dialogs;

import android.content.Intent;
import android.os.Bundle;

import com.zenvolio.service.R;
import com.zenvolio.service.taskmanager.views.ChooseEndStateActivity;

/**
 * Dialog for end location.
 */
public class EndLocationDialog extends EntityDialog {

    /**
     * At construction getArguments is normally still null, so a fresh Bundle is made. The title,
     * message and button keys hold string resource ids, not text.
     */
    public EndLocationDialog () {
        Bundle bundle = this.getArguments();

        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putInt("title", R.string.confirm);
        bundle.putInt("message", R.string.confirmEndLocation);
        bundle.putInt("positive", R.string.yes);
        bundle.putInt("negative", R.string.no);

        this.setArguments(bundle);
    }

    @Override
    protected void onPositiveClicked () {

        // The entity goes in as an extra, so it must already have been loaded in
        // EntityDialog.onActivityCreated. Without an entity id argument it is null.
        Intent intent = new Intent(this.getActivity().getApplication(), ChooseEndStateActivity.class);
        intent.putExtra("entity", this.getEntity());
        startActivity(intent);

        // The base handling runs only after the activity has been started.
        super.onPositiveClicked();
    }

}
