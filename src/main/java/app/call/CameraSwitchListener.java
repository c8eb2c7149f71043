/*
 * Receives WebRTC camera switch results and pushes the done flag, true when the front camera is
 * now active, into the renderer manager's readySubject; switch errors are ignored.
 */
package app.call;

import org.webrtc.CameraVideoCapturer;

public class CameraSwitchListener implements CameraVideoCapturer.CameraSwitchHandler
{
	public final LocalMediaManager manager;

	public CameraSwitchListener(LocalMediaManager manager) {
		this.manager = manager;
	}

	@Override
	public void onCameraSwitchDone(boolean frontCamera) {
		VideoRendererManager rendererManager = manager.rendererManager;
		rendererManager.readySubject.onNext(frontCamera);
	}

	@Override
	public void onCameraSwitchError(String s) {

	}
}
