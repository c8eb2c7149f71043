/* Stand-in for the WebRTC media engine (org.webrtc, the M64-M67 API the call code uses): no audio or video. */
package org.webrtc;

/** A data channel; the call code never opens one, so it carries nothing here. */
public class DataChannel {
}
