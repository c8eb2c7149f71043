/*
 * Runs two PeerCall instances, a caller and a callee, through offer, answer, confirmation, updates
 * and timeouts. Each side's sent SessionState is handed to the other by hand. Work is queued on
 * each call's executor, and results are read from its subjects: localDescriptionEvents for sent
 * descriptions, createFailures and updateFailures for refused starts, and stateSubject for state
 * changes. Helpers subscribe before queuing work, then block until the expected emission arrives.
 * The last case registers a back and a front camera and checks the resulting video stream.
 */
package app.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import ch.tordevia.securium.sdk.voip.WebRtcException;

import io.reactivex.observers.TestObserver;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import w.e.x_2;

/** The call's signalling state machine against the WebRTC stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PeerCallTest {
    /**
     * Each case gets fresh calls built on the application context.
     */
    private final PeerCall caller = new PeerCall(RuntimeEnvironment.getApplication(), x_2.a());
    private final PeerCall callee = new PeerCall(RuntimeEnvironment.getApplication(), x_2.a());

    @After
    public void closeCalls() {
        // Closing is queued on each call's executor so it runs after any work the case left there.
        caller.executor.execute(caller::close);
        callee.executor.execute(callee::close);
    }

    /**
     * Waits for the count-th emission, fails on any error and returns that emission; a count of 1
     * returns the first.
     */
    private static SessionState await(TestObserver<SessionState> sent, int count) {
        sent.awaitCount(count);
        sent.assertNoErrors();
        return sent.values().get(count - 1);
    }

    private SessionState sendOffer() {
        // Subscribing before startCall is queued means the offer emitted on the executor cannot
        // arrive before the observer exists.
        TestObserver<SessionState> sent = caller.localDescriptionEvents.test();
        caller.executor.execute(() -> PeerCall.startCall(caller, "sid-1"));
        return await(sent, 1);
    }

    /** The offer as the other side receives it, with a candidate of the caller's. */
    private static SessionState received(PeerCall.CallState state, SessionState sent) {
        // The state comes from the argument, the session id is fixed to sid-1, and a single host
        // candidate goes with the sent description.
        return new SessionState(state, "sid-1", sent.description,
            List.of(new IceCandidate("audio", 0, "candidate:1 1 udp 2122260223 host.invalid 50000 typ host")));
    }

    private SessionState answer(SessionState offer) {
        TestObserver<SessionState> sent = callee.localDescriptionEvents.test();
        // The callee handles the offer as if it arrived in SENDING_OFFER state and answers on its
        // own executor.
        callee.executor.execute(new AnswerTask(callee, "sid-1", received(PeerCall.CallState.SENDING_OFFER, offer)));
        return await(sent, 1);
    }

    private void awaitState(PeerCall call, PeerCall.CallState state) {
        // Blocks until stateSubject emits the wanted state; after five seconds the timeout makes
        // blockingFirst throw.
        call.stateSubject.filter(s -> s == state).timeout(5, TimeUnit.SECONDS).blockingFirst();
    }

    @Test
    public void initiatorSendsAnOfferThatPrefersIsac() {
        SessionState offer = sendOffer();

        assertEquals(PeerCall.CallState.SENDING_OFFER, offer.state);
        assertEquals("sid-1", offer.message);
        assertEquals(SessionDescription.Type.OFFER, offer.description.type);
        // Payload 103 leads the audio line, so the offer went through the ISAC preference.
        assertTrue(offer.description.description.contains("m=audio 9 UDP/TLS/RTP/SAVPF 103 111 104 9 0 8\r\n"));
        // the default flags offer to receive video although no camera sends
        assertTrue(offer.description.description.contains("m=video "));
        assertEquals(PeerCall.CallState.SENDING_OFFER, caller.getState());
    }

    @Test
    public void secondStartIsReportedAsWrongStateOrWrongSession() {
        sendOffer();
        TestObserver<WebRtcException> createFailures = caller.createFailures.test();
        TestObserver<WebRtcException> updateFailures = caller.updateFailures.test();

        // Both starts come after the offer is out, one reusing sid-1 and one naming sid-2, and
        // between them the two failure streams get exactly one value each.
        caller.executor.execute(() -> PeerCall.startCall(caller, "sid-1"));
        caller.executor.execute(() -> PeerCall.startCall(caller, "sid-2"));

        createFailures.awaitCount(1).assertValue(e -> e.getMessage().equals("Failed to start call: already started"));
        updateFailures.awaitCount(1).assertValueCount(1);
    }

    @Test
    public void calleeAnswersTheOfferConnectsAndBecomesStableOnConfirmation() {
        // Subscribed before answering so the whole state sequence is recorded.
        TestObserver<PeerConnection.IceConnectionState> ice = callee.iceConnectionStates.test();

        SessionState answer = answer(sendOffer());

        assertEquals(PeerCall.CallState.SENDING_ANSWER, answer.state);
        assertEquals(SessionDescription.Type.ANSWER, answer.description.type);
        assertTrue(answer.description.description.contains("m=audio 9 UDP/TLS/RTP/SAVPF 103 111 104 9 0 8\r\n"));
        assertTrue(answer.description.description.contains("a=sendrecv"));
        // the caller's audio-only stream arrived through onAddStream
        assertEquals(1, callee.mediaTracks.localStreams.size());
        ice.awaitCount(3);
        ice.assertValues(PeerConnection.IceConnectionState.NEW, PeerConnection.IceConnectionState.CHECKING,
            PeerConnection.IceConnectionState.CONNECTED);

        // Confirmation moves the answered call to STABLE.
        callee.executor.execute(new ConfirmCallTask(callee, "sid-1"));
        awaitState(callee, PeerCall.CallState.STABLE);
    }

    @Test
    public void calleeQueuesItsUpdateUntilTheUpdatedOfferArrives() {
        SessionState offer = sendOffer();
        answer(offer);
        callee.executor.execute(new ConfirmCallTask(callee, "sid-1"));
        awaitState(callee, PeerCall.CallState.STABLE);
        TestObserver<MediaStatus> updates = callee.sessionUpdates.test();
        TestObserver<SessionState> sent = callee.localDescriptionEvents.test();

        // A request to add flag 16 and remove nothing is queued rather than applied: a disabled
        // status is emitted and the flags still lack 16.
        callee.updateCall("sid-1", 16, 0);
        updates.awaitCount(1).assertValue(status -> !status.enabled);
        assertFalse(PeerCall.hasFlag(callee.getMediaFlags(), 16));

        // The caller's updated offer arrives, and the callee answers it with the queued flag
        // applied and the pending request consumed.
        callee.handleRemoteDescription("sid-1", received(PeerCall.CallState.SENDING_UPDATED_OFFER, offer));
        SessionState updatedAnswer = await(sent, 1);

        assertEquals(PeerCall.CallState.SENDING_UPDATED_ANSWER, updatedAnswer.state);
        assertTrue(PeerCall.hasFlag(callee.getMediaFlags(), 16));
        assertNull(callee.sessionDescriptions.pendingRequest);
    }

    @Test
    public void onlyTheCurrentTimeoutMayForceTheSend() {
        sendOffer();
        // Two timers in a row: the first becomes stale once the second replaces it in
        // caller.timeout.
        caller.startTimeout();
        PeerCall.SessionTimer stale = caller.timeout;
        caller.startTimeout();
        PeerCall.SessionTimer current = caller.timeout;

        // Running the stale timer's task leaves the current timer in place.
        new TimeoutRunnable(new ConnectionTimerTask(stale)).run();
        assertSame(current, caller.timeout);

        // the offer is already out, so the forced send only ends the timeout
        new TimeoutRunnable(new ConnectionTimerTask(current)).run();
        assertNull(caller.timeout);
    }

    @Test
    public void cameraStreamPrefersTheFrontCamera() {
        // Registers camera "0" facing back and camera "1" facing front in the shadow
        // CameraManager.
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        int[] facings = {CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.LENS_FACING_FRONT};
        for (int i = 0; i < facings.length; i++) {
            CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facings[i]);
            shadowOf(cameras).addCamera(String.valueOf(i), characteristics);
        }
        // The case reads these emissions as front-camera readiness and expects true twice.
        TestObserver<Boolean> frontCamera = caller.mediaTracks.rendererManager.readySubject.test();

        // Creating the connection, setting flag 16 and updating the tracks all run on the call's
        // executor, in that order.
        caller.executor.execute(() -> {
            caller.createPeerConnection();
            caller.mediaFlags |= 16;
            caller.updateMediaTracks();
        });

        frontCamera.awaitCount(2).assertValues(true, true);
        assertEquals(1, caller.mediaTracks.localVideoStream.videoTracks.size());
    }
}
