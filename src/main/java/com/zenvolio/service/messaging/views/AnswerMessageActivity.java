/*
 * Screen for writing a reply to one incoming message, found through the MESSAGE_ID intent extra,
 * with optional prefilled text from MESSAGE. A reply id is created from the incoming message's
 * type or restored from saved state, and it also keys the capture store that holds attachments,
 * which CaptureActivity fills through openCapture. onResume refreshes the attachment label and
 * send button from that store and the input text. sendReply closes the store, builds one
 * OutgoingMessage with recipients, text, sender, time and attachment count, hands it to the
 * messaging service and finishes; back instead cancels capture and removes the store.
 */
package com.zenvolio.service.messaging.views;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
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
import com.zenvolio.service.model.Contact;
import com.zenvolio.service.model.messaging.IncomingMessage;
import com.zenvolio.service.model.messaging.OutgoingMessage;
import com.zenvolio.service.service.actions.ImageButtonAction;
import com.zenvolio.service.service.actions.ServiceActionManager;
import com.zenvolio.service.util.time.Clock;
import com.zenvolio.service.util.widget.ImageStateButton;
import com.zenvolio.service.util.widget.ServiceActionButton;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity holding fields to enter a reply to an incoming message
 */
public class AnswerMessageActivity extends Activity {

	public static final String MESSAGE_ID = "messageId";

	/**
	 * Bundle key under which replyId survives recreation of the activity.
	 */
	public static final String REPLY_ID = "replyId";

	public static final String MESSAGE = "message";

	private CaptureController captureStore;

	private MessagingService messagingStore;

	private ContactService contactStore;

	/**
	 * Id of the reply and of its capture store; it must stay the same across recreation for
	 * captured attachments to stay linked to this reply.
	 */
	private String replyId;

	private LinearLayout attachmentsContainer;

	private ImageButton addAttachmentsButton;

	private TextView attachmentsLabel;

	EditText messageInput;

	private ImageStateButton cancelButton;

	private ImageStateButton completeButton;

	private IncomingMessage incomingMessage;

	/**
	 * Set once a reply is handed over, so later send clicks return early instead of adding a
	 * duplicate message.
	 */
	private boolean sent;
	/**
	 * Package-private and read by updateSendButton, where true enables sending even with empty
	 * text on the onGarminFleet7x0Device device type.
	 */
	boolean validated;
	boolean keyboardVisible;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		contactStore = ((FWController) getApplication()).getContactService();
		messagingStore = ((FWController) getApplication()).getMessagingService();
		captureStore = ((FWController) getApplication()).getCaptureService();
		setContentView(R.layout.messaging_keyboard);

		TextView title = (TextView) findViewById(R.id.messagingNewMessageTitle);
		title.setText(R.string.messagingAnswerMessage);
		attachmentsContainer = (LinearLayout) findViewById(R.id.attachmentsContainer);
		addAttachmentsButton = (ImageButton) findViewById(R.id.capture_add_attachments);
		attachmentsLabel = (TextView) findViewById(R.id.capture_attachments_label);

		messageInput = (EditText) findViewById(R.id.messagingNewMessageText);

		String preset = getIntent().getStringExtra(MESSAGE);
		if (preset != null) {
			messageInput.setText(preset);
			// Puts the cursor after the preset text so typing continues at its end.
			messageInput.setSelection(messageInput.getText().length());

		}

		// The incoming message must exist: its type and sender are read below and in sendReply
		// with no null check.
		incomingMessage = messagingStore.findIncomingMessage(getIntent().getStringExtra(MESSAGE_ID));
		if (savedInstanceState != null) {
			replyId = savedInstanceState.getString(REPLY_ID);
		}
		// Only a fresh start creates an id; a restored id keeps pointing at the capture store that
		// already holds this reply's attachments.
		if (replyId == null) {
			replyId = messagingStore.createMessageId(incomingMessage.getType());
		}
		addAttachmentsButton.setOnClickListener(new AnswerMessageClickListener(this));
		messageInput.setOnFocusChangeListener(new AnswerFocusListener(this));

