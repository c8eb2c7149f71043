/*
 * Drives CaptureManager with a capturer that records its calls. A start that follows a stop is
 * held until the camera reports it has closed. A stop with nothing running leaves the capturer
 * untouched.
 */
package app.call;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.webrtc.VideoCapturer;

public class CaptureManagerTest {
    private final List<String> calls = new ArrayList<>();
    /**
     * Runnable::run makes the manager's executor run each task inline, so calls are recorded
     * before each assertion.
     */
    private final CaptureManager manager = new CaptureManager(Runnable::run);
    private final VideoCapturer capturer = new VideoCapturer() {
        public void startCapture(int width, int height, int framerate) {
            calls.add("start " + width + "x" + height);
        }

        public void stopCapture() {
            calls.add("stop");
        }

        public void dispose() {
        }
    };

    @Test
    public void restartWaitsForTheCameraToClose() {
        manager.startCapture(capturer, 640, 480, 30);
        manager.stopCapture(capturer, false);
        manager.startCapture(capturer, 1280, 720, 30);
        assertEquals(List.of("start 640x480", "stop"), calls);

        // The close event releases the held 1280x720 start.
        manager.eventsListener.onCameraClosed();

        assertEquals(List.of("start 640x480", "stop", "start 1280x720"), calls);

        // the held start is capturing now: a further start waits in turn
        manager.startCapture(capturer, 320, 240, 15);
        assertEquals(List.of("start 640x480", "stop", "start 1280x720"), calls);
    }

    @Test
    public void nonWaitingStopWithoutRunningCaptureDoesNothing() {
        // No start came first, so the stop has nothing to act on.
        manager.stopCapture(capturer, false);

        assertEquals(List.of(), calls);
    }
}
