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
    /**
     * Nick to real jid; the jid is null when the room does not reveal it. Iteration follows the
     * order nicks first appeared.
     */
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
        // The nick is the user's local part: user "alice" joins as the room's bare jid with
        // resource "alice".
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

    /**
     * A room occupant's presence: an unavailable one removes the occupant, any other records its
     * real jid (from the muc#user item, when the room shows it) under its nick. The self-presence
     * (status code 110) marks the room as joined.
     */
    public void processPresence(app.xmpp.stanza.PresenceStanza presence) {
        Jid from = presence.getFrom();
        // Only presences carrying a nick as resource are treated as occupants.
        if (from == null || from.getResource() == null) {
            return;
        }
        String nick = from.getResource();
        app.xml.XmlElement x = presence.findChildNs("x", "http://jabber.org/protocol/muc#user");
        // Checked before status codes, so an unavailable self-presence removes the own nick and
        // leaves joined unchanged.
        if ("unavailable".equals(presence.getAttribute("type"))) {
            occupants.remove(nick);
            return;
        }
        String realJid = null;
        boolean self = false;
        if (x != null) {
            app.xml.XmlElement item = x.findChild("item");
            if (item != null) {
                // A missing item or jid leaves realJid null; the nick is still stored as an
                // occupant.
                realJid = item.getAttribute("jid");
            }
            for (app.xml.XmlElement status : x.getChildren("status")) {
                // Status 110 marks a presence about the user's own occupant.
                if ("110".equals(status.getAttribute("code"))) {
                    self = true;
                }
            }
        }
        // Stored before markJoined, so the own nick is listed by the time joined turns true.
        occupants.put(nick, realJid);
        if (self) {
            markJoined();
        }
    }
}
