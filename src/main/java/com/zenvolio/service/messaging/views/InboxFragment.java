/*
 * Shows the Inbox as a list backed by InboxAdapter. In two-pane mode a detail fragment for the
 * selected message sits beside the list; otherwise a click replaces the list with the detail and
 * adds a back-stack entry. The fragment registers as a MessagingListener on the messaging service,
 * and changes are applied on the UI thread by InboxListUpdater, which resets the adapter items and
 * recounts unread messages for the title. The selected message is saved by id across recreation.
 * The context and options menus send mark-read, delete, clear, reply and new-message actions to
 * the service or to NewMessageActivity.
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
import com.zenvolio.service.model.messaging.IncomingMessage;
import com.zenvolio.service.service.actions.ServiceActionManager;
import com.zenvolio.service.service.views.ServiceFragmentLauncher;
import com.zenvolio.service.util.service.BaseFragment;
import com.zenvolio.service.util.widget.AutoScrollListView;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Fragment to display the Inbox, it presents a list of messages in the Inbox and provides a
 * context menu to apply commands to the messages.
 */
public class InboxFragment extends BaseFragment implements MessagingListener {
    /**
     * Shared by this fragment and InboxAdapter to format receive times as day-month-year with
     * hours and minutes.
     */
    final static SimpleDateFormat dateFormat = 
        new SimpleDateFormat("dd-MM-yyyy HH:mm");

    /**
     * Context-menu item ids, matched in onContextItemSelected.
     */
    private static final int MARK_READ_ID = 0;
    private static final int ANSWER_ID    = 1;
    private static final int DELETE_ID    = 2;
    
    /**
     * Bundle key under which the selected message id is saved and restored.
     */
    private static final String SELECTED_ID_KEY = "selected-id";
    
    /**
     * Tag of the list view, used both to find it in the layout and to recognize it in
     * onCreateContextMenu.
     */
    private static final String INBOX_LIST_TAG = "messagingInboxList";

    // Drawables to indicate selections when in two-pane view.
    Drawable selectedBackground;
    Drawable normalBackground;
    
    /**
     * Both are set in onActivityCreated; InboxAdapter and the listener classes read them directly.
     */
    InboxAdapter adapter;
    MessagingService messageController;
    
    // Whether or not the two-pane view is active.
    boolean twoPane;
    
