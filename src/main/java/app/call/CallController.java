/*
 * Base for a call screen controller that owns one PeerCall and the EglBase it was built with.
 * Three PeerCall event streams are observed on the Android main thread. They are routed to the
 * abstract onStateChanged, to onMessage, and to publishStatus, which forwards media status to
 * CallManager. Mute, pause and the enabled flag are wrapped in tasks that run on the PeerCall
 * executor. Stream flag updates call PeerCall directly on the caller's thread.
 */
package app.call;

import android.content.Context;
import android.os.Handler;

import app.presence.CallManager;
import app.voip.controller.VoipCallController;

import org.webrtc.EglBase;
import org.webrtc.PeerConnection;
import org.webrtc.SurfaceViewRenderer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import w.e.x_2;

public abstract class CallController
{
	/**
	 * Handler() binds to the Looper of the thread that first loads this class, so that thread must
	 * have a Looper.
	 */
	public static Handler mainHandler = new Handler();
	public PeerCall controller;
	/** The same PeerCall, under the name CallManager and the Jingle code use. */
	public PeerCall peerCall;
	public String sessionLabel;
	public EglBase eglBase;

	public CallController(Context context) {
		eglBase = x_2.a();
		controller = new PeerCall(context, eglBase);
		peerCall = controller;

		// observeOn moves every callback onto the main thread, so subclass implementations of
		// onStateChanged run there.
		controller.localDescriptionEvents.observeOn(AndroidSchedulers.mainThread()).subscribe(sessionUpdate -> {
			onStateChanged(sessionUpdate);
		});
		controller.sessionIds.observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
			onMessage(s);
		});
		controller.sessionUpdates.observeOn(AndroidSchedulers.mainThread()).subscribe(mediaStatus -> {
			publishStatus(mediaStatus);
		});
	}

	public final void onMessage(String message) {
		VoipCallController self = (VoipCallController) this;
	}

	/**
	 * The message makes two hops: mainHandler's thread runs StringPostTask, which then queues a
	 * RollbackCallTask on the PeerCall executor.
	 */
	public void postMessage(String message) {
		mainHandler.post(new StringPostTask(this, message));
	}

	public void setMuted(boolean muted) {
		controller.executor.execute(new SetMutedTask(controller, muted));
	}

	public io.reactivex.subjects.BehaviorSubject<PeerConnection.IceConnectionState> getIceConnectionStates() {
		return controller.iceConnectionStates;
	}

	public void releaseRenderers(SurfaceViewRenderer pip, SurfaceViewRenderer main) {
		if (pip != null)
			pip.release();
		if (main != null)
			main.release();
	}

	public void updateStreamFlags(int addedFlags, int removedFlags) {
		controller.updateCall(controller.getSessionId(), addedFlags, removedFlags);
	}

	public void setEnabledFlag(boolean enabled) {
		controller.executor.execute(new SetEnabledTask(controller, enabled));
	}

	/**
	 * Both surfaces share eglBase's context. pip is mirrored and made a media overlay so it draws
	 * above main. Unlike releaseRenderers, neither argument may be null.
	 */
	public void initRenderers(SurfaceViewRenderer pip, SurfaceViewRenderer main) {
		main.init(eglBase.getEglBaseContext(), null);
		pip.init(eglBase.getEglBaseContext(), null);

		pip.setMirror(true);
		pip.setZOrderMediaOverlay(true);
	}

	public void setPaused(boolean paused) {
		controller.executor.execute(new ToggleMediaTask(controller, paused));
	}

	public abstract void onStateChanged(SessionState sessionState);

	/**
	 * The cast throws ClassCastException unless the concrete subclass is a VoipCallController.
	 */
	public final void publishStatus(MediaStatus status) {
		VoipCallController self = (VoipCallController) this;
		CallManager.instance.sendMessage(status);
	}
}
