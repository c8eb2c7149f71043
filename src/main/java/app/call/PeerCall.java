/*
 * Drives one WebRTC call through an offer/answer state machine: it builds the peer connection and
 * the local audio and camera streams, and publishes descriptions, states and errors on Rx
 * subjects. Callers move the call with startCall, updateCall and handleRemoteDescription; the last
 * two post their work to a single-thread executor, where observer callbacks also queue follow-up
 * tasks. State changes go through tryTransition, which checks the session id and the allowed state
 * order under stateLock. trySendDescription publishes a local description only when ICE gathering
 * is complete, unless forced, as TimeoutRunnable does for a still-current SessionTimer. The
 * mediaFlags bit set, guarded by configLock, drives both the offer constraints and which local
 * streams updateMediaTracks keeps.
 */
package app.call;

import android.content.Context;
import android.os.Build;

import ch.tordevia.securium.sdk.voip.WebRtcException;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.webrtc.AudioTrack;
import org.webrtc.Camera2Enumerator;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.Size;
import org.webrtc.StatsReport;
import org.webrtc.VideoTrack;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

public class PeerCall {
    /**
     * Shared by all instances, so the process-wide WebRTC initialization in the constructor runs
     * only for the first PeerCall created; it is a plain static flag with no lock.
     */
    public static boolean factoryInitialized;

    /**
     * Guards iceCandidates in the add, clear and getter methods.
     */
    public final Object iceLock = new Object();
    /**
     * Guards state and sessionId; tryTransition reads and writes both under it, so the session
     * check and the state change happen as one step.
     */
    public final Object stateLock = new Object();
    /**
     * Guards mediaFlags when it is reset or merged, and in getMediaFlags.
     */
    public final Object configLock = new Object();

    /**
     * Single-thread executor: updateCall, handleRemoteDescription and the tasks posted by the
     * observers run here one at a time, in submission order.
     */
    public Executor executor;
    public PeerConnectionFactory factory;
    public PeerConnection peerConnection;

    public EglBase eglBase;
    /**
     * Rebuilt by every createPeerConnection and set to null by close, so it exists only while a
     * connection does.
     */
    public PendingDescriptions pendingDescriptions;
    public CallState state;

    public String sessionId;
    public PeerObserver peerObserver;
    public SdpHandler offerObserver;
    public SdpHandler answerObserver;
    public LocalMediaManager mediaTracks;
    /**
     * Local ICE candidates gathered for the current offer or answer; cleared when an update
     * succeeds and by close.
     */
    public List<IceCandidate> iceCandidates;
    /**
     * Emits each SessionState that trySendDescription decides to send.
     */
    public PublishSubject<SessionState> localDescriptionEvents;
    /**
     * Replays the latest CallState to new subscribers, starting at IDLE; it is fed inside
     * tryTransition.
     */
    public BehaviorSubject<CallState> stateSubject;
    /**
     * createFailures carries SDP create and set errors and a refused start; updateFailures carries
     * refused updates, rejected remote descriptions and a start made from another session.
     */
    public PublishSubject<WebRtcException> createFailures;
    public PublishSubject<WebRtcException> updateFailures;
    /**
     * sessionIds emits the session id once the initiator's remote answer is applied;
     * sessionUpdates emits a MediaStatus when a non-initiator queues an update request.
     */
    public PublishSubject<String> sessionIds;
    public PublishSubject<MediaStatus> sessionUpdates;
    /**
     * Replays the latest ICE connection state reported by PeerObserver, starting at NEW.
     */
    public BehaviorSubject<PeerConnection.IceConnectionState> iceConnectionStates;

    /**
     * When true, createPeerConnection appends extraIceServers after iceServers in the
     * configuration; both lists start empty.
     */
    public boolean includeExtraServers;
    public List<PeerConnection.IceServer> iceServers;
    public List<PeerConnection.IceServer> extraIceServers;

    public IsacSdpFilter sdpTransformer;
    public StatsCollector statsMonitor;
    public SessionTimer timeout;
    /**
     * Holds update requests and remote states that arrive while the call is in the wrong state;
     * the update paths queue, take and flush them, and close clears both fields.
     */
    public PendingActions sessionDescriptions;
    /**
     * Set by startCall and reset by close; it picks the offer or answer branch in every state
     * step.
     */
    public boolean isInitiator;

    /**
     * Bit 1 is the ICE restart request and bit 16 the local camera stream; buildOfferConstraints
     * reads bits 1, 2 and 8, and updateMediaTracks reads bits 4 and 16.
     */
    public int mediaFlags;

