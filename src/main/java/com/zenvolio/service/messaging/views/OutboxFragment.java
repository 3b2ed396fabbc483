/*
 * Shows the outbox: a list of outgoing messages from the messaging service, an options menu to
 * clear the outbox or start a new message, a delete context entry, and a detail fragment for the
 * selected message. onActivityCreated wires the adapter and registers the fragment as a
 * MessagingListener. Change callbacks are handed to the UI thread through OutboxRefreshRunnable,
 * which refreshes the adapter and the title. The adapter, the item click listener and the clear
 * dialog listener reach back into its package-private fields. The selection survives recreation as
 * a message id in the saved state.
 */
package com.zenvolio.service.messaging.views;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.messaging.MessagingListener;
import com.zenvolio.service.messaging.MessagingService;
import com.zenvolio.service.model.messaging.OutgoingMessage;
import com.zenvolio.service.service.actions.ServiceActionManager;
import com.zenvolio.service.service.views.ServiceFragmentLauncher;
import com.zenvolio.service.util.service.BaseFragment;
import com.zenvolio.service.util.widget.AutoScrollListView;

import java.text.SimpleDateFormat;
import java.util.List;

public class OutboxFragment extends BaseFragment implements MessagingListener
{
    /**
     * Shared by OutboxAdapter for every row's time: day-month-year followed by 24-hour time.
     */
    static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy HH:mm");
    
    /**
     * Menu item id of the delete entry in the list's context menu, checked in
     * onContextItemSelected.
     */
    private static final int OUTBOX_LIST_TAG = 10;
    /**
     * View tag that locates the outbox list in the layout and identifies it in
     * onCreateContextMenu.
     */
    private static final String OUTBOX_LIST_TAG_KEY = "messagingOutboxList";
    private static final String SELECTED_ID_KEY = "selected-id";
    
    
    MessagingService messagingController;
    OutboxAdapter adapter;
    /**
     * Set from the application's isScreenSmall(). When true, the detail is added beside the list
     * and rows are highlighted. Otherwise, the detail replaces the list on the back stack.
     */
    boolean twoPane;
    OutgoingMessage selectedMessage;
    
    /**
     * Row backgrounds loaded once in onActivityCreated and shared with OutboxAdapter.
     */
    Drawable selectedBackground;
    Drawable normalBackground;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
      return inflater.inflate(R.layout.messaging_outbox, parent, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        selectedBackground = getResources().getDrawable(R.drawable.list_background_selected);
        normalBackground = getResources().getDrawable(R.drawable.list_background_normal);
        
        // The service must be set first, because the selection lookup, the adapter, the title and
        // the listener registration below all read it.
        messagingController = ((FWController) getActivity().getApplication()).getMessagingService();

        // Registration is undone in onPause, onSaveInstanceState, onDestroyView and onDestroy, and
        // redone in onResume.
        messagingController.addMessageListener(this);
        
        twoPane = ((FWController) getActivity().getApplication()).isScreenSmall();
        
        if(savedInstanceState != null)
        {
            // Restores the selection by its saved id; a null result falls back to the first
            // message below.
            selectedMessage = messagingController.findOutgoingMessage(savedInstanceState.getString(SELECTED_ID_KEY));
        }
        
        // With no restored selection, the first outgoing message is selected, so the two-pane
        // detail has something to show whenever messages exist.
        if(selectedMessage == null && messagingController.getOutgoingMessages().size() > 0)
        {
            selectedMessage = (OutgoingMessage) messagingController.getOutgoingMessages().get(0);
        }
        
        adapter = new OutboxAdapter(this,getActivity(), messagingController.getOutgoingMessages());
        
        AutoScrollListView list = getListView();
        list.setAdapter(adapter);
        list.setClickable(true);
        list.setOnItemClickListener(new OutboxItemClickListener(this));

        // Only the two-pane layout opens the detail at start; in the single pane, the list stays
        // until a row is clicked.
        if(twoPane)
        {
            if(selectedMessage != null)
            {
                showDetail(selectedMessage);
            }
        }
        
        setHasOptionsMenu(true);
        
        updateTitle();
        
        super.onActivityCreated(savedInstanceState);
    }
    
    private AutoScrollListView getListView()
    {
        return (AutoScrollListView) getView().findViewWithTag(OUTBOX_LIST_TAG_KEY);
    }
    
    /**
     * Sets each visible row's background directly. Child index i maps to adapter position
     * getFirstVisiblePosition() + i. For example, with first visible position 4 and the selection
     * at position 6, child 2 gets the selected background. The loop runs up to the adapter's
     * count; children past the visible ones are null and are skipped.
     */
    private void highlightSelected(OutgoingMessage selected)
    {
        AutoScrollListView list = getListView();
        
        // With no row views yet there is nothing to paint here.
        if (list.getChildCount() > 0)
        {
            int size = adapter.getCount();
            if (selected != null)
            {
                int selectedPosition = adapter.getPosition(selected);
                for (int i = 0; i < size; i++)
                {
                    if (list.getChildAt(i) != null)
                    {
                        if (selectedPosition == list.getFirstVisiblePosition() + i)
                        {
                            list.getChildAt(i).setBackground(selectedBackground);
                        }
                        else
                        {
                            list.getChildAt(i).setBackground(normalBackground);
                        }
                    }
                }
            }
            else
            {
                for (int i = 0; i < size; i++)
                {
                    if (list.getChildAt(i) != null)
                    {
                        list.getChildAt(i).setBackground(normalBackground);
                    }
                }
            }
            
        }
    }
    
