/*
 * Executor task that starts the capturer at the given size and frame rate. restartRequested is set
 * first so that a later non-forced CaptureManager.stopCapture knows a start has run and really
 * stops the capturer.
 */
package app.call;

import org.webrtc.VideoCapturer;

public final class CaptureStartTask implements Runnable
{
	public final CaptureManager manager;
	public final VideoCapturer capturer;
	public final int width;
	public final int height;
	public final int frameRate;

	public CaptureStartTask(
			CaptureManager manager, VideoCapturer capturer, int width, int height, int frameRate) {
		this.manager = manager;
		this.capturer = capturer;
		this.width = width;
		this.height = height;
		this.frameRate = frameRate;
	}

	@Override
	public void run() {
		manager.setRestartRequested(true);
		capturer.startCapture(width, height, frameRate);
	}
}