    public PeerCall(Context context, EglBase eglBase) {
        // Initializes once on the application context with hardware video acceleration and the
        // field-trial string, then turns on debug logging at info level.
        if (!factoryInitialized) {
            PeerConnectionFactory.InitializationOptions options =
                PeerConnectionFactory.InitializationOptions.builder(context.getApplicationContext())
                    .setFieldTrials("VideoFrameEmit/Enabled/")
                    .setEnableVideoHwAcceleration(true)
                    .createInitializationOptions();

            PeerConnectionFactory.initialize(options);
            Logging.enableLogToDebugOutput(Logging.Severity.LS_INFO);

            factoryInitialized = true;
        }

        this.eglBase = eglBase;
        this.executor = Executors.newSingleThreadExecutor();
        this.peerObserver = new PeerObserver();
        this.offerObserver = new SdpHandler(true);
        this.answerObserver = new SdpHandler(false);
        this.iceCandidates = new ArrayList<>();
        this.localDescriptionEvents = PublishSubject.create();
        this.stateSubject = BehaviorSubject.createDefault(CallState.IDLE);
        this.createFailures = PublishSubject.create();
        this.updateFailures = PublishSubject.create();
        this.sessionIds = PublishSubject.create();
        this.sessionUpdates = PublishSubject.create();
        this.iceConnectionStates = BehaviorSubject.createDefault(PeerConnection.IceConnectionState.NEW);

        this.state = CallState.IDLE;
        this.sessionId = null;
        // bits 2, 4 and 8: receive audio, send the microphone stream, receive video
        this.mediaFlags = 14;
        this.includeExtraServers = true;

        int sdkVersion = Build.VERSION.SDK_INT;
        CaptureManager cameraManager = new CaptureManager(executor);
        VideoRendererManager rendererManager = new VideoRendererManager();
        // Camera2Enumerator supplies the device names, the facing test and the capturer used in
        // updateMediaTracks.
        Camera2Enumerator cameraEnumerator = new Camera2Enumerator(context);
        this.mediaTracks = new LocalMediaManager(cameraManager, rendererManager, cameraEnumerator);

        this.sdpTransformer = new IsacSdpFilter();
        this.statsMonitor = new StatsCollector();
        this.sessionDescriptions = new PendingActions();
        this.iceServers = new ArrayList<>();
        this.extraIceServers = new ArrayList<>();
    }

    /**
     * Returns the shared list itself; the lock covers only the read of the field, so whatever the
     * caller does with the list afterwards is not under iceLock.
     */
    public final List<IceCandidate> getIceCandidates() {
        synchronized (iceLock) {
            return iceCandidates;
        }
    }

    public int getMediaFlags() {
        synchronized (configLock) {
            return mediaFlags;
        }
    }

    /**
     * Read under stateLock, so the id matches the state set by the same tryTransition.
     */
    public String getSessionId() {
        synchronized (stateLock) {
            return sessionId;
        }
    }

    public CallState getState() {
        synchronized (stateLock) {
            return state;
        }
    }

    /**
     * Builds the factory on first use, and the factory survives close. It then creates a new
     * connection from the current server lists with a 2500 ms receiving timeout, attaches local
     * streams for the current flags and restarts the one-second stats poll. startCall calls this
     * only after a successful move to CREATING_OFFER.
     */
    public final void createPeerConnection() {
        if (factory == null) {
            PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
            options.networkIgnoreMask = 16;
            factory = PeerConnectionFactory.builder()
                .setOptions(options)
                .createPeerConnectionFactory();

            // Encoder and decoder share the EglBase context passed to the constructor.
            factory.setVideoHwAccelerationOptions(
                eglBase.getEglBaseContext(),
                eglBase.getEglBaseContext());
        }

        pendingDescriptions = new PendingDescriptions();

        MediaConstraints constraints = new MediaConstraints();
        // Copies iceServers, so adding the extra servers never changes the stored list.
        List<PeerConnection.IceServer> servers = new ArrayList<>(iceServers);
        if (includeExtraServers) {
            servers.addAll(extraIceServers);
        }

        PeerConnection.RTCConfiguration config = new PeerConnection.RTCConfiguration(servers);
        config.iceConnectionReceivingTimeout = 2500;
        peerConnection = factory.createPeerConnection(config, constraints, peerObserver);

        // Must follow the assignment above, because it adds the local streams to peerConnection.
        updateMediaTracks();

        statsMonitor.owner = this;
        // Called before timer is replaced, while the previous timer is still held in the field.
        statsMonitor.cancelTimer();
        statsMonitor.timer = new Timer();
        // The first poll runs at once, then every 1000 ms at a fixed rate.
        statsMonitor.timer.scheduleAtFixedRate(
            statsMonitor.new StatsPollTask(
                statsMonitor.owner,
                statsMonitor.started),
            0, 1000);
    }

