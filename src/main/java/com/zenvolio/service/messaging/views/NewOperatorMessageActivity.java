/*
 * Screen for composing a new type 1 message to recipients gathered in the shared
 * OutgoingMessageQueue, with text limited by the messaging service and optional attachments in a
 * capture store keyed by the message id. The activity registers as the queue's listener in
 * onCreate and onResume and removes it in onPause, so recipient changes relabel the recipients
 * field. sendMessage puts recipient values, the first logged-in user as sender, the attachment
 * count and current time into one OutgoingMessage for the messaging service. Sending and back both
 * clear the queue, so the next compose starts with no recipients.
 */
package com.zenvolio.service.messaging.views;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.adapter.implementations.AndroidAdapterService;
import com.zenvolio.service.capture.CaptureController;
import com.zenvolio.service.contact.ContactService;
import com.zenvolio.service.messaging.MessagingService;
import com.zenvolio.service.messaging.OutgoingMessageQueue;
import com.zenvolio.service.messaging.QueueListener;
import com.zenvolio.service.messaging.Recipient;
import com.zenvolio.service.model.User;
import com.zenvolio.service.model.messaging.OutgoingMessage;
import com.zenvolio.service.service.actions.ImageButtonAction;
import com.zenvolio.service.service.actions.ServiceActionManager;
import com.zenvolio.service.util.time.Clock;
import com.zenvolio.service.util.widget.ImageStateButton;
import com.zenvolio.service.util.widget.ServiceActionButton;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

import java.util.ArrayList;
import java.util.List;

public class NewOperatorMessageActivity extends Activity implements QueueListener {

	public static final String MESSAGE_ID = "messageId";

	public static final String MESSAGE = "message";

	ContactService contactStore;

	private CaptureController captureStore;

	private MessagingService messagingStore;

	/**
	 * Id of the new message and key of its capture store; saved in onSaveInstanceState and reused
	 * on recreation so attachments stay linked.
	 */
	private String messageId;

	private TextView recipientsText;

	private LinearLayout recipientsContainer;

	private LinearLayout attachmentsContainer;

	private TextView attachmentsLabel;

	private ImageButton addAttachmentsButton;

	EditText messageInput;

	private ImageStateButton cancelButton;

	private ImageStateButton completeButton;

	/**
	 * Guards sendMessage against a second run, such as a repeated tap before finish takes effect.
	 */
	private boolean sent;
	/**
	 * Package-private; read by updateSendButton, where true enables sending even with empty text
	 * on the onGarminFleet7x0Device device type.
	 */
	boolean validated;
	boolean keyboardVisible;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		messagingStore = ((FWController) getApplication()).getMessagingService();
		contactStore = ((FWController) getApplication()).getContactService();
		captureStore = ((FWController) getApplication()).getCaptureService();
		if (savedInstanceState != null) {
			messageId = savedInstanceState.getString(MESSAGE_ID);
		}
		if (messageId == null) {
			// A type 1 id is requested because sendMessage builds a type 1 message.
			messageId = messagingStore.createMessageId(1);
		}
		// The queue holds a single listener, so this replaces any earlier one.
		OutgoingMessageQueue.getInstance().setListener(this);
		setContentView(R.layout.messaging_keyboard);

		((TextView) findViewById(R.id.serviceTitle)).setText(R.string.messagingServiceName);
		((TextView) findViewById(R.id.serviceSubTitle)).setText(R.string.labelNewMessage);
		((TextView) findViewById(R.id.messagingNewMessageTitle)).setText(R.string.labelNewMessage);

		recipientsText = (TextView) findViewById(R.id.messagingRecipients);
		recipientsText.setOnTouchListener(new OperatorSendTouchListener(this));
		recipientsContainer = (LinearLayout) findViewById(R.id.recipientsContainer);
		attachmentsContainer = (LinearLayout) findViewById(R.id.attachmentsContainer);
		messageInput = (EditText) findViewById(R.id.messagingNewMessageText);
		attachmentsLabel = (TextView) findViewById(R.id.capture_attachments_label);
		addAttachmentsButton = (ImageButton) findViewById(R.id.capture_add_attachments);
		String preset = getIntent().getStringExtra(MESSAGE);
		if (preset != null) {
			messageInput.setText(preset);
			// Puts the cursor after the preset text so typing continues at its end.
			messageInput.setSelection(messageInput.getText().length());
		}
		InputFilter[] fArray = new InputFilter[1];
		// setFilters replaces any filters already on the field, so this length limit is the only
		// one and input past operatorCharLimit is cut off.
		fArray[0] = new InputFilter.LengthFilter(messagingStore.operatorCharLimit);
		messageInput.setFilters(fArray);

		messageInput.addTextChangedListener(new OperatorTextWatcher(this));
		addAttachmentsButton.setOnClickListener(new OperatorSendClickListener(this));
		messageInput.setOnFocusChangeListener(new OperatorFocusListener(this));
		// The recipients row is shown only when the contact service reports contacts of type 3.
		if (contactStore.hasContactsOfType(3)) {
			recipientsContainer.setVisibility(View.VISIBLE);
		}
		if (captureStore.isEnabled()) {
			attachmentsContainer.setVisibility(View.VISIBLE);
		}
		setupActionButtons();

		// Keyboard visibility is watched on that device type or when the controller enables the
		// keyboard listener.
		if (AndroidAdapterService.onGarminFleet7x0Device() || FWController.getInstance().isKeyboardListenerEnabled()) {
			KeyboardVisibilityEvent.setEventListener(this, new OperatorVisibilityListener(this));

		}

