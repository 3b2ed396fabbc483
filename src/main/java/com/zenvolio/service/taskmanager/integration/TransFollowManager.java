/*
 * Serializes requests to an external document service: callers queue intents, and the queue only
 * advances while currentIntent is null. processIntent starts the reply thread on first use and
 * waits for its Messenger. It then either parks a carrier-coded intent behind a carrier login or
 * dispatches the intent straight away. dispatchAction either opens TransFollowActivity or builds a
 * service intent and sends it through sendToService, which records it for resending. Replies
 * arrive on the reply thread in handleResult, which may chain the parked intent or a logout,
 * schedule a timed resend, or pull the next pending intent.
 */
package com.zenvolio.service.taskmanager.integration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.authentication.AuthenticationService;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.model.User;
import com.zenvolio.service.model.taskmanager.Entity;
import com.zenvolio.service.taskmanager.configuration.TaskManagerConfiguration;
import com.zenvolio.service.taskmanager.data.DataManagerContract;
import com.zenvolio.service.thirdparty.ThirdPartyService;
import com.zenvolio.service.util.android.AndroidVersion;
import com.zenvolio.service.util.dialog.DialogLauncher;
import com.zenvolio.service.util.timer.ManagedTimer;
import com.zenvolio.service.util.timer.TimerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Class for handling the integration with TransFollow.
 * Requests are sent as intents to the TransFollow routing service and its replies are processed here.
 */
public class TransFollowManager implements TimerListener {
	
	private static final Logger LOG = LogManager.createLogger("taskmanager.integration.TransFollowContext");

	// Request ID = functionality
	private static final int USER_LOGIN_REQUEST = 0;
	private static final int CARRIER_LOGIN_REQUEST = 1;
	private static final int LOGOUT_REQUEST = 2;
	private static final int SIGN_REQUEST = 3;
	private static final int DOCUMENT_REQUEST_4 = 4;
	private static final int DOCUMENT_REQUEST_5 = 5;
	private static final int UPDATE_EXTRAS_REQUEST = 6;
	private static final int PRELOAD_REQUEST = 7;
	private static final int ADD_COMMENT_REQUEST = 8;
	private static final int DOCUMENT_REQUEST_9 = 9;

	// Actions
	public static final String ACTION_SHOW = "show";
	public static final String ACTION_SIGN = "sign";
	public static final String ACTION_SIGN_MULTIPLE = "sign_multiple";
	public static final String ACTION_LOGIN = "login";
	public static final String ACTION_LOGOUT = "logout";
	public static final String ACTION_UPDATE_EXTRAS = "update_extras";
	public static final String ACTION_PRELOAD = "preload";
	public static final String ACTION_ADD_COMMENT = "add_comment";
	public static final String ACTION_SHOW_PDF = "show_pdf";

	// Extras
	public static final String EXTRA_ACTION = "action";
	public static final String EXTRA_USER = "user";
	public static final String EXTRA_PASS = "pass";
	/**
	 * Any queued intent carrying this extra runs behind a carrier login, and update-extras and
	 * add-comment requests made under it are followed by a logout.
	 */
	public static final String EXTRA_CARRIER_CODE = "carrier_code";
	public static final String EXTRA_FDID = "fdid";
	public static final String EXTRA_FDIDS = "fdids";
	/**
	 * These time keys and any other extra of an update_extras intent are forwarded with the
	 * service's extras prefix, e.g. COLLECTION_ARRIVAL_TIME becomes
	 * com.transfollow.tf.intent.extras.COLLECTION_ARRIVAL_TIME.
	 */
	public static final String EXTRA_COLLECTION_ARRIVAL_TIME = "COLLECTION_ARRIVAL_TIME";
	public static final String EXTRA_DELIVERY_ARRIVAL_TIME = "DELIVERY_ARRIVAL_TIME";
	public static final String EXTRA_COLLECTION_LOADING_START_TIME = "COLLECTION_LOADING_START_TIME";
	public static final String EXTRA_DELIVERY_UNLOADING_START_TIME = "DELIVERY_UNLOADING_START_TIME";
	public static final String EXTRA_PRELOAD_DOCUMENTS = "PRELOAD_DOCUMENTS";
	public static final String EXTRA_COMMENT = "comment";
	public static final String EXTRA_TRANSFER_TYPE = "transfer_type";
	public static final String EXTRA_APPROVAL_TYPE = "approval_type";

