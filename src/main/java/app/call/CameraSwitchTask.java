/*
 * Asks the call's current capturer to switch cameras and reports back through a
 * CameraSwitchListener. A capturer that is not a CameraVideoCapturer, or a null one, makes it a
 * no-op because instanceof fails.
 */
package app.call;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.VideoCapturer;

public final class CameraSwitchTask implements Runnable
{
	public final PeerCall owner;

	public CameraSwitchTask(PeerCall owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		LocalMediaManager trackManager = owner.mediaTracks;

		VideoCapturer capturer = trackManager.videoCapturer;
		if (capturer instanceof CameraVideoCapturer)
			((CameraVideoCapturer) capturer).switchCamera(new CameraSwitchListener(trackManager));
	}
}
