package com.zenvolio.service.messaging;

import com.zenvolio.service.contact.ContactSelectionListener;
import com.zenvolio.service.model.Company;
import com.zenvolio.service.model.Contact;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds the recipients selected for an outgoing message
 *
 */
public class OutgoingMessageQueue implements ContactSelectionListener {

	/**
	 * One shared queue; recipients stay in it across screens until it is cleared or the selection
	 * is cancelled.
	 */
	private static final OutgoingMessageQueue instance = new OutgoingMessageQueue();

	public static OutgoingMessageQueue getInstance() {
		return instance;
	}

	private QueueListener listener;
	/**
	 * The live list is handed out by getRecipients, so callers see and can change this same list.
	 */
	private List recipients = new LinkedList();

	private OutgoingMessageQueue() {
	}

	/**
	 * @return list of message recipients
	 */
	public List getRecipients() {
		return recipients;
	}

	/**
	 * Clears all message recipients.
	 */
	public void clearRecipients() {
		recipients.clear();
	}

	/**
	 * Registers a queue listener to be notified if recipients queue changes
	 *
	 * @param listener queue change listener
	 */
	public void setListener(QueueListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCompanySelected(Company company, Object data) {
		recipients.add(new Recipient(company.getName(), data));
		notifyListener();
	}

	@Override
	public void onContactSelected(Contact contact, Object data) {
		// Null name parts are skipped; e.g. first name "Ann" with no last name gives "Ann " with a
		// trailing space.
		recipients.add(new Recipient((contact.getFirstName() != null ? contact.getFirstName() + " " : "") + (contact.getLastName() != null ? contact.getLastName() : ""), data));
		notifyListener();
	}

	@Override
	public void onSelectionCancelled() {
		clearRecipients();
		notifyListener();
	}

	private void notifyListener() {
		// Copied to a local so a setListener(null) between the check and the call cannot leave a
		// null to call.
		QueueListener listener = this.listener;
		if (listener != null) {
			listener.onQueueChanged();
		}
	}
}
