/* Stand-in for the WebRTC media engine (org.webrtc, the M64-M67 API the call code uses): no audio or video. */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/** A video track; the renderers added to it are kept, but no frames reach them. */
public class VideoTrack extends MediaStreamTrack {
    private final List<VideoRenderer> renderers = new ArrayList<>();

    VideoTrack(String id) {
        super(id, "video");
    }

    public void addRenderer(VideoRenderer renderer) {
        checkNotDisposed();
        synchronized (renderers) {
            renderers.add(renderer);
        }
    }

    public void removeRenderer(VideoRenderer renderer) {
        synchronized (renderers) {
            if (renderers.remove(renderer))
                renderer.dispose();
        }
    }

    @Override
    public void dispose() {
        synchronized (renderers) {
            for (VideoRenderer renderer : renderers)
                renderer.dispose();
            renderers.clear();
        }
        super.dispose();
    }
}
