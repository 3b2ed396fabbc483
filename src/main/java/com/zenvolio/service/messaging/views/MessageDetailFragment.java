/*
 * Shows one incoming or outgoing message with its sender or recipients, time, body and attachment
 * list, and offers delete, reply and navigation buttons through the host's action manager.
 * onActivityCreated gets the attachment and messaging services from the controller and restores
 * the message from saved state by kind and id. It then builds the actions, binds the text, marks
 * an unread incoming message read and lists the attachments. While resumed the fragment listens to
 * the attachment service, and each finished download reposts showAttachments. Small listener
 * classes route clicks back to startReply, navigate, confirmDelete, openAttachment and
 * keepAttachment.
 */
package com.zenvolio.service.messaging.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.attachments.AttachmentListener;
import com.zenvolio.service.attachments.AttachmentService;
import com.zenvolio.service.messaging.MessagingService;
import com.zenvolio.service.model.attachments.Attachment;
import com.zenvolio.service.model.geo.Coordinate;
import com.zenvolio.service.model.messaging.IncomingMessage;
import com.zenvolio.service.model.messaging.OutgoingMessage;
import com.zenvolio.service.navigation.views.LaunchNavigationActivity;
import com.zenvolio.service.service.actions.ImageButtonAction;
import com.zenvolio.service.service.actions.ServiceActionManager;
import com.zenvolio.service.service.views.ServiceFragmentLauncher;
import com.zenvolio.service.util.intent.IntentUtil;
import com.zenvolio.service.util.service.BaseFragment;
import com.zenvolio.service.util.widget.ImageStateButton;
import com.zenvolio.service.util.widget.ServiceActionButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/*
 * Shows the details of an incoming or outgoing message, including its attachments.
 */
public class MessageDetailFragment extends BaseFragment implements AttachmentListener {

	/**
	 * Bundle keys under which onSaveInstanceState stores the message kind and id, read back in
	 * onActivityCreated.
	 */
	private static final String MESSAGE_TYPE_KEY = "messageType";
	private static final String MESSAGE_ID_KEY = "messageId";
	/**
	 * Values stored under MESSAGE_TYPE_KEY. When reading, -1 stands for "nothing saved".
	 */
	private static final int TYPE_INCOMING = 0;
	private static final int TYPE_OUTGOING = 1;

	/**
	 * The message constructors set one of these two fields and null the other. Throughout the
	 * class a null incomingMessage means outgoingMessage is shown. Both fields are package-visible
	 * so ConfirmDeleteListener can pick which message to delete.
	 */
	IncomingMessage incomingMessage;

	OutgoingMessage outgoingMessage;

	private TextView senderView;
	private TextView timeView;
	private TextView bodyView;

	private LinearLayout attachmentsContainer;
	private LinearLayout attachmentsList;

	private ImageStateButton answerButton;
	private ImageStateButton deleteButton;
	private ImageStateButton navigationButton;
	private AttachmentService attachmentManager;
	/**
	 * Package-visible so ConfirmDeleteListener can remove the message through it.
	 */
	MessagingService messagingManager;

	/**
	 * Shared by all instances. It formats day-month-year followed by 24-hour hours and minutes.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy HH:mm");

	private int selectedAction;

	/**
	 * Used when the system recreates the fragment. The message then comes from the saved bundle in
	 * onActivityCreated rather than from a constructor.
	 */
	public MessageDetailFragment() {

	}

	public MessageDetailFragment(IncomingMessage incomingMessage) {
		this.incomingMessage = incomingMessage;
		outgoingMessage = null;
	}

	public MessageDetailFragment(OutgoingMessage outgoingMessage) {
		this.incomingMessage = null;
		this.outgoingMessage = outgoingMessage;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.messaging_message_detail, container, false);
		senderView = (TextView) view.findViewById(R.id.messagingMessageSender);
		timeView = (TextView) view.findViewById(R.id.messagingMessageTime);
		bodyView = (TextView) view.findViewById(R.id.messagingMessage);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		attachmentManager = FWController.getInstance().getAttachmentService();

