package app.xmpp.net;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tordevia.swiss.securium.database.AppDatabase;
import com.tordevia.swiss.securium.model.room.Account;

import chat.message.model.ChatMessage;
import chat.message.model.Conversation;
import app.xml.XmlElement;
import app.jingle.session.Jid;
import m.a0.l_2;
import crash.CrashReporter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The XMPP message parsing class.
 *
 */
public class MessageParser {

    // Time pattern for complex time string
    public static Pattern timestampPattern =
            Pattern.compile("([^\\.]+\\.)([0-9]{4,}+)([Z\\+-].*?)");

    /**
     * Converts and XML element to the application message object. This is the basic place
     * for message parsing, enrichment and sanitizing.
     *
     * @param ownerAccount  The source account which the message came from
     * @param message       The message to analyze
     * @return              The application message object, or null if the message is not usable
     */
    @Nullable
    public static ChatMessage toMessage(Account ownerAccount, @NonNull XmlElement message) {

        // Messages with no body, no recipient, no id, an OTR body, or a type other than chat or
        // normal give null.
        XmlElement body = message.getChild("body");
        Jid from = message.getAttribute("from") != null ? Jid.parse(
                message.getAttribute("from")) : null;
        Jid to = message.getAttribute("to") != null ? Jid.parse(
                message.getAttribute("to")) : null;

        if(body == null) return null;
        if(to == null) return null; // invalid message;
        if(body.content != null && body.content.startsWith("?OTR")) return null;

        String messageId = message.getAttribute("id");
        if(TextUtils.isEmpty(messageId)) return null;

        String type = message.getAttribute("type");

        // A missing type is let through, as well as chat and normal.
        if(type != null && !"chat".equals(type) && !"normal".equals(type)) return null;

        // We have valid message. Let's process all flags
        boolean isOutgoing = !to.toBare().equals(ownerAccount.getJid().toBare());
        // For a message we sent, the conversation is keyed on the recipient's bare address, not on
        // the sender.
        if(isOutgoing) from = to.toBare();

        if(from == null) return null;

        // This looks up or creates the conversation row in the database, so it must not run on the
        // main thread.
        Conversation conversation =
                AppDatabase.Companion.getCallDao().getOrCreateConversation(from.localPart,
                        ownerAccount, from.bareJid, false);

        // build the app message
        ChatMessage msg = new ChatMessage(
                messageId, conversation,
                body.content,
                0,
                isOutgoing ?
                        2 :
                        0
        );

        l_2.b_4(message, msg);
        l_2.b(message, msg);
        l_2.a(message, msg);

        // A deleted marker wins over an edited one; an edited message keeps its text but takes the
        // current time as the edit time.
        if (message.findChild("deleted", "securium:editing:message") != null){
            msg.setRemoteDeleted(true);
        } else {
            boolean isEdited = message.findChild("edited", "securium:editing:message") != null;
            if (isEdited) {
                msg.updateText(msg.text, new Date());
            }
        }

        return msg;
    }

    /**
     * Obtains the date information from the delay elements of an XMPP message.
     *
     * @param element An xml object with the date delay information
     * @return the timestamp in milliseconds.
     */
    public static long parseDelayTime(XmlElement element) {

        // A delay element without a stamp attribute makes this throw a NullPointerException.
        ArrayList<String> timeStrings = new ArrayList<>();
        for (XmlElement c : element.children) {
            if (c.getName().equals("delay")) {
                // The trailing Z becomes +0000 because the Z pattern letter in SimpleDateFormat
                // accepts only numeric offsets.
                String time = c.getAttribute("stamp").replace("Z", "+0000");
                timeStrings.add(time);
            }
        }
        // The sort is by string, and the last entry is taken, which is the latest stamp only when
        // all stamps share one format.
        Collections.sort(timeStrings);

        return parseTimestamp(timeStrings);
    }

    /**
     * Main analyzer for the <delay> element. The last time string is parsed; a stamp in the
     * future or an unparseable one gives the current time.
     *
     * @param timeStrings   The list of time string elements
     * @return              The timestamp in milliseconds
     */
    public static long parseTimestamp(List<String> timeStrings) {
        // The current time is the fallback, and a stamp later than now is never used, so the
        // result is never in the future.
        long result = System.currentTimeMillis();
        if (timeStrings.size() >= 1) try {
            String timeString = timeStrings.get(timeStrings.size() - 1);
            if (timeString.contains(".")) {
                try {
                    // Cut the fraction of seconds down to milliseconds
                    Matcher matcher = timestampPattern.matcher(timeString);
                    if (matcher.matches()) {
                        // Keeps the first three fraction digits, so "12:00:00.123456+0000" becomes
                        // "12:00:00.123+0000"; the pattern needs at least four digits, so shorter
                        // fractions are left as they are.
                        String ms = matcher.group(2).substring(0, 3);
                        timeString = matcher.group(1) + ms + matcher.group(3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CrashReporter.report(e);
                }
                Date date = new SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                        Locale.US).parse(timeString);
                if (result >= date.getTime()) {
                    result = date.getTime();
                }
            } else {
                Date date = new SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ssZ",
                        Locale.US).parse(timeString);
                if (result >= date.getTime()) {
                    result = date.getTime();
                }
            }
        } catch (ParseException e) {
            CrashReporter.report(e);
        }

        return result;
    }

    /** The time of a message element: its latest delay stamp, else now. */
    public static long parseTimestamp(XmlElement element) {
        return parseDelayTime(element);
    }
}