		super.onCreate(savedInstanceState);

	}

	private void setupActionButtons() {

		ServiceActionManager actions = new ServiceActionManager();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		cancelButton = new ServiceActionButton(getApplicationContext(), "btn_action_cancel");
		cancelButton.setOnClickListener(new OperatorBackClickListener(this));
		completeButton = new ServiceActionButton(getApplicationContext(), "btn_action_complete");
		completeButton.setOnClickListener(new OperatorDoneClickListener(this));
		if (AndroidAdapterService.onGarminFleet7x0Device()) {
			actions.addAction(new ImageButtonAction("validate", completeButton));
			actions.addAction(new ImageButtonAction("cancel", cancelButton));
		} else {
			actions.addAction(new ImageButtonAction("cancel", cancelButton));
			actions.addAction(new ImageButtonAction("validate", completeButton));
		}
		transaction.replace(R.id.messaging_keyboard_container, actions);
		transaction.commit();

	}

	@Override
	protected void onPause() {
		// With the listener removed, queue changes while paused do not touch this screen's views;
		// onResume re-registers and redraws the label.
		OutgoingMessageQueue.getInstance().setListener(null);
		super.onPause();
	}

	@Override
	protected void onResume() {
		OutgoingMessageQueue.getInstance().setListener(this);
		refreshViews();
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		captureStore.onCaptureCancelled();
		captureStore.removeStore(messageId);
		// Back also empties the shared queue, so recipients chosen for this draft do not carry
		// over to the next one.
		OutgoingMessageQueue.getInstance().clearRecipients();
	}

	@Override
	protected void onDestroy() {
		hideKeyboard();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString(MESSAGE_ID, messageId);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onQueueChanged() {
		updateRecipientsLabel();
	}

	final void openCapture() {
		Intent intent = new Intent(this, CaptureActivity.class);
		// Passing messageId as STORE_ID makes CaptureActivity fill the same store that the label
		// and sendMessage read.
		intent.putExtra(CaptureActivity.STORE_ID, messageId);
		startActivity(intent);
	}

	final void refreshViews() {

		updateRecipientsLabel();
		updateAttachmentsLabel();
		updateSendButton();

	}

	private void updateAttachmentsLabel() {

		String text = "";
		List<String> capturedFiles = captureStore.listCaptures(messageId);
		if (capturedFiles != null && !capturedFiles.isEmpty()) {
			if (capturedFiles.size() == 1) {
				text = text + getResources().getString(R.string.capture_attached_file);
			} else {
				// text is still empty here, so the format argument is just the count: three
				// captures pass "3".
				text = text + getResources().getString(R.string.capture_attached_files, text + capturedFiles.size());
			}
		} else {
			text = text + getResources().getString(R.string.capture_no_attached_files);
		}
		attachmentsLabel.setText(text);
	}

	private void updateRecipientsLabel() {
		List<Recipient> recipients = OutgoingMessageQueue.getInstance().getRecipients();
		String label = "";
		// Names are joined with a comma and space: recipients Ann and Bob give "Ann, Bob".
		for (int i = 0; i < recipients.size(); i++) {
			if (i != 0) {
				label += ", ";
			}
			label += recipients.get(i).getName();
		}
		// An empty queue shows the placeholder, and so does a single recipient with an empty name.
		if ("".equals(label)) {
			recipientsText.setText(getResources().getString(R.string.recipientsPlaceholder));
		} else {
			recipientsText.setText(label);
		}
	}

	final void updateSendButton() {
		if (AndroidAdapterService.onGarminFleet7x0Device()) {

			if (validated) {
				completeButton.setEnabled(true);
				return;
			}
		}
		String message = messageInput.getText().toString();
		// Otherwise sending needs real text: input of only spaces trims to empty and disables the
		// button.
		completeButton.setEnabled(!message.trim().isEmpty());
	}

	/**
	 * Sends a new operator message
	 */
	final void sendMessage() {
		if (sent) {
			return;
		}
		// Each line break becomes one space, so a two-line message is sent as a single line.
		String message = messageInput.getText().toString().replaceAll("\\n", " ");
		List<User> users = ((FWController) getApplication()).getAuthenticationService().getLoggedInUsers();

		// The first logged-in user is the sender; with a null or empty user list the sender is an
		// empty string.
		String userId = null;
		if (users != null && users.size() != 0) {
			userId = users.get(0).getId();
		} else {
			userId = "";
		}
		List<Object> keys = new ArrayList<Object>();
		List<Recipient> recipients = OutgoingMessageQueue.getInstance().getRecipients();
		// Each recipient's value, not its name, becomes a key; with an empty queue keys stays an
		// empty list rather than null.
		if (recipients != null && !recipients.isEmpty()) {
			for (int i = 0; i < recipients.size(); i++) {
				keys.add(recipients.get(i).getValue());
			}
		}
		// Capture is completed and the store closed before listing, so the attachment count is
		// read after closing.
		captureStore.onCaptureCompleted();
		captureStore.closeStore(messageId);
		List<String> attachments = captureStore.listCaptures(messageId);
		int attachmentsCount = attachments != null ? attachments.size() : 0;
		// The second argument is null here, where AnswerMessageActivity passes the id of the
		// message being answered.
		OutgoingMessage msg = new OutgoingMessage(messageId, null, 1, keys, message, userId, Clock.now(), attachmentsCount);
		messagingStore.addOutgoingMessage(msg);
		sent = true;
		// The queue is cleared only after the message is added; the keys were already copied into
		// their own list above.
		OutgoingMessageQueue.getInstance().clearRecipients();
		finish();
	}

	final void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
	}

}
