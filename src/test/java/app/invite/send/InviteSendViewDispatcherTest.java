/*
 * Checks the dispatcher between InviteSendPresenter and its view. Calls made with no view attached
 * are stored and replayed on attach, while calls made with a view attached go straight through.
 * Loading keeps only its last state and is replayed to each new view, whereas an error or a sent
 * notice reaches a view once.
 */
package app.invite.send;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The view state the Moxy stand-in gives InviteSendPresenter: record, forward, replay per strategy. */
public class InviteSendViewDispatcherTest {

    /**
     * Logs each view call as a name:value string, so call order can be compared as a list.
     */
    static class RecordingView implements InviteSendView {
        final List<String> calls = new ArrayList<>();

        @Override
        public void showError(Throwable error) {
            calls.add("error:" + error.getMessage());
        }

        @Override
        public void setLoading(boolean isLoading) {
            calls.add("loading:" + isLoading);
        }

        @Override
        public void onInviteSent(String email) {
            calls.add("sent:" + email);
        }
    }

    /**
     * JUnit makes a new test instance per method, so each test starts with an empty dispatcher.
     */
    private final InviteSendViewDispatcher state =
            (InviteSendViewDispatcher) new InviteSendViewStateFactory().a();

    @Test
    public void callsBeforeAttachAreReplayedLatestStateOnlyAndOneShotsOnce() {
        state.setLoading(true);
        state.setLoading(false);
        state.showError(new RuntimeException("offline"));

        RecordingView first = new RecordingView();
        state.attachView(first);
        assertEquals(List.of("loading:false", "error:offline"), first.calls);

        RecordingView second = new RecordingView();
        state.attachView(second);
        // The second view gets only loading:false, because the first view already used up the
        // error.
        assertEquals(List.of("loading:false"), second.calls);
    }

    @Test
    public void attachedViewsGetCallsAtOnceAndAReattachReplaysOnlyWhatTheyMissed() {
        RecordingView view = new RecordingView();
        state.attachView(view);
        state.setLoading(true);
        assertEquals(List.of("loading:true"), view.calls);

        state.detachView(view);
        state.onInviteSent("a@b.example");
        // On reattach the view gets the sent call it missed while detached, but it is not sent
        // loading:true again, since it already had that.
        state.attachView(view);
        assertEquals(List.of("loading:true", "sent:a@b.example"), view.calls);
    }
}