    public final void clearIceCandidates() {
        synchronized (iceLock) {
            iceCandidates.clear();
        }
    }

    /**
     * Replaces any running timeout with a fresh 2000 ms one. TimeoutRunnable forces a send only
     * while peerCall.timeout is still its SessionTimer, so a runnable tied to a replaced or
     * cancelled timer does nothing.
     */
    public final void startTimeout() {
        cancelTimeout();
        timeout = new SessionTimer();
        timeout.timer.schedule(new ConnectionTimerTask(timeout), timeout.timeoutMillis);
    }

    /**
     * Pairs a java.util.Timer with its delay; TimeoutRunnable compares this object's identity
     * against the call's timeout field.
     */
    public class SessionTimer {
        /** The call this belongs to. */
        public final PeerCall owner = PeerCall.this;

        public long timeoutMillis;
        public Timer timer;

        private SessionTimer() {
            this.timeoutMillis = 2000;
            this.timer = new Timer();
        }

        PeerCall getPeerCall() {
            return PeerCall.this;
        }
    }

    /**
     * Nulling the field as well as cancelling the timer makes any TimeoutRunnable that runs
     * afterwards see a different timeout and skip the forced send.
     */
    public final void cancelTimeout() {
        if (timeout != null) {
            if (timeout.timer != null) {
                timeout.timer.cancel();
                timeout.timer = null;
            }
        }

        timeout = null;
    }

    /**
     * Brings the local streams in line with bits 4 and 16. A set bit with no stream creates and
     * adds one, a cleared bit with a stream removes and disposes it, and any other case changes
     * nothing. Nothing is created while mediaTracks is paused, so a later call creates the stream.
     * Needs factory and peerConnection.
     */
    public final void updateMediaTracks() {
        // bit 4: local microphone stream
        if (hasFlag(mediaFlags, 4) && mediaTracks.localStream == null) {
            if (!mediaTracks.isPaused()) {
                mediaTracks.localStream = factory.createLocalMediaStream("LocalCall");
                mediaTracks.audioSource = factory.createAudioSource(new MediaConstraints());
                AudioTrack audioTrack = factory.createAudioTrack("LocalCall_Audio", mediaTracks.audioSource);
                mediaTracks.localStream.addTrack(audioTrack);
                // The new stream starts disabled if mediaTracks.muted is already set.
                mediaTracks.setStreamEnabled(mediaTracks.localStream, !mediaTracks.muted);
                peerConnection.addStream(mediaTracks.localStream);
            }
        } else if (!hasFlag(mediaFlags, 4) && mediaTracks.localStream != null) {
            if (mediaTracks.localStream != null) {
                peerConnection.removeStream(mediaTracks.localStream);
                mediaTracks.localStream.dispose();
                mediaTracks.localStream = null;
            }
            if (mediaTracks.audioSource != null) {
                mediaTracks.audioSource.dispose();
                mediaTracks.audioSource = null;
            }
        }

        // bit 16: local camera stream
        if (hasFlag(mediaFlags, 16) && mediaTracks.localVideoStream == null) {
            if (!mediaTracks.isPaused()) {
                mediaTracks.localVideoStream = factory.createLocalMediaStream("LocalCall_Video");

                // prefer the front camera, else take the first one
                String deviceName = null;
                // Example: names {back, front} pick front; {back0, back1} pick back0, because no
                // device is front facing; null or empty leaves deviceName null.
                String[] deviceNames = mediaTracks.cameraEnumerator.getDeviceNames();
                if (deviceNames != null && deviceNames.length > 0) {
                    for (String name : deviceNames) {
                        if (mediaTracks.cameraEnumerator.isFrontFacing(name)) {
                            deviceName = name;
                            break;
                        }
                    }
                    if (deviceName == null) {
                        deviceName = deviceNames[0];
                    }
                }

                if (deviceName != null) {
                    // An existing capturer is reused, so capture is started only when the capturer
                    // is created here; a new track is made either way.
                    if (mediaTracks.videoCapturer == null) {
                        mediaTracks.videoCapturer = mediaTracks.cameraEnumerator.createCapturer(deviceName,
                            mediaTracks.captureManager.eventsListener);
                        if (mediaTracks.videoSource == null) {
                            mediaTracks.videoSource = factory.createVideoSource(mediaTracks.videoCapturer);
                        }
                        Size size = mediaTracks.getCaptureSize();
                        // Capture runs at the size from getCaptureSize and 30 frames per second.
                        mediaTracks.captureManager.startCapture(mediaTracks.videoCapturer, size.width, size.height, 30);
                        // Tells the renderer side whether the chosen camera faces front.
                        mediaTracks.rendererManager.readySubject.onNext(
                            Boolean.valueOf(mediaTracks.cameraEnumerator.isFrontFacing(deviceName)));
                    }
                    VideoTrack videoTrack = factory.createVideoTrack("LocalCall_Video", mediaTracks.videoSource);
                    mediaTracks.localVideoStream.addTrack(videoTrack);
                    mediaTracks.rendererManager.setCurrentTrack(videoTrack);
                }
                // Added even when no camera was found, in which case the stream has no track.
                peerConnection.addStream(mediaTracks.localVideoStream);
            }
        } else if (!hasFlag(mediaFlags, 16) && mediaTracks.localVideoStream != null) {
            // Detaches the renderer and removes the stream from the connection first, then stops
            // and disposes the capturer and the source that fed the track.
            mediaTracks.rendererManager.clearCurrentTrack();
            peerConnection.removeStream(mediaTracks.localVideoStream);
            mediaTracks.localVideoStream = null;
            if (mediaTracks.videoCapturer != null) {
                mediaTracks.captureManager.stopCapture(mediaTracks.videoCapturer, false);
                mediaTracks.videoCapturer.dispose();
                mediaTracks.videoCapturer = null;
            }
            if (mediaTracks.videoSource != null) {
                mediaTracks.videoSource.dispose();
                mediaTracks.videoSource = null;
            }
        }
    }