	private static final String ONE_VALUE = "1";

	/**
	 * Created on the first reattempt and reused afterwards; timerUpdate only reacts to this
	 * instance.
	 */
	private ManagedTimer reattemptTimer = null;

    /**
     * Lazily created by queueIntent and also used as the lock around queue changes; holds intents
     * waiting until currentIntent is cleared.
     */
    private Vector pendingIntents;
	private ReplyThread replyThread;
	/**
	 * Carrier-coded intent parked until its carrier login succeeds; cleared once dispatched or
	 * when that login is rejected.
	 */
	private Intent queuedIntent;
	/**
	 * Intent whose service reply is still awaited; null lets queueIntent process the next intent
	 * directly.
	 */
	private Intent currentIntent;
	/**
	 * Last intent handed to the service, resent by the reattempt timer.
	 */
	private Intent lastIntent;
	private Context context;
	private DataManagerContract dataManager;	
	private TaskManagerConfiguration configuration;
	/**
	 * Non-null while a carrier-code login is in effect; cleared only by a logout reply with code
	 * 4001 or a rejected carrier login.
	 */
	private String currentCarrierCode;
	/**
	 * REQUEST_ID of the last sent intent, or -1 before any request.
	 */
	private int currentRequestId = -1;

	// needs to be accessed in ReplyThread
	Messenger replyMessenger;

	/**
	 * The FWController instance serves as the Context for starting services and activities.
	 */
	public TransFollowManager(DataManagerContract dataManager, TaskManagerConfiguration configuration) {
		context = FWController.getInstance();
		this.dataManager = dataManager;
		this.configuration = configuration;

	}

    /**
     * Appends the intent and, if no reply is awaited, processes the head of the queue at once; on
     * an empty queue that head is this intent. Otherwise the intent waits until handleResult
     * advances the queue.
     */
    public void queueIntent(Intent i) {
        if (pendingIntents == null) {
            pendingIntents = new Vector();
        }
        synchronized (pendingIntents) {
            pendingIntents.add(i);
            if (this.currentIntent == null) {
                processIntent((Intent) pendingIntents.remove(0));
            }
        }
    }

	/**
	 * Runs on the caller's thread for freshly queued intents and on the reply thread when
	 * handleResult advances the queue.
	 */
	private void processIntent(Intent intent) {

		// The reply thread is started once and is never stopped in this class.
		if (replyThread == null) {
			replyThread = new ReplyThread(this);
			replyThread.start();
		}
		
		// Polls every 50 ms until ReplyThread.run has published its Messenger, because every
		// service request passes replyMessenger as its reply target.
		while (replyMessenger == null) {
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				// Ignore : we will just wait
			}
		}

