/* Stand-in for the WebRTC media engine (org.webrtc, the M64-M67 API the call code uses): no audio or video. */
package org.webrtc;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

/** The cameras that android.hardware.camera2 reports; their capturers deliver no frames. */
public class Camera2Enumerator implements CameraEnumerator {
    private final Context context;
    private final CameraManager cameraManager;

    public Camera2Enumerator(Context context) {
        this.context = context;
        this.cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    @Override
    public String[] getDeviceNames() {
        try {
            return cameraManager.getCameraIdList();
        } catch (CameraAccessException | RuntimeException e) {
            Logging.log(Logging.Severity.LS_ERROR, "Camera2Enumerator", "Camera access exception: " + e);
            return new String[0];
        }
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        try {
            Integer facing = cameraManager.getCameraCharacteristics(deviceName).get(CameraCharacteristics.LENS_FACING);
            return facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
        } catch (CameraAccessException | RuntimeException e) {
            return false;
        }
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        // Unlike WebRTC, whose Camera2Capturer opens the camera through camera2 and delivers
        // frames, this stub's capturer opens no camera and only reports opening, closing and
        // switching.
        return new Camera2Capturer(this, deviceName, eventsHandler);
    }
}
