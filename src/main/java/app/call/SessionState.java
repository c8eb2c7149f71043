/*
 * Snapshot of a call state with its message, SDP description and ICE candidates. It is passed to
 * CallController.onStateChanged and held by PendingActions until the call can apply the
 * description.
 */
package app.call;

import java.util.List;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public class SessionState
{
	public PeerCall.CallState state;
	public String message;
	public SessionDescription description;
	public List<IceCandidate> candidates;

	static {
		new SessionState(PeerCall.CallState.IDLE, "", null, null);
	}

	public SessionState(PeerCall.CallState state, String message, SessionDescription description, List<IceCandidate> candidates) {
		this.state = state;
		this.message = message;
		this.description = description;
		this.candidates = candidates;
	}

	public void setDescription(SessionDescription description) {
		this.description = description;
	}
}