		// an intent with a carrier code needs a login with that carrier code first
		String carrierCode = intent.getStringExtra(EXTRA_CARRIER_CODE);
		// Setting currentIntent makes later queueIntent calls wait behind both the login and the
		// request that follows it.
		if (carrierCode != null) {
			currentIntent = intent;
			currentCarrierCode = carrierCode;
			queuedIntent = intent;
			sendCarrierLogin(carrierCode);
		} else {
			dispatchAction(intent);
		}
	}

	/**
	 * The show, show_pdf, sign and sign_multiple actions only start TransFollowActivity and leave
	 * currentIntent unchanged; the other actions set currentIntent and send a service request. An
	 * intent without an action, or with an unknown one, does nothing.
	 */
	private void dispatchAction(Intent intent) {
		if (intent == null) {
			return;
		}
		
		String action = intent.getStringExtra(EXTRA_ACTION);
		if (action == null) {
			return;
		}

		if (ACTION_SHOW.equals(action)) {
			openShowActivity(intent.getStringExtra(EXTRA_FDID));
		} else if (ACTION_SHOW_PDF.equals(action)) {
			openShowPdfActivity(intent.getStringExtra(EXTRA_FDID));
		} else if (ACTION_SIGN.equals(action)) {
			// A single sign is passed on as a one-element list, so the activity always receives
			// sign_multiple.
			startSigning(intent.getStringExtra(EXTRA_FDID), 
					intent.getStringExtra(EXTRA_TRANSFER_TYPE), 
					intent.getStringExtra(EXTRA_APPROVAL_TYPE));
		} else if (ACTION_SIGN_MULTIPLE.equals(action)) {
			startSigningMultiple(intent.getStringArrayListExtra(EXTRA_FDIDS), 
					intent.getStringExtra(EXTRA_TRANSFER_TYPE), 
					intent.getStringExtra(EXTRA_APPROVAL_TYPE));
		} else if (ACTION_ADD_COMMENT.equals(action)) {
			currentIntent = intent;
			sendAddComment(intent.getStringExtra(EXTRA_FDID),
					intent.getStringExtra(EXTRA_COMMENT));
		} else if (ACTION_PRELOAD.equals(action)) {
			currentIntent = intent;
			sendPreload(intent.getStringArrayListExtra(EXTRA_PRELOAD_DOCUMENTS));
		} else if (ACTION_LOGIN.equals(action)) {
			currentIntent = intent;
			sendUserLogin(intent.getStringExtra(EXTRA_USER), intent.getStringExtra(EXTRA_PASS));
		} else if (ACTION_LOGOUT.equals(action)) {
			currentIntent = intent;
			sendLogout();
		} else if (ACTION_UPDATE_EXTRAS.equals(action)) {
			currentIntent = intent;
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Copies every extra except fdid, action and carrier code under the service's
				// extras prefix; bundle.getString yields null for extras that are not strings.
				Map map = new HashMap();
				Set keys = bundle.keySet();
				Iterator iterator = keys.iterator();
				while (iterator.hasNext()) {
					String key = (String) iterator.next();

					// Ignore our special extras
					if (key.equals(EXTRA_FDID)) {
						continue;
					}
					if (key.equals(EXTRA_ACTION)) {
						continue;
					}
					if (key.equals(EXTRA_CARRIER_CODE)) {
						continue;
					}

					map.put("com.transfollow.tf.intent.extras." + key, bundle.getString(key));
				}
				// An empty map makes sendUpdateExtras return without sending a request.
				sendUpdateExtras(intent.getStringExtra(EXTRA_FDID), map);
			}
		}		
	}
	
	/**
	 * Stores the intent and its REQUEST_ID together, which resendIfCurrent relies on. From API
	 * level 26 the service is started with startForegroundService, otherwise with startService.
	 */
	private void sendToService(Intent intent) {
		lastIntent = intent;
		currentRequestId = intent.getIntExtra("REQUEST_ID", -1);
		if (AndroidVersion.isAtLeast(26)) {
			context.startForegroundService(intent);
		} else {
			context.startService(intent);
		}
	}

	/**
	 * Called on the reply thread with the reply's what value as requestId. A successful login
	 * either dispatches the parked carrier-coded intent or preloads all document keys. A reply to
	 * a coded document request triggers a logout, and connection failures schedule a resend.
	 * Otherwise currentIntent is cleared and the next pending intent runs.
	 */
	public void handleResult(int requestId, int responseCode, String message) {
		
		LOG.debug("performTransFollowResultLogic : requestCode = " + requestId 
				+ " ; resultCode = " + responseCode
				+ " ; loginFailureReason = " + message
				+ " ; instance = " + this);

		// Login completed
		if (responseCode == 1001) {
			// The parked carrier-code intent is sent now. When it sends a request, return without
			// advancing the queue, because that intent's own reply does it.
			if (queuedIntent != null) {
				LOG.debug("Processing queued intent : " + queuedIntent.getStringExtra(EXTRA_ACTION));
				// Cleared first so that a non-null value afterwards shows dispatchAction sent a
				// request; a show or sign action sends none, and the queue then advances below.
				currentIntent = null;
				dispatchAction(queuedIntent);
				queuedIntent = null;
				if (currentIntent != null) {
					return;
				}
			} else {
				// Login change => preload the freight documents
				List keys = getFreightDocumentKeys();
				// Keys are gathered from the whole entity tree; an empty list sends nothing.
				sendPreload(keys);
			}
		} else if ((requestId == USER_LOGIN_REQUEST
				|| requestId == CARRIER_LOGIN_REQUEST)
				&& (responseCode == 1003
						|| responseCode == 1004)) {
			
			DialogLauncher.showDialog(R.string.warning, R.string.transfollowLoginInvalid, R.string.ok);			
			// On a rejected carrier login the parked intent is dropped, and the queue still
			// advances further down.
			if (requestId == CARRIER_LOGIN_REQUEST) {
				queuedIntent = null;
				currentCarrierCode = null;
			}
		}
		
		// Example: an add_comment intent with a carrier code runs carrier login, then the add
		// comment, then this logout; only the logout's reply advances the queue, and it clears the
		// carrier code when its code is 4001.
		if ((requestId == SIGN_REQUEST
				|| requestId == DOCUMENT_REQUEST_9
				|| requestId == DOCUMENT_REQUEST_4
				|| requestId == DOCUMENT_REQUEST_5
				|| requestId == UPDATE_EXTRAS_REQUEST
				|| requestId == ADD_COMMENT_REQUEST)
				&& currentCarrierCode != null) {
			
			// Log out again after a request done with a carrier code
			sendLogout();
			return;
		} else if (requestId == LOGOUT_REQUEST
				&& responseCode == 4001) {
			
			// Logged off, we can reset the carrier code.
			// The next time login will be needed.
			currentCarrierCode = null;
		}
		// Reattempt conditions
		if ((requestId != LOGOUT_REQUEST
				&& ((responseCode == 1002
						&& "NO_CONNECTION".equals(message))
						|| responseCode == 1006))
				|| (requestId == PRELOAD_REQUEST
						&& responseCode == 6003)) {

			// Returns without clearing currentIntent, so queued intents wait for the resend's
			// reply. A logout reply never takes the first condition, so a 1006 after a logout
			// still advances the queue.
			scheduleReattempt();
			return;
		}

		// Uses the same lock as queueIntent, so an intent added concurrently cannot slip in
		// between clearing currentIntent and checking the queue.
		synchronized (pendingIntents) {
			currentIntent = null;
			if (!pendingIntents.isEmpty()) {
				processIntent((Intent) pendingIntents.remove(0));
			}
		}
	}

	/**
	 * Stopping a running timer and reapplying the configured delay restarts the countdown, so
	 * repeated failures keep a single pending resend.
	 */
	private void scheduleReattempt() {
		if (reattemptTimer == null) {
			reattemptTimer = new ManagedTimer(this, "TRANSFOLLOW_REATTEMPT", configuration.getTransFollowReattemptDelay());
		} else {
			reattemptTimer.stop();
			reattemptTimer.setDuration(configuration.getTransFollowReattemptDelay());
		}
		reattemptTimer.start();
	}

	/**
	 * Resends only when the intent's REQUEST_ID matches currentRequestId; since sendToService
	 * stores both from one intent, the last sent intent passes this check.
	 */
	private void resendIfCurrent(Intent intent) {
		if (intent == null) {
			return;
		}
		int rid = intent.getIntExtra("REQUEST_ID", -1);
		if (rid == currentRequestId) {
			sendToService(intent);
		}
	}

	/**
	 * Both login variants ask for a single-threaded queue and pass a timeout extra of 60; a
	 * successful reply to this login with nothing parked triggers the preload.
	 */
	private void sendUserLogin(String user, String password) {
		Intent intent = createServiceIntent();
		if (intent == null) {
			return;
		}
		LOG.debug("Login of user : " + user);
		intent.setAction("com.transfollow.tf.intent.action.LOGIN");		
		intent.putExtra("com.transfollow.tf.intent.extras.USERNAME", user);
		intent.putExtra("com.transfollow.tf.intent.extras.PASSWORD", password);
		intent.putExtra("com.transfollow.tf.intent.extras.SINGLE_THREADED_QUEUE", true);
		intent.putExtra("com.transfollow.tf.intent.extras.HTTP_TIMEOUT", 60);
		intent.putExtra("REQUEST_ID", USER_LOGIN_REQUEST);
		intent.putExtra("REPLY_TO_MESSENGER", replyMessenger);
		sendToService(intent);
	}

	/**
	 * Sends the access code instead of a user name and password; a successful reply makes
	 * handleResult dispatch queuedIntent.
	 */
	private void sendCarrierLogin(String carrierCode) {
		Intent intent = createServiceIntent();

		if (intent == null) { return; }
		LOG.debug("Login with carrier code");
		intent.setAction("com.transfollow.tf.intent.action.LOGIN");
		intent.putExtra("com.transfollow.tf.intent.extras.ACCESS_CODE", carrierCode);
		intent.putExtra("com.transfollow.tf.intent.extras.SINGLE_THREADED_QUEUE", true);
		intent.putExtra("com.transfollow.tf.intent.extras.HTTP_TIMEOUT", 60);
		intent.putExtra("REQUEST_ID", CARRIER_LOGIN_REQUEST);
		intent.putExtra("REPLY_TO_MESSENGER", replyMessenger);
		sendToService(intent);
	}

	/**
	 * After a carrier-coded request, this logout's reply, not the request's own reply, advances
	 * the queue.
	 */
	private void sendLogout() {

		Intent intent = createServiceIntent();
		if (intent == null) { return; }
		LOG.debug("Logout");
		intent.setAction("com.transfollow.tf.intent.action.LOGOUT");
		intent.putExtra("REQUEST_ID", LOGOUT_REQUEST);
		intent.putExtra("REPLY_TO_MESSENGER", replyMessenger);
		sendToService(intent);
	}

	/**
	 * Returns without a request on a null or empty list; the cast requires an ArrayList, which
	 * getFreightDocumentKeys and getStringArrayListExtra both provide.
	 */
	private void sendPreload(List documents) {

		if (documents == null || documents.isEmpty()) { return; }
		Intent intent = createServiceIntent();
		if (intent == null) { return; }
		LOG.debug("Preload documents : " + documents);
		intent.setAction("com.transfollow.tf.intent.action.PRELOAD");
		intent.putStringArrayListExtra("com.transfollow.tf.intent.extras.FREIGHT_DOCUMENT_IDS", (ArrayList) documents);
	    intent.putExtra("REQUEST_ID", PRELOAD_REQUEST);
		intent.putExtra("REPLY_TO_MESSENGER", replyMessenger);
		sendToService(intent);
	}

	/**
	 * Starts the activity directly; no service request is sent, so no reply reaches handleResult.
	 */
	private void openShowActivity(String tfdi) {

		Intent intent = new Intent(context, TransFollowActivity.class);
		intent.putExtra(EXTRA_ACTION, ACTION_SHOW);
		intent.putExtra(EXTRA_FDID, tfdi);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // required to start an activity from a non-activity context
		context.startActivity(intent);
	}

	private void openShowPdfActivity(String tfdi) {

		Intent intent = new Intent(context, TransFollowActivity.class);
		intent.putExtra(EXTRA_ACTION, ACTION_SHOW_PDF);
		intent.putExtra(EXTRA_FDID, tfdi);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // required to start an activity from a non-activity context
		context.startActivity(intent);
	}

	private void startSigning(String fdid, String transferType, String approvalType) {
		ArrayList fdids = new ArrayList();
		fdids.add(fdid);
		startSigningMultiple(fdids, transferType, approvalType);
	}

	/**
	 * Transfer and approval types are added only when non-null.
	 */
	private void startSigningMultiple(ArrayList fdids, String transferType, String approvalType) {
		Intent intent = new Intent(context, TransFollowActivity.class);
		intent.putExtra(EXTRA_ACTION, ACTION_SIGN_MULTIPLE);
		intent.putStringArrayListExtra(EXTRA_FDIDS, fdids);

		if (transferType != null) {
			intent.putExtra(EXTRA_TRANSFER_TYPE, transferType);
		}

		if (approvalType != null) {
			intent.putExtra(EXTRA_APPROVAL_TYPE, approvalType);
		}
		
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // required to start an activity from a non-activity context
		context.startActivity(intent);
	}

	/**
	 * Returns without a request when extras is null or empty; otherwise each map entry becomes a
	 * string extra next to the document id.
	 */
	private void sendUpdateExtras(String fdid, Map extras) {
		Intent intent = createServiceIntent();
		if (intent == null || extras == null || extras.isEmpty()) { return; }

		LOG.debug("Update freight document extras : " + fdid);
		intent.setAction("com.transfollow.tf.intent.action.UPDATE_ARRIVAL_DEPARTURE");
		intent.putExtra("com.transfollow.tf.intent.extras.FREIGHT_DOCUMENT_ID", fdid);
		Iterator it = extras.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry)it.next();
			intent.putExtra((String) pairs.getKey(), (String) pairs.getValue());
			LOG.debug("Updating : " + (String) pairs.getKey() + " => " + (String) pairs.getValue());
		}
		intent.putExtra("REQUEST_ID", UPDATE_EXTRAS_REQUEST);
		intent.putExtra("REPLY_TO_MESSENGER", replyMessenger);
		sendToService(intent);
	}

	/**
	 * The author name comes from the current driver and may be null; see getAuthorName.
	 */
	private void sendAddComment(String fdid, String comment) {

		Intent intent = createServiceIntent();
		if (intent == null) { return; }

		LOG.debug("Add comment to freight document : " + fdid + " => " + comment);
		intent.setAction("com.transfollow.tf.intent.action.ADD_COMMENT");
		intent.putExtra("com.transfollow.tf.intent.extras.FREIGHT_DOCUMENT_ID", fdid);
		intent.putExtra("com.transfollow.tf.intent.extras.COMMENT_TEXT", comment);
		intent.putExtra("com.transfollow.tf.intent.extras.AUTHOR_NAME", getAuthorName());
		intent.putExtra("REQUEST_ID", ADD_COMMENT_REQUEST);
		intent.putExtra("REPLY_TO_MESSENGER", replyMessenger);
		sendToService(intent);
	}

	/**
	 * Returns an intent to reach the routing activity. The TransFollow package is used, unless only the
	 * TransFollow partner package is installed.
	 *
	 * @return an intent that can be used to start the routing activity of TransFollow on the device
	 */
	private Intent createRoutingIntent() {

		ThirdPartyService thirdPartyService = FWController.getInstance().getThirdPartyService();
		String packagename = thirdPartyService.isInstalled("com.transfollow.tf") ? "com.transfollow.tf" :
				thirdPartyService.isInstalled("com.transfollow.tf.partner") ? "com.transfollow.tf.partner" : "com.transfollow.tf";

		Intent intent = new Intent();
		intent.setClassName(packagename, "com.transfollow.tf.routing.RoutingActivity");

		return intent;
	}

	/**
	 * Returns an intent to reach the TransFollow service.
	 *
	 * @return an intent that can be used to start the service of TransFollow on the device
	 */
	private Intent createServiceIntent() {
		// Prefers the main package, falls back to the partner package only when the main one is
		// absent, and uses the main package when neither is installed; with only the partner app
		// installed the result is com.transfollow.tf.partner.
		ThirdPartyService thirdPartyService = FWController.getInstance().getThirdPartyService();
		String packagename = thirdPartyService.isInstalled("com.transfollow.tf") ? "com.transfollow.tf" :
				thirdPartyService.isInstalled("com.transfollow.tf.partner") ? "com.transfollow.tf.partner" : "com.transfollow.tf";

		Intent intent = new Intent();
		intent.setClassName(packagename, "com.transfollow.tf.routing.TransFollowRoutingService");
		return intent;
	}

	/**
	 * Returns null when there is no driver or authentication is disabled. A missing last name
	 * leaves a trailing space after the first name, and missing both names gives an empty string.
	 */
	private String getAuthorName() {
		AuthenticationService auth = FWController.getInstance().getAuthenticationService();
		User user = auth.getDriver();
		if (user == null || auth.isAuthenticationDisabled()) { return null; }
		StringBuilder sb = new StringBuilder();
		sb.append(user.getFirstName() != null ? user.getFirstName() + " " : "");
		sb.append(user.getLastName() != null ? user.getLastName() : "");
		return sb.toString();
	}

	/**
	 * Collects keys depth-first, starting from the data manager's top-level entities.
	 */
	public List getFreightDocumentKeys() {

		ArrayList keys = new ArrayList();
		collectDocumentKeys(dataManager.getEntities(), keys);
		return keys;
	}

	/**
	 * Appends into keys, taking each entity's own documents before recursing into its children; a
	 * parent with document A and a child with document B gives A, B. Duplicate keys are kept.
	 */
	public void collectDocumentKeys(List entities, List keys) {
		if (entities == null || entities.isEmpty()) { return; }

		for (int ci = 0; ci < entities.size(); ci++) {
			Entity entity = (Entity) entities.get(ci);

			List documents = entity.getTransFollowFreightDocuments();
			if (documents != null && !documents.isEmpty()) {
				Iterator it = documents.iterator();
				while(it.hasNext()) {
					TransFollowFreightDocument doc = (TransFollowFreightDocument) it.next();
					keys.add(doc.getKey());
				}
			}

			List children = entity.getChildEntities();
			if (children != null && !children.isEmpty()) {
				collectDocumentKeys(children, keys);
			}
		}
	}

	/**
	 * Reacts only to the reattempt timer and resends the last intent handed to the service.
	 */
	@Override
	public void timerUpdate(ManagedTimer managedTimer) {
		if (reattemptTimer == managedTimer) {
			resendIfCurrent(lastIntent);
		}
	}
}
