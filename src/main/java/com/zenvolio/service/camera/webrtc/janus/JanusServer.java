package com.zenvolio.service.camera.webrtc.janus;

import android.content.Context;
import android.text.TextUtils;

import com.zenvolio.service.FWController;
import com.zenvolio.service.camera.CameraService;
import com.zenvolio.service.camera.webrtc.LiveFeed;
import com.zenvolio.service.camera.webrtc.LiveFeedCamera;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.util.time.Clock;
import com.zenvolio.service.util.timer.ManagedTimer;
import com.zenvolio.service.util.timer.TimerListener;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturer;

/**
 * Client of a Janus videoroom session. Each camera gets one JanusPublisher with its own attached
 * handle and peer connection. Remote attendees are tracked only by feed id, and no media is
 * subscribed for them.
 */
public class JanusServer implements JanusMessageObserver, PeerConnectionClient.PeerConnectionEvents, TimerListener
{
	private static final Logger LOGGER = LogManager.createLogger("webrtc.JanusServer");

	/**
	 * Pending requests keyed by their random transaction id. An entry is removed by the first
	 * success or error reply, so each callback fires at most once.
	 */
	private ConcurrentHashMap<String, JanusTransaction> transactions = new ConcurrentHashMap<String, JanusTransaction>();
	/**
	 * Handles attached by this client, keyed by the Janus handle id. Only these can be the sender
	 * of an event that is dispatched.
	 */
	private ConcurrentHashMap<BigInteger, JanusHandle> handles = new ConcurrentHashMap<BigInteger, JanusHandle>();
	/**
	 * Remote attendees keyed by feed id. They have no Janus handle of their own.
	 */
	private ConcurrentHashMap<BigInteger, JanusHandle> remoteHandles = new ConcurrentHashMap<BigInteger, JanusHandle>();
	private Context context;
	private JanusRTCInterface delegate;
	private JanusMessenger janusMessenger;
	private BigInteger sessionId;
	private ManagedTimer keepAliveTimer;
	private LiveFeed liveFeed;

	// PeerConnectionClient is a single instance, but it can handle multiple peerconnections, each
	// needs to be associated to a handle.
	private PeerConnectionClient peerConnectionClient;
	private PeerConnectionClient.PeerConnectionParameters peerConnectionParameters;

	// live feeds, keyed by camera number. Synchronized so that iteration from different threads is safe.
	private final Map<Integer, JanusPublisher> publishers = Collections
			.synchronizedMap(new LinkedHashMap<Integer, JanusPublisher>());

	// handleId to publisher map.
	private final ConcurrentHashMap<BigInteger, JanusPublisher> publishersByHandle = new ConcurrentHashMap<>();

	/**
	 * Initialize livefeed with one livefeed for each camera which is publishable.
	 * 
	 * @param liveFeed
	 * @param cameras
	 */
	public void connect(LiveFeed liveFeed, List<LiveFeedCamera> cameras)
	{
		// Publishers and their feed ids are rebuilt before the messenger connects, so
		// createSession can attach one handle per camera and each join can ask for a known id.
		this.liveFeed = liveFeed;
		publishers.clear();
		publishersByHandle.clear();
		// one publisher per camera.
		ownFeedIds.clear();
		// Publishers are keyed by camera number, so a repeated camera number replaces the earlier
		// publisher. Its feed id still stays in ownFeedIds.
		for (LiveFeedCamera cam : cameras)
		{
			JanusPublisher feed = new JanusPublisher(cam);
			feed.setFeedId(nextFeedId());
			ownFeedIds.add(feed.getFeedId());
			publishers.put(cam.getCameraNum(), feed);
		}
		janusMessenger.connect();
	}

