/*
 * Asks the user, within the new-message flow, to choose between a free-text message and a
 * predefined one. onFreeClick and onPredefinedClick report the choice to the NewMessageFragment
 * found by tag, through setPredefined: 0 for free text, 1 for predefined.
 */
package com.zenvolio.service.messaging.views;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvolio.service.R;
import com.zenvolio.service.util.widget.ImageStateButton;

public class PredefinedChoiceFragment extends Fragment
{
  private NewMessageFragment parentFragment;
    
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.messaging_predefined_choice, parent, false);
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    // The parent is looked up by its fragment tag, so the outer fragment must already be added
    // under TAG_NEW_MESSAGE when this runs.
    parentFragment = (NewMessageFragment) getFragmentManager().findFragmentByTag(NewMessageFragment.TAG_NEW_MESSAGE);
    
    TextView title = (TextView) getView().findViewById(R.id.serviceTitle);
    title.setText(R.string.messagingServiceName);
    
    TextView subtitle = (TextView) getView().findViewById(R.id.serviceSubTitle);
    subtitle.setText(R.string.messagingOptions);
    
    // The buttons are searched in the whole activity, and each listener is attached only when its
    // button exists.
    ImageStateButton backNormal = (ImageStateButton) getActivity().findViewById(R.id.messaging_free);
    if (backNormal != null)
    {
        backNormal.setOnClickListener(new PrimaryClickListener(this));
    }
    
    ImageStateButton backReply = (ImageStateButton) getActivity().findViewById(R.id.messaging_predefined);
    if (backReply != null)
    {
        backReply.setOnClickListener(new SecondaryClickListener(this));
    }
    
    super.onActivityCreated(savedInstanceState);
  }
  
  public void onFreeClick(View free)
  {
    // setPredefined also moves the outer flow on to its next screen.
    parentFragment.setPredefined(0);
  }
   
  public void onPredefinedClick(View predefined)
  {
    parentFragment.setPredefined(1);
  }
  
}
