/*
 * Immutable holder of the quoted message's fields; getText hands back body unchanged, so a null
 * body gives null text.
 */
package app.model.chat;

/**
 * The message a reply quotes, as the reply bar shows it.
 */
public class Quote {
    public final String id;
    public final String sender;
    public final String senderName;
    public final long sentAt;
    public final int direction;
    public final String body;

    public Quote(String id, String sender, String senderName, long sentAt, int direction, String body) {
        this.id = id;
        this.sender = sender;
        this.senderName = senderName;
        this.sentAt = sentAt;
        this.direction = direction;
        this.body = body;
    }

    public String getText() {
        return body;
    }
}
