package com.zenvolio.service.messaging.views;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.messaging.MessagingService;

/**
 * Hosts the new-message flow and swaps a single inner fragment, tagged TAG_NEW_MESSAGE_DETAIL, as
 * choices are made. An int of -1 or a null string means "not chosen yet".
 */
public class NewMessageFragment extends Fragment
{
  public static final String TAG_NEW_MESSAGE = "fragmentNewMessage";
  public static final String TAG_NEW_MESSAGE_DETAIL = "fragmentNewMessageDetail";

  public static final String KEY_MESSAGE_TYPE = "messageType";
  public static final String KEY_PREDEFINED = "predefined";
  public static final String KEY_MESSAGE = "message";
  public static final String KEY_REPLY_ID = "replyId";
  
  private MessagingService messagingController;
  
  private int messageType = -1;
  private int predefined = -1;
  private String messageText;
  private String replyId;
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.messaging_new_message, parent, false);
  }
  
  /**
   * Each setter records one choice and at once works out the next screen. Call them only after
   * onActivityCreated has set messagingController.
   */
  public void setMessageType(int messageType)
  {
    this.messageType = messageType;
    showNextScreen();
  }
  
  public void setPredefined(int predefined)
  {
    this.predefined = predefined;
    showNextScreen();
  }
  
  public void setMessageText(String messageText)
  {
    this.messageText = messageText;
    showNextScreen();
  }
  
  public void setReplyId(String replyId)
  {
    this.replyId = replyId;
    showNextScreen();
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    messagingController = FWController.getInstance().getMessagingService();
    
    // combine saved instance state with passed arguments...
    Bundle allValues = new Bundle();
    // Arguments are copied in first, so a key that is also in the saved state takes the saved
    // value.
    if (getArguments() != null)
    {
      allValues.putAll(getArguments());
    }
    if (savedInstanceState != null)
    {
      allValues.putAll(savedInstanceState);
    }
    
    messageType = allValues.getInt(KEY_MESSAGE_TYPE, -1);
    predefined = allValues.getInt(KEY_PREDEFINED, -1);
    messageText = allValues.getString(KEY_MESSAGE, null);
    replyId = allValues.getString(KEY_REPLY_ID, null);
    
    // A reply id replaces any message type from the arguments or the saved state.
    if (replyId != null)
    {
      // direct reply: take the type of the message being answered
      messageType = messagingController.findIncomingMessage(replyId).getType();
    }
    
    // Navigation runs only on first creation. After a recreation the restored values are kept, and
    // no screen is added or started.
    if(savedInstanceState == null)
    {
      showNextScreen();
    }
    
    super.onActivityCreated(savedInstanceState);
  }
  
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState)
  {
    // Only chosen values are saved, so an unset value reads back as its -1 or null default.
    if (messageType != -1)
    {
      savedInstanceState.putInt(KEY_MESSAGE_TYPE, messageType);
    }
    if (predefined != -1)
    {
      savedInstanceState.putInt(KEY_PREDEFINED, predefined);
    }
    if (messageText != null)
    {
      savedInstanceState.putString(KEY_MESSAGE, messageText);
    }
    if(replyId != null)
    {
      savedInstanceState.putString(KEY_REPLY_ID, replyId);
    }
    super.onSaveInstanceState(savedInstanceState);
  }
  

  private void showNextScreen()
  {
    if (messageType != -1)
    {
      // With no predefined list, the free-text path is forced even if the user picked predefined.
      if(messagingController.getPredefinedMessages() == null)
      {
        // no predefined messages available so directly continue to free message screen
        predefined = 0;
      }
      if(predefined == -1)
      {
        // let the user choose between a free text and a predefined message
        showFragment(new PredefinedChoiceFragment());
      }
      else if (predefined == 1 && messageText == null)
      {
        // begin with a list of predefined messages but also allow to pass as parameter...
        showFragment(new PredefinedMessagesFragment());
      }
      else if(replyId != null)
      {
        // go directly to new message screen for reply, including message text if provided.
        Intent i = new Intent(getActivity(), AnswerMessageActivity.class);
        i.putExtra("messageId", replyId);
        if (messageText != null)
        {
          i.putExtra("message", messageText);
        }
      
        startActivity(i);
        // Finishing means back from the compose screen does not return to this chooser.
        getActivity().finish();
      }
      else if (messageType == 1)
      {
        // go directly to default message screen, including message text if provided.
        Intent i = new Intent(getActivity(), NewOperatorMessageActivity.class);
        if (messageText != null)
        {
          i.putExtra("message", messageText);
        }
      
        startActivity(i);
        getActivity().finish();
      }
      else if(messageType == 0)
      {
        // go directly to sms message screen, including message text if provided.
        Intent i = new Intent(getActivity(), NewSmsMessageActivity.class);
        if (messageText != null)
        {
          i.putExtra("message", messageText);
        }        
        
        startActivity(i);
        getActivity().finish();
      }
    }
    else
    {
      // begin with a choice for the message type.
      boolean smsOut = messagingController.smsOutgoingEnabled;
      boolean operatorOut = messagingController.operatorOutgoingEnabled;
      // Auto-picking a type recurses once. messageType is no longer -1, so the call takes the
      // first branch.
      if(smsOut && !operatorOut)
      {
        // no type choice as no operator outgoing available...
        messageType = 0;
        showNextScreen();
      }
      else if(!smsOut && operatorOut)
      {
        messageType = 1;
        showNextScreen();
      }
      else
      {
        // both or no types available: let the user choose the type
        showFragment(new MessageTypeSelectorFragment());
      }
    }
  }
  
  /**
   * Only values that are set are copied into the inner fragment's arguments, under the same keys
   * as the saved state.
   */
  private void showFragment(Fragment fragment)
  {
    // use arguments to pass all values from the outer fragment to the inner fragments
    Bundle arguments = new Bundle();
    if(messageType != -1)
    {
      arguments.putInt(KEY_MESSAGE_TYPE, messageType);
    }
    if(predefined != -1)
    {
      arguments.putInt(KEY_PREDEFINED, predefined);
    }
    if(messageText != null)
    {
      arguments.putString(KEY_MESSAGE, messageText);
    }
    if(replyId != null)
    {
      // Stored with putSerializable, but a String value still reads back through getString.
      arguments.putSerializable(KEY_REPLY_ID, replyId);
    }
    
    replaceDetailFragment(fragment, arguments);
  }
  
  
  private void replaceDetailFragment(Fragment fragment, Bundle arguments)
  {
    FragmentManager fm = getActivity().getFragmentManager();
    FragmentTransaction transaction = fm.beginTransaction();
    
    // Removing the old fragment in the same transaction keeps at most one fragment under the
    // detail tag.
    Fragment old = fm.findFragmentByTag(TAG_NEW_MESSAGE_DETAIL);
    if (old != null)
    {
      transaction.remove(old);
    }
    
    
    fragment.setArguments(arguments);
    transaction.add(R.id.messaging_new_message_container, fragment, TAG_NEW_MESSAGE_DETAIL);
    // commit() is applied later on the main thread, so the new fragment is not attached yet when
    // this returns.
    transaction.commit();
  }
}
