/* Stand-in for the WebRTC media engine (org.webrtc, the M64-M67 API the call code uses): no audio or video. */
package org.webrtc;

/** A width and height in pixels. */
public class Size {
    public int width;
    public int height;

    /**
     * No equals or hashCode here, unlike WebRTC's Size, so two sizes with the same numbers are not
     * equal.
     */
    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
