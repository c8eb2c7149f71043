/* Stand-in for the WebRTC media engine (org.webrtc, the M64-M67 API the call code uses): no audio or video. */
package org.webrtc;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * One peer connection. Offers and answers are plain-text SDP (plan-b: one audio and one video
 * section, with an ssrc and msid line per local track), host candidates come from this machine's
 * network interfaces, remote streams follow the msid lines of the remote description, and the
 * ICE connection counts as connected once both descriptions are set, local gathering is complete
 * and a remote candidate is known. Every observer call runs on the connection's signalling
 * thread. No media flows: stats count 50 packets a second per remote track while connected.
 */
public class PeerConnection {
    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum TlsCertPolicy { TLS_CERT_POLICY_SECURE, TLS_CERT_POLICY_INSECURE_NO_CHECK }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;
        public final TlsCertPolicy tlsCertPolicy;

        @Deprecated
        public IceServer(String uri) {
            this(uri, "", "", TlsCertPolicy.TLS_CERT_POLICY_SECURE);
        }

        private IceServer(String uri, String username, String password, TlsCertPolicy tlsCertPolicy) {
            this.urls = Collections.singletonList(uri);
            this.username = username;
            this.password = password;
            this.tlsCertPolicy = tlsCertPolicy;
        }

        public static Builder builder(String uri) {
            return new Builder(uri);
        }

        public static class Builder {
            private final String uri;
            private String username = "";
            private String password = "";
            private TlsCertPolicy tlsCertPolicy = TlsCertPolicy.TLS_CERT_POLICY_SECURE;

            private Builder(String uri) {
                this.uri = uri;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public Builder setTlsCertPolicy(TlsCertPolicy tlsCertPolicy) {
                this.tlsCertPolicy = tlsCertPolicy;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(uri, username, password, tlsCertPolicy);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public int iceConnectionReceivingTimeout = -1;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    /**
     * No code here ever calls onIceCandidatesRemoved, onDataChannel or onAddTrack, while the
     * engine calls onAddTrack for each remote track it receives.
     */
    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    private static final String[] AUDIO_CODECS = {"111 opus/48000/2", "103 ISAC/16000", "104 ISAC/32000", "9 G722/8000", "0 PCMU/8000", "8 PCMA/8000"};
    private static final String[] VIDEO_CODECS = {"96 VP8/90000", "98 VP9/90000", "100 H264/90000"};
    private static final int LOOPBACK_ADAPTER = 16;

    private final PeerConnectionFactory factory;
    /**
     * The configuration is kept but never read, so its ICE servers and receiving timeout have no
     * effect here, whereas the engine gathers server-reflexive and relay candidates through those
     * servers.
     */
    private final RTCConfiguration config;
    private final Observer observer;
    private final ExecutorService signalingThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "signaling_thread");
        thread.setDaemon(true);
        return thread;
    });
    private final SecureRandom random = new SecureRandom();
    private final List<MediaStream> localStreams = new CopyOnWriteArrayList<>();
    private final Map<String, MediaStream> remoteStreams = new LinkedHashMap<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private final Map<String, Long> ssrcs = new HashMap<>();
    private final long sessionId = random.nextLong() & Long.MAX_VALUE;
    private final String fingerprint;
    private long sessionVersion = 1;
    private String iceUfrag;
    private String icePwd;
    private String gatheredUfrag;
    private String answeredRemoteUfrag;
    private volatile SessionDescription localDescription;
    private volatile SessionDescription remoteDescription;
    private volatile IceGatheringState gatheringState = IceGatheringState.NEW;
    private IceConnectionState connectionState = IceConnectionState.NEW;
    private SignalingState signalingState = SignalingState.STABLE;
    private long connectedAt;
    private volatile boolean closed;

