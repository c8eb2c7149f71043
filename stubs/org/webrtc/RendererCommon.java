/* Stand-in for the WebRTC media engine (org.webrtc, the M64-M67 API the call code uses): no audio or video. */
package org.webrtc;

/** Types shared by the renderers. */
public class RendererCommon {
    /** Told of the first frame and of size changes; no frames arrive here. */
    public interface RendererEvents {
    }
}
