/* Stand-in for the WebRTC media engine (org.webrtc, the M64-M67 API the call code uses): no audio or video. */
package org.webrtc;

/** Connects a video track to the callbacks that would draw its frames. */
public class VideoRenderer {
    /** Whatever draws frames; SurfaceViewRenderer is one. */
    public interface Callbacks {
    }

    public final Callbacks callbacks;
    private boolean disposed;

    public VideoRenderer(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Only sets a flag; WebRTC's dispose frees the native renderer.
     */
    public void dispose() {
        disposed = true;
    }
}