		messagingManager = FWController.getInstance().getMessagingService();

		if (savedInstanceState != null) {
			// With the -1 default, a bundle without the kind leaves whatever message a constructor
			// supplied. Any other value besides TYPE_INCOMING is treated as outgoing.
			int selectedType = savedInstanceState.getInt(MESSAGE_TYPE_KEY, -1);
			if (selectedType != -1) {
				if (selectedType == TYPE_INCOMING)
					incomingMessage = messagingManager.findIncomingMessage(savedInstanceState.getString(MESSAGE_ID_KEY));
				else
					outgoingMessage = messagingManager.findOutgoingMessage(savedInstanceState.getString(MESSAGE_ID_KEY));
			}
		}

		// setupActions must run before bindMessage, because bindMessage may hide answerButton,
		// which only exists once setupActions has created it.
		setupActions();

		bindMessage();

		// Marks the message read only once; messages that are already read skip the service call.
		if (incomingMessage != null && !incomingMessage.isRead()) {
			messagingManager.markIncomingMessageRead(incomingMessage.getId());
		}

		attachmentsContainer = (LinearLayout) getView().findViewById(R.id.attachmentsContainer);
		attachmentsList = (LinearLayout) getView().findViewById(R.id.attachmentsListLayout);
		// Asks the attachment service to put this message's attachment downloads first before the
		// list is built. Outgoing messages have no references to prioritise.
		if (incomingMessage != null)
			attachmentManager.prioritizeDownloads(incomingMessage.getAttachmentReferences());
		showAttachments();

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// Whenever incomingMessage is null, the outgoing kind and outgoingMessage's id are saved.
		outState.putInt(MESSAGE_TYPE_KEY, incomingMessage != null ? TYPE_INCOMING : TYPE_OUTGOING);
		outState.putString(MESSAGE_ID_KEY, incomingMessage != null ? incomingMessage.getId() : outgoingMessage.getId());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering makes attachmentDownloaded fire while the screen is visible. onPause removes
		// the registration, so no list rebuilds are posted while paused.
		if (attachmentManager != null)
			attachmentManager.addListener(this);
	}

	@Override
	public void onPause() {

		super.onPause();
		if (attachmentManager != null)
			attachmentManager.removeListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void setupActions() {
		if (incomingMessage != null) {

			// The navigation action exists only for incoming messages that carry a destination.
			// The reply action exists for every incoming message.
			if (incomingMessage.getDestination() != null) {
				navigationButton = new ServiceActionButton(getActivity().getApplicationContext(), "btn_action_navigation");
				navigationButton.setOnClickListener(new NavigationClickListener(this));
			}

			answerButton = new ServiceActionButton(getActivity().getApplicationContext(), "btn_action_reply");
			answerButton.setOnClickListener(new ReplyClickListener(this));

		}

		// Delete is created for both kinds of message.
		deleteButton = new ServiceActionButton(getActivity().getApplicationContext(), "btn_action_delete");
		deleteButton.setOnClickListener(new DeleteClickListener(this));

		ServiceActionManager actionManager = null;

		if (getActivity() instanceof ServiceFragmentLauncher)
			actionManager = ((ServiceFragmentLauncher) getActivity()).getServiceActionManager();

		// Without a host that supplies an action manager, this method registers the buttons
		// nowhere.
		if (actionManager != null) {
			// Clearing drops the actions of any earlier screen. Delete is added first, then answer
			// and navigation when they exist.
			actionManager.clear();
			actionManager.addAction(new ImageButtonAction("delete", deleteButton));
			if (incomingMessage != null) {
				if (answerButton != null)
					actionManager.addAction(new ImageButtonAction("answer", answerButton));
				if (navigationButton != null)
					actionManager.addAction(new ImageButtonAction("navigation", navigationButton));
			}
		}
	}

	private void bindMessage() {
		if (incomingMessage != null) {
			setTitleResId(R.string.messagingIncomingMessage);
			senderView.setText(messagingManager.getSenderDisplayName(incomingMessage));
			timeView.setText(DATE_FORMAT.format(new Date(incomingMessage.getReceiveTime())));
			bodyView.setText(incomingMessage.getMessage());

			// type 0 is an SMS message, type 1 an operator message
			if (messagingManager.smsOutgoingContactsOnly && incomingMessage.getType() == 0) {
				// For SMS messages, when replies are limited to contacts, replying is hidden if
				// the sender is not a known contact. updateVisibility makes the action manager
				// reflect the hidden button.
				if (!messagingManager.isKnownSender(0, incomingMessage.getSender())) {
					answerButton.setVisibility(View.GONE);
				}

				ServiceActionManager actionManager = null;

				if (getActivity() instanceof ServiceFragmentLauncher)
					actionManager = ((ServiceFragmentLauncher) getActivity()).getServiceActionManager();

				if (actionManager != null) {
					actionManager.updateVisibility();
				}
			}

			// Because && binds tighter than ||, this reads as (SMS and SMS sending off) or
			// (operator and operator sending off). For example, an operator message with
			// operatorOutgoingEnabled false hides reply even when SMS sending is on.
			if (incomingMessage.getType() == 0 && !messagingManager.smsOutgoingEnabled
                    || incomingMessage.getType() == 1 && !messagingManager.operatorOutgoingEnabled) {
				answerButton.setVisibility(View.GONE);
				ServiceActionManager actionManager = null;

				if (getActivity() instanceof ServiceFragmentLauncher)
					actionManager = ((ServiceFragmentLauncher) getActivity()).getServiceActionManager();

				if (actionManager != null) {
					actionManager.updateVisibility();
				}
			}

		} else {
			// Outgoing messages show their recipients and creation time instead of a sender and
			// receive time. They get no reply or navigation handling.
			setTitleResId(R.string.messagingOutgoingMessage);
			senderView.setText(messagingManager.getRecipientsDisplayName(outgoingMessage));
			timeView.setText(DATE_FORMAT.format(new Date(outgoingMessage.getCreationTime())));
			bodyView.setText(outgoingMessage.getMessage());
		}

	}

	/**
	 * Launches an activity to reply to the current message.
	 * 
	 * @param answerButton
	 *            The view element that was clicked.
	 */
	final void startReply(final View answerButton) {
		Intent intent = new Intent(getActivity(), NewMessageActivity.class);
		// NewMessageActivity gets the id of the message being answered under "replyId".
		intent.putExtra("replyId", incomingMessage.getId());
		startActivity(intent);
	}

	/**
	 * Launches an activity to navigate to the destination of the current
	 * message.
	 * 
	 * @param navigationButton
	 *            The view element that was clicked.
	 */
	final void navigate(final View navigationButton) {
		// The destination is checked again here, so a message without one starts nothing.
		if (incomingMessage.getDestination() != null) {
			Coordinate destination = incomingMessage.getDestination();
			Intent i = new Intent(getActivity(), LaunchNavigationActivity.class);
			// The coordinate is passed as separate "lon" and "lat" extras to
			// LaunchNavigationActivity.
			i.putExtra("lon", destination.getLongitude());
			i.putExtra("lat", destination.getLatitude());
			startActivity(i);
		}
	}

	/**
	 * Ask the user for confirmation.
	 * 
	 * @param deleteButton
	 *            The view element that was clicked.
	 */
	final void confirmDelete(final View deleteButton) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_Dialog));
		builder.setTitle(R.string.confirm);
		builder.setMessage(R.string.confirmDelete);
		// Only the positive button deletes, through ConfirmDeleteListener. The negative button has
		// no listener, so it just dismisses the dialog.
		builder.setPositiveButton(R.string.yes, new ConfirmDeleteListener(this));
		builder.setNegativeButton(R.string.no, null);
		builder.show();
	}

	/**
	 * Runs once during creation and again after every finished download through
	 * UpdateAttachmentsTask. Each run rebuilds the entire list.
	 */
	public void showAttachments() {
		List<String> attachmentRefeferences = null;

		if (incomingMessage != null)
			attachmentRefeferences = incomingMessage.getAttachmentReferences();
		// Outgoing messages and incoming messages with no references hide the whole attachments
		// section.
		if (attachmentRefeferences == null || attachmentRefeferences.isEmpty())
			attachmentsContainer.setVisibility(View.GONE);
		else {
			attachmentsContainer.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params;
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, // width
					LinearLayout.LayoutParams.WRAP_CONTENT); // height
			attachmentsList.setLayoutParams(params);
			// Clearing first keeps repeated rebuilds from stacking duplicate rows.
			attachmentsList.removeAllViews();
			for (final String referenceId : attachmentRefeferences) {
				LinearLayout layout = (LinearLayout) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.attachment_entry, null);
				TextView description = (TextView) layout.findViewWithTag("attachmentDescription");
				// A downloaded attachment gets its file name, white text and click handlers. An
				// attachment still downloading shows only the downloading label and has no
				// handlers until a later rebuild.
				if (attachmentManager.hasDownloadedFiles(referenceId)) {
					description.setText(attachmentManager.loadAttachment(referenceId).getFileName());
					description.setTextColor(getResources().getColor(R.color.white));
					// The reference id is stored as the view tag so that openAttachment and
					// keepAttachment can read it back from the clicked view.
					description.setTag(referenceId);
					description.setOnClickListener(new OpenAttachmentListener(this));
					ImageButton action = (ImageButton) layout.findViewWithTag("attachmentAction");
					action.setTag(referenceId);
					action.setOnClickListener(new AttachmentActionListener(this));
					// The keep button is shown only when keeping is allowed and this attachment is
					// not yet kept. Otherwise it keeps the visibility it has in the inflated
					// layout.
					if (messagingManager.allowKeepAttachments && !attachmentManager.isKeptAttachment(referenceId)) {
						ImageButton keep = (ImageButton) layout.findViewWithTag("attachmentKeep");
						keep.setTag(referenceId);
						keep.setOnClickListener(new KeepAttachmentListener(this));
						keep.setVisibility(View.VISIBLE);
					}
				} else
					description.setText(R.string.attachmentDownloading);

				attachmentsList.addView(layout);

			}
		}
	}

	public void openAttachment(View v) {
		// The tag was set to the reference id in showAttachments. The file is checked again here
		// before it is loaded.
		String attachmentRefeferenceId = (String) v.getTag();
		if (attachmentManager.hasDownloadedFiles(attachmentRefeferenceId)) {
			Attachment a = attachmentManager.loadAttachment(attachmentRefeferenceId);
			// Only PDFs and MIME types starting with "image/" are opened. Any other type is
			// ignored.
			if ("application/pdf".equals(a.getMimeType())) {
				IntentUtil.openPdf(getActivity().getApplicationContext(), a.getFilePath());
			} else if (a.getMimeType().startsWith("image/")) {
				IntentUtil.openCaptureImage(getActivity().getApplicationContext(), a.getFilePath());
			}

		}
	}

	public void keepAttachment(View v) {
		String attachmentRefeferenceId = (String) v.getTag();
		attachmentManager.keepAttachmentFile(attachmentRefeferenceId);
		// Hides the button at once. Later rebuilds leave it hidden, because isKeptAttachment then
		// holds for this reference.
		v.setVisibility(View.GONE);
	}

	@Override
	public void attachmentDownloaded(Attachment attachment) {
		// runOnUiThread runs the rebuild on the UI thread, where view changes belong. Any finished
		// download refreshes the whole list, not only the matching row.
		getActivity().runOnUiThread(new UpdateAttachmentsTask(this));
	}

	@Override
	public int getTitleResId() {
		return Integer.MIN_VALUE + 1;
	}

	@Override
	public int getSubtitleResId() {
		return Integer.MIN_VALUE + 1;
	}

}