    /**
     * Internal step with no session check and no change to the session id; true only on SUCCESS.
     */
    public final boolean transitionTo(CallState nextState) {
        return tryTransition(nextState, null, false) == ActionResult.SUCCESS;
    }

    /**
     * Step for caller requests: outside IDLE, the given id must match the current session.
     */
    public final ActionResult transitionState(CallState nextState, String sessionId) {
        return tryTransition(nextState, sessionId, true);
    }

    /**
     * Example: in STABLE with session a, (CREATING_UPDATED_OFFER, b, true) returns WRONG_SESSION;
     * with a it passes the check, is allowed from STABLE and returns SUCCESS. From IDLE any id is
     * accepted and stored. The subject is fed while stateLock is held, so subscribers run under
     * the lock and see states in order.
     */
    public final ActionResult tryTransition(CallState nextState, String nextSessionId, boolean fromSession) {
        ActionResult sessionCheck;
        synchronized (stateLock) {
            if (fromSession && state != CallState.IDLE) {
                if (sessionId == null || !sessionId.equals(nextSessionId)) {
                    sessionCheck = ActionResult.WRONG_SESSION;
                    return sessionCheck;
                }
            }

            if (!isTransitionAllowed(nextState)) {
                sessionCheck = ActionResult.WRONG_STATE;
                return sessionCheck;
            }

            state = nextState;
            // A null id keeps the current one, which is how transitionTo advances the state
            // without touching the id.
            if (nextSessionId != null) {
                sessionId = nextSessionId;
            }

            // Returning to IDLE always drops the id, so the next session check starts over.
            if (state == CallState.IDLE) {
                sessionId = null;
            }

            stateSubject.onNext(state);

            sessionCheck = ActionResult.SUCCESS;
            return sessionCheck;
        }
    }

    /**
     * Maps each target state to the state or states it may follow; IDLE may follow any state. It
     * reads state without locking and relies on tryTransition's lock. The case numbers are
     * CallState ordinals, so reordering the enum changes these rules.
     */
    public final boolean isTransitionAllowed(CallState nextState) {
        switch (nextState.ordinal()) {
            case 0: // IDLE
                return true;
            case 1: // CREATING_OFFER
            case 5: // CREATING_ANSWER
                return state == CallState.IDLE;
            case 2: // SENDING_OFFER
                return state == CallState.CREATING_OFFER;
            case 3: // ACCEPTING_ANSWER
                return state == CallState.SENDING_OFFER;
            case 4: // STABLE
                return state == CallState.ACCEPTING_ANSWER
                    || state == CallState.SENDING_ANSWER
                    || state == CallState.ACCEPTING_UPDATED_ANSWER
                    || state == CallState.SENDING_UPDATED_ANSWER;
            case 6: // SENDING_ANSWER
                return state == CallState.CREATING_ANSWER;
            case 7: // CREATING_UPDATED_OFFER
            case 10: // CREATING_UPDATED_ANSWER
                return state == CallState.STABLE;
            case 8: // SENDING_UPDATED_OFFER
                return state == CallState.CREATING_UPDATED_OFFER;
            case 9: // ACCEPTING_UPDATED_ANSWER
                return state == CallState.SENDING_UPDATED_OFFER;
            case 11: // SENDING_UPDATED_ANSWER
                return state == CallState.CREATING_UPDATED_ANSWER;
            default:
                return false;
        }
    }

