/*
 * Checks how VideoRendererManager reports through hasVideoSubject whether any video track is
 * bound. Tracks get renderers only after setCallbacks supplies the local and remote callbacks.
 */
package app.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoTrack;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoRendererManagerTest {
    private final VideoRendererManager manager = new VideoRendererManager();

    /**
     * Initializes the factory on each call, then creates a video track under the given id with a
     * null source.
     */
    private static VideoTrack track(String id) {
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(RuntimeEnvironment.getApplication()).createInitializationOptions());
        return PeerConnectionFactory.builder().createPeerConnectionFactory().createVideoTrack(id, null);
    }

    @Test
    public void videoIsReportedWhileAnyTrackIsBound() {
        TestObserver<Boolean> hasVideo = manager.hasVideoSubject.test();

        manager.addRemoteTrack("remote", track("r"));
        manager.setCurrentTrack(track("l"));
        manager.removeRemoteTrack("remote");
        manager.clearCurrentTrack();

        // False before anything is bound, and true with the remote track. It stays true with the
        // local track added and after the remote one goes, then turns false once the local track
        // is cleared.
        hasVideo.assertValues(false, true, true, true, false);
    }

    @Test
    public void tracksAreRenderedOnlyOnceCallbacksAreSet() {
        VideoTrack remote = track("r");
        manager.addRemoteTrack("remote", remote);
        assertTrue(manager.renderers.isEmpty());

        VideoRenderer.Callbacks local = new VideoRenderer.Callbacks() { };
        VideoRenderer.Callbacks remoteView = new VideoRenderer.Callbacks() { };
        manager.setCallbacks(local, remoteView);

        assertEquals(1, manager.renderers.size());
        // Only the remote track exists here, so one renderer is made and it uses the remote
        // callbacks.
        assertEquals(remoteView, manager.renderers.get(remote).callbacks);
    }
}
