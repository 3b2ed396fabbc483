/*
 * Screen for writing an SMS. It shows the recipient names held by the shared OutgoingMessageQueue,
 * a message field capped at the messaging service's SMS character limit, and send and cancel
 * buttons. The activity registers itself as the queue's listener on create and resume, so queue
 * changes redraw the recipient line, and it swaps in an empty listener on pause. Touches on the
 * recipient line, send, cancel and focus changes go to separate listener classes that receive this
 * activity. Leaving with back clears the queued recipients.
 */
package com.zenvolio.service.messaging.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.contact.ContactService;
import com.zenvolio.service.messaging.MessagingService;
import com.zenvolio.service.messaging.OutgoingMessageQueue;
import com.zenvolio.service.messaging.QueueListener;
import com.zenvolio.service.messaging.Recipient;

import java.util.List;

public class NewSmsMessageActivity extends Activity implements QueueListener {

	public static final String MESSAGE_EXTRA = "message";

	// Set on the queue while this screen is paused; being static, it holds no activity.
	private static final QueueListener NO_LISTENER = new QueueListener() {
		@Override
		public void onQueueChanged() {
		}
	};

	MessagingService messagingService;

	ContactService contactService;
	private TextView recipientsView;
	private ImageButton sendButton;
	private ImageButton cancelButton;
	EditText messageText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		FWController controller = (FWController) getApplication();
		messagingService = controller.getMessagingService();
		contactService = controller.getContactService();
		OutgoingMessageQueue.getInstance().setListener(this);

		setContentView(R.layout.messaging_sms);

		((TextView) findViewById(R.id.serviceTitle)).setText(R.string.messagingServiceName);
		((TextView) findViewById(R.id.serviceSubTitle)).setText(R.string.labelNewMessage);

		recipientsView = (TextView) findViewById(R.id.messagingSmsRecipients);
		recipientsView.setOnTouchListener(new SmsContactsTouchListener(this));

		sendButton = (ImageButton) findViewById(R.id.send_button);
		cancelButton = (ImageButton) findViewById(R.id.cancel_button);
		messageText = (EditText) findViewById(R.id.messagingNewSmsMessageText);

		Intent intent = getIntent();

		// Prefills text passed under MESSAGE_EXTRA and places the cursor after it, so typing
		// continues at the end.
		String message = intent.getStringExtra(MESSAGE_EXTRA);
		if (message != null) {
			messageText.setText(message);
			messageText.setSelection(messageText.getText().length());
		}

		//Limit the number of characters of the message
		InputFilter[] fArray = new InputFilter[1];

		// LengthFilter cuts input beyond smsCharLimit. For example, with a limit of 160, pasting
		// 170 characters into an empty field keeps the first 160.
		fArray[0] = new InputFilter.LengthFilter(messagingService.smsCharLimit);
		messageText.setFilters(fArray);


		sendButton.setOnClickListener(new SmsSendClickListener(this));
		cancelButton.setOnClickListener(new SmsBackClickListener(this));

		messageText.setOnFocusChangeListener(new SmsFocusListener(this));

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clearing after leaving means the next SMS screen starts with no recipients.
		OutgoingMessageQueue.getInstance().clearRecipients();
	}

	@Override
	protected void onResume() {
		super.onResume();
		OutgoingMessageQueue.getInstance().setListener(this);
		updateRecipients();
	}

	@Override
	protected void onPause() {
		// Swaps in a listener that does nothing rather than clearing it, so queue changes while
		// paused touch no views of this screen. onResume registers this activity again and
		// redraws.
		OutgoingMessageQueue.getInstance().setListener(NO_LISTENER);
		super.onPause();
	}

	@Override
	public void onQueueChanged() {
		updateRecipients();
	}

	/**
	 * Joins recipient names with ", ". For example, recipients "Depot" and "Office" give "Depot,
	 * Office". An empty queue yields "", which shows the placeholder string instead.
	 */
	private void updateRecipients() {
		List<Recipient> recipients = OutgoingMessageQueue.getInstance().getRecipients();
		String recipientText = "";
		for (int i = 0; i < recipients.size(); i++) {
			if (i != 0) {
				recipientText += ", ";
			}
			recipientText += recipients.get(i).getName();
		}
		if ("".equals(recipientText)) {
			recipientsView.setText(getResources().getString(R.string.recipientsPlaceholder));
		} else {
			recipientsView.setText(recipientText);
		}
	}

}
