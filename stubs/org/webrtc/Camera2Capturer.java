/* Stand-in for the WebRTC media engine (org.webrtc, the M64-M67 API the call code uses): no audio or video. */
package org.webrtc;

import java.util.Arrays;
import java.util.List;

/**
 * A camera capturer that opens no camera: it reports opening and closing to its events handler
 * and switches between the enumerator's cameras.
 */
public class Camera2Capturer implements CameraVideoCapturer {
    private final CameraEnumerator enumerator;
    private final CameraEventsHandler eventsHandler;
    private String cameraName;
    private boolean capturing;
    private boolean disposed;

    Camera2Capturer(CameraEnumerator enumerator, String cameraName, CameraEventsHandler eventsHandler) {
        this.enumerator = enumerator;
        this.cameraName = cameraName;
        this.eventsHandler = eventsHandler;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        if (disposed)
            throw new IllegalStateException("capturer is disposed.");
        if (capturing)
            return;
        // No onFirstFrameAvailable ever follows, since no frame is delivered.
        capturing = true;
        if (eventsHandler != null)
            eventsHandler.onCameraOpening(cameraName);
    }

    @Override
    public synchronized void stopCapture() {
        if (!capturing)
            return;
        capturing = false;
        if (eventsHandler != null)
            eventsHandler.onCameraClosed();
    }

    @Override
    public synchronized void switchCamera(CameraSwitchHandler handler) {
        List<String> names = Arrays.asList(enumerator.getDeviceNames());
        if (names.size() < 2) {
            if (handler != null)
                handler.onCameraSwitchError("No camera to switch to.");
            return;
        }
        // Reports at once on the caller's thread; WebRTC's capturer reports later on its camera
        // thread.
        cameraName = names.get((names.indexOf(cameraName) + 1) % names.size());
        if (handler != null)
            handler.onCameraSwitchDone(enumerator.isFrontFacing(cameraName));
    }

    @Override
    public synchronized void dispose() {
        stopCapture();
        disposed = true;
    }
}
