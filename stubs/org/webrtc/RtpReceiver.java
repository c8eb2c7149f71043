/* Stand-in for the WebRTC media engine (org.webrtc, the M64-M67 API the call code uses): no audio or video. */
package org.webrtc;

/** The receiving side of a remote track; only passed to PeerConnection.Observer.onAddTrack. */
public class RtpReceiver {
}
