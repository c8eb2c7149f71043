package app.messenger.core.common.call;

import org.webrtc.SurfaceViewRenderer;

import app.call.VideoRendererManager;
import app.webrtc.WebRtcClient;

/**
 * The call's video as a screen shows it: the screen initialises its two renderers on the call's
 * EGL context, attaches them to the call's local and remote tracks, and claims them with an owner
 * tag so that a screen that stops detaches them only while it still owns them.
 */
public final class VideoCall {

    /**
     * There is one controller for the process, so every screen showing the call shares the same
     * ownerTag.
     */
    private static final RendererController CONTROLLER = new RendererController();

    private VideoCall() {
    }

    public static RendererController rendererController() {
        return CONTROLLER;
    }

    public static class RendererController {

        /** The screen that attached the renderers last. */
        public String ownerTag;

        private static VideoRendererManager renderers() {
            // Looked up on each use, so attach and detach act on whatever call the controller
            // holds at that moment.
            return WebRtcClient.getController().peerCall.mediaTracks.rendererManager;
        }

        public void init(SurfaceViewRenderer local, SurfaceViewRenderer remote) {
            // Both renderers are needed; if either is null, neither is touched.
            if (local != null && remote != null) {
                WebRtcClient.getController().initRenderers(local, remote);
            }
        }

        public void release(SurfaceViewRenderer local, SurfaceViewRenderer remote) {
            if (local != null && remote != null) {
                WebRtcClient.getController().releaseRenderers(local, remote);
            }
        }

        public void attach(SurfaceViewRenderer local, SurfaceViewRenderer remote) {
            renderers().setCallbacks(local, remote);
        }

        /**
         * Clears the callbacks and the tag whoever ownerTag names. A screen checks that it is
         * still the owner before calling this.
         */
        public void detach() {
            renderers().setCallbacks(null, null);
            ownerTag = null;
        }
    }
}
