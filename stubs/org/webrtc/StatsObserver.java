/* Stand-in for the WebRTC media engine (org.webrtc, the M64-M67 API the call code uses): no audio or video. */
package org.webrtc;

/** Receives the reports of PeerConnection.getStats. */
public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
