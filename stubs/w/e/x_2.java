/* Stand-in for the WebRTC media engine: EglBase's static factory, under the name the code calls (w.e.x_2.a() = EglBase.create()). */
package w.e;

import org.webrtc.EglBase;

public final class x_2 {
    private x_2() {
    }

    /** A new EglBase with its own context. */
    public static EglBase a() {
        EglBase.Context context = new EglBase.Context() {
        };
        return new EglBase() {
            @Override
            public EglBase.Context getEglBaseContext() {
                return context;
            }

            // Does nothing here, unlike WebRTC's EglBase, which frees its EGL resources.
            @Override
            public void release() {
            }
        };
    }
}