	public void disconnect()
	{
		// first leave and destroy the session on the server before disconnecting
		// the messenger.
		if (sessionId != null && janusMessenger != null)
		{
			// detach and destroy
			for (BigInteger handle : new ArrayList<>(handles.keySet()))
			{
				// The key set is copied first, so the loop does not walk the live map while
				// handles change.
				detachHandle(handle);
			}
			// Detach and destroy are built with the current sessionId, so they must run before
			// sessionId is cleared below.
			destroySession();
		}
		handles.clear();
		remoteHandles.clear();
		transactions.clear();
		ownFeedIds.clear();
		publishers.clear();
		publishersByHandle.clear();
		sessionId = null;
		streamingRequested = false;
		if (peerConnectionClient != null)
		{
			// Cameras are closed only after all peer connections are closed, on a separate thread
			// so the close callback returns at once.
			peerConnectionClient.closeAll(new Runnable()
			{

				@Override
				public void run()
				{
					// do this in another thread to avoid blocking of this one.
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							CameraService camService = FWController.getInstance().getCameraService();
							if (camService != null && camService.getCameraControls() != null)
							{
								LOGGER.debug("Close cameras");
								camService.getCameraControls().closeCameras();
							}
						}
					}, "LIVE_FEED_CLOSE_CAMERAS").start();
				}
			});
		}
		// The messenger is disconnected last, after the detach and destroy messages have been
		// handed to it.
		if (janusMessenger != null)
		{
			janusMessenger.disconnect();
		}
	}

	public void initConnection(String url, int width, int height, int fps, String videoMime)
	{
		if (janusMessenger == null)
		{
			// The messenger is created once and reused across connect and disconnect cycles.
			janusMessenger = JanusMessengerFactory.createMessager(url, this);
		}
		// no audio tracks.
		peerConnectionParameters = new PeerConnectionClient.PeerConnectionParameters(false, width, height, fps,
				videoMime, true, 0, "opus", false, false, false, false, false);
		peerConnectionClient = PeerConnectionClient.getInstance();
		peerConnectionClient.createPeerConnectionFactory(context, peerConnectionParameters, this);
	}

	/**
	 * Create a new remote feed handle.
	 */
	private JanusHandle addRemoteHandle(BigInteger feedId, String remotePublishName)
	{
		LOGGER.debug("Creating remote handle for id=" + feedId + " ; name=" + remotePublishName);
		JanusHandle handle = new JanusHandle();
		// A remote handle borrows the feed id as its handleId. No Janus handle is attached for it.
		handle.handleId = feedId;
		handle.onJoined = new OnJoined()
		{
			@Override
			public void onJoined(JanusHandle handle)
			{
				delegate.onRemoteParticipantJoined(handle.handleId);
			}
		};
		handle.onLeaving = new OnLeft()
		{
			@Override
			public void onLeft(JanusHandle handle)
			{
				delegate.onRemoteParticipantLeft(handle.handleId);
			}

			@Override
			public void onHangup(JanusHandle handle)
			{
			}

			@Override
			public void roomDestroyed()
			{
			}
		};
		remoteHandles.put(feedId, handle);
		return handle;
	}

	/**
	 * Dispatch a transaction response to its registered callback.
	 * 
	 * @param janus
	 * @param payload
	 * @param success
	 */
	private void handleTransactionResponse(String janus, JSONObject payload, boolean success)
	{
		String transaction = payload.optString("transaction");
		// A reply whose transaction is unknown or already answered is only logged.
		JanusTransaction janusTr = transactions.remove(transaction);
		if (janusTr == null)
		{
			LOGGER.warn("No transaction registered for " + transaction + ", janus : " + janus + " : "
					+ payload.toString());
			return;
		}
		if (success)
		{
			if (janusTr.success != null)
			{
				janusTr.success.success(payload);
			}
		} else
		{
			if (janusTr.error != null)
			{
				janusTr.error.error(payload);
			}
		}
	}

	/**
	 * Keepalive sending.
	 */
	private void keepAlive()
	{
		LOGGER.debug("Sending keepalive");
		// Keepalive replies are not registered, so they end up in the "No transaction registered"
		// warning.
		String transactionId = randomString(12);
		JSONObject resp = new JSONObject();
		try
		{
			resp.putOpt("janus", "keepalive");
			resp.putOpt("session_id", sessionId);
			resp.putOpt("transaction", transactionId);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		janusMessenger.sendMessage(resp.toString());
	}

	/**
	 * Generate random string of x chars length.
	 * 
	 * @param length
	 * @return the random string
	 */
	private String randomString(Integer length)
	{
		Random rand = new Random();
		// 62 symbols. A 12-character id gives 62^12 combinations. A repeated id would overwrite
		// the pending entry in transactions.
		String charSpace = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		StringBuilder str = new StringBuilder(length);
		for (int i = 0; i < length; i++)
		{
			int pos = rand.nextInt(charSpace.length());
			str.append(charSpace.charAt(pos));
		}
		return str.toString();
	}

	/**
	 * Create a janus session.
	 */
	private void createSession()
	{
		final String transactionId = randomString(12);
		JanusTransaction transaction = new JanusTransaction();
		transaction.tid = transactionId;
		transaction.success = new TransactionCallbackSuccess()
		{
			@Override
			public void success(JSONObject payload)
			{
				LOGGER.debug("Create session success");
				// The session id must be in place before the attach requests below, because they
				// carry it.
				sessionId = new BigInteger(payload.optJSONObject("data").optString("id"));
				for (JanusPublisher publisher : snapshotPublishers())
				{
					publisher.setState(JanusPublisher.State.ATTACHING);
					publisherCreateHandle(publisher);
				}
				// The timer is created once and restarted for every new session. It drives
				// keepalive, publish timeouts and retries.
				if (keepAliveTimer == null)
				{
					keepAliveTimer = new ManagedTimer(JanusServer.this, "WEBRTC_KEEPALIVE", 30000L, true);
				}
				keepAliveTimer.start();
			}
		};
		transaction.error = new TransactionCallbackError()
		{
			@Override
			public void error(JSONObject payload)
			{
				LOGGER.warn("Create session error : " + payload.toString());
				// No session could be created, so report the room as unusable.
				delegate.roomDestroyed();
			}
		};
		transactions.put(transactionId, transaction);
		JSONObject create = new JSONObject();
		try
		{
			create.putOpt("janus", "create");
			create.putOpt("transaction", transactionId);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		janusMessenger.sendMessage(create.toString());
	}

	/**
	 * Destroy the janus session.
	 */
	private void destroySession()
	{
		JSONObject reg = new JSONObject();
		try
		{
			reg.putOpt("janus", "destroy");
			reg.putOpt("transaction", randomString(12));
			reg.putOpt("session_id", sessionId);
		} catch (JSONException e)
		{
			LOGGER.error("JSON exception when destroying the session : " + e.getMessage(), e);
		}
		janusMessenger.sendMessage(reg.toString());
	}

	/**
	 * Detach a handle.
	 * 
	 * @param handleId
	 */
	private void detachHandle(BigInteger handleId)
	{
		JSONObject reg = new JSONObject();
		try
		{
			reg.putOpt("janus", "detach");
			reg.putOpt("transaction", randomString(12));
			reg.putOpt("session_id", sessionId);
			reg.putOpt("handle_id", handleId);
		} catch (JSONException e)
		{
			LOGGER.error("JSON exception when detaching handle : " + e.getMessage(), e);
		}
		janusMessenger.sendMessage(reg.toString());
	}

	/**
	 * Videoroom handles notifications.
	 * 
	 * @param handle
	 * @param payload
	 */
	private void handleVideoRoomEvent(JanusHandle handle, JSONObject payload)
	{
		JSONObject pluginData = payload.optJSONObject("plugindata");
		JSONObject data = null;
		if (pluginData != null)
		{
			data = pluginData.optJSONObject("data");
		}
		if (data == null)
		{
			LOGGER.warn("Event without plugin data : " + payload.toString());
			return;
		}
		// Errors are checked before the videoroom event type, so an error reply never counts as
		// joined or left.
		if (data.has("error_code") || data.has("error"))
		{
			handlePluginError(handle, data);
		} else
		{
			String videoRoomEvent = data.optString("videoroom");
			if (videoRoomEvent.equals("joined"))
			{
				handlePublisherJoined(handle, data);
			} else if (videoRoomEvent.equals("event"))
			{
				handleParticipantEvent(data);
			} else if (videoRoomEvent.equals("destroyed"))
			{
				handle.onLeaving.roomDestroyed();
			}
		}
		// A jsep is handled even after an error. Only publisher handles define onRemoteJsep.
		JSONObject jsep = payload.optJSONObject("jsep");
		if (jsep != null)
		{
			handle.onRemoteJsep.onRemoteJsep(handle, jsep);
		}
	}

	/**
	 * Janus reported the feed id which it assigned to this publisher.
	 * 
	 * @param handle
	 * @param data
	 */
	private void handlePublisherJoined(JanusHandle handle, JSONObject data)
	{
		BigInteger ownFeedId = parseFeedId(data.optString("id", null));
		if (ownFeedId != null)
		{
			handle.feedId = ownFeedId;
			// add returns true only when the id was not one we generated in connect.
			if (ownFeedIds.add(ownFeedId))
			{
				// do not expect this to happen.
				LOGGER.warn("Janus assigned feed id " + ownFeedId + " instead of the one we asked for");
			}
			LOGGER.debug("Own feed id " + ownFeedId + " for handle " + handle.handleId);
		} else
		{
			// without own feed id we cannot distinguish own feeds from
			// remote ones. own publishers will then be treated as
			// remote attendees.
			LOGGER.warn("Joined without an own feed id, own publishers will be seen as participants");
		}
		// onJoined reads handle.feedId, so it has to be set first.
		handle.onJoined.onJoined(handle);
		JSONArray attendees = data.optJSONArray("attendees");
		if (attendees != null)
		{
			for (int i = 0; i < attendees.length(); i++)
			{
				JSONObject part = attendees.optJSONObject(i);
				if (part == null)
				{
					continue;
				}
				BigInteger feedId = parseFeedId(part.optString("id", null));
				// Attendees with our own feed ids are skipped, otherwise the other cameras of this
				// device would show up as remote participants.
				if (feedId != null && !isOwnFeed(feedId))
				{
					LOGGER.debug("Remote attendee present : " + feedId);
					remoteParticipantJoined(feedId, part.optString("display", null));
				}
			}
		}
	}

	/**
	 * Handle publisher updates and remote participation leaves.
	 * 
	 * @param data
	 */
	private void handleParticipantEvent(JSONObject data)
	{
		JSONObject joiningData = data.optJSONObject("joining");
		if (joiningData != null)
		{
			BigInteger feedId = parseFeedId(joiningData.optString("id", null));
			if (feedId != null && !isOwnFeed(feedId))
			{
				remoteParticipantJoined(feedId, joiningData.optString("display", null));
			}
		}
		// parseFeedId maps "ok" to null, so a non-numeric leaving value is ignored here.
		BigInteger leaver = parseFeedId(data.optString("leaving", null));
		if (leaver != null && !isOwnFeed(leaver))
		{
			JanusHandle leaverHandle = remoteHandles.remove(leaver);
			if (leaverHandle == null)
			{
				LOGGER.warn("Remote handle does not exist : " + leaver);
			} else
			{
				leaverHandle.onLeaving.onLeft(leaverHandle);
			}
		}
		BigInteger unpublished = parseFeedId(data.optString("unpublished", null));
		if (unpublished != null && !isOwnFeed(unpublished))
		{
			LOGGER.debug("Remote feed unpublished : " + unpublished);
		}
	}

	/**
	 * A remote participant joined, create its handle.
	 */
	private void remoteParticipantJoined(BigInteger feedId, String name)
	{
		// A repeated joining event for the same feed id does not create a second handle or a
		// second notification.
		if (remoteHandles.get(feedId) != null)
		{
			LOGGER.warn("Remote handle already exists : " + feedId);
			return;
		}
		JanusHandle remoteHandle = addRemoteHandle(feedId, name);
		remoteHandle.onJoined.onJoined(remoteHandle);
	}

	/**
	 * Send SDP offer, including stream descriptions.
	 * 
	 * @param handleId
	 * @param localSdp
	 */
	public void publisherCreateOffer(BigInteger handleId, SessionDescription localSdp)
	{
		// Offers for a publisher that is no longer PUBLISHING (stopped, timed out, failed) are
		// dropped.
		JanusPublisher publisher = publishingPublisher(handleId, "local offer");
		if (publisher == null)
		{
			return;
		}
		LinkedHashMap<String, Integer> midMap = peerConnectionClient.getMidCameraMap(handleId);
		JSONObject publish = new JSONObject();
		JSONObject jsep = new JSONObject();
		JSONObject rep = new JSONObject();
		try
		{
			publish.putOpt("request", "configure");
			publish.putOpt("audio", false);
			publish.putOpt("video", true);
			// The publish time is stored before the basename is built, because the basename reads
			// it.
			long publishTime = nextPublishTime(publisher);
			publisher.setPublishTime(publishTime);
			publish.putOpt("filename", buildRecordingBasename(publisher));
			JSONArray descriptions = buildStreamDescriptions(midMap);
			if (descriptions != null)
			{
				publish.putOpt("descriptions", descriptions);
			}
			jsep.putOpt("type", localSdp.type);
			jsep.putOpt("sdp", localSdp.description);
			rep.putOpt("janus", "message");
			rep.putOpt("body", publish);
			rep.putOpt("jsep", jsep);
			rep.putOpt("transaction", randomString(12));
			rep.putOpt("session_id", sessionId);
			rep.putOpt("handle_id", handleId);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		LOGGER.debug("Publishing configure body : " + publish.toString());
		janusMessenger.sendMessage(rep.toString());
		// The flag is set only after configure is sent, so no trickle message can go out ahead of
		// the offer it belongs to.
		publisher.setLocalOfferSent(true);
		flushPendingCandidates(publisher);
	}

	/**
	 * Send the ICE candidates which were queued while the local offer was not yet sent.
	 */
	private void flushPendingCandidates(JanusPublisher publisher)
	{
		for (IceCandidate candidate : publisher.getPendingCandidates())
		{
			sendTrickleCandidate(publisher.getHandleId(), candidate);
		}
		// The queue is cleared after sending, so each queued candidate is sent once.
		publisher.getPendingCandidates().clear();
	}

	/**
	 * Polling, sending keepalive messages to janus.
	 */
	@Override
	public void timerUpdate(ManagedTimer timer)
	{
		if (timer == keepAliveTimer)
		{
			// check for old publishers.
			keepAlive();
			// Timeouts are checked before retries, so a publisher reset in this tick can be
			// retried in the same tick, as long as MIN_PUBLISH_INTERVAL allows it.
			checkPublishTimeout();
			retryIdlePublishers();
		}
	}

	/**
	 * Create a local sdp offer so we can publish.
	 */
	private void offerPeerConnection(JanusPublisher publisher)
	{
		LOGGER.debug("Offering peer connection for " + publisher);
		List<VideoCapturer> vidCapturers = new ArrayList<VideoCapturer>();
		vidCapturers.add(publisher.getVideoCapturer());
		peerConnectionClient.createPeerConnection(vidCapturers, publisher.getCameraNum(), publisher.getHandleId());
		peerConnectionClient.createOffer(publisher.getHandleId());
	}

	@Override
	public void receivedNewMessage(JSONObject payload)
	{
		LOGGER.warn("receivedMessage : " + payload.toString());
		String janus = payload.optString("janus");
		if (janus.equals("success"))
		{
			handleTransactionResponse(janus, payload, true);
		} else if (janus.equals("error"))
		{
			handleTransactionResponse(janus, payload, false);
		} else if (janus.equals("ack"))
		{
			LOGGER.warn("Just an ack");
		} else
		{
			// Messages without a numeric sender are session-level, such as a session timeout.
			BigInteger sender = parseFeedId(payload.optString("sender", null));
			if (sender == null)
			{
				handleSessionMessage(janus, payload);
				return;
			}
			JanusHandle handle = handles.get(sender);
			if (handle == null)
			{
				LOGGER.warn("missing handle");
				return;
			}
			if (janus.equals("event"))
			{
				handleVideoRoomEvent(handle, payload);
			} else if (janus.equals("detached"))
			{
				// After detach, the publisher goes back to IDLE without a handle.
				// retryIdlePublishers only picks JOINED publishers.
				handle.onLeaving.onLeft(handle);
				// we're leaving.
				handles.remove(sender);
				JanusPublisher publisher = publishersByHandle.remove(sender);
				if (publisher != null)
				{
					publisher.setState(JanusPublisher.State.IDLE);
					publisher.setHandleId(null);
				}
			} else if (janus.equals("hangup"))
			{
				// webrtc hangup (does not detach)
				handle.onLeaving.onHangup(handle);
				JanusPublisher hangedPublisher = publishersByHandle.get(sender);
				if (hangedPublisher != null)
				{
					LOGGER.debug("Hangup of " + hangedPublisher + ", reason : "
							+ payload.optString("reason", "unknown"));
					// clean up and try to publish again - the previous attempt
					// failed at webrtc level.
					peerConnectionClient.close(sender);
					hangedPublisher.resetPublishState();
					if (streamingRequested)
					{
						publishPublisher(hangedPublisher);
					}
				}
			} else if (janus.equals("webrtcup"))
			{
				JanusPublisher upPublisher = publishersByHandle.get(sender);
				if (upPublisher != null)
				{
					upPublisher.setState(JanusPublisher.State.PUBLISHED);
					// a successful publish resets the retry counter so that
					// later trouble can be retried again.
					upPublisher.resetPublishAttempts();
					LOGGER.debug("Published " + upPublisher);
				}
			} else if (janus.equals("trickle"))
			{
				handleRemoteTrickle(handle.handleId, payload.optJSONObject("candidate"));
			} else if (janus.equals("slowlink"))
			{
				LOGGER.warn("Slow link for handle " + sender + " : " + payload.toString());
			} else if (janus.equals("media"))
			{
				LOGGER.debug("Media state for handle " + sender + " : " + payload.toString());
			} else
			{
				LOGGER.warn("Unhandled janus message : " + janus);
			}
		}
	}

	/**
	 * Messenger failed to connect, or failed during connection.
	 */
	@Override
	public void onError(Exception ex)
	{
		LOGGER.error("Janus messenger error : " + (ex != null ? ex.getMessage() : "unknown"), ex);
	}

	/**
	 * Messenger connected.
	 */
	@Override
	public void onOpen()
	{
		LOGGER.debug("onOpen");
		createSession();
	}

	/**
	 * Messenger disconnected.
	 */
	@Override
	public void onClose()
	{
		LOGGER.debug("onClose");
		if (keepAliveTimer != null)
		{
			// Stopping the timer also stops publish timeouts and retries until the next session
			// starts it again.
			keepAliveTimer.stop();
		}
		// session expired is handled by receiving message 'handleSessionMessage'
		ownFeedIds.clear();
	}

	/**
	 * Constructor.
	 * 
	 * @param context
	 * @param rtcInterface
	 */
	public JanusServer(Context context, JanusRTCInterface rtcInterface)
	{
		this.context = context;
		this.delegate = rtcInterface;
	}

	/**
	 * True if at least one of the publishers is publishing.
	 */
	public boolean isPublishing()
	{
		for (JanusPublisher publisher : snapshotPublishers())
		{
			if (publisher.isPublishing())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Send unpublish and close the connection. The publisher can publish again later, the peerconnection will be
	 * recreated.
	 * 
	 * @param publisher
	 */
	private void stopPublisher(JanusPublisher publisher)
	{
		// A publisher without a handle has no peer connection to close, so nothing is done.
		if (publisher.getHandleId() == null)
		{
			return;
		}
		LOGGER.debug("Stopping " + publisher);
		// Unpublish is sent only for a publisher that is publishing. The handle stays attached and
		// the session stays alive.
		if (publisher.isPublishing())
		{
			unpublish(publisher.getHandleId());
		}
		peerConnectionClient.close(publisher.getHandleId());
		publisher.resetPublishState();
		publisher.resetPublishAttempts();
	}

	/**
	 * Unpublish.
	 * 
	 * @param handleId
	 */
	public void unpublish(BigInteger handleId)
	{
		JSONObject unpublish = new JSONObject();
		JSONObject rep = new JSONObject();
		try
		{
			rep.putOpt("request", "unpublish");
			unpublish.putOpt("janus", "message");
			unpublish.putOpt("body", rep);
			unpublish.putOpt("transaction", randomString(12));
			unpublish.putOpt("session_id", sessionId);
			unpublish.putOpt("handle_id", handleId);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		janusMessenger.sendMessage(unpublish.toString());
	}

	/**
	 * Send an outgoing ICE candidate. If the local offer has not been sent yet, the candidate will be queued.
	 */
	@Override
	public void onIceCandidate(IceCandidate candidate, BigInteger handleId)
	{
		LOGGER.debug("onIceCandidate, candidate present : " + (candidate != null));
		// A null candidate means local gathering ended and is sent as a completed trickle.
		if (candidate != null)
		{
			trickleCandidate(handleId, candidate);
		} else
		{
			trickleCandidateComplete(handleId);
		}
	}

	public void trickleCandidate(BigInteger handleId, IceCandidate candidate)
	{
		JanusPublisher publisher = publishingPublisher(handleId, "ICE candidate");
		if (publisher == null)
		{
			return;
		}
		// Candidates gathered before configure is sent are queued and then sent by
		// flushPendingCandidates.
		if (!publisher.isLocalOfferSent())
		{
			publisher.getPendingCandidates().add(candidate);
			LOGGER.debug("Queueing ICE candidate until local offer is sent");
			return;
		}
		sendTrickleCandidate(handleId, candidate);
	}

	/**
	 * Send an ICE candidate to the videoroom over the janus channel.
	 */
	private void sendTrickleCandidate(BigInteger handleId, IceCandidate candidate)
	{
		JSONObject can = new JSONObject();
		JSONObject trickle = new JSONObject();
		try
		{
			can.putOpt("candidate", candidate.sdp);
			can.putOpt("sdpMid", candidate.sdpMid);
			can.putOpt("sdpMLineIndex", candidate.sdpMLineIndex);
			trickle.putOpt("janus", "trickle");
			trickle.putOpt("candidate", can);
			trickle.putOpt("transaction", randomString(12));
			trickle.putOpt("session_id", sessionId);
			trickle.putOpt("handle_id", handleId);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		janusMessenger.sendMessage(trickle.toString());
	}

	/**
	 * End of candidates.
	 */
	public void trickleCandidateComplete(BigInteger handleId)
	{
		if (publishingPublisher(handleId, "ICE gathering completion") == null)
		{
			return;
		}
		JSONObject can = new JSONObject();
		JSONObject trickle = new JSONObject();
		try
		{
			can.putOpt("completed", true);
			trickle.putOpt("janus", "trickle");
			trickle.putOpt("candidate", can);
			trickle.putOpt("transaction", randomString(12));
			trickle.putOpt("session_id", sessionId);
			trickle.putOpt("handle_id", handleId);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		janusMessenger.sendMessage(trickle.toString());
	}

	/**
	 * Handle server-originated messages that carry no sender, e.g. a Janus session time out.
	 * 
	 * @param janus
	 * @param payload
	 */
	private void handleSessionMessage(String janus, JSONObject payload)
	{
		if (janus.equals("timeout"))
		{
			LOGGER.warn("Janus session timed out");
			if (keepAliveTimer != null)
			{
				keepAliveTimer.stop();
			}
			// The session is unusable now; report the room as destroyed.
			delegate.roomDestroyed();
		} else
		{
			LOGGER.warn("Message without sender : " + janus + " : " + payload.toString());
		}
	}

	/**
	 * Videoroom error. If the publisher was joining or publishing, close its peer connection and mark it as failed.
	 *
	 * @param handle
	 * @param data
	 */
	private void handlePluginError(JanusHandle handle, JSONObject data)
	{
		JanusPublisher publisher = publishersByHandle.get(handle.handleId);
		String who = publisher != null ? publisher.toString() : "handle " + handle.handleId;
		String error = "Videoroom error " + data.optInt("error_code", 0) + " for " + who + " : "
				+ data.optString("error");
		// Only a publisher in JOINING or PUBLISHING is failed. Errors in other states are just
		// logged.
		if (publisher != null && (publisher.getState() == JanusPublisher.State.JOINING
				|| publisher.getState() == JanusPublisher.State.PUBLISHING))
		{
			LOGGER.warn(error);
			if (publisher.getHandleId() != null)
			{
				peerConnectionClient.close(publisher.getHandleId());
			}
			// FAILED is not retried by the keepalive round. Only startStreaming resets it, and
			// only when the handle is still set.
			publisher.setState(JanusPublisher.State.FAILED);
			return;
		}
		LOGGER.debug(error + ", not publishing so nothing to fail");
	}

	/**
	 * Returns the publisher that owns the given handle, but only if it is still publishing. Events for a publisher
	 * in any other state are ignored.
	 */
	private JanusPublisher publishingPublisher(BigInteger handleId, String reason)
	{
		JanusPublisher publisher = handleId != null ? publishersByHandle.get(handleId) : null;
		// PUBLISHED counts as not publishing here, so candidates and offers that arrive after
		// webrtcup are ignored.
		if (publisher == null || publisher.getState() != JanusPublisher.State.PUBLISHING)
		{
			LOGGER.debug("Ignoring stale " + reason + " for handleId=" + handleId);
			return null;
		}
		return publisher;
	}

	/**
	 * Attach handle to the janus server for a publication.
	 */
	private void publisherCreateHandle(JanusPublisher publisher)
	{
		LOGGER.debug("publisherCreateHandle for " + publisher);
		String transactionId = randomString(12);
		JanusTransaction transaction = new JanusTransaction();
		transaction.tid = transactionId;
		transaction.success = new TransactionCallbackSuccess()
		{
			@Override
			public void success(JSONObject payload)
			{
				JanusHandle publishHandle = new JanusHandle();
				publishHandle.handleId = new BigInteger(payload.optJSONObject("data").optString("id"));
				publishHandle.onJoined = new OnJoined()
				{
					@Override
					public void onJoined(JanusHandle handle)
					{
						publisher.setFeedId(handle.feedId);
						publisher.setState(JanusPublisher.State.JOINED);
						delegate.onPublisherJoined(handle.handleId);
						// publish now if the user already wants to stream.
						if (streamingRequested)
						{
							publishPublisher(publisher);
						}
					}
				};
				publishHandle.onLeaving = new OnLeft()
				{
					@Override
					public void onLeft(JanusHandle handle)
					{
					}

					@Override
					public void onHangup(JanusHandle handle)
					{
						delegate.onHangup(handle.handleId);
					}

					@Override
					public void roomDestroyed()
					{
						delegate.roomDestroyed();
					}
				};
				publishHandle.onRemoteJsep = new OnRemoteJsep()
				{
					@Override
					public void onRemoteJsep(JanusHandle handle, JSONObject jsep)
					{
						delegate.onPublisherRemoteJsep(handle.handleId, jsep);
						SessionDescription.Type type = SessionDescription.Type.fromCanonicalForm(jsep.optString("type"));
						String sdp = jsep.optString("sdp");
						SessionDescription sessDesc = new SessionDescription(type, sdp);
						peerConnectionClient.setRemoteDescription(handle.handleId, sessDesc);
					}
				};
				// The publisher maps are filled before the join is sent, because publisherJoinRoom
				// looks up the feed id through publishersByHandle.
				publisher.setHandleId(publishHandle.handleId);
				publisher.setState(JanusPublisher.State.JOINING);
				handles.put(publishHandle.handleId, publishHandle);
				publishersByHandle.put(publishHandle.handleId, publisher);
				publisherJoinRoom(publishHandle);
			}
		};
		transaction.error = new TransactionCallbackError()
		{
			@Override
			public void error(JSONObject payload)
			{
				LOGGER.warn("Could not attach a handle for " + publisher + " : " + payload.toString());
				// FAILED without a handle is never reset by startStreaming.
				publisher.setState(JanusPublisher.State.FAILED);
			}
		};
		transactions.put(transactionId, transaction);
		JSONObject reg = new JSONObject();
		try
		{
			reg.putOpt("janus", "attach");
			reg.putOpt("plugin", "janus.plugin.videoroom");
			reg.putOpt("transaction", transactionId);
			reg.putOpt("session_id", sessionId);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		janusMessenger.sendMessage(reg.toString());
	}

	/**
	 * Join the videoroom as publisher.
	 */
	private void publisherJoinRoom(JanusHandle handle)
	{
		JSONObject reg = new JSONObject();
		JSONObject publish = new JSONObject();
		try
		{
			publish.putOpt("request", "join");
			// getRoomId must be a decimal string. Anything else makes new BigInteger throw
			// NumberFormatException, which is not caught here.
			publish.putOpt("room", new BigInteger(liveFeed.getRoomId()));
			publish.putOpt("ptype", "publisher");
			publish.putOpt("display", "Android webrtc");
			// Request the fixed feed id for this publisher. JSON numbers are
			// doubles, so the BigInteger value must fit in 2^53 (see nextFeedId).
			JanusPublisher publisher = publishersByHandle.get(handle.handleId);
			if (publisher != null && publisher.getFeedId() != null)
			{
				publish.putOpt("id", publisher.getFeedId());
			}
			// The pin is sent only when a passphrase is set.
			if (liveFeed.getJoinPassphrase() != null)
			{
				// if plugin has pin=xxx security feature
				publish.putOpt("pin", liveFeed.getJoinPassphrase());
			}
			reg.putOpt("janus", "message");
			reg.putOpt("body", publish);
			reg.putOpt("transaction", randomString(12));
			reg.putOpt("session_id", sessionId);
			reg.putOpt("handle_id", handle.handleId);
		} catch (JSONException e)
		{
			LOGGER.error("JSON exception when joining room : " + e.getMessage(), e);
		}
		janusMessenger.sendMessage(reg.toString());
	}

	private static final String RECORDING_BASENAME_PREFIX = "videoroom-";

	// ownFeedIds hold every feed id which must be treated as one of our publishers.
	private final Set<BigInteger> ownFeedIds = Collections.newSetFromMap(new ConcurrentHashMap<BigInteger, Boolean>());
	// Maximum number of times a single publisher is attempted before it is given up on.
	private static final int MAX_PUBLISH_ATTEMPTS = 3;
	// Minimum time between 2 publish attempts of the same publisher.
	private static final long MIN_PUBLISH_INTERVAL = 5000L;
	// How long a publisher may stay within PUBLISHING before the attempt is aborted.
	private static final long PUBLISH_TIMEOUT = 60000L;
	// Feed ids are picked from a band of FEED_ID_RANGE numbers starting at FEED_ID_BASE.
	private static final long FEED_ID_BASE = 1000000000000000L;
	private static final long FEED_ID_RANGE = 8000000000000000L;
	// JSON numbers are doubles, so ids must stay representable exactly: 2^53 - 1 is the upper limit.
	private static final long MAX_SAFE_FEED_ID = 9007199254740991L;

	// Streaming lifecycle. Volatile, as it is accessed from several threads.
	private volatile boolean streamingRequested;
	/**
	 * One shared generator, used only for feed ids.
	 */
	private final Random random = new Random();

	/**
	 * Pick a feed id which is not yet used by one of our own publishers.
	 */
	private BigInteger nextFeedId()
	{
		BigInteger candidate;
		do
		{
			// nextDouble is below 1, so ids lie in [FEED_ID_BASE, FEED_ID_BASE + FEED_ID_RANGE).
			// For example, 0.25 gives 1e15 + 2e15 = 3e15.
			long id = FEED_ID_BASE + (long) (random.nextDouble() * FEED_ID_RANGE);
			if (id > MAX_SAFE_FEED_ID)
			{
				// never send ids which a JSON double cannot carry exactly.
				LOGGER.warn("Feed id " + id + " is not safe as a JSON number, clamping");
				id = MAX_SAFE_FEED_ID;
			}
			candidate = BigInteger.valueOf(id);
		} while (ownFeedIds.contains(candidate));
		return candidate;
	}

	/**
	 * Start publishing all camera feeds. Publishers already joined are published right away, publishers which are
	 * still attaching or joining are published as soon as they are joined (see publisherCreateHandle success).
	 */
	public void startStreaming()
	{
		LOGGER.debug("Start streaming");
		streamingRequested = true;
		for (JanusPublisher publisher : snapshotPublishers())
		{
			// A FAILED publisher with a live handle gets a fresh state and attempt counter, so the
			// user asking again overrides the give-up.
			if (publisher.getState() == JanusPublisher.State.FAILED && publisher.getHandleId() != null)
			{
				// A previous attempt failed but the handle is still alive, so start over.
				LOGGER.debug("Retrying previously failed " + publisher);
				publisher.resetPublishState();
				publisher.resetPublishAttempts();
			}
			publishPublisher(publisher);
		}
	}

	/**
	 * Stop publishing all camera feeds, closing all peer connections but keeping the janus session alive.
	 */
	public void stopStreaming()
	{
		LOGGER.debug("Stop streaming");
		streamingRequested = false;
		for (JanusPublisher publisher : snapshotPublishers())
		{
			stopPublisher(publisher);
		}
	}

	/**
	 * Publish a camera feed, unless it is not ready to publish, too soon to retry or was given up on.
	 */
	private synchronized void publishPublisher(JanusPublisher publisher)
	{
		// Only JOINED publishers start an attempt. A publisher still attaching or joining is
		// published from onJoined once streamingRequested is set.
		if (publisher.getState() != JanusPublisher.State.JOINED)
		{
			// Not attached/joined yet (or already publishing/published, or torn down).
			// It will get published from publisherCreateHandle success once it is joined.
			LOGGER.debug("Not ready to publish " + publisher);
			return;
		}
		LOGGER.debug("Publishing " + publisher);
		// The counter is checked before the interval. A fourth call after 3 attempts marks the
		// publisher FAILED even if the interval has not passed.
		if (publisher.getPublishAttempts() >= MAX_PUBLISH_ATTEMPTS)
		{
			LOGGER.warn("Giving up on " + publisher + " after " + publisher.getPublishAttempts() + " attempts");
			publisher.setState(JanusPublisher.State.FAILED);
			return;
		}
		long now = Clock.now();
		// A zero timestamp means never attempted. Example: last attempt at 10000 and now 13000
		// gives 3000, which is below 5000, so it waits for a later keepalive round.
		if (publisher.getLastPublishAttemptAt() != 0 && (now - publisher.getLastPublishAttemptAt()) < MIN_PUBLISH_INTERVAL)
		{
			// wait for the next retry round.
			LOGGER.debug("Too soon to retry " + publisher);
			return;
		}
		publisher.setState(JanusPublisher.State.PUBLISHING);
		publisher.countPublishAttempt();
		publisher.setPublishRequestedAt(now);
		publisher.setLastPublishAttemptAt(now);
		// Each attempt starts with a fresh offer flag and an empty queue, so candidates from an
		// earlier peer connection are not sent.
		publisher.setLocalOfferSent(false);
		publisher.getPendingCandidates().clear();
		offerPeerConnection(publisher);
	}

	/**
	 * Give up on publish attempts that did not come up within PUBLISH_TIMEOUT. The peer connection is closed and the
	 * publish state reset, so the next retry round can pick the publisher up again.
	 */
	private void checkPublishTimeout()
	{
		long now = Clock.now();
		for (JanusPublisher publisher : snapshotPublishers())
		{
			// A zero request time means no attempt is running, so it is not checked.
			if (publisher.getState() != JanusPublisher.State.PUBLISHING || publisher.getPublishRequestedAt() == 0)
			{
				continue;
			}
			// Example: requested at 1000 and now 61000 gives 60000, which is at least
			// PUBLISH_TIMEOUT, so the attempt is aborted.
			if ((now - publisher.getPublishRequestedAt()) >= PUBLISH_TIMEOUT)
			{
				LOGGER.warn("Publishing of " + publisher + " did not come up within " + PUBLISH_TIMEOUT
						+ " ms, giving up");
				if (publisher.getHandleId() != null)
				{
					peerConnectionClient.close(publisher.getHandleId());
				}
				publisher.resetPublishState();
			}
		}
	}

	/**
	 * Next publish time, always later than the previous one of this publisher.
	 * 
	 * @param publisher
	 *            a publisher reference
	 * @return the publish time
	 */
	private long nextPublishTime(JanusPublisher publisher)
	{
		long now = Clock.now();
		// This keeps publish times strictly increasing per publisher. Example: a previous time of
		// 1000 with now at 1000 gives 1001, so recording names do not repeat.
		if (now <= publisher.getPublishTime())
		{
			return publisher.getPublishTime() + 1L;
		}
		return now;
	}

	/**
	 * @return base name for recording media.
	 */
	private String buildRecordingBasename(JanusPublisher publisher)
	{
		// The handle id is used when Janus has not reported a feed id yet.
		BigInteger video_userId = publisher.getFeedId() != null ? publisher.getFeedId() : publisher.getHandleId();
		// Example: room "1234", feed 5, publish time 42 and camera 2 give
		// "videoroom-1234-user-5-42000-video-cam2".
		StringBuilder builder = new StringBuilder().append(RECORDING_BASENAME_PREFIX)
													.append(liveFeed.getRoomId())
													.append("-")
													.append("user-").append(video_userId)
													.append("-").append(publisher.getPublishTime() * 1000L)
													.append("-video-cam").append(publisher.getCameraNum());
		return builder.toString();
	}

	/**
	 * Tell janus which cameras the SDP media sections correspond to.
	 * 
	 * @param midCameraMap
	 * @return the descriptions, or null if there are none
	 */
	private JSONArray buildStreamDescriptions(LinkedHashMap<String, Integer> midCameraMap)
	{
		// Returning null leaves "descriptions" out of the configure body altogether.
		if (midCameraMap == null || midCameraMap.isEmpty())
		{
			return null;
		}
		JSONArray arr = new JSONArray();
		try
		{
			for (Map.Entry<String, Integer> midCamera : midCameraMap.entrySet())
			{
				JSONObject description = new JSONObject();
				// Example: mid "0" mapped to camera 1 gives {"mid":"0","description":"cam=1"}.
				description.putOpt("mid", midCamera.getKey());
				description.putOpt("description", "cam=" + midCamera.getValue());
				arr.put(description);
			}
		} catch (JSONException e)
		{
			LOGGER.error("JSON exception when building the stream descriptions : " + e.getMessage(), e);
			return null;
		}
		return arr;
	}

	/**
	 * Parse a feed or handle id from its string form.
	 */
	private BigInteger parseFeedId(String bigInt)
	{
		// Null, empty and "ok" all mean "no id". A non-numeric string is logged and also gives
		// null.
		if (bigInt == null || bigInt.length() == 0 || bigInt.equals("ok"))
		{
			return null;
		}
		try
		{
			return new BigInteger(bigInt);
		} catch (NumberFormatException e)
		{
			LOGGER.warn("Not a numeric feed id : '" + bigInt + "'");
			return null;
		}
	}

	/**
	 * Publishing for own feed, or we have a participant.
	 */
	private boolean isOwnFeed(BigInteger feedId)
	{
		// A null id is never treated as our own.
		if (feedId != null && ownFeedIds.contains(feedId))
		{
			LOGGER.debug("Ignoring own feed " + feedId);
			return true;
		}
		return false;
	}

	private void handleRemoteTrickle(BigInteger handleId, JSONObject candidate)
	{
		if (candidate == null)
		{
			return;
		}
		if (candidate.optBoolean("completed", false))
		{
			LOGGER.debug("Remote ICE gathering completed");
			return;
		}
		String sdp = candidate.optString("candidate", null);
		String sdpMid = candidate.optString("sdpMid", null);
		// -1 marks a missing index, so a candidate without an m-line index or sdp is dropped.
		int sdpMLineIndex = candidate.optInt("sdpMLineIndex", -1);
		if (TextUtils.isEmpty(sdp) || sdpMLineIndex < 0)
		{
			LOGGER.warn("Ignoring invalid remote ICE candidate");
			return;
		}
		LOGGER.debug("Received remote ICE candidate");
		peerConnectionClient.addRemoteIceCandidate(handleId, new IceCandidate(sdpMid, sdpMLineIndex, sdp));
	}

	/**
	 * Take a thread-safe snapshot of the live publishers for iteration.
	 */
	private List<JanusPublisher> snapshotPublishers()
	{
		// Copying iterates the synchronized map, which has to happen while holding its monitor.
		// Callers then loop over the copy without the lock.
		synchronized (publishers)
		{
			return new ArrayList<JanusPublisher>(publishers.values());
		}
	}

	/**
	 * Retry publishers which are joined but not yet publishing.
	 */
	private void retryIdlePublishers()
	{
		// This runs on every keepalive tick, but only while streaming is requested.
		if (!streamingRequested)
		{
			// not supposed to publish at the moment.
			return;
		}
		for (JanusPublisher publisher : snapshotPublishers())
		{
			if (publisher.getState() == JanusPublisher.State.JOINED)
			{
				publishPublisher(publisher);
			}
		}
	}

	@Override
	public void onPeerConnectionClosed(BigInteger handleId)
	{
		LOGGER.debug("Peer connection closed for handle " + handleId);
	}

	@Override
	public void onPeerConnectionError(String description, BigInteger handleId)
	{
		JanusPublisher publisher = handleId != null ? publishersByHandle.get(handleId) : null;
		LOGGER.warn("Peer connection error for " + (publisher != null ? publisher.toString() : "handle " + handleId)
				+ " : " + description);
		if (publisher != null)
		{
			// Close this publisher only.
			peerConnectionClient.close(handleId);
			publisher.resetPublishState();
		}
	}

	@Override
	public void onLocalDescription(final SessionDescription sdp, BigInteger handleId)
	{
		LOGGER.debug("onLocalDescription");
		publisherCreateOffer(handleId, sdp);
	}

	@Override
	public void onRemoteDescription(final SessionDescription sdp, BigInteger handleId)
	{
		LOGGER.debug("onRemoteDescription");
	}

	@Override
	public void onIceGatheringChange(PeerConnection.IceGatheringState newState, BigInteger handleId)
	{
		LOGGER.debug("onIceGatheringChange: " + newState);
		if (newState == PeerConnection.IceGatheringState.COMPLETE)
		{
			// This can send a second completed trickle after the null candidate from
			// onIceCandidate. publishingPublisher still gates it.
			trickleCandidateComplete(handleId);
		}
	}

	@Override
	public void onIceConnected(BigInteger handleId)
	{
		LOGGER.debug("ICE connected for handle " + handleId);
	}

	@Override
	public void onIceDisconnected(BigInteger handleId)
	{
		LOGGER.debug("ICE disconnected for handle " + handleId);
	}

	@Override
	public void onIceCandidatesRemoved(final IceCandidate[] candidates)
	{
	}

	@Override
	public void onRemoteRender(JanusConnection item)
	{
	}

}
