package app.otr;

import java.util.LinkedHashMap;
import java.util.Map;

import app.jingle.session.Jid;
import chat.message.model.Conversation;

/**
 * The state of one group chat room on this connection: whether it is being joined or is joined,
 * its occupants (nick to real jid), and the listener told of room events.
 */
public class RoomState {

    /** Room events: type says what changed, value carries the detail (a nick, a subject ...). */
    public interface RoomListener {
        void onRoomEvent(Conversation conversation, int type, String value);
    }

    public final Conversation conversation;
    public final Map<String, String> occupants = new LinkedHashMap<>();
    public boolean joining;
    public boolean joined;
    public RoomListener listener;

    public RoomState(Conversation conversation) {
        this.conversation = conversation;
    }

    /**
     * The occupant jid to join with: the room's bare jid and, as nick, the local part of the
     * user's bare jid. Null when the user's jid has no local part.
     */
    public Jid nickJidFor(String userBareJid) {
        Jid user = Jid.fromString(userBareJid);
        String nick = user.getUsername();
        if (nick == null || nick.isEmpty()) {
            return null;
        }
        return Jid.withResource(conversation.getJid().toBareJid(), nick);
    }

    public void markJoining() {
        joining = true;
        joined = false;
    }

    public void markJoined() {
        joining = false;
        joined = true;
    }
}