		messageInput.addTextChangedListener(new AnswerTextWatcher(this));
		// The attachments row is shown only when capture is enabled; otherwise it keeps the
		// visibility set by the layout.
		if (captureStore.isEnabled()) {
			attachmentsContainer.setVisibility(View.VISIBLE);
		}
		setupActionButtons();

		if (AndroidAdapterService.onGarminFleet7x0Device()) {
			KeyboardVisibilityEvent.setEventListener(this, new AnswerCallbackListener(this));

		}
		super.onCreate(savedInstanceState);
	}

	private void setupActionButtons() {

		ServiceActionManager actions = new ServiceActionManager();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();

		cancelButton = new ServiceActionButton(getApplicationContext(), "btn_action_cancel");
		cancelButton.setOnClickListener(new AnswerBackClickListener(this));
		completeButton = new ServiceActionButton(getApplicationContext(), "btn_action_complete");
		completeButton.setOnClickListener(new AnswerSendClickListener(this));
		// The onGarminFleet7x0Device() check puts validate first; otherwise cancel comes first.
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
	protected void onResume() {
		// Runs on every return, including from CaptureActivity, so the attachment count and send
		// button reflect captures made there.
		refreshViews();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString(REPLY_ID, replyId);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back discards the draft: capture is cancelled and the store under replyId is removed.
		captureStore.onCaptureCancelled();
		captureStore.removeStore(replyId);
	}

	@Override
	protected void onDestroy() {
		hideKeyboard();
		super.onDestroy();
	}

	final void openCapture() {
		Intent intent = new Intent(this, CaptureActivity.class);
		// Passing replyId as STORE_ID makes CaptureActivity fill the same store that
		// updateAttachmentsLabel and sendReply read.
		intent.putExtra(CaptureActivity.STORE_ID, replyId);
		startActivity(intent);
	}

	private void updateAttachmentsLabel() {

		String text = "";
		List<String> capturedFiles = captureStore.listCaptures(replyId);
		if (capturedFiles != null && !capturedFiles.isEmpty()) {
			if (capturedFiles.size() == 1) {
				text = text + getResources().getString(R.string.capture_attached_file);
			} else {
				// text is still empty here, so the format argument is just the count: three
				// captures pass "3".
				text = text + getResources().getString(R.string.capture_attached_files, text + capturedFiles.size());
			}
		} else {
			// A null list and an empty list both show the no-attachments text.
			text = text + getResources().getString(R.string.capture_no_attached_files);
		}
		attachmentsLabel.setText(text);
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

	final void refreshViews() {

		updateAttachmentsLabel();
		updateSendButton();

	}

	final void sendReply() {
		if (sent) {
			return;
		}
		// Each line break becomes one space, so a two-line reply is sent as a single line.
		String message = messageInput.getText().toString().replaceAll("\\n", " ");
		List<String> recipients = null;
		// Type 1 replies go to the user name of the contact whose id is the sender; with no such
		// contact or no user name, recipients stays null. Other types reply straight to the sender
		// value.
		if (incomingMessage.getType() == 1) {
			Contact contact = contactStore.findContactById(incomingMessage.getSender());
			if (contact != null && contact.getUserName() != null) {
				recipients = new ArrayList<String>();
				recipients.add(contact.getUserName());
			}
		} else {
			recipients = new ArrayList<String>();
			recipients.add(incomingMessage.getSender());
		}
		// Capture is completed and the store closed before listing, so the attachment count is
		// read after closing.
		captureStore.onCaptureCompleted();
		captureStore.closeStore(replyId);
		List<String> attachments = captureStore.listCaptures(replyId);
		int attachmentsCount = attachments != null ? attachments.size() : 0;
		// The message carries the incoming message's id and type, linking the reply to the message
		// it answers.
		OutgoingMessage transaction = new OutgoingMessage(replyId, incomingMessage.getId(), incomingMessage.getType(), recipients, message, incomingMessage.getSender(), Clock.now(), attachmentsCount);
		messagingStore.addOutgoingMessage(transaction);
		// Set after the message is added, so sendReply adds at most one message per activity.
		sent = true;
		finish();
	}

	final void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
	}

}
