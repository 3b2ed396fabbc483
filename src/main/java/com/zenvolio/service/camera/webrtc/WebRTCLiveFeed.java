/*
 * Runs one live-feed room through JanusServer and decides when to stream based on remote
 * participants. configurationUpdated must supply the server URL, video settings and timer delays
 * before start, since start and each startPublishing pass them to initConnection. When the
 * publisher joins, streaming starts and a "nobody joined" timer is armed. The first remote
 * participant stops both timers and streams, and an empty participant set starts a "participants
 * left" timer. Either timer firing stops streaming but keeps the room connection, while stop or
 * room destruction disconnects and resets all state.
 */
package com.zenvolio.service.camera.webrtc;

import android.content.Context;

import com.zenvolio.service.camera.webrtc.janus.JanusRTCInterface;
import com.zenvolio.service.camera.webrtc.janus.JanusServer;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.util.timer.ManagedTimer;
import com.zenvolio.service.util.timer.TimerListener;

import java.math.BigInteger;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class WebRTCLiveFeed implements JanusRTCInterface, TimerListener {

	private static final String PARAMETER_LIVE_FEED_SERVER_URL = "paramLiveFeedServerURL";
	private static final String PARAMETER_LIVE_FEED_NOBODY_JOINED_DELAY = "paramLiveFeedNobodyJoinedDelay";
	private static final String PARAMETER_LIVE_FEED_PARTICIPANTS_LEFT_DELAY = "paramLiveFeedParticipantsLeftDelay";
	private static final String PARAMETER_LIVE_FEED_VIDEO_WIDTH = "paramLiveFeedVideoWidth";
	private static final String PARAMETER_LIVE_FEED_VIDEO_HEIGHT = "paramLiveFeedVideoHeight";
	private static final String PARAMETER_LIVE_FEED_VIDEO_FPS = "paramLiveFeedVideoFps";
	private static final String PARAMETER_LIVE_FEED_VIDEO_CODEC = "paramLiveFeedVideoCodec";

	private static final Logger LOGGER = LogManager.createLogger("webrtc.WebRTCLiveFeed");

	/**
	 * Known remote participant IDs. Repeated join or leave events are filtered out by the add and
	 * remove results, so they trigger no change handling.
	 */
	private final Set<BigInteger> remoteParticipants = new LinkedHashSet<>();

	private Context context;
	private JanusServer janusServer;
	private String paramWebRTCServerURL;
	private long paramLiveFeedNobodyJoinedDelay;
	private long paramLiveFeedParticipantsLeftDelay;
	private int paramLiveFeedVideoWidth;
	private int paramLiveFeedVideoHeight;
	private int paramLiveFeedVideoFps;
	private String paramLiveFeedVideoCodec;
	private String roomId;
	/**
	 * Once true, the nobody-joined timer is not armed again until stop resets it.
	 */
	private boolean anyRemoteParticipantSeen;
	/**
	 * Keeps the nobody-joined timer to one start per session even if onPublisherJoined fires
	 * again.
	 */
	private boolean nobodyJoinedTimerArmed;
	/**
	 * Both timers are created lazily with the delay current at that moment; later delay changes
	 * are not passed to an existing timer.
	 */
	private ManagedTimer nobodyJoinedTimer;
	private ManagedTimer participantsLeftTimer;

	public WebRTCLiveFeed(final Context context) {
		this.context = context;
		janusServer = new JanusServer(context, this);
	}

	private void armNobodyJoinedTimer() {
		if (nobodyJoinedTimerArmed || anyRemoteParticipantSeen) {
			return;
		}
		if (nobodyJoinedTimer == null) {
			nobodyJoinedTimer = new ManagedTimer(this, "LiveFeedNobodyJoined", paramLiveFeedNobodyJoinedDelay);
		}
		nobodyJoinedTimer.start();
		nobodyJoinedTimerArmed = true;
	}

	private void remoteParticipantsChanged() {
		LOGGER.debug("Remote participants : " + remoteParticipants.size());
		if (remoteParticipants.isEmpty()) {
			remoteParticipantsGone();
		} else {
			remoteParticipantsPresent();
		}
	}

	/**
	 * Streaming continues until the participants-left timer fires. The same timer is restarted
	 * each time the set becomes empty.
	 */
	private void remoteParticipantsGone() {
		LOGGER.debug("No remote participants left");
		if (participantsLeftTimer == null) {
			participantsLeftTimer = new ManagedTimer(this, "LiveFeedParticipantsLeft", paramLiveFeedParticipantsLeftDelay);
		}
		participantsLeftTimer.start();
	}

	/**
	 * Runs on every change that leaves the set non-empty, so a second participant joining calls
	 * startPublishing again.
	 */
	private void remoteParticipantsPresent() {
		LOGGER.debug("Remote participants present, publishing");
		anyRemoteParticipantSeen = true;
		if (nobodyJoinedTimer != null) {
			nobodyJoinedTimer.stop();
		}
		if (participantsLeftTimer != null) {
			participantsLeftTimer.stop();
		}
		startPublishing();
	}

	/**
	 * Re-initializes the connection with the current parameters before each streaming start.
	 */
	private void startPublishing() {
		janusServer.initConnection(paramWebRTCServerURL, paramLiveFeedVideoWidth, paramLiveFeedVideoHeight,
				paramLiveFeedVideoFps, paramLiveFeedVideoCodec);
		janusServer.startStreaming();
	}

	private void stopPublishing() {
		janusServer.stopStreaming();
	}

	/**
	 * A missing key keeps the previous value; fields stay zero or null until first set. A
	 * non-numeric value throws NumberFormatException, and the keys after it are left unapplied.
	 */
	public void configurationUpdated(Map parameters) {
		String value = (String) parameters.get(PARAMETER_LIVE_FEED_SERVER_URL);
		if (value != null) {
			paramWebRTCServerURL = value;
		}
		value = (String) parameters.get(PARAMETER_LIVE_FEED_NOBODY_JOINED_DELAY);
		if (value != null) {
			paramLiveFeedNobodyJoinedDelay = Long.parseLong(value);
		}
		value = (String) parameters.get(PARAMETER_LIVE_FEED_PARTICIPANTS_LEFT_DELAY);
		if (value != null) {
			paramLiveFeedParticipantsLeftDelay = Long.parseLong(value);
		}
		value = (String) parameters.get(PARAMETER_LIVE_FEED_VIDEO_WIDTH);
		if (value != null) {
			paramLiveFeedVideoWidth = Integer.parseInt(value);
		}
		value = (String) parameters.get(PARAMETER_LIVE_FEED_VIDEO_HEIGHT);
		if (value != null) {
			paramLiveFeedVideoHeight = Integer.parseInt(value);
		}
		value = (String) parameters.get(PARAMETER_LIVE_FEED_VIDEO_FPS);
		if (value != null) {
			paramLiveFeedVideoFps = Integer.parseInt(value);
		}
		value = (String) parameters.get(PARAMETER_LIVE_FEED_VIDEO_CODEC);
		if (value != null) {
			paramLiveFeedVideoCodec = value;
		}
	}

	/**
	 * True only between start and stop for the same room ID; a null argument gives false.
	 */
	public boolean isStarted( final String roomId ) {
		return this.roomId != null && this.roomId.equals( roomId );
	}

	@Override
	public void onHangup(BigInteger pluginHandleId) {
		LOGGER.debug("WebRTCLiveFeed::onHangup : " + pluginHandleId);
	}

	@Override
	public void onPublisherJoined(BigInteger publisherId) {
		LOGGER.debug("WebRTCLiveFeed::onPublisherJoined : " + publisherId);
		startPublishing();
		armNobodyJoinedTimer();
	}

	@Override
	public void onPublisherRemoteJsep(BigInteger publisherId, JSONObject jsep) {
		LOGGER.debug("WebRTCLiveFeed::onPublisherRemoteJsep : " + publisherId);
	}

	@Override
	public void onRemoteParticipantJoined(BigInteger participantId) {
		LOGGER.debug("WebRTCLiveFeed::onRemoteParticipantJoined : " + participantId);
		if ( remoteParticipants.add( participantId ) ) {
			remoteParticipantsChanged();
		}
	}

	@Override
	public void onRemoteParticipantLeft(BigInteger participantId) {
		LOGGER.debug("WebRTCLiveFeed::onRemoteParticipantLeft : " + participantId);
		if ( remoteParticipants.remove( participantId ) ) {
			remoteParticipantsChanged();
		}
	}

	@Override
	public void roomDestroyed() {
		LOGGER.debug("WebRTCLiveFeed::roomDestroyed");
		stop();
	}

	/**
	 * Records the room ID before connecting, so isStarted is true from this point. Participant
	 * state is reset by stop, not here.
	 */
	public void start(final List<LiveFeedCamera> cameras, final LiveFeed liveFeed) {
		roomId = liveFeed.getRoomId();
		janusServer.initConnection(paramWebRTCServerURL, paramLiveFeedVideoWidth, paramLiveFeedVideoHeight,
				paramLiveFeedVideoFps, paramLiveFeedVideoCodec);
		janusServer.connect(liveFeed, cameras);
	}

	/**
	 * Resets both flags so the next start can arm the nobody-joined timer again.
	 */
	public void stop() {
		stopPublishing();
		roomId = null;
		if ( janusServer != null ) {
			janusServer.disconnect();
		}
		remoteParticipants.clear();
		nobodyJoinedTimerArmed = false;
		anyRemoteParticipantSeen = false;
		if (nobodyJoinedTimer != null) {
			nobodyJoinedTimer.stop();
		}
		if (participantsLeftTimer != null) {
			participantsLeftTimer.stop();
		}
	}

	@Override
	public void timerUpdate(ManagedTimer timer) {
		if ( nobodyJoinedTimer == timer) {
			LOGGER.debug("Nobody joined the room since creation, stop streaming");
			stopPublishing();
		} else if ( participantsLeftTimer == timer) {
			LOGGER.debug("All participants left the room, stop streaming");
			stopPublishing();
		}
	}
}
