/*
 * Exercises LocalMediaManager's capture size for each VideoQuality and its mute handling across
 * pause and resume. A real PeerConnectionFactory supplies the audio tracks.
 */
package app.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.webrtc.AudioTrack;
import org.webrtc.Camera2Enumerator;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.Size;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalMediaManagerTest {
    /**
     * The capture manager runs its tasks inline on the calling thread through Runnable::run.
     */
    private final LocalMediaManager manager = new LocalMediaManager(new CaptureManager(Runnable::run),
        new VideoRendererManager(), new Camera2Enumerator(RuntimeEnvironment.getApplication()));

    @Test
    public void eachVideoQualityCapturesAtItsOwnSize() {
        // Row index is the quality's ordinal: ordinal 0 expects 352x240, ordinal 1 expects 640x480
        // and ordinal 2 expects 1280x720.
        int[][] sizes = {{352, 240}, {640, 480}, {1280, 720}};
        for (VideoQuality quality : VideoQuality.values()) {
            manager.quality = quality;
            Size size = manager.getCaptureSize();
            assertEquals(sizes[quality.ordinal()][0], size.width);
            assertEquals(sizes[quality.ordinal()][1], size.height);
        }
    }

    @Test
    public void muteWhilePausedIsKeptAndResumeBringsAFreshSilentTrack() {
        // The factory must be initialized with the application context before a builder can create
        // it.
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(RuntimeEnvironment.getApplication()).createInitializationOptions());
        PeerConnectionFactory factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        manager.localStream = factory.createLocalMediaStream("LocalCall");
        AudioTrack first = factory.createAudioTrack("a", factory.createAudioSource(new MediaConstraints()));
        manager.localStream.addTrack(first);

        manager.pause();
        // Muting while paused leaves no audio track in the stream, yet the muted flag is still
        // recorded.
        manager.setMuted(true);
        assertTrue(manager.localStream.audioTracks.isEmpty());
        assertTrue(manager.isMuted());

        // Resume builds a new audio track rather than reusing the removed one, and the stored mute
        // makes the new track start disabled.
        manager.resume(factory, true, false);
        AudioTrack fresh = manager.localStream.audioTracks.get(0);
        assertNotSame(first, fresh);
        assertFalse(fresh.enabled());
    }
}
