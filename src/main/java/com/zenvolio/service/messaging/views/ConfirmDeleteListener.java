/*
 * Handles the "yes" button of the delete confirmation that MessageDetailFragment.confirmDelete
 * shows. It removes the fragment's message from the messaging service and then closes the detail
 * view.
 */
package com.zenvolio.service.messaging.views;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;

import com.zenvolio.service.FWController;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final MessageDetailFragment fragment;

    ConfirmDeleteListener(final MessageDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog,
            final int which) {

        // A null incomingMessage is taken to mean the fragment shows an outgoing message, so that
        // one is removed by its id.
        if (fragment.incomingMessage != null)
            fragment.messagingManager.removeIncomingMessage(fragment.incomingMessage.getId());
        else
            fragment.messagingManager.removeOutgoingMessage(fragment.outgoingMessage.getId());

        // If the controller reports a screen that is not small, a back press leaves the detail.
        // Otherwise the detail fragment is found by its class-name tag and removed, and nothing
        // happens if no fragment has that tag.
        if (!((FWController) fragment.getActivity().getApplicationContext()).isScreenSmall()) {
            fragment.getActivity().onBackPressed();
        } else {
            FragmentManager fm = fragment.getFragmentManager();

            Fragment detail = fm.findFragmentByTag(MessageDetailFragment.class.getName());
            if (detail != null) {
                FragmentTransaction transaction = fm.beginTransaction();

                transaction.remove(detail);
                transaction.commit();

            }

        }

    }
}