    @Override
    public void onPause()
    {
        // The null check covers a pause before onActivityCreated has set the service.
        if (messagingController != null)
        {
            messagingController.removeMessageListener(this);
        }
        
        super.onPause();
    }
    
    @Override
    public void onResume()
    {
        if(messagingController != null)
        {
            messagingController.addMessageListener(this);
            // Reloads the items, because change callbacks are not received while paused.
            adapter.setItems(messagingController.getOutgoingMessages());
        }
        updateTitle();
        
        super.onResume();
    }
    
    @Override
    public void onDestroy()
    {  
        if(messagingController != null)
        {
            messagingController.removeMessageListener(this);
        }
        
        // Only a host that launches service fragments has an action manager; its actions are
        // hidden when the outbox is destroyed.
        if (getActivity() instanceof ServiceFragmentLauncher)
        {
            ServiceActionManager mgr = ((ServiceFragmentLauncher) getActivity()).getServiceActionManager();
            if (mgr != null)
            {
                mgr.hide();
            }
        }
        
        super.onDestroy();
    }
    
    @Override
    public void onDestroyView()
    {
        if(messagingController != null)
        {
            messagingController.removeMessageListener(this);
        }
        super.onDestroyView();    
    }
    
    @Override
    public void onSaveInstanceState(Bundle lastState)
    {
        if (messagingController != null)
        {
            messagingController.removeMessageListener(this);
        }
        
        if(selectedMessage != null)
        {
            // Only the id is saved; onActivityCreated looks the message up again.
            lastState.putString(SELECTED_ID_KEY, selectedMessage.getId());
        }
        
        super.onSaveInstanceState(lastState);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.clear_box, menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.menu_clear_box)
        {
            confirmClearOutbox();
            return true;
        } 
        else if (item.getItemId() == R.id.menu_new_message) 
        {
            Intent i = new Intent(getActivity(), NewMessageActivity.class);
            startActivity(i);
            return true;
        } 
        else 
        {
            return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // Only the outbox list gets this menu, with a single delete entry.
        if(OUTBOX_LIST_TAG_KEY.equals(v.getTag()))
        {
          menu.setHeaderTitle(R.string.messagingOptions);
          menu.add(0, OUTBOX_LIST_TAG, 0, R.string.messagingDelete);
        }
        
        super.onCreateContextMenu(menu, v, menuInfo);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info = (android.widget.AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (item.getItemId() == OUTBOX_LIST_TAG)
        {
            // The long-pressed row's position from the menu info picks the message, which is
            // removed by its id.
            OutgoingMessage toDelete = (OutgoingMessage) adapter.getItem(info.position);
            messagingController.removeOutgoingMessage(toDelete.getId());
        }
        
        return super.onContextItemSelected(item);
    }
    
    /**
     * Opens the detail for a message after removing any detail fragment already under the
     * class-name tag, so only one detail exists.
     */
    void showDetail(OutgoingMessage selected)
    {
        MessageDetailFragment detailFragment = new MessageDetailFragment(selected);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        Fragment old = fm.findFragmentByTag(MessageDetailFragment.class.getName());
        if (old != null)
        {
            transaction.remove(old);

        }
        
        // In two-pane mode, the detail goes into its own container beside the list and the rows
        // are repainted. In single-pane mode, this list fragment is removed and the detail takes
        // its container, and the back stack entry restores the list on back.
        if(twoPane)
        {
            transaction.add(R.id.messaging_container_detail, detailFragment, MessageDetailFragment.class.getName());
            highlightSelected(selected);
        }
        else
        {
            transaction.remove(this);
            transaction.add(R.id.messaging_container, detailFragment, MessageDetailFragment.class.getName());
            transaction.addToBackStack(null);
        }

        transaction.commit();
    }


    @Override
    public void onIncomingMessagesChanged(List incomingMessages)
    {
        // no effect on outgoing
    }

    @Override
    public void onOutgoingMessagesChanged(List outgoingMessages)
    {
        // Callbacks may arrive off the UI thread, so the list and title update is posted to it.
        getActivity().runOnUiThread(new OutboxRefreshRunnable(this,outgoingMessages));
    }
    
    @Override
    public int getTitleResId()
    {
        // Both title and subtitle use TITLE_KEEP; updateTitle sets the title itself.
        return TITLE_KEEP;
    }

    @Override
    public int getSubtitleResId()
    {
        return TITLE_KEEP;
    }

    /**
     * The title is the outbox label followed by the number of messages not yet sent. For example,
     * two pending and three sent messages give "(2)".
     */
    final void updateTitle()
    {
        int unreadMessages = 0;
        List<OutgoingMessage> outMessages = messagingController.getOutgoingMessages();
        
        for(OutgoingMessage message : outMessages)
        {
            if(!message.isSent())
            {
                unreadMessages++;
            }
        }
        
        setTitle(getString(R.string.outbox) + " ("+unreadMessages+")");
    }
    
    private void confirmClearOutbox()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_Dialog));
        
        dialog.setTitle(R.string.confirm);
        dialog.setMessage(R.string.confirmCleanOutbox);
        // Only the positive button acts, clearing through ClearOutboxDialogListener; the negative
        // button just closes the dialog.
        dialog.setPositiveButton(R.string.yes, new ClearOutboxDialogListener(this));
        dialog.setNegativeButton(R.string.no, null);
        dialog.show();
    }
}
