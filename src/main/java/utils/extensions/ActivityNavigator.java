package utils.extensions;

import app.jingle.session.Jid;
import app.xml.XmlElement;
import chat.message.model.ChatMessage;

/**
 * Reads the message extensions that the app's message factory writes (reply, attached file,
 * referenced message) into a received ChatMessage, and compares addresses.
 */
public class ActivityNavigator {

    public static final String NS_FILE = "securium:file";
    public static final String NS_REPLY = "urn:xmpp:reply:0";
    public static final String NS_REFERENCE = "urn:xmpp:reference:0";

    /** The id of the message this one answers (XEP-0461 reply). */
    public static void readMetadata(XmlElement stanza, ChatMessage message) {
        XmlElement reply = stanza.findChild("reply", NS_REPLY);
        // A reply element without an id keeps any replyToId already set.
        if (reply != null && reply.getAttribute("id") != null) {
            message.replyToId = reply.getAttribute("id");
        }
    }

    /** A file shared through the file server: its url, key, media type and duration. */
    public static void readAttachments(XmlElement stanza, ChatMessage message) {
        XmlElement file = stanza.findChild("file", NS_FILE);
        if (file == null) {
            return;
        }
        // A missing url or key is still written, as null.
        message.mediaUrl = file.getAttribute("url");
        message.mediaKey = file.getAttribute("key");
        String type = file.getAttribute("media-type");
        if (type != null) {
            try {
                message.mediaType = Integer.parseInt(type);
            } catch (NumberFormatException ignored) {
                // an unknown type leaves the message's own media type
            }
        }
        String duration = file.getAttribute("duration");
        if (duration != null) {
            try {
                message.durationSeconds = Long.parseLong(duration);
            } catch (NumberFormatException ignored) {
                // no duration
            }
        }
    }

    /** A reference to an earlier message (XEP-0372) counts as a reply to it when none is set. */
    public static void readReferences(XmlElement stanza, ChatMessage message) {
        XmlElement reference = stanza.findChild("reference", NS_REFERENCE);
        // An id already set by readMetadata wins over the reference, so the order of the two calls
        // matters.
        if (reference != null && message.replyToId == null) {
            String uri = reference.getAttribute("uri");
            if (uri != null && uri.startsWith("xmpp:") && uri.contains("id=")) {
                // Everything after the first "id=" is taken, e.g. "xmpp:room@host?id=ab12" gives
                // "ab12".
                message.replyToId = uri.substring(uri.indexOf("id=") + 3);
            }
        }
    }

    public static boolean jidsEqual(Jid first, Jid second, boolean bareOnly) {
        return m.a0.l_2.a(first, second, bareOnly);
    }
}
