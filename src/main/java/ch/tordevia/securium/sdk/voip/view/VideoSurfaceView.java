/*
 * Extends the WebRTC SurfaceViewRenderer with a helper that forces a redraw.
 */
package ch.tordevia.securium.sdk.voip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.webrtc.SurfaceViewRenderer;

public class VideoSurfaceView extends SurfaceViewRenderer {
    public VideoSurfaceView(Context context) {
        super(context);
    }

    public VideoSurfaceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * post queues the hide and show on the view's UI thread, so both visibility changes run there,
     * after work already waiting in the queue.
     */
    public void forceRedraw() {
        // Hiding and showing the view again forces it to redraw
        post(() -> {
            setVisibility(View.GONE);
            setVisibility(View.VISIBLE);
        });
    }
}
