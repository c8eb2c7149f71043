/* Stand-in for the WebRTC media engine (org.webrtc, the M64-M67 API the call code uses): no audio or video. */
package org.webrtc;

/** An EGL context holder shared by the renderers and the codecs; there is no EGL here. */
public interface EglBase {
    interface Context {
    }

    Context getEglBaseContext();

    void release();
}
