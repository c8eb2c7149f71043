/*
 * Session state tagged with the account Jid it belongs to. The second constructor rebuilds one
 * from an existing SessionState's state, message, description and candidates, then adds the Jid.
 */
package app.webrtc.session;

import java.util.List;

import app.call.PeerCall;
import app.call.SessionState;
import app.jingle.session.Jid;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public class CallSession extends SessionState {
    public Jid accountInfo;

    public CallSession(PeerCall.CallState state, String buddy, SessionDescription description, List<IceCandidate> stunCandidates, Jid accountInfo) {
        super(state, buddy, description, stunCandidates);
        this.accountInfo = accountInfo;
    }

    public CallSession(SessionState state, Jid accountInfo) {
        super(state.state, state.message, state.description, state.candidates);
        this.accountInfo = accountInfo;
    }
}
