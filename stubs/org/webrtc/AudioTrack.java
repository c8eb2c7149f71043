/* Stand-in for the WebRTC media engine (org.webrtc, the M64-M67 API the call code uses): no audio or video. */
package org.webrtc;

/** An audio track, fed by an AudioSource when local. */
public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id, "audio");
    }
}
