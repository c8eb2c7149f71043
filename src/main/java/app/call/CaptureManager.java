/*
 * Serialises starts and stops of a VideoCapturer so that a new capture session starts only after
 * the camera has closed. A start requested while capturing is held in pendingStop. onCameraClosed
 * launches it, and CameraEventsListener calls onCameraClosed from WebRTC's camera events. All
 * flags are read and written under lock.
 */
package app.call;

import java.util.concurrent.Executor;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.VideoCapturer;

public class CaptureManager
{
	public final Object lock;
	public boolean capturing;
	public boolean restartRequested;
	public Executor executor;
	public CameraEventsListener eventsListener;
	public Runnable pendingStop;

	public CaptureManager(Executor executor) {
		this.lock = new Object();
		this.eventsListener = new CameraEventsListener();

		this.executor = executor;
		this.pendingStop = null;
	}

	public void startCapture(
			VideoCapturer capturer, int width, int height, int frameRate) {
		synchronized (lock) {
			CaptureStartTask task = new CaptureStartTask(this, capturer, width, height, frameRate);
			if (!capturing) {
				executor.execute(task);
				capturing = true;
			}
			else {
				// wait for capture to stop, then start
				pendingStop = task;
			}
		}
	}

	/**
	 * With waitThread true, the capturer is always stopped and both flags are cleared. Otherwise
	 * it stops only if a CaptureStartTask has run (restartRequested), and capturing stays true so
	 * that a following startCapture is deferred until the camera reports closed. With neither,
	 * nothing happens. For example, setVideoQuality calls stopCapture(false) and then
	 * startCapture, so the new size starts from onCameraClosed.
	 */
	public void stopCapture(VideoCapturer videoCapturer, boolean waitThread) {
		synchronized (lock) {
			pendingStop = null;
			if (waitThread) {
				capturing = false;
				restartRequested = false;
			}
			else if (restartRequested) {
				capturing = true;
				restartRequested = false;
			}
			else
				return;
		}

		try {
			// Called outside lock, so other callers are not held on lock while the capturer stops.
			videoCapturer.stopCapture();
		}
		catch (InterruptedException ex) {
			synchronized (lock) {
				capturing = false;
			}
		}
	}

	public final void setRestartRequested(boolean restartRequested) {
		synchronized (lock) {
			this.restartRequested = restartRequested;
		}
	}

	public final void onCameraClosed() {
		synchronized (lock) {
			capturing = false;
			if (pendingStop != null) {
				executor.execute(pendingStop);
				pendingStop = null;
				capturing = true;
			}
		}
	}

	public class CameraEventsListener implements CameraVideoCapturer.CameraEventsHandler
	{
		@Override
		public void onCameraError(String s) {

		}

		@Override
		public void onCameraDisconnected() {

		}

		@Override
		public void onCameraFreezed(String s) {

		}

		@Override
		public void onCameraOpening(String s) {

		}

		@Override
		public void onFirstFrameAvailable() {

		}

		@Override
		public void onCameraClosed() {
			CaptureManager.this.onCameraClosed();
		}
	}
}
