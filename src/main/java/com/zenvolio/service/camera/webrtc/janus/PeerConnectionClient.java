/*
 * Manages WebRTC peer connections for Janus plugin handles, one JanusConnection per handle id, all
 * built from one lazily created PeerConnectionFactory. Most public methods post their work onto a
 * single-thread executor, and PCObserver and SDPObserver re-post their event-raising handlers onto
 * it, so per-connection work and PeerConnectionEvents callbacks run in order on that thread.
 * Callers must call createPeerConnectionFactory first. Publishers then call createPeerConnection,
 * createOffer, and setRemoteDescription with the answer; subscribers call
 * subscriberHandleRemoteJsep, which applies the remote offer and answers it. TURN servers come
 * from Firebase Remote Config and are refreshed live, and closeAll tears down every connection and
 * then the factory before running a completion callback.
 */
package com.zenvolio.service.camera.webrtc.janus;

import android.content.Context;
import android.os.Environment;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;
import com.google.firebase.remoteconfig.ConfigUpdate;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.ConfigUpdateListener;
import com.zenvolio.service.camera.CameraUtils;
import com.zenvolio.service.R;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpSender;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.voiceengine.WebRtcAudioManager;
import org.webrtc.voiceengine.WebRtcAudioUtils;

/** Peer connection client implementation.
 *
 * <p>All public methods and PeerConnectionEvents callbacks run on a
 * single-thread executor.
 */
public class PeerConnectionClient {

    private static final Logger LOGGER = LogManager.createLogger("webrtc.PeerConnection");

    private static final String TAG = "PCRTCClient";
    public static final String VIDEO_TRACK_TYPE = "video";
    private static final String TURN_SERVERS = "turn_servers";
    private static final String VIDEO_CODEC_VP8 = "VP8";
    private static final String VIDEO_CODEC_VP9 = "VP9";
    private static final String VIDEO_CODEC_H264 = "H264";
    private static final String AUDIO_NOISE_SUPPRESSION_CONSTRAINT = "googNoiseSuppression";
    private static final String AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT = "googAutoGainControl";
    private static final String AUDIO_HIGH_PASS_FILTER_CONSTRAINT = "googHighpassFilter";
    private static final String AUDIO_ECHO_CANCELLATION_CONSTRAINT = "googEchoCancellation";
    private static final String DTLS_SRTP_KEY_AGREEMENT_CONSTRAINT = "DtlsSrtpKeyAgreement";
    private static final int HD_VIDEO_WIDTH = 1280;
    private static final int HD_VIDEO_HEIGHT = 720;

    public static final String VIDEO_TRACK_ID = "ARDAMSv0";
    public static final String AUDIO_TRACK_ID = "ARDAMSa0";

    /**
     * Created eagerly when the class is initialized, so the constructor's Remote Config setup runs
     * on first use of the class and needs the default Firebase app to exist by then.
     */
    private static final PeerConnectionClient instance = new PeerConnectionClient();

    /**
     * Peer connection events.
     */
    public interface PeerConnectionEvents {
        /**
         * Callback fired once local SDP is created and set.
         */
        void onLocalDescription(final SessionDescription sdp, BigInteger handleId);

        /**
         * Callback fired once the subscriber's local answer SDP is set.
         */
        void onRemoteDescription(final SessionDescription sdp, BigInteger handleId);

        /**
         * Callback fired once local Ice candidate is generated.
         */
        void onIceCandidate(final IceCandidate candidate, BigInteger handleId);

        /**
         * Callback fired once local ICE candidates are removed.
         */
        void onIceCandidatesRemoved(final IceCandidate[] candidates);

        /**
         * Callback fired once connection is established (IceConnectionState is
         * CONNECTED).
         */
        void onIceConnected(BigInteger handleId);

        /**
         * Callback fired once connection is closed (IceConnectionState is
         * DISCONNECTED).
         */
        void onIceDisconnected(BigInteger handleId);

        /**
         * Callback fired once peer connection is closed.
         */
        void onPeerConnectionClosed(BigInteger handleId);

        /**
         * handleId may be null or name no live connection; for a live connection, reportError
         * delivers at most one error.
         */
        void onPeerConnectionError(final String description, BigInteger handleId);

        /**
         * Fired after a remote stream with exactly one video track arrives; that track is already
         * enabled and stored in the connection's videoTrack field.
         */
        void onRemoteRender(JanusConnection peerConnection);

