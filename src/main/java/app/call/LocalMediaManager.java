/*
 * Owns a call's local audio and video sources, its capturer, and its lists of local and remote
 * streams, and applies pause, mute and capture quality to them. Pausing tears down the local audio
 * track and source and stops capture. Resuming rebuilds audio from the factory and restarts
 * capture at the current quality. Both pausing and resuming also toggle every track in both lists.
 * Capture goes through CaptureManager, and remote video tracks are registered with
 * VideoRendererManager. paused, muted and both lists are changed under lock, except in dispose.
 */
package app.call;

import android.text.TextUtils;

import java.util.LinkedList;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.CameraEnumerator;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.Size;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;

public class LocalMediaManager
{
	public final Object lock;
	public MediaStream localStream;
	public MediaStream localVideoStream;
	public VideoSource videoSource;
	public AudioSource audioSource;
	public boolean paused;
	public boolean muted;
	public VideoCapturer videoCapturer;
	public VideoQuality quality = VideoQuality.QUALITY_480P;

	public LinkedList<MediaStream> localStreams = new LinkedList<>();
	public LinkedList<MediaStream> remoteStreams = new LinkedList<>();
	public CaptureManager captureManager;
	public VideoRendererManager rendererManager;
	public CameraEnumerator cameraEnumerator;

	public LocalMediaManager(
			CaptureManager captureManager, VideoRendererManager rendererManager,
			CameraEnumerator cameraEnumerator) {
		this.lock = new Object();
		this.captureManager = captureManager;
		this.rendererManager = rendererManager;
		this.cameraEnumerator = cameraEnumerator;
	}

	/**
	 * A stream added while paused is disabled at once, so it matches the others until resume.
	 */
	public void addLocalStream(MediaStream stream) {
		synchronized (lock) {
			localStreams.add(stream);
			if (paused)
				setStreamEnabled(stream, false);
		}
	}

	public void addRemoteStream(MediaStream stream) {
		// Needs at least one video track, since get(0) on an empty list throws. The renderer is
		// attached outside lock, before the stream is recorded.
		rendererManager.addRemoteTrack(stream.getId(), stream.videoTracks.get(0));

		synchronized (lock) {
			remoteStreams.add(stream);
			if (paused)
				setStreamEnabled(stream, false);
		}
	}

	/**
	 * Streams are matched by id, local list first, and only the first match is removed; a remote
	 * match also detaches its renderer.
	 */
	public void removeStream(MediaStream stream) {
		synchronized (lock) {
			String streamId = stream.getId();

			for (MediaStream current : localStreams) {
				if (TextUtils.equals(current.getId(), streamId)) {
					localStreams.remove(current);
					return;
				}
			}

			for (MediaStream current : remoteStreams) {
				if (TextUtils.equals(current.getId(), streamId)) {
					rendererManager.removeRemoteTrack(stream.getId());
					remoteStreams.remove(current);
					return;
				}
			}
		}
	}

	public boolean isMuted() {
		synchronized (lock) {
			return muted;
		}
	}

	/**
	 * Audio is disposed rather than just disabled: the track is removed from localStream, and both
	 * it and audioSource are released, so resume must create new ones. Capture uses a non-forced
	 * stop, which stops the capturer only once a start has run.
	 */
	public void pause() {
		synchronized (lock) {
			if (!paused) {
				paused = true;

				if (localStream != null) {
					if (localStream.audioTracks.size() > 0) {
						AudioTrack track = localStream.audioTracks.get(0);
						localStream.removeTrack(track);

						track.dispose();
					}
					if (audioSource != null) {
						audioSource.dispose();
						audioSource = null;
					}
				}
				if (videoCapturer != null)
					captureManager.stopCapture(videoCapturer, false);

				if (localVideoStream != null && localVideoStream.videoTracks.size() > 0)
					localVideoStream.videoTracks.get(0).setEnabled(false);
				for (MediaStream stream : localStreams)
					setStreamEnabled(stream, false);
				for (MediaStream stream : remoteStreams)
					setStreamEnabled(stream, false);
			}
		}
	}

