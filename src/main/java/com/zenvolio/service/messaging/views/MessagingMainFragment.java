package com.zenvolio.service.messaging.views;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.messaging.MessagingListener;
import com.zenvolio.service.messaging.MessagingService;
import com.zenvolio.service.model.messaging.IncomingMessage;
import com.zenvolio.service.model.messaging.OutgoingMessage;
import com.zenvolio.service.util.service.BaseFragment;
import com.zenvolio.service.util.widget.ImageStateButton;

import java.util.List;

public class MessagingMainFragment extends BaseFragment implements MessagingListener {
	private MessagingService messagingController;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.messaging_main, container, false);
        ImageStateButton button = (ImageStateButton) mainView.findViewById(R.id.btnInbox);
        if (button != null) {
            button.setOnClickListener(new InboxButtonClickListener(this));
        }
        button = (ImageStateButton) mainView.findViewById(R.id.btnOutbox);
        if (button != null) {
            button.setOnClickListener(new OutboxButtonClickListener(this));
        }
        button = (ImageStateButton) mainView.findViewById(R.id.btnNewMessage);
        if (button != null) {
            button.setOnClickListener(new NewMessageButtonClickListener(this));
        }
        button = (ImageStateButton) mainView.findViewById(R.id.btnManage);
        if (button != null) {
            button.setOnClickListener(new ManageButtonClickListener(this));
        }
        return mainView;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		messagingController = ((FWController)getActivity().getApplication()).getMessagingService();
		messagingController.addMessageListener(this);
		
		updateCounts();
		
		boolean isSmsOutgoingEnabled = messagingController.smsOutgoingEnabled;
		boolean isOperatorOutgoingEnabled = messagingController.operatorOutgoingEnabled;
		if (!isSmsOutgoingEnabled && !isOperatorOutgoingEnabled) {
			ImageStateButton button = (ImageStateButton) getView().findViewById(R.id.btnNewMessage);
			button.setVisibility(View.GONE);
		}		
		super.onActivityCreated(savedInstanceState);
	}

    @Override
    public void onPause() {
        if (messagingController != null) {
            messagingController.removeMessageListener(this);            
        }
        super.onPause();
    }        

    @Override
    public void onResume() {
        if (messagingController != null) {
            messagingController.addMessageListener(this);
        }
        updateCounts();        
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (messagingController != null) {
            messagingController.removeMessageListener(this);            
        }
        super.onDestroy();
    }
    
	@Override
	public int getSubtitleResId() {
		return TITLE_EMPTY;
	}

	@Override
	public int getTitleResId() {
		return TITLE_KEEP;
	}

    @Override
    public void onIncomingMessagesChanged(List messages) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new UpdateCountsRunnable(this));
        }
    }

	@Override
	public void onOutgoingMessagesChanged(List messages) {
	    if (getActivity() != null) {
	        getActivity().runOnUiThread(new RefreshTask(this));
	    }
	}

	final void updateCounts() {
	    ImageStateButton button = (ImageStateButton) getActivity().findViewById(R.id.btnInbox);
	    if (button != null) {
	        List<IncomingMessage> incoming = messagingController.getIncomingMessages();
	        int unreadCount = 0;
	        for (int q = 0; q < incoming.size(); q++) {
	            if (!incoming.get(q).isRead()) {
	                unreadCount++;
	            }
	        }
	        button.setBadgeText(String.valueOf(unreadCount));
	    }
	    button = (ImageStateButton) getActivity().findViewById(R.id.btnOutbox);
	    if (button != null) {
            List<OutgoingMessage> outgoing = messagingController.getOutgoingMessages();
            int unsentCount = 0;
            for (int q = 0; q < outgoing.size(); q++) {
                if (!outgoing.get(q).isSent()) {
                    unsentCount++;
                }
            }
            button.setBadgeText(String.valueOf(unsentCount));
	    }
	}
	
	void openInbox(View button) {
	    FragmentManager fragMgr = getActivity().getFragmentManager();
	    FragmentTransaction tx = fragMgr.beginTransaction();
	    tx.remove(this);
	    tx.add(FWController.getInstance().isScreenSmall() ? R.id.messaging_container_list : R.id.messaging_container, new InboxFragment(), InboxFragment.class.getName());
	    tx.addToBackStack(null);
	    tx.commit();
    }

    void openOutbox(View button) {
        FragmentManager fragMgr = getActivity().getFragmentManager();
        FragmentTransaction tx = fragMgr.beginTransaction();
        tx.remove(this);
        tx.add(FWController.getInstance().isScreenSmall() ? R.id.messaging_container_list : R.id.messaging_container, new OutboxFragment(), OutboxFragment.class.getName());
        tx.addToBackStack(null);
        tx.commit();
	}

    void openNewMessage(View button) {
        Intent intent = new Intent(getActivity(), NewMessageActivity.class);
        startActivity(intent);
    }

    final void openManage(View button) {
        FragmentManager fragMgr = getActivity().getFragmentManager();
        FragmentTransaction tx = fragMgr.beginTransaction();
        tx.remove(this);
        tx.add(R.id.messaging_container, new ManageFragment(), ManageFragment.class.getName());
        tx.addToBackStack(null);
        tx.commit();
    }
}