    /**
     * Forced entry: TimeoutRunnable calls it with true, which sends even before ICE gathering is
     * complete.
     */
    public static void sendDescriptionAsync(PeerCall owner, boolean force) {
        owner.trySendDescription(force);
    }

    /**
     * Unforced entry: sends only once gathering is COMPLETE.
     */
    public static void sendGatheredDescription(PeerCall owner) {
        owner.trySendDescription(false);
    }

    /**
     * Sends once per step. After a successful move to SENDING_OFFER or SENDING_ANSWER, the same
     * transitions are refused on a repeat call because they need a CREATING state, so a second
     * trigger only cancels the timeout. The initial transition is tried first and the updated one
     * only if that is refused, each for the caller's own role.
     */
    public final void trySendDescription(boolean force) {
        if (peerConnection != null && peerConnection.getLocalDescription() != null) {
            if (peerConnection.iceGatheringState() == PeerConnection.IceGatheringState.COMPLETE || force) {
                if ((isInitiator && transitionTo(CallState.SENDING_OFFER)) || (!isInitiator && transitionTo(CallState.SENDING_ANSWER))) {
                    CallState nextState = isInitiator ? CallState.SENDING_OFFER : CallState.SENDING_ANSWER;
                    // The SessionState holds the local description and the candidates gathered so
                    // far: all of them when gathering is COMPLETE, possibly fewer when forced.
                    SessionState sessionState = new SessionState(nextState, getSessionId(),
                        peerConnection.getLocalDescription(), getIceCandidates());
                    pendingDescriptions.setLocalDescription(sessionState);
                    localDescriptionEvents.onNext(sessionState);
                } else if ((isInitiator && transitionTo(CallState.SENDING_UPDATED_OFFER)) || (!isInitiator && transitionTo(CallState.SENDING_UPDATED_ANSWER))) {
                    CallState nextState = isInitiator ? CallState.SENDING_UPDATED_OFFER : CallState.SENDING_UPDATED_ANSWER;
                    SessionState sessionState = new SessionState(nextState, getSessionId(),
                        peerConnection.getLocalDescription(), getIceCandidates());
                    pendingDescriptions.setLocalDescription(sessionState);
                    localDescriptionEvents.onNext(sessionState);

                    // Only the initiator's updated offer flushes the pending actions; both answer
                    // branches leave them.
                    if (nextState == CallState.SENDING_UPDATED_OFFER) {
                        sessionDescriptions.flushPending(this);
                    }
                }

                // Runs whenever the send condition held, whether or not a transition succeeded.
                cancelTimeout();
            }
        }
    }

    /**
     * Latest local and remote SessionState of the current connection, under its own lock; cleared
     * once the remote answer makes the call STABLE.
     */
    public class PendingDescriptions {
        public SessionState localDescription;
        public SessionState remoteDescription;
        public final Object lock;

        private PendingDescriptions() {
            this.lock = new Object();
        }

        public void clear() {
            synchronized (lock) {
                localDescription = null;
                remoteDescription = null;
            }
        }

        public void setRemoteDescription(SessionState desc) {
            synchronized (lock) {
                remoteDescription = desc;
            }
        }

        public void setLocalDescription(SessionState desc) {
            synchronized (lock) {
                localDescription = desc;
            }
        }
    }

    /**
     * Forwards PeerConnection events to the call; most callbacks are empty, and work that changes
     * call state is queued on the executor.
     */
    public class PeerObserver implements PeerConnection.Observer {
        /** The call this belongs to. */
        public final PeerCall owner = PeerCall.this;

        private PeerObserver() {
        }

        public void onSignalingChange(PeerConnection.SignalingState newState) {
        }

        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
            PeerCall.this.iceConnectionStates.onNext(newState);
        }

