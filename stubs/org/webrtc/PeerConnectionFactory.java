/* Stand-in for the WebRTC media engine (org.webrtc, the M64-M67 API the call code uses): no audio or video. */
package org.webrtc;

import android.content.Context;

/** Makes peer connections, streams, tracks and sources once the engine is initialized. */
public class PeerConnectionFactory {
    public static class InitializationOptions {
        final Context applicationContext;
        final String fieldTrials;
        final boolean enableVideoHwAcceleration;

        private InitializationOptions(Context applicationContext, String fieldTrials, boolean enableVideoHwAcceleration) {
            this.applicationContext = applicationContext;
            this.fieldTrials = fieldTrials;
            this.enableVideoHwAcceleration = enableVideoHwAcceleration;
        }

        public static Builder builder(Context applicationContext) {
            return new Builder(applicationContext);
        }

        public static class Builder {
            private final Context applicationContext;
            private String fieldTrials = "";
            private boolean enableVideoHwAcceleration = true;

            Builder(Context applicationContext) {
                this.applicationContext = applicationContext;
            }

            public Builder setFieldTrials(String fieldTrials) {
                this.fieldTrials = fieldTrials;
                return this;
            }

            public Builder setEnableVideoHwAcceleration(boolean enableVideoHwAcceleration) {
                this.enableVideoHwAcceleration = enableVideoHwAcceleration;
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(applicationContext, fieldTrials, enableVideoHwAcceleration);
            }
        }
    }

    public static class Options {
        /** Adapter types (1 ethernet, 2 wifi, 4 cellular, 8 vpn, 16 loopback) left out of ICE. */
        public int networkIgnoreMask;
    }

    public static class Builder {
        private Options options;

        Builder() {
        }

        public Builder setOptions(Options options) {
            this.options = options;
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            if (initializationOptions == null)
                throw new IllegalStateException("PeerConnectionFactory.initialize was not called before creating a PeerConnectionFactory.");
            return new PeerConnectionFactory(options != null ? options : new Options());
        }
    }

    private static volatile InitializationOptions initializationOptions;

    final Options options;
    private EglBase.Context localEglContext;
    private EglBase.Context remoteEglContext;

    private PeerConnectionFactory(Options options) {
        this.options = options;
    }

    /**
     * Only the options are stored: no native library is loaded, and the field trials and hardware
     * acceleration flag are never read.
     */
    public static void initialize(InitializationOptions options) {
        initializationOptions = options;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The EGL contexts are only stored here and nothing reads them.
     */
    public void setVideoHwAccelerationOptions(EglBase.Context localEglContext, EglBase.Context remoteEglContext) {
        this.localEglContext = localEglContext;
        this.remoteEglContext = remoteEglContext;
    }

    /**
     * The constraints are ignored here, whereas the engine applies them to the new connection.
     */
    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig, MediaConstraints constraints,
                                               PeerConnection.Observer observer) {
        return new PeerConnection(this, rtcConfig, observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    /**
     * The constraints are ignored, whereas the engine applies them to audio processing.
     */
    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public VideoSource createVideoSource(VideoCapturer capturer) {
        return new VideoSource(capturer);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id);
    }
}