	public final void resumeVideo() {
		if (videoCapturer != null) {
			Size size = getCaptureSize();
			captureManager.startCapture(videoCapturer, size.width, size.height, 30);
		}
		if (localVideoStream != null && localVideoStream.videoTracks.size() > 0)
			localVideoStream.videoTracks.get(0).setEnabled(true);
	}

	/**
	 * Does nothing unless paused. Audio is rebuilt only when enableAudio is true and localStream
	 * exists, and it is enabled according to the stored muted value. Video restarts only when
	 * enableVideo is true.
	 */
	public void resume(PeerConnectionFactory factory, boolean enableAudio, boolean enableVideo) {
		synchronized (lock) {
			if (paused) {
				paused = false;

				if (enableAudio && localStream != null) {
					AudioTrack track = createAudioTrack(factory);
					localStream.addTrack(track);

					setStreamEnabled(localStream, !muted);
				}

				if (enableVideo)
					resumeVideo();
				for (MediaStream stream : localStreams)
					setStreamEnabled(stream, true);
				for (MediaStream stream : remoteStreams)
					setStreamEnabled(stream, true);
			}
		}
	}

	/**
	 * Maps quality to a capture size; for example, QUALITY_240P gives 352x240. Both callers then
	 * request 30 frames per second.
	 */
	public final Size getCaptureSize() {
		switch (quality) {
			case QUALITY_240P:
				return new Size(352, 240);
			case QUALITY_480P:
				return new Size(640, 480);
			case QUALITY_720P:
				return new Size(1280, 720);
		}

		throw new RuntimeException("Invalid video quality value: " + quality);
	}

	public boolean isPaused() {
		synchronized (lock) {
			return paused;
		}
	}

	/**
	 * While paused, only the flag is stored; resume applies it to localStream when it recreates
	 * audio.
	 */
	public void setMuted(boolean muted) {
		synchronized (lock) {
			this.muted = muted;
			if (paused)
				return;

			setStreamEnabled(localStream, !this.muted);
		}
	}

	/**
	 * Adapts the source output at once, then stops and restarts capture; CaptureManager delays the
	 * new start until the camera has closed.
	 */
	public void setVideoQuality(VideoQuality quality) {
		synchronized (lock) {
			this.quality = quality;

			Size size = getCaptureSize();

			if (videoSource != null)
				videoSource.adaptOutputFormat(size.width, size.height, 30);

			if (videoCapturer != null) {
				captureManager.stopCapture(videoCapturer, false);
				captureManager.startCapture(videoCapturer, size.width, size.height, 30);
			}
		}
	}

	public final void setStreamEnabled(MediaStream stream, boolean enabled) {
		for (MediaStreamTrack track : stream.audioTracks)
			track.setEnabled(enabled);
		for (MediaStreamTrack track : stream.videoTracks)
			track.setEnabled(enabled);
	}

	/**
	 * Uses a forced stop so the capturer stops even if no start has run, before it is disposed.
	 */
	public void dispose() {
		rendererManager.clear();
		localStream = null;
		localVideoStream = null;
		synchronized (lock) {
			localStreams.clear();
			remoteStreams.clear();
		}

		if (videoCapturer != null) {
			captureManager.stopCapture(videoCapturer, true);

			videoCapturer.dispose();
			videoCapturer = null;
		}
		if (videoSource != null) {
			videoSource.dispose();
			videoSource = null;
		}
		paused = false;
		muted = false;
	}

	/**
	 * Overwrites audioSource on each call; pause is where the previous source is disposed.
	 */
	public final AudioTrack createAudioTrack(PeerConnectionFactory factory) {
		audioSource = factory.createAudioSource(new MediaConstraints());
		return factory.createAudioTrack("Example_Audio", audioSource);
	}
}
