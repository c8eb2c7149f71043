/* Stand-in for the WebRTC media engine (org.webrtc, the M64-M67 API the call code uses): no audio or video. */
package org.webrtc;

/** The microphone source of local audio tracks; it captures nothing. */
public class AudioSource {
    private boolean disposed;

    AudioSource() {
    }

    public void dispose() {
        disposed = true;
    }
}