        /**
         * Relays every ICE gathering state change for the handle, on the executor thread.
         */
        void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState, BigInteger handleId);
    }

    /**
     * Peer connection parameters.
     */
    public static class PeerConnectionParameters {
        /**
         * When true, factory setup starts WebRTC internal tracing into webrtc-trace.txt under
         * external storage.
         */
        public final boolean tracing;
        /**
         * A 0 here or in videoHeight makes connections capture at 1280x720.
         */
        public final int videoWidth;
        public final int videoHeight;
        /**
         * 0 falls back to 30 fps.
         */
        public final int videoFps;
        public final String videoCodec;
        public final boolean videoCodecHwAcceleration;
        public final int audioStartBitrate;
        public final String audioCodec;
        public final boolean noAudioProcessing;
        /**
         * False marks the device as blacklisted for OpenSL ES, forcing the non-OpenSL audio path.
         */
        public final boolean useOpenSLES;
        /**
         * True makes WebRTC use its own software echo canceller instead of the platform one; the
         * two flags below do the same for gain control and noise suppression.
         */
        public final boolean disableBuiltInAEC;
        public final boolean disableBuiltInAGC;
        public final boolean disableBuiltInNS;

        /**
         * Plain value holder with no validation; zero sizes or fps are resolved later by
         * createMediaConstraintsInternal.
         */
        public PeerConnectionParameters(boolean tracing, int videoWidth, int videoHeight, int videoFps, String videoCodec,
                boolean videoCodecHwAcceleration, int audioStartBitrate, String audioCodec, boolean noAudioProcessing,
                boolean useOpenSLES, boolean disableBuiltInAEC, boolean disableBuiltInAGC, boolean disableBuiltInNS) {
            this.tracing = tracing;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoCodec = videoCodec;
            this.videoCodecHwAcceleration = videoCodecHwAcceleration;
            this.audioStartBitrate = audioStartBitrate;
            this.audioCodec = audioCodec;
            this.noAudioProcessing = noAudioProcessing;
            this.useOpenSLES = useOpenSLES;
            this.disableBuiltInAEC = disableBuiltInAEC;
            this.disableBuiltInAGC = disableBuiltInAGC;
            this.disableBuiltInNS = disableBuiltInNS;
        }
    }

    /**
     * Built on the executor by createPeerConnectionFactoryInternal and nulled by
     * disposeFactoryInternal; while null, no peer connection can be built.
     */
    private PeerConnectionFactory factory;
    /**
     * Written by Remote Config success listeners off the executor and read whenever a connection
     * is built, hence volatile. It is null until the first successful parse, and again after a
     * failed one.
     */
    private volatile List<PeerConnection.IceServer> iceServers = null;
    /**
     * Set on the caller's thread by createPeerConnectionFactory; createPeerConnection treats null
     * as a missing setup.
     */
    private PeerConnectionParameters peerConnectionParameters;
    /**
     * Must be set before any connection closes or fails, because closeConnectionInternal and
     * reportError call it without a null check.
     */
    private PeerConnectionEvents events;
    /**
     * Set by closeAll so that the last connection to close also disposes the factory; cleared once
     * the factory is disposed or set up again.
     */
    private boolean shutdownRequested;
    /**
     * Completion callback handed to closeAll; it runs once, after the factory is disposed.
     */
    private Runnable onAllClosed;
    /**
     * EGL context behind the video encoder and decoder factories; it is released together with the
     * factory.
     */
    private EglBase factoryEglBase;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Application context passed to each video capturer's initialize call.
     */
    private Context context;

    /**
     * Live connections keyed by Janus handle id. The map is concurrent because hasConnection and
     * getMidCameraMap read it from the caller's thread. ConcurrentHashMap rejects null keys, so
     * hasConnection and reportError check for a null handle first.
     */
    private ConcurrentHashMap<BigInteger, JanusConnection> peerConnectionMap = new ConcurrentHashMap<>();


    private PeerConnectionClient() {
        // private
        initTurnServerConfiguration();
    }

    public static PeerConnectionClient getInstance() {
        return instance;
    }


    /**
     * Sets a one-hour minimum fetch interval (60 * 60 = 3600 s) and bundled defaults. iceServers
     * is then filled when Remote Config finishes initializing, and again whenever a real-time
     * update names turn_servers and activation changes the active values.
     */
    private void initTurnServerConfiguration() {
        final FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();
        builder.setMinimumFetchIntervalInSeconds(60 * 60);
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setConfigSettingsAsync(builder.build());
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // Activates any values already fetched; the returned task is not awaited.
        remoteConfig.activate();
        // remote config updates
        remoteConfig.addOnConfigUpdateListener(new ConfigUpdateListener() {
            @Override
            public void onUpdate( @NonNull ConfigUpdate configUpdate) {
                // An update can name several keys; only turn_servers triggers activation, so
                // unrelated updates leave iceServers untouched.
                for (String key : configUpdate.getUpdatedKeys()) {
                    if (TURN_SERVERS.equals(key)) {
                        LOGGER.debug("Key updated : " + key);
                        remoteConfig.activate().addOnSuccessListener(new OnSuccessListener<Boolean>() {
                            @Override
                            public void onSuccess(Boolean abBoolean) {
                                // activate() reports false when nothing new was activated, and the
                                // current list is then kept.
                                if (abBoolean) {
                                    iceServers = parseTurnServersFromJSON(remoteConfig.getString(TURN_SERVERS));
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onError( @NonNull FirebaseRemoteConfigException e) {
            }
        });

        // load the initial turn server configuration
        remoteConfig.ensureInitialized().addOnSuccessListener(new OnSuccessListener<FirebaseRemoteConfigInfo>() {
            @Override
            public void onSuccess(FirebaseRemoteConfigInfo configInfo) {
                // getString falls back to the bundled default when no remote value exists, so
                // connections can be built before any remote fetch succeeds.
                iceServers = parseTurnServersFromJSON(remoteConfig.getString(TURN_SERVERS));
            }
        });
    }

    /**
     * Expects a JSON array of objects with a required uri and optional user and pass, which
     * default to an empty string. Example: one object with uri "turn:x" and no user yields one
     * IceServer with empty credentials. A malformed entry or a missing uri throws JSONException,
     * and the whole result becomes null rather than a partial list, so new connections are refused
     * until a valid value arrives.
     */
    private List<PeerConnection.IceServer> parseTurnServersFromJSON(final String jsonServers) {
        try {
            final JSONArray servers = new JSONArray(jsonServers);
            final List<PeerConnection.IceServer> result = new ArrayList<>();

            for (int i=0; i<servers.length(); i++) {
                JSONObject jsonServer = servers.getJSONObject(i);
                result.add(new PeerConnection.IceServer(jsonServer.getString("uri"),
                        jsonServer.optString("user", ""),
                        jsonServer.optString("pass", "")));
            }

            return result;
        } catch (JSONException ex) {
            LOGGER.error(ex.getMessage(), ex);
            return null;
        }
    }


    /**
     * Returns the connection's own mid-to-camera map, not a copy, filled when the publisher's
     * offer is sent; an unknown handle gives a fresh empty map. collectMidCameras clears and
     * refills this same map on the executor.
     */
    public LinkedHashMap<String, Integer> getMidCameraMap(BigInteger handleId) {
        JanusConnection con = peerConnectionMap.get(handleId);
        return con != null ? con.midCameras : new LinkedHashMap<>();
    }

    /**
     * Runs on the executor once per factory lifetime. It applies the audio flags from
     * peerConnectionParameters as process-wide WebRTC settings, initializes the library, then
     * builds the factory with EGL-backed video codec factories.
     */
    private void createPeerConnectionFactoryInternal(Context context) {

        if (peerConnectionParameters.tracing) {
            final String tracePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "webrtc-trace.txt";
            PeerConnectionFactory.startInternalTracingCapture(tracePath);
        }

        boolean peerConnectionFactoryOptions = true;
        LOGGER.debug("Create peer connection factory. Use video: " + peerConnectionFactoryOptions);

        // Check preferred audio parameters.
        if (!peerConnectionParameters.useOpenSLES) {
            LOGGER.debug("Disable OpenSL ES audio even if device supports it");
            // These audio settings are static, so they affect every later connection in the
            // process, not only this factory.
            WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(true /* enable */);
        } else {
            LOGGER.debug("Allow OpenSL ES audio if device supports it");
            WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(false);
        }
        if (peerConnectionParameters.disableBuiltInAEC) {
            LOGGER.debug("Disable built-in AEC even if device supports it");
            // true selects WebRTC's software echo canceller over the device's built-in one; the
            // AGC and NS blocks below follow the same pattern.
            WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(true);
        } else {
            LOGGER.debug("Enable built-in AEC if device supports it");
            WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(false);
        }
        if (peerConnectionParameters.disableBuiltInAGC) {
            LOGGER.debug("Disable built-in AGC even if device supports it");
            WebRtcAudioUtils.setWebRtcBasedAutomaticGainControl(true);
        } else {
            LOGGER.debug("Enable built-in AGC if device supports it");
            WebRtcAudioUtils.setWebRtcBasedAutomaticGainControl(false);
        }
        if (peerConnectionParameters.disableBuiltInNS) {
            LOGGER.debug("Disable built-in NS even if device supports it");
            WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(true);
        } else {
            LOGGER.debug("Enable built-in NS if device supports it");
            WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(false);
        }

        PeerConnectionFactory.InitializationOptions builder =
                PeerConnectionFactory.InitializationOptions.builder(context)
                        .createInitializationOptions();
        // Library initialization must precede building the factory below.
        PeerConnectionFactory.initialize(builder);

        // Create peer connection factory.
        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();

        // Kept in a field so disposeFactoryInternal can release it after disposing the factory.
        factoryEglBase = EglBase.create();

        // Create video decoder factory.
        final VideoDecoderFactory decoderFactory = new DefaultVideoDecoderFactory(factoryEglBase.getEglBaseContext());
        // The two true arguments enable the Intel VP8 encoder and H.264 high profile in the
        // default encoder factory.
        final VideoEncoderFactory encoderFactory = new DefaultVideoEncoderFactory(factoryEglBase.getEglBaseContext(), true, true);

        factory = PeerConnectionFactory.builder()
                .setOptions(options)
                .setVideoDecoderFactory(decoderFactory)
                .setVideoEncoderFactory(encoderFactory)
                .createPeerConnectionFactory();

        LOGGER.debug("Peer connection factory created.");
    }

    /**
     * Stores parameters, events and context right away on the caller's thread, then builds the
     * factory on the executor. A repeat call while a factory exists keeps the old factory, but the
     * new parameters, events and context still replace the stored ones.
     */
    public void createPeerConnectionFactory(
            final Context context,
            final PeerConnectionParameters peerConnectionParameters,
            final PeerConnectionEvents events) {
        this.peerConnectionParameters = peerConnectionParameters;
        this.events = events;
        this.context = context;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Resets any shutdown state left by closeAll before the factory is reused or
                // rebuilt.
                shutdownRequested = false;

                if (factory != null) {
                    LOGGER.debug("Peer connection factory already created");
                    return;
                }
                createPeerConnectionFactoryInternal(context);
            }
        });
    }

    /**
     * Null is answered false up front because ConcurrentHashMap.containsKey throws on a null key.
     */
    public boolean hasConnection(BigInteger handleId) {
        return handleId != null && peerConnectionMap.containsKey(handleId);
    }

    /**
     * Only the parameters check runs on the caller's thread. The factory, capturers and ICE
     * servers are checked on the executor, and failures there reach onPeerConnectionError through
     * reportError.
     */
    public void createPeerConnection(
            final List<VideoCapturer> videoCapturers,
            final int publishedCameraMask,
            final BigInteger handleId) {
        if (peerConnectionParameters == null) {
            LOGGER.error("Creating peer connection without initializing factory.");
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    createPeerConnectionInternal(videoCapturers, publishedCameraMask, handleId);
                } catch (Exception e) {
                    // Turns an exception thrown during track or capturer setup into an error event
                    // for the handle instead of losing it inside the executor.
                    reportError(handleId, "Failed to create peer connection: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Fills the per-connection constraints and capture format that createVideoTrack and
     * createOffer/createAnswer use later. Example: parameters of 0x0 at 0 fps become 1280x720 at
     * 30 fps, and 640x0 also becomes 1280x720, because a 0 in either dimension resets both.
     */
    private void createMediaConstraintsInternal(JanusConnection peerConnection) {
        // Create peer connection constraints.
        peerConnection.pcConstraints = new MediaConstraints();

        // Enable DTLS-SRTP key agreement.
        peerConnection.pcConstraints.optional.add(new MediaConstraints.KeyValuePair(DTLS_SRTP_KEY_AGREEMENT_CONSTRAINT, "true"));

        // Get video resolution from settings.
        peerConnection.captureWidth = peerConnectionParameters.videoWidth;
        peerConnection.captureHeight = peerConnectionParameters.videoHeight;
        // Get fps from settings.
        peerConnection.captureFps = peerConnectionParameters.videoFps;
        // If video resolution is not specified, default to HD.
        if (peerConnection.captureWidth == 0 || peerConnection.captureHeight == 0) {
            peerConnection.captureWidth = HD_VIDEO_WIDTH;
            peerConnection.captureHeight = HD_VIDEO_HEIGHT;
        }
        // If fps is not specified, default to 30.
        if (peerConnection.captureFps == 0) {
            peerConnection.captureFps = 30;
        }

        Logging.d(TAG, "Capturing format: " + peerConnection.captureWidth + "x" + peerConnection.captureHeight + "@" + peerConnection.captureFps);

        // Create SDP constraints.
        peerConnection.sdpMediaConstraints = new MediaConstraints();
        // Offers ask to receive video but not audio; this class never adds an audio track.
        peerConnection.sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "false"));
        peerConnection.sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
    }

    /**
     * Builds and registers the connection for a handle. type true marks a publisher that sends
     * camera tracks, and false a subscriber that answers a remote offer; SDPObserver later
     * branches on this. Returns null after logging when no ICE servers are loaded or the factory
     * cannot create the native connection, and leaves the caller to decide whether to report it.
     */
    private JanusConnection createJanusConnection(BigInteger handleId, boolean type) {
        LOGGER.debug("Create peer connection.");

        // Replacing a handle closes the old connection first, which fires onPeerConnectionClosed
        // for it before the new one exists.
        if (peerConnectionMap.containsKey(handleId)) {
            LOGGER.warn("A peer connection already exists for handle " + handleId + ", closing it first");
            closeConnectionInternal(handleId);
        }
        if (iceServers == null) {
            LOGGER.warn("ICE servers have not been configured yet !!");
            return null;
        }

        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
        // Only use relay (TURN) candidates.
        rtcConfig.iceTransportsType = PeerConnection.IceTransportsType.RELAY;

        JanusConnection peerConnection = new JanusConnection();
        peerConnection.handleId = handleId;
        peerConnection.type = type;

        createMediaConstraintsInternal(peerConnection);

        // The observers must exist before the native connection so they can be passed to it, yet
        // they receive their JanusConnection only after registration. Their handlers post to this
        // executor, and this method already runs on it, so those tasks wait until setConnection
        // has run.
        PCObserver pcObserver = new PCObserver();
        SDPObserver sdpObserver = new SDPObserver();

        final PeerConnection pc = factory.createPeerConnection(rtcConfig, peerConnection.pcConstraints, pcObserver);
        if (pc == null) {
            LOGGER.error("Could not create the peer connection of handle " + handleId);
            return null;
        }

        peerConnection.peerConnection = pc;
        peerConnection.pcObserver = pcObserver;
        peerConnection.sdpObserver = sdpObserver;

        peerConnectionMap.put(handleId, peerConnection);
        pcObserver.setConnection(peerConnection);
        // Must follow the sdpObserver assignment above, because setConnection copies
        // connection.sdpObserver, handleId and type into the observer.
        sdpObserver.setConnection(peerConnection);

        LOGGER.debug("Peer connection created.");

        return peerConnection;
    }

    /**
     * Publisher setup: creates one native video source and track per capturer and adds each track
     * to the connection. When the camera mask supplies an entry at the same index, the track id is
     * mapped to that camera for collectMidCameras.
     */
    private void createPeerConnectionInternal(List<VideoCapturer> videoCapturers, int publishedCameraMask, BigInteger handleId) {
        if (this.factory == null) {
            reportError(handleId, "Peer connection factory is not created");
            return;
        }

        if (videoCapturers == null || videoCapturers.isEmpty()) {
            reportError(handleId, "No video capturers to publish");
            return;
        }

        final JanusConnection pc = createJanusConnection(handleId, true);
        if (pc == null) {
            reportError(handleId, "Could not create the peer connection");
            return;
        }

        pc.videoCapturers = videoCapturers;
        pc.publishedCameraMask = publishedCameraMask;

        Vector<Integer> publishedCameras = CameraUtils.getCamerasFromMask(publishedCameraMask);

        int i = 0;
        for (VideoCapturer videoCapturer : videoCapturers) {
            // The track id is the fixed prefix plus the capturer index, e.g. ARDAMSv00 and
            // ARDAMSv01 for two capturers.
            String videoTrackId = VIDEO_TRACK_ID + i;
            final VideoTrack videoTrack = createVideoTrack(pc, videoTrackId, videoCapturer);
            pc.peerConnection.addTrack(videoTrack);
            // Capturers and mask entries are paired by position. With two capturers and a mask
            // that yields only [0], ARDAMSv01 gets no camera, so its mid is later skipped with a
            // warning.
            if (i < publishedCameras.size()) {
                pc.trackCameras.put(videoTrackId, publishedCameras.get(i));
            }
            i++;
        }
        LOGGER.debug("Video tracks added to peer connection of handle " + handleId);
    }

    /**
     * Each source is kept in videoSources so closeConnectionInternal can dispose it. Capture
     * starts at once at the connection's resolved width, height and fps, so
     * createMediaConstraintsInternal must run first. The capturer is initialized with no
     * SurfaceTextureHelper and with the context stored by createPeerConnectionFactory.
     */
    private VideoTrack createVideoTrack(JanusConnection peerConnection, String videoTrackId, VideoCapturer videoCapturer) {
        final VideoSource videoSource = factory.createVideoSource(videoCapturer.isScreencast(), false);
        peerConnection.videoSources.add(videoSource);
        videoCapturer.initialize(null, context, videoSource.getCapturerObserver());
        videoCapturer.startCapture(peerConnection.captureWidth, peerConnection.captureHeight, peerConnection.captureFps);
        return factory.createVideoTrack(videoTrackId, videoSource);
    }

    /**
     * Remote candidates that arrive before the remote SDP are queued on the connection, since the
     * native connection needs a remote description to accept them; SDPObserver.onSetSuccess drains
     * the queue once the remote SDP is set. Candidates for an unknown, closed or failed handle are
     * dropped.
     */
    public void addRemoteIceCandidate(final BigInteger handleId, final IceCandidate candidate) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final JanusConnection pc = usableConnection(handleId);
                if (pc == null) {
                    return;
                }

                if (pc.peerConnection.getRemoteDescription() == null) {
                    LOGGER.debug("Queueing remote ICE candidate until remote SDP is set");
                    pc.pendingRemoteIceCandidates.add(candidate);
                } else {
                    LOGGER.debug("Adding remote ICE candidate");
                    pc.peerConnection.addIceCandidate(candidate);
                }
            }
        });
    }

    /**
     * Closing an unknown or already closed handle does nothing.
     */
    public void close(final BigInteger handleId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                closeConnectionInternal(handleId);
            }
        });
    }

    /**
     * Marks shutdown, stores the callback, then closes every connection within the same executor
     * task. Copying the key set first keeps the loop independent of the removals
     * closeConnectionInternal makes.
     */
    public void closeAll(final Runnable onCloseFinished) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                shutdownRequested = true;
                onAllClosed = onCloseFinished;
                for (BigInteger handleId : new ArrayList<>(peerConnectionMap.keySet())) {
                    closeConnectionInternal(handleId);
                }

                // Covers the case with no open connections, where no close call reaches factory
                // disposal. When connections existed, the last close already disposed the factory,
                // and this call finds the factory and callback cleared.
                if (peerConnectionMap.isEmpty()) {
                    disposeFactoryInternal();
                }
            }
        });
    }

    /**
     * Removes the handle from the map first, so lookups on other threads stop seeing it. It then
     * disposes the native connection, stops and disposes each capturer, disposes each video source
     * and clears the per-connection state. The closed flag and the removal together make a
     * repeated close a no-op, so the closed event fires once per connection.
     */
    private void closeConnectionInternal(BigInteger handleId) {
        final JanusConnection peerConnection = peerConnectionMap.remove(handleId);
        if (peerConnection == null || peerConnection.closed) {
            return;
        }
        peerConnection.closed = true;

        LOGGER.debug("Closing peer connection of handle " + handleId);
        if (peerConnection.peerConnection != null) {
            peerConnection.peerConnection.dispose();
            peerConnection.peerConnection = null;
        }

        if (peerConnection.videoCapturers != null) {
            for (VideoCapturer videoCapturer : peerConnection.videoCapturers) {
                try {
                    // A failed stop is logged and the capturer is still disposed, so one bad
                    // capturer doesn't leave the others running.
                    videoCapturer.stopCapture();
                } catch (InterruptedException e) {
                    LOGGER.error("Interrupted while stopping the capture", e);
                    // Restores the interrupt flag that catching InterruptedException cleared.
                    Thread.currentThread().interrupt();
                } catch (RuntimeException e) {
                    LOGGER.error("Could not stop the capture : " + e.getMessage(), e);
                }
                videoCapturer.dispose();
            }
            peerConnection.videoCapturers = null;
        }

        for (VideoSource videoSource: peerConnection.videoSources) {
            videoSource.dispose();
        }
        peerConnection.videoSources.clear();
        peerConnection.trackCameras.clear();
        peerConnection.videoTrack = null;

        peerConnection.pcObserver = null;
        peerConnection.sdpObserver = null;

        LOGGER.debug("Peer connection of handle " + handleId + " closed");

        events.onPeerConnectionClosed(handleId);

        // During closeAll, the last connection to close also tears down the factory.
        if (shutdownRequested && peerConnectionMap.isEmpty()) {
            disposeFactoryInternal();
        }
    }

    /**
     * Disposes the factory, releases the EGL context its codec factories were built on, stops
     * tracing, and finally runs the closeAll callback. The callback is cleared before it runs, so
     * it fires at most once even though closeAll can reach this method twice.
     */
    private void disposeFactoryInternal() {
        if (factory != null) {
            LOGGER.debug("Closing peer connection factory.");
            factory.dispose();
            factory = null;
            LOGGER.debug("Peer connection factory closed.");
        }
        if (factoryEglBase != null) {
            factoryEglBase.release();
            factoryEglBase = null;
        }
        // Called whether or not tracing was ever started.
        PeerConnectionFactory.stopInternalTracingCapture();
        PeerConnectionFactory.shutdownInternalTracer();

        shutdownRequested = false;
        Runnable r = onAllClosed;
        onAllClosed = null;
        if (r != null) {
            r.run();
        }
    }

    /**
     * Publisher step after createPeerConnection. The offer arrives in SDPObserver.onCreateSuccess,
     * which sets it locally, and onSetSuccess then sends it via onLocalDescription.
     */
    public void createOffer(final BigInteger handleId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final JanusConnection pc = usableConnection(handleId);
                if (pc == null) {
                    return;
                }

                LOGGER.debug("PC Create OFFER");
                pc.peerConnection.createOffer(pc.sdpObserver, pc.sdpMediaConstraints);
            }
        });
    }

    /**
     * Used for the publisher's remote answer. Success lands in SDPObserver.onSetSuccess, which
     * then adds the queued remote candidates.
     */
    public void setRemoteDescription(final BigInteger handleId, final SessionDescription sdp) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final JanusConnection pc = usableConnection(handleId);
                if (pc == null) {
                    return;
                }

                pc.peerConnection.setRemoteDescription(pc.sdpObserver, sdp);
            }
        });
    }

    /**
     * Subscriber entry point: builds a new type-false connection for the handle, replacing any
     * existing one, applies the remote offer and requests an answer. If no ICE servers are loaded,
     * it returns with only a log line.
     */
    public void subscriberHandleRemoteJsep(final BigInteger handleId, final SessionDescription sdp) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (factory == null) {
                    reportError(handleId, "Peer connection factory is not created");
                    return;
                }
                final JanusConnection pc = createJanusConnection(handleId, false);
                if (pc == null) {
                    return;
                }

                pc.peerConnection.setRemoteDescription(pc.sdpObserver, sdp);

                LOGGER.debug("PC create ANSWER");
                // Issued without waiting for the remote set to succeed. Both calls share one
                // observer, and onSetSuccess tells their results apart by whether a local
                // description exists yet.
                pc.peerConnection.createAnswer(pc.sdpObserver, pc.sdpMediaConstraints);
            }
        });
    }

    /**
     * Logs, then notifies onPeerConnectionError. For a live connection, the error flag lets only
     * the first error through and makes usableConnection and the SDP handlers ignore that
     * connection afterwards. With a null or unknown handle, every call is delivered.
     */
    private void reportError(BigInteger handleId, final String errorMessage) {

        LOGGER.error("Peerconnection error for handle " + handleId + " : " + errorMessage);
        // Skips the lookup for a null handle, which ConcurrentHashMap.get would reject.
        JanusConnection pc = handleId != null ? peerConnectionMap.get(handleId) : null;
        if (pc != null) {
            if (pc.error) {
                return;
            }
            pc.error = true;
        }
        events.onPeerConnectionError(errorMessage, handleId);
    }

    /**
     * Shared gate for the public SDP and candidate methods: a connection that is missing, closed,
     * failed or already disposed yields null, and the request is dropped with a warning.
     */
    private JanusConnection usableConnection(BigInteger handleId) {
        final JanusConnection pc = peerConnectionMap.get(handleId);
        if (pc == null || pc.closed || pc.error || pc.peerConnection == null) {
            LOGGER.warn("No usable peer connection for handle " + handleId);
            return null;
        }
        return pc;
    }

    /**
     * Receives native connection callbacks for one JanusConnection. Handlers that raise events are
     * re-posted to the executor so they run in order with the public methods; handlers that only
     * log run on the calling thread.
     */
    class PCObserver implements PeerConnection.Observer {

        private JanusConnection connection;

        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Local candidates are forwarded one by one as they are gathered.
                    events.onIceCandidate(candidate, connection.handleId);
                }
            });
        }

        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Removal events carry no handle id.
                    events.onIceCandidatesRemoved(candidates);
                }
            });
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
            LOGGER.debug("SignalingState: " + newState);
        }

        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    LOGGER.debug("IceConnectionState: " + newState);
                    // Only CONNECTED, DISCONNECTED and FAILED are acted on. FAILED goes through
                    // reportError, so it marks the connection as failed and counts as its single
                    // error.
                    if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                        events.onIceConnected(connection.handleId);
                    } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                        events.onIceDisconnected(connection.handleId);
                    } else if (newState == PeerConnection.IceConnectionState.FAILED) {
                        reportError(connection.handleId, "ICE connection failed.");
                    }
                }
            });
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
            LOGGER.debug("IceConnectionReceiving changed to " + receiving);
        }

        @Override
        public void onIceGatheringChange(final PeerConnection.IceGatheringState newState) {

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    LOGGER.debug("IceGatheringState: " + newState);
                    events.onIceGatheringChange(newState, connection.handleId);
                }
            });
        }

        @Override
        public void onAddStream(final MediaStream stream) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // A stream that arrives after close or failure is ignored.
                    if (connection.closed || connection.error || connection.peerConnection == null) {
                        return;
                    }
                    LOGGER.debug("=========== onAddStream ==========");

                    // Only streams with exactly one video track are rendered; any other count is
                    // dropped without notice.
                    if (stream.videoTracks.size() == 1) {
                        final VideoTrack track = stream.videoTracks.get(0);
                        track.setEnabled(true);
                        connection.videoTrack = track;

                        events.onRemoteRender(connection);
                    }
                }
            });
        }

        @Override
        public void onRemoveStream(final MediaStream stream) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Clears the stored remote track for any removed stream, without checking
                    // which stream it was.
                    connection.videoTrack = null;
                }
            });
        }

        @Override
        public void onDataChannel(final DataChannel dc) {
            LOGGER.debug("New Data channel " + dc.label());
        }

        @Override
        public void onRenegotiationNeeded() {
        }

        public void setConnection(JanusConnection connection) {
            this.connection = connection;
        }

        @Override
        public void onAddTrack(final RtpReceiver receiver, final MediaStream[] mediaStreams) {
        }
    }

    // Implementation detail: handle offer creation/signaling and answer setting,
    // as well as adding remote ICE candidates once the answer SDP is set.
    class SDPObserver implements SdpObserver {

        private JanusConnection connection;
        /**
         * Copy of the last created SDP; it is the fallback description a publisher sends and the
         * answer a subscriber reports.
         */
        private SessionDescription localSdp;
        /**
         * This connection's own observer, copied in setConnection and passed to
         * setLocalDescription.
         */
        private SDPObserver sdpObserver;
        private BigInteger handleId;
        /**
         * True for a publisher, false for a subscriber; selects the branch in onSetSuccess.
         */
        private boolean type;
        /**
         * Ensures the publisher's offer is sent only once per connection.
         */
        private boolean localDescriptionSent;

        /**
         * Records a copy of the created SDP, then sets it as the local description on the
         * executor, unless the connection has been disposed or has failed.
         */
        @Override
        public void onCreateSuccess(final SessionDescription sdp) {
            LOGGER.debug("SDP on create success");

            // Create a new local SessionDescription with the same type and description
            String sdpString = sdp.description;

            final SessionDescription newLocalSdp = new SessionDescription(sdp.type, sdpString);
            this.localSdp = newLocalSdp;

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final PeerConnection pc = peerConnection();
                    if (pc == null || connection.error) {
                        return;
                    }

                    LOGGER.debug("Set local SDP from " + newLocalSdp.type);
                    pc.setLocalDescription(sdpObserver, newLocalSdp);
                }
            });
        }

        /**
         * One handler serves both set calls, so it infers which one succeeded from the
         * connection's state. A publisher sets its local offer before any remote answer exists, so
         * a missing remote description means the local set just finished. A subscriber sets the
         * remote offer first, so an existing local description means the answer has just become
         * local.
         */
        @Override
        public void onSetSuccess() {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final PeerConnection pc = peerConnection();
                    if (pc == null || connection.error) {
                        return;
                    }

                    if (type) {
                        // Publisher: send the local offer once it is set, then add queued
                        // remote candidates once the remote answer is set.
                        if (pc.getRemoteDescription() == null) {
                            LOGGER.debug("Local SDP set succesfully");
                            sendLocalDescription();
                        } else {
                            LOGGER.debug("Remote SDP set succesfully");
                            drainRemoteIceCandidates();
                        }
                    } else {
                        // For answering peer connection we set remote SDP and then create answer and set local SDP.
                        if (pc.getLocalDescription() != null) {
                            LOGGER.debug("answer Local SDP set succesfully");
                            // The subscriber's answer goes out through onRemoteDescription,
                            // carrying localSdp.
                            events.onRemoteDescription(localSdp, handleId);
                        } else {
                            LOGGER.debug("answer Remote SDP set succesfully");
                            drainRemoteIceCandidates();
                        }
                    }
                }
            });
        }

        /**
         * SDP failures become a per-handle error, which then blocks further SDP steps on that
         * connection.
         */
        @Override
        public void onCreateFailure(final String error) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    reportError(handleId, "createSDP error: " + error);
                }
            });
        }

        @Override
        public void onSetFailure(final String error) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    reportError(handleId, "setSDP error: " + error);
                }
            });
        }

        private PeerConnection peerConnection() {
            return connection != null ? connection.peerConnection : null;
        }

        /**
         * Sends the description the native connection now holds, falling back to the stored copy.
         * The mid map is built first, so getMidCameraMap is ready when onLocalDescription is
         * handled.
         */
        private void sendLocalDescription() {
            final PeerConnection pc = peerConnection();
            if (!localDescriptionSent && pc != null && type) {
                // Send SDP to the other side.
                SessionDescription sdp = pc.getLocalDescription();
                localDescriptionSent = true;
                collectMidCameras();
                events.onLocalDescription(sdp == null ? localSdp : sdp, handleId);
            }
        }

        /**
         * Rebuilds midCameras from the transceivers: for each sending video track, it looks up the
         * camera recorded for the track id and keys it by the transceiver's mid. Example: track
         * ARDAMSv01 mapped to camera 2, on a transceiver with mid "1", gives the entry 1 -> 2. A
         * null mid or an unmapped track is skipped, and an exception is only logged and leaves the
         * map partly filled.
         */
        private void collectMidCameras() {
            if (connection == null) {
                return;
            }

            // Cleared before the check below, so a disposed connection ends up with an empty map.
            connection.midCameras.clear();

            final PeerConnection pc = peerConnection();
            if (pc == null) {
                return;
            }

            try {
                for (RtpTransceiver transceiver : pc.getTransceivers()) {
                    RtpSender sender = transceiver.getSender();
                    if (sender == null || sender.track() == null) {
                        continue;
                    }

                    String kind = sender.track().kind();
                    if (VIDEO_TRACK_TYPE.equals(kind)) {
                        String mid = transceiver.getMid();
                        Integer camera = connection.trackCameras.get(sender.track().id());
                        if (mid == null || camera == null) {
                            LOGGER.warn("No camera mapping for published stream, mid : "
                                        + mid + ", track : " + sender.track().id());
                            continue;
                        }
                        connection.midCameras.put(mid, camera);
                    }
                }

                LOGGER.debug("Published mid -> camera : " + connection.midCameras);

            } catch (Exception e) {
                LOGGER.error("Could not resolve the published mid to camera mapping : " + e.getMessage(), e);
            }
        }

        /**
         * Adds queued remote candidates in arrival order, then empties the queue; if the native
         * connection is gone, the queue is kept.
         */
        private void drainRemoteIceCandidates() {
            if (connection == null || connection.pendingRemoteIceCandidates.isEmpty()) {
                return;
            }
            LOGGER.debug("Adding queued remote ICE candidates: " + connection.pendingRemoteIceCandidates.size());
            final PeerConnection pc = peerConnection();
            if (pc == null) {
                return;
            }
            for (IceCandidate candidate : connection.pendingRemoteIceCandidates) {
                pc.addIceCandidate(candidate);
            }
            connection.pendingRemoteIceCandidates.clear();
        }

        /**
         * Must be called after connection.sdpObserver, handleId and type are set, because their
         * values are copied here and not read again later.
         */
        public void setConnection(JanusConnection connection) {
            this.connection = connection;
            this.sdpObserver = connection.sdpObserver;
            this.handleId = connection.handleId;
            this.type = connection.type;
        }
    }
}
