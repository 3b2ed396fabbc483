package com.zenvolio.service.sms;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.zenvolio.service.ServiceComponent;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.MessageErrorEvent;
import com.zenvolio.service.event.types.MessageSentEvent;
import com.zenvolio.service.event.types.ServerCommandEvent;
import com.zenvolio.service.event.types.SmsEvent;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.model.sms.Sms;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.util.android.AndroidVersion;
import com.zenvolio.service.util.time.Clock;

import java.util.EventListener;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AndroidSmsService extends BroadcastReceiver implements ConfigurationObserver, EventObserver,
		SmsQueue, ServiceComponent, Runnable, EventListener {

	/** standard Android sms received action string */
	public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

	/** provisional/internal sms sent action string */
	public static final String SMS_SENT_ACTION = "SMS_SENT";

	private static final String INBOX_KEY = "inbox";
	private static final String OUTBOX_KEY = "outbox";
	private static final String FAILSAFE_KEY = "failsafe";

	/** parameter key, indicates if incoming sms messages should be persisted */
	private static final String PARAM_PERSIST_INCOMING = "paramPersistIncoming";

	/** parameter key, indicates if outgoing sms messages should be persisted */
	private static final String PARAM_PERSIST_OUTGOING = "paramPersistOutgoing";

	/** wait this long until a sms that previously failed in sending its resent */
	private static final long SMS_RETRY_DELAY_MS = 20000L;

	private static final Logger LOG = LogManager.createLogger("sms.AndroidSmsService");

	private EventService eventBus;
	private PersistenceStore store;
	private Context context;
	private boolean running;
	private Object lock;
	private Thread senderThread;
	private boolean persistIncoming;
	private boolean persistOutgoing;
	private Sms currentSms;

	public AndroidSmsService() {
		lock = new Object();
		running = true;
	}

	public String[] getServiceDependencies() {
		return new String[] {
			PersistenceStore.class.getName(),
			EventService.class.getName()
		};
	}

	public String getServiceId() {
		return SmsQueue.class.getName();
	}

	public String getServiceConfigurationId() {
		return null;
	}

	public int getServiceConfigurationResourceId() {
		return -1;
	}

	public void start(ServiceComponent[] dependencies, Context context) {
		this.context = context;

		for (int i = 0; i < dependencies.length; i++) {
			if (dependencies[i] instanceof PersistenceStore) {
				store = (PersistenceStore) dependencies[i];
			}
			else if (dependencies[i] instanceof EventService) {
				eventBus = (EventService) dependencies[i];
				eventBus.addObserver(this, new int[] {
					56
				});
			}
		}

		context.registerReceiver(this, new IntentFilter(SMS_RECEIVED_ACTION), Manifest.permission.BROADCAST_SMS, null);
		if (AndroidVersion.isAtLeast(Build.VERSION_CODES.TIRAMISU)) {
			context.registerReceiver(this, new IntentFilter(SMS_SENT_ACTION), Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(this, new IntentFilter(SMS_SENT_ACTION));
		}

		if (senderThread == null) {
			senderThread = new Thread(this, "SmsSenderThread");
		}

		if (!senderThread.isAlive()) {
			senderThread.start();
		}
	}

	public void stop() {
		running = false;
	}

	public void event(int code, Event e) {
		if (code == 56) {
			ServerCommandEvent ev = (ServerCommandEvent) e;
			if ("CUSTOM".equals(ev.getCommandType())) {
				Sms sms = new Sms("SERVER-COMMAND", ev.getCommandContent());
				LOG.debug("SMS event : "+sms);

				if (persistIncoming) {
					store.put(INBOX_KEY, sms, true);
				}

				eventBus.postEvent(11, new SmsEvent(sms));
			}
		}
	}

	public void onReceive(Context context, Intent intent) {
		if (SMS_RECEIVED_ACTION.equals(intent.getAction())) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				Object[] pdu = (Object[]) bundle.get("pdus");
				SmsMessage[] msgs = new SmsMessage[pdu.length];

				for (int i = 0; i < msgs.length; i++) {
					msgs[i] = SmsMessage.createFromPdu((byte[]) pdu[i]);
					Sms sms = new Sms(msgs[i].getOriginatingAddress(), msgs[i].getMessageBody().toString());

					eventBus.postEvent(11, new SmsEvent(sms));
				}
			}
		}

		if (SMS_SENT_ACTION.equals(intent.getAction())) {
			switch(getResultCode()) {
				case Activity.RESULT_OK:
					onSendSucceeded();
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					onSendFailed("Generic failure", false);
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					onSendFailed("Radio off", true);
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					onSendFailed("Null PDU", false);
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					onSendFailed("No service", true);
					break;
				default:
					onSendFailed("Uncaught error", false);
					break;
			}
		}
	}

	public void configurationUpdated(Map m) {
		persistIncoming = Boolean.valueOf((String) m.get(PARAM_PERSIST_INCOMING)).booleanValue();
		persistOutgoing = Boolean.valueOf((String) m.get(PARAM_PERSIST_OUTGOING)).booleanValue();
	}

	public void run() {
		while (running) {
			synchronized (lock) {
				sendNext();
				try {
					lock.wait();
				}
				catch (InterruptedException e) {
					// loop
				}
			}

			if (currentSms != null) {
				try {
					// a sent sms failed, wait
					Thread.sleep(SMS_RETRY_DELAY_MS);
				}
				catch (InterruptedException e) {
					// don't care about interrupts
				}
			}
		}
	}

	private void sendText(String phoneNumber, String msg) {
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(SMS_SENT_ACTION), 0);
		SmsManager smsManager = SmsManager.getDefault();
		smsManager.sendTextMessage(phoneNumber, null, msg, pi, null);
	}

	/**
	 * Called when the current sms was sent successfully.
	 */
	public void onSendSucceeded() {
		// the sms that was just sent no longer needs to stay in the failsafe slot
		// if there's still another sms in the failsafe slot, the senderThread will proceed with the send
		// otherwise the currentSms will be null and the sender thread will just wait
		Sms s = (Sms) store.get(FAILSAFE_KEY, false);
		if (s != null) {
			if (Objects.equals(s.getId(), currentSms.getId())) {
				store.get(FAILSAFE_KEY, true);
			}
		}

		if (currentSms.getId() != null) {
			MessageSentEvent e = new MessageSentEvent(currentSms.getId(), Clock.now(), 1);
			eventBus.postEvent(23, e);
		}

		currentSms = null;

		// wake up the senderthread
		synchronized(lock) {
			lock.notify();
		}
	}

	/**
	 * Called when an sms send operatation failed. This could be a temporary failure.
	 *
	 */
	public void onSendFailed(String reason, boolean temporary) {
		if (!temporary) {
			// only notify the caller that the message failed if it was not a temporary error.
			// a temporary error will cause the send to be retried later
			Sms s = (Sms) store.get(FAILSAFE_KEY, false);
			if (s != null) {
				if (Objects.equals(s.getId(), currentSms.getId())) {
					store.get(FAILSAFE_KEY, true);
				}
			}
			if (currentSms.getId() != null) {
				MessageErrorEvent e = new MessageErrorEvent(currentSms.getId(), Clock.now(), 0);
				eventBus.postEvent(24, e);
			}
			currentSms = null;
		}

		// wake up the senderthread
		synchronized(lock) {
			lock.notify();
		}
	}

	public List getInbox() {
		return store.getEntries(INBOX_KEY);
	}

	public List getOutbox() {
		return store.getEntries(OUTBOX_KEY);
	}

	public void clearInbox() {
		store.delete(INBOX_KEY);
	}

	public void clearOutbox() {
		store.delete(OUTBOX_KEY);
	}

	public void enqueue(Sms sms, boolean urgent) {
		LOG.debug("Send sms : "+sms);

		if (persistOutgoing) {
			store.put(OUTBOX_KEY, sms, true);
		}

		store.put(FAILSAFE_KEY, sms, true);

		synchronized(lock) {
			lock.notify();
		}
	}

	private void sendNext() {
		if (currentSms != null) {
			// if the previous message did not succeed here the code that sends the currentSms again
			sendText(currentSms.getPhoneNumber(), currentSms.getMessage());
		}
		else {
			// get the failsafe message if one is stored
			Sms s = (Sms) store.get(FAILSAFE_KEY, false);

			if (s != null) {
				currentSms = s;
				sendText(s.getPhoneNumber(), s.getMessage());
			}
		}
	}

	public void handleIncoming(Sms sms) {

	}

	public void handleSent(Sms sms) {

	}
}