    PeerConnection(PeerConnectionFactory factory, RTCConfiguration config, Observer observer) {
        this.factory = factory;
        this.config = config;
        this.observer = observer;
        // The fingerprint is 32 random bytes rather than the SHA-256 digest of a DTLS certificate,
        // as the engine produces, so nothing on the other side can verify it.
        StringBuilder print = new StringBuilder();
        for (int i = 0; i < 32; i++)
            print.append(i == 0 ? "" : ":").append(String.format(Locale.US, "%02X", random.nextInt(256)));
        this.fingerprint = print.toString();
    }

    public boolean addStream(MediaStream stream) {
        if (closed || localStreams.contains(stream))
            return false;
        localStreams.add(stream);
        post(observer::onRenegotiationNeeded);
        return true;
    }

    public void removeStream(MediaStream stream) {
        if (localStreams.remove(stream))
            post(observer::onRenegotiationNeeded);
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            if ("true".equals(constraints.find("IceRestart")) || iceUfrag == null)
                newIceCredentials();
            List<String> kinds = new ArrayList<>();
            List<String> directions = new ArrayList<>();
            for (String kind : new String[] {"audio", "video"}) {
                boolean send = hasLocalTrack(kind);
                String key = kind.equals("audio") ? "OfferToReceiveAudio" : "OfferToReceiveVideo";
                String value = constraints.find(key);
                boolean receive = value != null ? Boolean.parseBoolean(value) : send;
                SessionDescription local = localDescription;
                if (send || receive || (local != null && local.description.contains("m=" + kind + " "))) {
                    kinds.add(kind);
                    directions.add(direction(send, receive));
                }
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, buildSdp(kinds, directions, "actpass")));
        });
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            SessionDescription remote = remoteDescription;
            if (signalingState != SignalingState.HAVE_REMOTE_OFFER || remote == null) {
                sdpObserver.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription.");
                return;
            }
            String remoteUfrag = attribute(remote.description, "a=ice-ufrag:");
            if (iceUfrag == null || remoteUfrag == null || !remoteUfrag.equals(answeredRemoteUfrag)) {
                newIceCredentials();
                answeredRemoteUfrag = remoteUfrag;
            }
            List<String> kinds = new ArrayList<>();
            List<String> directions = new ArrayList<>();
            String kind = null;
            String remoteDirection = null;
            for (String line : (remote.description + "\r\nm=end ").split("\r?\n")) {
                if (line.startsWith("m=")) {
                    if (kind != null) {
                        kinds.add(kind);
                        boolean remoteSends = remoteDirection == null || remoteDirection.equals("sendrecv") || remoteDirection.equals("sendonly");
                        directions.add(direction(hasLocalTrack(kind), remoteSends));
                    }
                    kind = line.substring(2, line.indexOf(' '));
                    remoteDirection = null;
                } else if (line.equals("a=sendrecv") || line.equals("a=sendonly") || line.equals("a=recvonly") || line.equals("a=inactive")) {
                    remoteDirection = line.substring(2);
                }
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, buildSdp(kinds, directions, "active")));
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            if (sdp.type == SessionDescription.Type.OFFER) {
                if (signalingState != SignalingState.STABLE && signalingState != SignalingState.HAVE_LOCAL_OFFER) {
                    sdpObserver.onSetFailure("Failed to set local offer sdp: Called in wrong state: " + signalingState);
                    return;
                }
                setSignalingState(SignalingState.HAVE_LOCAL_OFFER);
            } else {
                if (signalingState != SignalingState.HAVE_REMOTE_OFFER) {
                    sdpObserver.onSetFailure("Failed to set local answer sdp: Called in wrong state: " + signalingState);
                    return;
                }
                setSignalingState(SignalingState.STABLE);
            }
            localDescription = sdp;
            sdpObserver.onSetSuccess();

            String ufrag = attribute(sdp.description, "a=ice-ufrag:");
            if (ufrag != null && !ufrag.equals(gatheredUfrag))
                gatherCandidates(sdp.description, ufrag);
            checkConnection();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            if (sdp.type == SessionDescription.Type.OFFER) {
                if (signalingState != SignalingState.STABLE && signalingState != SignalingState.HAVE_REMOTE_OFFER) {
                    sdpObserver.onSetFailure("Failed to set remote offer sdp: Called in wrong state: " + signalingState);
                    return;
                }
                setSignalingState(SignalingState.HAVE_REMOTE_OFFER);
            } else {
                if (signalingState != SignalingState.HAVE_LOCAL_OFFER) {
                    sdpObserver.onSetFailure("Failed to set remote answer sdp: Called in wrong state: " + signalingState);
                    return;
                }
                setSignalingState(SignalingState.STABLE);
            }
            SessionDescription previous = remoteDescription;
            String ufrag = attribute(sdp.description, "a=ice-ufrag:");
            // an ICE restart by the remote side drops its old candidates
            if (previous != null && ufrag != null && !ufrag.equals(attribute(previous.description, "a=ice-ufrag:")))
                remoteCandidates.clear();
            remoteDescription = sdp;
            updateRemoteStreams(sdp.description);
            sdpObserver.onSetSuccess();
            checkConnection();
        });
    }

    /** Queued behind the descriptions already being set; dropped if no remote description is set by then. */
    public boolean addIceCandidate(IceCandidate candidate) {
        post(() -> {
            if (remoteDescription == null) {
                Logging.log(Logging.Severity.LS_WARNING, "PeerConnection", "Candidate dropped, no remote description: " + candidate);
                return;
            }
            remoteCandidates.add(candidate);
            checkConnection();
        });
        // The result is decided before the queued task runs, so this returns true even for a
        // candidate that will be dropped for want of a remote description; the engine returns
        // false at once in that case.
        return !closed;
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public IceGatheringState iceGatheringState() {
        return gatheringState;
    }

    public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        post(() -> {
            double now = System.currentTimeMillis();
            long packets = connectionState == IceConnectionState.CONNECTED ? (System.currentTimeMillis() - connectedAt) / 20 : 0;
            List<StatsReport> reports = new ArrayList<>();
            // Sent and received packet counts are derived from elapsed time, and packetsLost is
            // always 0, unlike the engine's measured values.
            for (MediaStream stream : remoteStreams.values())
                for (MediaStreamTrack remote : tracks(stream))
                    if (track == null || track == remote)
                        reports.add(new StatsReport("ssrc_" + ssrc(remote.id()) + "_recv", "ssrc", now, new StatsReport.Value[] {
                            new StatsReport.Value("ssrc", String.valueOf(ssrc(remote.id()))),
                            new StatsReport.Value("googTrackId", remote.id()),
                            new StatsReport.Value("mediaType", remote.kind()),
                            new StatsReport.Value("packetsReceived", String.valueOf(packets)),
                            new StatsReport.Value("packetsLost", "0")}));
            for (MediaStream stream : localStreams)
                for (MediaStreamTrack local : tracks(stream))
                    if (track == null || track == local)
                        reports.add(new StatsReport("ssrc_" + ssrc(local.id()) + "_send", "ssrc", now, new StatsReport.Value[] {
                            new StatsReport.Value("ssrc", String.valueOf(ssrc(local.id()))),
                            new StatsReport.Value("googTrackId", local.id()),
                            new StatsReport.Value("mediaType", local.kind()),
                            new StatsReport.Value("packetsSent", String.valueOf(packets))}));
            statsObserver.onComplete(reports.toArray(new StatsReport[0]));
        });
        return !closed;
    }

    /** Closes the connection (observers hear CLOSED) and disposes its streams. */
    public void dispose() {
        if (closed)
            return;
        closed = true;
        try {
            signalingThread.execute(() -> {
                connectionState = IceConnectionState.CLOSED;
                observer.onIceConnectionChange(IceConnectionState.CLOSED);
                signalingState = SignalingState.CLOSED;
                observer.onSignalingChange(SignalingState.CLOSED);
            });
        } catch (RejectedExecutionException ignored) {
        }
        signalingThread.shutdown();
        for (MediaStream stream : localStreams)
            stream.dispose();
        localStreams.clear();
    }

    private void post(Runnable task) {
        try {
            signalingThread.execute(() -> {
                if (!closed)
                    task.run();
            });
        } catch (RejectedExecutionException e) {
            Logging.log(Logging.Severity.LS_WARNING, "PeerConnection", "Call on a disposed PeerConnection ignored.");
        }
    }

    private void newIceCredentials() {
        iceUfrag = token(4);
        icePwd = token(24);
    }

    private String token(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++)
            s.append(chars.charAt(random.nextInt(chars.length())));
        return s.toString();
    }

    private long ssrc(String trackId) {
        synchronized (ssrcs) {
            Long ssrc = ssrcs.get(trackId);
            if (ssrc == null) {
                ssrc = (long) (random.nextInt() & Integer.MAX_VALUE);
                ssrcs.put(trackId, ssrc);
            }
            return ssrc;
        }
    }

    private boolean hasLocalTrack(String kind) {
        for (MediaStream stream : localStreams)
            if (!(kind.equals("audio") ? stream.audioTracks : stream.videoTracks).isEmpty())
                return true;
        return false;
    }

    private static List<MediaStreamTrack> tracks(MediaStream stream) {
        List<MediaStreamTrack> tracks = new ArrayList<>(stream.audioTracks);
        tracks.addAll(stream.videoTracks);
        return tracks;
    }

    private static String direction(boolean send, boolean receive) {
        return send ? (receive ? "sendrecv" : "sendonly") : (receive ? "recvonly" : "inactive");
    }

    private static String attribute(String sdp, String prefix) {
        for (String line : sdp.split("\r?\n"))
            if (line.startsWith(prefix))
                return line.substring(prefix.length());
        return null;
    }

    private String buildSdp(List<String> kinds, List<String> directions, String setup) {
        String address = InetAddress.getLoopbackAddress().getHostAddress();
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n")
            .append("o=- ").append(sessionId).append(' ').append(sessionVersion++).append(" IN IP4 ").append(address).append("\r\n")
            .append("s=-\r\n")
            .append("c=IN IP4 ").append(address).append("\r\n")
            .append("t=0 0\r\n");
        if (!kinds.isEmpty())
            sdp.append("a=group:BUNDLE ").append(String.join(" ", kinds)).append("\r\n");
        sdp.append("a=msid-semantic: WMS");
        for (MediaStream stream : localStreams)
            sdp.append(' ').append(stream.getId());
        sdp.append("\r\n");
        for (int i = 0; i < kinds.size(); i++) {
            String kind = kinds.get(i);
            String[] codecs = kind.equals("audio") ? AUDIO_CODECS : VIDEO_CODECS;
            sdp.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF");
            for (String codec : codecs)
                sdp.append(' ').append(codec.substring(0, codec.indexOf(' ')));
            sdp.append("\r\n")
                .append("a=ice-ufrag:").append(iceUfrag).append("\r\n")
                .append("a=ice-pwd:").append(icePwd).append("\r\n")
                .append("a=fingerprint:sha-256 ").append(fingerprint).append("\r\n")
                .append("a=setup:").append(setup).append("\r\n")
                .append("a=mid:").append(kind).append("\r\n")
                .append("a=").append(directions.get(i)).append("\r\n")
                .append("a=rtcp-mux\r\n");
            for (String codec : codecs)
                sdp.append("a=rtpmap:").append(codec).append("\r\n");
            if (directions.get(i).startsWith("send"))
                for (MediaStream stream : localStreams)
                    for (MediaStreamTrack track : kind.equals("audio") ? stream.audioTracks : stream.videoTracks) {
                        long ssrc = ssrc(track.id());
                        sdp.append("a=ssrc:").append(ssrc).append(" cname:").append(sessionId).append("\r\n")
                            .append("a=ssrc:").append(ssrc).append(" msid:").append(stream.getId()).append(' ').append(track.id()).append("\r\n");
                    }
        }
        return sdp.toString();
    }

    /**
     * Gathering runs in one synchronous pass on the signalling thread and yields only IPv4 host
     * candidates. Their ports are random and no socket is bound to them, whereas the engine opens
     * sockets and reports candidates over time.
     */
    private void gatherCandidates(String sdp, String ufrag) {
        gatheredUfrag = ufrag;
        gatheringState = IceGatheringState.GATHERING;
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        List<InetAddress> addresses = new ArrayList<>();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Of the adapter types only loopback can be told apart here.
                if (!networkInterface.isUp() || (networkInterface.isLoopback() && (factory.options.networkIgnoreMask & LOOPBACK_ADAPTER) != 0))
                    continue;
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses()))
                    if (address instanceof Inet4Address)
                        addresses.add(address);
            }
        } catch (Exception e) {
            Logging.log(Logging.Severity.LS_WARNING, "PeerConnection", "No network interfaces: " + e);
        }
        int index = 0;
        for (String line : sdp.split("\r?\n")) {
            if (!line.startsWith("a=mid:"))
                continue;
            String mid = line.substring(6);
            int foundation = 1;
            for (InetAddress address : addresses) {
                int port = 49152 + random.nextInt(16383);
                observer.onIceCandidate(new IceCandidate(mid, index, "candidate:" + foundation++ + " 1 udp 2122260223 "
                    + address.getHostAddress() + " " + port + " typ host generation 0 ufrag " + ufrag));
            }
            index++;
        }
        gatheringState = IceGatheringState.COMPLETE;
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
    }

    private void updateRemoteStreams(String sdp) {
        Map<String, List<String[]>> found = new LinkedHashMap<>();
        String kind = null;
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m="))
                kind = line.substring(2, line.indexOf(' '));
            int msid = line.indexOf(" msid:");
            if (kind != null && line.startsWith("a=ssrc:") && msid > 0) {
                String[] ids = line.substring(msid + 6).split(" ");
                if (ids.length == 2) {
                    List<String[]> tracks = found.get(ids[0]);
                    if (tracks == null)
                        found.put(ids[0], tracks = new ArrayList<>());
                    tracks.add(new String[] {kind, ids[1]});
                }
            }
        }
        for (String id : new ArrayList<>(remoteStreams.keySet()))
            if (!found.containsKey(id))
                observer.onRemoveStream(remoteStreams.remove(id));
        for (Map.Entry<String, List<String[]>> entry : found.entrySet()) {
            if (remoteStreams.containsKey(entry.getKey()))
                continue;
            MediaStream stream = new MediaStream(entry.getKey());
            for (String[] track : entry.getValue()) {
                if (track[0].equals("audio"))
                    stream.addTrack(new AudioTrack(track[1]));
                else
                    stream.addTrack(new VideoTrack(track[1]));
            }
            remoteStreams.put(entry.getKey(), stream);
            observer.onAddStream(stream);
        }
    }

    private void setSignalingState(SignalingState state) {
        if (signalingState != state) {
            signalingState = state;
            observer.onSignalingChange(state);
        }
    }

    /**
     * The state only ever advances from NEW to CHECKING to CONNECTED, and later to CLOSED on
     * dispose. It never reaches COMPLETED, FAILED or DISCONNECTED, and an ICE restart does not
     * send it back to CHECKING, whereas the engine derives these states from real connectivity
     * checks.
     */
    private void checkConnection() {
        if (localDescription == null || remoteDescription == null || gatheringState != IceGatheringState.COMPLETE || remoteCandidates.isEmpty())
            return;
        if (connectionState == IceConnectionState.NEW) {
            connectionState = IceConnectionState.CHECKING;
            observer.onIceConnectionChange(IceConnectionState.CHECKING);
        }
        if (connectionState == IceConnectionState.CHECKING) {
            connectedAt = System.currentTimeMillis();
            connectionState = IceConnectionState.CONNECTED;
            observer.onIceConnectionChange(IceConnectionState.CONNECTED);
            observer.onIceConnectionReceivingChange(true);
        }
    }
}
