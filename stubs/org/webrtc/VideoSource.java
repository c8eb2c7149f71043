/* Stand-in for the WebRTC media engine (org.webrtc, the M64-M67 API the call code uses): no audio or video. */
package org.webrtc;

/** The source fed by a VideoCapturer; it keeps the output format it is asked to adapt to. */
public class VideoSource {
    final VideoCapturer capturer;
    private volatile boolean disposed;
    private int width;
    private int height;
    private int fps;

    VideoSource(VideoCapturer capturer) {
        this.capturer = capturer;
    }

    /**
     * Only stored; in WebRTC the source scales and drops frames to this format.
     */
    public void adaptOutputFormat(int width, int height, int fps) {
        this.width = width;
        this.height = height;
        this.fps = fps;
    }

    /** Live until disposed. */
    public boolean isActive() {
        return !disposed;
    }

    public void dispose() {
        disposed = true;
    }
}