        public void onIceConnectionReceivingChange(boolean receiving) {
        }

        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
            if (newState == PeerConnection.IceGatheringState.COMPLETE) {
                // Queued on the call's executor, behind any update work already there.
                PeerCall.this.executor.execute(new ResetTask(this));
            }
        }

        public void onIceCandidate(IceCandidate candidate) {
            // Each candidate is stored before the relay test, so the list already holds it for any
            // send that follows.
            PeerCall.this.addIceCandidate(candidate);
            // The first audio relay candidate triggers an early send through
            // OfferCheckTask. The test is a plain substring match on the candidate SDP.
            if (candidate.sdp.contains("typ relay") && candidate.sdp.contains("audio")) {
                PeerCall.this.executor.execute(new OfferCheckTask(this));
            }

        }

        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
        }

        /**
         * A stream with any video track goes to addRemoteStream, an audio-only stream to
         * addLocalStream, and a stream with neither is ignored.
         */
        public void onAddStream(MediaStream stream) {
            if (stream.videoTracks.size() > 0) {
                PeerCall.this.mediaTracks.addRemoteStream(stream);
            } else if (stream.audioTracks.size() > 0) {
                PeerCall.this.mediaTracks.addLocalStream(stream);
            }

        }

        public void onRemoveStream(MediaStream stream) {
            PeerCall.this.mediaTracks.removeStream(stream);
        }

        public void onDataChannel(DataChannel channel) {
        }

        public void onRenegotiationNeeded() {
        }

        public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] streams) {
        }
    }

    /**
     * Appended under iceLock because PeerObserver adds candidates while sends and updates read or
     * clear the list.
     */
    public final void addIceCandidate(IceCandidate candidate) {
        synchronized (iceLock) {
            iceCandidates.add(candidate);
        }
    }

    /**
     * Starts the call as initiator on the caller's thread. From IDLE the session check is skipped
     * and the id is stored. Any other state gives WRONG_SESSION for a different id and WRONG_STATE
     * for the same one. On success the flags reset to 14, giving an offer that asks to receive
     * audio and video with no ICE restart, and the 2000 ms timeout starts.
     */
    public static void startCall(PeerCall peerCall, String sessionId) {
        switch (peerCall.transitionState(CallState.CREATING_OFFER, sessionId)) {
            case WRONG_STATE:
                peerCall.createFailures.onNext(new WebRtcException(sessionId, "Failed to start call: already started"));
                break;
            case WRONG_SESSION:
                peerCall.updateFailures.onNext(new WebRtcException(sessionId, "Failed to start call: already started"));
                break;
            case SUCCESS:
                peerCall.isInitiator = true;
                synchronized (peerCall.configLock) {
                    peerCall.mediaFlags = 14;
                }
                peerCall.createPeerConnection();
                peerCall.peerConnection.createOffer(peerCall.offerObserver,
                    peerCall.buildOfferConstraints(peerCall.mediaFlags));
                peerCall.startTimeout();
                break;
        }
    }

    /**
     * Bits 4 and 16 add nothing here. Example: flags 15 yield IceRestart, OfferToReceiveAudio and
     * OfferToReceiveVideo; flags 14 yield only the last two.
     */
    public final MediaConstraints buildOfferConstraints(int flags) {
        MediaConstraints offerConstraints = new MediaConstraints();

        if ((flags & 1) != 0) {
            offerConstraints.mandatory.add(new MediaConstraints.KeyValuePair("IceRestart", "true"));
        }

        if ((flags & 2) != 0) {
            offerConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        }

        if ((flags & 8) != 0) {
            offerConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        }

        return offerConstraints;
    }

    public void updateCall(String sessionId, int addedFlags, int removedFlags) {
        // Runs on the executor, so it is ordered with remote descriptions and observer tasks.
        executor.execute(() -> performUpdateCall(this, sessionId, addedFlags, removedFlags));
    }

    /**
     * On the initiator, a successful move to CREATING_UPDATED_OFFER, allowed only from STABLE,
     * applies the flags, syncs the streams and creates a new offer. A refused state hands the
     * request to sessionDescriptions and fails only if that also refuses it. On the other side the
     * request is only queued, and sessionUpdates reports it together with the restart bit.
     */
    public static void performUpdateCall(PeerCall peerCall, String sessionId, int addedFlags, int removedFlags) {
        if (peerCall.isInitiator) {
            switch (peerCall.transitionState(CallState.CREATING_UPDATED_OFFER, sessionId)) {
                case WRONG_STATE:
                    if (!peerCall.sessionDescriptions.queueRequest(peerCall, sessionId, addedFlags, removedFlags)) {
                        peerCall.updateFailures.onNext(new WebRtcException(sessionId,
                            "Failed to update call: called from wrong state " + peerCall.getState()));
                    }
                    break;
                case WRONG_SESSION:
                    peerCall.updateFailures.onNext(new WebRtcException(sessionId,
                        "Failed to update call: called from wrong session: " + peerCall.getSessionId()));
                    break;
                case SUCCESS:
                    peerCall.clearIceCandidates();

                    synchronized (peerCall.configLock) {
                        // Added bits are set before removed bits are cleared, so a bit in both
                        // ends up cleared. Example: flags 15, added 16, removed 8 gives 31, then
                        // 23, then 22 once bit 1 is dropped.
                        peerCall.mediaFlags = peerCall.mediaFlags | addedFlags;
                        peerCall.mediaFlags = peerCall.mediaFlags & ~removedFlags;

                        // an ICE restart (bit 1) is only kept when requested
                        if (!hasFlag(addedFlags, 1)) {
                            peerCall.mediaFlags = peerCall.mediaFlags & ~1;
                        }
                    }

                    peerCall.updateMediaTracks();
                    peerCall.peerConnection.createOffer(peerCall.offerObserver,
                        peerCall.buildOfferConstraints(peerCall.mediaFlags));
                    peerCall.startTimeout();
                    break;
            }
        } else if (peerCall.sessionDescriptions.queueRequest(peerCall, sessionId, addedFlags, removedFlags)) {
            peerCall.sessionUpdates.onNext(
                new MediaStatus(peerCall.getSessionId(), hasFlag(addedFlags, 1)));
        } else {
            peerCall.updateFailures.onNext(new WebRtcException(sessionId,
                "Failed to update call: called from wrong state " + peerCall.getState()));
        }
    }

    public void handleRemoteDescription(String sessionId, SessionState state) {
        executor.execute(() -> applyRemoteDescription(this, sessionId, state));
    }

    /**
     * Applies an updated offer from the other side; only the answering side accepts it, and the
     * initiator reports a failure. From STABLE the call moves to CREATING_UPDATED_ANSWER; in any
     * other state sessionDescriptions holds the SessionState, and the call fails only if that
     * refuses it. The answer itself is created later, in answerObserver's onSetSuccess.
     */
    public static void applyRemoteDescription(PeerCall peerCall, String sessionId, SessionState state) {
        if (peerCall.isInitiator) {
            peerCall.updateFailures.onNext(new WebRtcException(sessionId,
                "Failed to update call: isInitiator = true"));
        } else {
            switch (peerCall.transitionState(CallState.CREATING_UPDATED_ANSWER, sessionId)) {
                case WRONG_STATE:
                    if (!peerCall.sessionDescriptions.holdState(peerCall, state)) {
                        peerCall.updateFailures.onNext(new WebRtcException(sessionId,
                            "Failed to update call: called from wrong state " + peerCall.getState()));
                    }
                    break;
                case WRONG_SESSION:
                    peerCall.updateFailures.onNext(new WebRtcException(sessionId,
                        "Failed to update call: called from wrong session: " + peerCall.getSessionId()));
                    break;
                case SUCCESS:
                    peerCall.clearIceCandidates();

                    PendingActions.PendingRequest request = peerCall.sessionDescriptions.takePendingRequest(peerCall);
                    // A queued request is applied only when its streamId equals this session id;
                    // the flag merge matches performUpdateCall, including dropping bit 1 unless it
                    // was added.
                    if (request != null && sessionId.equals(request.streamId)) {
                        synchronized (peerCall.configLock) {
                            peerCall.mediaFlags = peerCall.mediaFlags | request.addedFlags;
                            peerCall.mediaFlags = peerCall.mediaFlags & ~request.removedFlags;

                            if (!hasFlag(request.addedFlags, 1)) {
                                peerCall.mediaFlags = peerCall.mediaFlags & ~1;
                            }
                        }

                        peerCall.updateMediaTracks();
                    }

                    // The description is rewritten in the SessionState itself, so the remote state
                    // stored below holds the filtered SDP.
                    state.description = peerCall.sdpTransformer.preferIsac(state.description);
                    peerCall.peerConnection.setRemoteDescription(peerCall.answerObserver, state.description);
                    // Remote candidates travel inside the SessionState and are added one by one
                    // after the remote description call.
                    for (IceCandidate candidate : state.candidates) {
                        peerCall.peerConnection.addIceCandidate(candidate);
                    }

                    peerCall.pendingDescriptions.setRemoteDescription(state);
                    break;
            }
        }
    }

    /**
     * Exists as two instances: offerObserver, with isOffer true, and answerObserver, with false.
     * Every description created here, offer or answer, is filtered by preferIsac and set locally
     * through offerObserver, so local set successes take the RestartTask branch. In this class
     * answerObserver is passed to setRemoteDescription and createAnswer.
     */
    public class SdpHandler implements SdpObserver {
        /** The call this belongs to. */
        public final PeerCall owner = PeerCall.this;

        public final boolean isOffer;

        SdpHandler(boolean isOffer) {
            this.isOffer = isOffer;
        }

        /**
         * Both failure callbacks report on createFailures with the current session id.
         */
        public void onCreateFailure(String error) {
            PeerCall.this.createFailures.onNext(new WebRtcException(PeerCall.this.getSessionId(), error));
        }

        public void onCreateSuccess(SessionDescription description) {
            // Skips the set when close has already dropped the connection.
            if (PeerCall.this.peerConnection != null) {
                SessionDescription sdp = PeerCall.this.sdpTransformer.preferIsac(description);
                PeerCall.this.peerConnection.setLocalDescription(PeerCall.this.offerObserver, sdp);
            }

        }

        public void onSetFailure(String error) {
            PeerCall.this.createFailures.onNext(new WebRtcException(PeerCall.this.getSessionId(), error));
        }

        /**
         * On the answering side, a remote offer set while in CREATING_ANSWER or
         * CREATING_UPDATED_ANSWER leads to createAnswer, with constraints from the current flags,
         * and a new timeout; any other state throws. For the initiator, a remote answer that was
         * set must be allowed to move the call to STABLE, or this throws. On success the stored
         * descriptions are cleared, the session id is published and StateNotifyTask is queued.
         */
        public void onSetSuccess() {
            if (isOffer) {
                PeerCall.this.executor.execute(new RestartTask(this));
            } else if (!PeerCall.this.isInitiator) {
                if (PeerCall.this.peerConnection != null) {
                    CallState state = PeerCall.this.getState();

                    if (state == CallState.CREATING_ANSWER || state == CallState.CREATING_UPDATED_ANSWER) {
                        PeerCall.this.peerConnection.createAnswer(PeerCall.this.answerObserver,
                            PeerCall.this.buildOfferConstraints(PeerCall.this.getMediaFlags()));
                        PeerCall.this.startTimeout();
                    } else {
                        throw new RuntimeException("WebRtcSdpObserver.onSetSuccess() called from unexpected state: " + state);
                    }
                }
            } else {
                if (!PeerCall.this.transitionTo(CallState.STABLE)) {
                    throw new RuntimeException("WebRtcSdpObserver.onSetSuccess() called from unexpected state: " + PeerCall.this.getState());
                } else {
                    PeerCall.this.pendingDescriptions.clear();

                    if (PeerCall.this.isInitiator) {
                        PeerCall.this.sessionIds.onNext(PeerCall.this.getSessionId());
                    }

                    PeerCall.this.executor.execute(new StateNotifyTask(this));
                }
            }
        }
    }

    /**
     * Tears down the connection and per-call data while keeping the factory, executor and
     * subjects, so the same PeerCall can run createPeerConnection again. The stats subjects get an
     * empty report and false, so subscribers see the call as gone, and the flags return to 14.
     */
    public final void close() {
        if (peerConnection != null) {
            peerConnection.dispose();
            peerConnection = null;
        }

        isInitiator = false;

        clearIceCandidates();
        pendingDescriptions = null;

        mediaTracks.dispose();
        synchronized (configLock) {
            mediaFlags = 14;
        }

        statsMonitor.receiving = false;
        if (statsMonitor.timer != null) {
            statsMonitor.timer.cancel();
            statsMonitor.timer = null;
        }
        statsMonitor.owner = null;
        statsMonitor.statsSubject.onNext(new StatsReport[0]);
        statsMonitor.receivingSubject.onNext(false);

        sessionDescriptions.pendingRequest = null;
        sessionDescriptions.pendingState = null;
        cancelTimeout();
    }

    /**
     * True if any bit of flagToTest is set: hasFlag(14, 4) is true, hasFlag(14, 17) is false.
     */
    public static boolean hasFlag(int flags, int flagToTest) {
        return (flags & flagToTest) != 0;
    }

    /**
     * Result of tryTransition; the session is checked before the state, so WRONG_SESSION takes
     * precedence over WRONG_STATE.
     */
    public enum ActionResult {
        SUCCESS,
        WRONG_STATE,
        WRONG_SESSION,
    }

    /**
     * isTransitionAllowed switches on these ordinals, so the declaration order is part of the
     * transition rules. The offerer path runs CREATING_OFFER, SENDING_OFFER, ACCEPTING_ANSWER,
     * STABLE; the answerer path runs CREATING_ANSWER, SENDING_ANSWER, STABLE; the UPDATED states
     * repeat either path starting from STABLE.
     */
    public enum CallState {
        IDLE,
        CREATING_OFFER,
        SENDING_OFFER,
        ACCEPTING_ANSWER,
        STABLE,
        CREATING_ANSWER,
        SENDING_ANSWER,
        CREATING_UPDATED_OFFER,
        SENDING_UPDATED_OFFER,
        ACCEPTING_UPDATED_ANSWER,
        CREATING_UPDATED_ANSWER,
        SENDING_UPDATED_ANSWER
    }
}
