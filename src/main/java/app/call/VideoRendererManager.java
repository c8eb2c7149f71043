/*
 * Keeps the local video track and the remote video tracks by stream id, and attaches a
 * VideoRenderer for each one to the current local or remote callbacks. Whenever tracks change,
 * hasVideoSubject publishes whether any track exists, and the callbacks are asked to redraw
 * through release. Swapping callbacks detaches every renderer and reattaches it to the new target,
 * so tracks survive a view change. The public non-final methods take lock; the final helpers do
 * not.
 */
package app.call;

import ch.tordevia.securium.sdk.voip.view.VideoSurfaceView;

import java.util.HashMap;
import java.util.Map;

import org.webrtc.VideoRenderer;
import org.webrtc.VideoTrack;

import io.reactivex.subjects.BehaviorSubject;

public class VideoRendererManager
{
	public final Object lock;
	/**
	 * One renderer per track, so removeRenderer can detach exactly what addRenderer attached.
	 */
	public Map<VideoTrack, VideoRenderer> renderers;
	public VideoTrack currentTrack;
	public Map<String, VideoTrack> remoteTracks;
	public VideoRenderer.Callbacks localCallbacks;
	public VideoRenderer.Callbacks remoteCallbacks;
	public BehaviorSubject<Boolean> hasVideoSubject;
	/**
	 * Starts true and receives each camera switch result from CameraSwitchListener.
	 */
	public BehaviorSubject<Boolean> readySubject;

	public VideoRendererManager() {
		this.lock = new Object();
		renderers = new HashMap<>();
		remoteTracks = new HashMap<>();
		this.hasVideoSubject = BehaviorSubject.createDefault(false);
		this.readySubject = BehaviorSubject.createDefault(true);
	}

	public void setCurrentTrack(VideoTrack track) {
		synchronized (lock) {
			// With no localCallbacks set yet, nothing is attached, but the track is still kept so
			// that setCallbacks attaches it later.
			addRenderer(track, localCallbacks);

			currentTrack = track;

			// force clear possible leftovers
			release(localCallbacks);

			hasVideoSubject.onNext(currentTrack != null || remoteTracks.size() > 0);
		}
	}

	public final void removeRenderer(VideoTrack track) {
		if (track != null) {
			VideoRenderer renderer = renderers.remove(track);
			if (renderer != null)
				track.removeRenderer(renderer);
		}
	}

	public void clearCurrentTrack() {
		synchronized (lock) {
			removeRenderer(currentTrack);

			currentTrack = null;

			// force clear possible leftovers
			release(localCallbacks);

			hasVideoSubject.onNext(currentTrack != null || remoteTracks.size() > 0);
		}
	}

	/**
	 * Unlike clear, this keeps the track fields and does not update hasVideoSubject; only
	 * renderers and callbacks are dropped.
	 */
	public void dispose() {
		synchronized (lock) {
			removeAllRenderers();
			release(localCallbacks);
			release(remoteCallbacks);
			localCallbacks = null;
			remoteCallbacks = null;
		}
	}

	public final void removeAllRenderers() {
		removeRenderer(currentTrack);
		for (VideoTrack track : remoteTracks.values())
			removeRenderer(track);
	}

	public void addRemoteTrack(String streamId, VideoTrack track) {
		synchronized (lock) {
			addRenderer(track, remoteCallbacks);

			remoteTracks.put(streamId, track);

			// force clear possible leftovers
			release(remoteCallbacks);

			hasVideoSubject.onNext(currentTrack != null || remoteTracks.size() > 0);
		}
	}

	public void removeRemoteTrack(String streamId) {
		synchronized (lock) {
			VideoTrack track = remoteTracks.get(streamId);
			if (track == null)
				return;

			removeRenderer(track);

			remoteTracks.remove(streamId);

			// force clear possible leftovers
			release(remoteCallbacks);

			hasVideoSubject.onNext(currentTrack != null || remoteTracks.size() > 0);
		}
	}

	public void setCallbacks(VideoRenderer.Callbacks localCallbacks,
	                         VideoRenderer.Callbacks remoteCallbacks) {
		synchronized (lock) {
			removeAllRenderers();

			this.localCallbacks = localCallbacks;
			this.remoteCallbacks = remoteCallbacks;

			addRenderer(currentTrack, this.localCallbacks);
			for (VideoTrack track : remoteTracks.values())
				addRenderer(track, this.remoteCallbacks);

			// force clear possible leftovers
			release(this.localCallbacks);
			release(this.remoteCallbacks);
		}
	}

	public void clear() {
		synchronized (lock) {
			removeAllRenderers();
			currentTrack = null;
			remoteTracks.clear();

			release(localCallbacks);
			release(remoteCallbacks);

			hasVideoSubject.onNext(false);
		}
	}

	public final void addRenderer(VideoTrack track, VideoRenderer.Callbacks callbacks) {
		if (track != null && callbacks != null) {
			VideoRenderer renderer = new VideoRenderer(callbacks);
			renderers.put(track, renderer);
			track.addRenderer(renderer);
		}
	}

	public final void release(VideoRenderer.Callbacks callbacks) {
		// Only a VideoSurfaceView can be redrawn; any other callbacks, or null, are left alone.
		if (callbacks instanceof VideoSurfaceView)
			((VideoSurfaceView) callbacks).forceRedraw();
	}
}
