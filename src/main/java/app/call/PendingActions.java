/*
 * Holds at most one deferred session state and one deferred update request for a PeerCall while
 * the call is in a state that cannot take them, and replays them later. Decisions use
 * PeerCall.CallState ordinals. holdState keeps a state for ordinals 7 to 11, and queueRequest
 * accepts 4 and 7 to 11. flushPending runs only at 4, and takePendingRequest hands out the request
 * only at 10.
 */
package app.call;

public class PendingActions
{
	public PendingRequest pendingRequest;
	public SessionState pendingState;

	/**
	 * A later held state replaces any earlier one.
	 */
	public boolean holdState(PeerCall instance, SessionState sessionState) {
		// ordinals of PeerCall.CallState
		switch (instance.getState().ordinal()) {
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
				pendingState = sessionState;
				return true;
			default:
				return false;
		}
	}

	/**
	 * If the peer connection can handle remote SDP descriptions then the pending state or
	 * request is handled.
	 *
	 * @param connectionHandler peer connection
	 * @return true if pending actions has been flushed successfully
	 */
	public boolean flushPending(PeerCall connectionHandler) {
		// A held state is served before any request, and one call flushes at most one of them. A
		// state without a description is dropped and reported as false.
		if (pendingState != null) {
			if (connectionHandler.getState().ordinal() != 4)
				return false;

			boolean successful = false;

			if (pendingState != null && pendingState.description != null) {
				connectionHandler.handleRemoteDescription(
						pendingState.message, pendingState);
				successful = true;
			}

			pendingState = null;
			return successful;
		}

		if (pendingRequest != null) {
			if (connectionHandler.getState().ordinal() != 4)
				return false;

			boolean successful = false;

			if (pendingRequest != null && pendingRequest.streamId != null) {
				connectionHandler.updateCall(
						pendingRequest.streamId, pendingRequest.addedFlags, pendingRequest.removedFlags);
				successful = true;
				pendingRequest = null;
			}

			pendingRequest = null;
			return successful;
		}

		return false;
	}

	public boolean queueRequest(PeerCall connectionHandler, String streamId, int addedFlags, int removedFlags){
		// ordinals of PeerCall.CallState
		switch (connectionHandler.getState().ordinal()) {
			case 4:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
				break;
			default:
				return false;
		}

		// Repeated requests merge, with the newest winning for each bit. Example: held added 5 and
		// removed 2, plus new added 2 and removed 4, gives added (5|2)&~4 = 3 and removed (2|4)&~2
		// = 4. The first streamId is kept.
		if (pendingRequest == null)
			pendingRequest = new PendingRequest(streamId, addedFlags, removedFlags);
		else {
			pendingRequest.addedFlags |= addedFlags;
			pendingRequest.addedFlags &= ~removedFlags;

			pendingRequest.removedFlags |= removedFlags;
			pendingRequest.removedFlags &= ~addedFlags;
		}

		return true;
	}

	public PendingRequest takePendingRequest(PeerCall connectionHandler) {
		if (connectionHandler.getState().ordinal() != 10)
			return null;

		PendingRequest request = pendingRequest;
		pendingRequest = null;

		return request;
	}

	public class PendingRequest
	{
		public String streamId;
		public int addedFlags;
		public int removedFlags;

		public PendingRequest(String streamId, int addedFlags, int removedFlags) {
			this.streamId = streamId;
			this.addedFlags = addedFlags;
			this.removedFlags = removedFlags;
		}
	}
}