    // Currently selected message in the Inbox, 'null' if none has been selected yet.
    IncomingMessage selectedMessage;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {       
        return inflater.inflate(R.layout.messaging_inbox, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        selectedBackground = getResources().getDrawable(R.drawable.list_background_selected);
        normalBackground = getResources().getDrawable(R.drawable.list_background_normal);
        
        // Registering here makes this fragment receive incoming-message changes; onPause,
        // onDestroyView, onDestroy and onSaveInstanceState remove it, and onResume adds it again.
        messageController = ((FWController)getActivity().getApplication()).getMessagingService();
        messageController.addMessageListener(this);
        
        // twoPane takes the value of isScreenSmall, which decides between the side-by-side detail
        // and replacing the list in showDetail.
        twoPane = ((FWController)getActivity().getApplication()).isScreenSmall();

        if (savedInstanceState != null) {
            String selectedId = savedInstanceState.getString(SELECTED_ID_KEY);
            selectedMessage = messageController.findIncomingMessage(selectedId);
        }
        
        // When no saved selection was resolved and the Inbox has messages, the first one is
        // selected; an empty Inbox leaves selectedMessage null.
        if (selectedMessage == null && messageController.getIncomingMessages().size() > 0) {
            selectedMessage = 
                (IncomingMessage) messageController.getIncomingMessages().get(0);
        }
        
        this.adapter = new InboxAdapter(this, getActivity(), messageController.getIncomingMessages());
        
        // The list is found by tag within this fragment's view, which exists here because
        // onCreateView has already returned it.
        AutoScrollListView inboxList = findListView();
        inboxList.setAdapter(adapter);
        inboxList.setClickable(true);
        inboxList.setOnItemClickListener(new InboxItemClickListener(this));
        
        // Only the two-pane layout opens the detail right away; in single-pane mode the list stays
        // visible until an item is clicked.
        if (twoPane && selectedMessage != null) {
            showDetail(selectedMessage);
        }
        
        setHasOptionsMenu(true);
        
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Locate the list component.
     * 
     * @return The list component
     */
    private AutoScrollListView findListView() {
        return (AutoScrollListView) getView().findViewWithTag(INBOX_LIST_TAG);
    }

    /**
     * Highlight the given message in the list.
     * 
     * @param message The message to highlight
     */
    private void highlightSelected(IncomingMessage message) {
        AutoScrollListView listView = findListView();        
        // Child views cover only the visible rows, so child q maps to adapter position
        // getFirstVisiblePosition() + q. For example, with first visible position 5 and the
        // message at 7, child 2 gets the selected background. Indexes past the visible children
        // return null and are skipped.
        if (listView.getChildCount() > 0) {
            int count = adapter.getCount();
            if (message != null) {
                int selectedIndex = adapter.getPosition(message);
                for (int q = 0; q < count; q++) {
                    if (listView.getChildAt(q) != null) {
                        if (selectedIndex == listView.getFirstVisiblePosition() + q) {
                            listView.getChildAt(q).setBackground(selectedBackground);
                        } else {
                            listView.getChildAt(q).setBackground(normalBackground);
                        }
                    }
                }
            } else {
                // With no message given, every visible row gets the normal background.
                for (int q = 0; q < count; q++) {
                    if (listView.getChildAt(q) != null) {
                        listView.getChildAt(q).setBackground(normalBackground);
                    }
                }
            }
        }
    }
    
    /**
     * Show the details of the given message. 
     * 
     * @param message The message to show.
     */
    void showDetail(IncomingMessage message) {
        MessageDetailFragment detailFrag = new MessageDetailFragment(message);
        
        FragmentManager fragMgr = getFragmentManager();
        FragmentTransaction fragTrans = fragMgr.beginTransaction();
        
        // Any earlier detail fragment found under the class-name tag is removed in the same
        // transaction before the new one is added under that tag.
        Fragment existingFrag = fragMgr.findFragmentByTag(MessageDetailFragment.class.getName());
        if (existingFrag != null) {
            fragTrans.remove(existingFrag);
        }
        
        if (twoPane) {
            // Add the new fragment in the detail container.
            fragTrans.add(R.id.messaging_container_detail, detailFrag, MessageDetailFragment.class.getName());
            // Rows on screen are recoloured now; rows bound later get their background from
            // InboxAdapter through selectedMessage.
            highlightSelected(message);
        } else {
            // Add the new view on top of the list and enable back navigation to go back to
            // the list.
            fragTrans.remove(this);
            fragTrans.add(R.id.messaging_container, detailFrag, MessageDetailFragment.class.getName());
            fragTrans.addToBackStack(null);
        }
        fragTrans.commit();
    }
    
    @Override
    public void onPause() {
        if (messageController != null) {
            messageController.removeMessageListener(this);            
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (messageController != null) {
            messageController.addMessageListener(this);
            // The adapter is reloaded from the service on resume, because changes while paused are
            // not delivered once the listener was removed in onPause.
            adapter.setItems(messageController.getIncomingMessages());
        }
        updateTitle();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (messageController != null) {
            messageController.removeMessageListener(this);
        }
        // When the host activity is a ServiceFragmentLauncher, its service action manager is
        // hidden as this fragment is destroyed.
        if (getActivity() instanceof ServiceFragmentLauncher) {
            ServiceActionManager sam = 
                ((ServiceFragmentLauncher)getActivity()).getServiceActionManager();
            if (sam != null) {
                sam.hide();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (messageController != null) {
            messageController.removeMessageListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (messageController != null) {
            messageController.removeMessageListener(this);
        }
        // Only a selected message's id is saved; with no selection the key is absent, and
        // onActivityCreated gets null from getString.
        if (selectedMessage != null) {
            outState.putString(SELECTED_ID_KEY, selectedMessage.getId());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.clear_box, menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Clearing asks for confirmation first; the actual clear runs in ClearInboxDialogListener
        // on the positive button.
        if (item.getItemId() == R.id.menu_clear_box) {
            showClearDialog();
            return true;
        }
        if (item.getItemId() == R.id.menu_new_message) {
            Intent messageIntent = new Intent(getActivity(), NewMessageActivity.class);
            startActivity(messageIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Construct the context-menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the Inbox list, recognized by its tag, gets these items; menuInfo then holds the
        // long-pressed adapter position.
        if (INBOX_LIST_TAG.equals(v.getTag())) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;        
            IncomingMessage message = (IncomingMessage) adapter.getItem(info.position);
            menu.setHeaderTitle(R.string.messagingOptions);
            // Mark-read is offered only for unread messages, so a read message's menu has just
            // answer and delete.
            if (!message.isRead()) {
                menu.add(Menu.NONE, MARK_READ_ID, 0, R.string.messagingMarkRead);
            }
            menu.add(Menu.NONE, ANSWER_ID, 1, R.string.messagingAnswer);
            menu.add(Menu.NONE, DELETE_ID, 2, R.string.messagingDelete);
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Handle the selection of a context-menu item.
     * 
     * @param item The selection made by the user
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Each action reads the message at the menu's adapter position; mark-read and delete go to
        // the service by message id, while answer opens NewMessageActivity.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        if (item.getItemId() == MARK_READ_ID) {
            IncomingMessage message = (IncomingMessage) adapter.getItem(info.position);
            messageController.markIncomingMessageRead(message.getId());
        } else
        if (item.getItemId() == DELETE_ID) {
            IncomingMessage message = (IncomingMessage) adapter.getItem(info.position);
            messageController.removeIncomingMessage(message.getId());
        } else
        if (item.getItemId() == ANSWER_ID) {
            IncomingMessage message = (IncomingMessage) adapter.getItem(info.position);
            replyTo(message);
        }
        // Every branch falls through to super, whose result is returned even when an item was
        // handled here.
        return super.onContextItemSelected(item);
    }

    @Override
    public int getSubtitleResId() {
        // TITLE_KEEP is returned for both title and subtitle; updateTitle sets the title text
        // itself.
        return TITLE_KEEP;
    }

    @Override
    public int getTitleResId() {
        return TITLE_KEEP;
    }

    @Override
    public void onIncomingMessagesChanged(List messages) {
        // The adapter update and title recount run inside runOnUiThread, so this callback may
        // arrive on any thread; the given list replaces the adapter items.
        getActivity().runOnUiThread(new InboxListUpdater(this, messages));
    }

    @Override
    public void onOutgoingMessagesChanged(List messages) {}
    
    /**
     * Update the title of the Inbox depending on the number of unread messages.
     */
    final void updateTitle() {
        // Example: five messages with two unread give the inbox string followed by " (2)".
        int unreadMessages = 0;
        List<IncomingMessage> messages = messageController.getIncomingMessages();
        for (IncomingMessage message :  messages) {
            if (!message.isRead()) {
                unreadMessages++;
            }
        }
        setTitle(getString(R.string.inbox) + " (" + unreadMessages + ")");
    }
    
    /**
     * Starts a new conversation as a reply to the given message.
     * 
     * @param message Message to reply to
     */
    private void replyTo(IncomingMessage message) {
        Intent intent = new Intent(getActivity(), NewMessageActivity.class);
        // NewMessageActivity receives the original message id under the replyId extra.
        intent.putExtra("replyId", message.getId());
        startActivity(intent);
    }
    
    /**
     * Show a confirmation dialog to ensure that the user wants to clear the Inbox.
     */
    private void showClearDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
            new ContextThemeWrapper(getActivity(), R.style.Theme_Dialog));
        builder.setTitle(R.string.confirm);
        builder.setMessage(R.string.confirmCleanInbox);
        builder.setPositiveButton(R.string.yes, new ClearInboxDialogListener(this));
        // A null listener on the negative button just lets the dialog close without clearing
        // anything.
        builder.setNegativeButton(R.string.no, null);
        builder.show();
    }
}
