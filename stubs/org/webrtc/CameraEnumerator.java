/* Stand-in for the WebRTC media engine (org.webrtc, the M64-M67 API the call code uses): no audio or video. */
package org.webrtc;

/** Lists the device's cameras and makes capturers for them. */
public interface CameraEnumerator {
    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
