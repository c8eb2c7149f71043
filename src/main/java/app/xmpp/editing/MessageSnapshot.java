package app.xmpp.editing;

import java.util.Date;

/**
 * A parsed message edit: the id of the edited message, its new body and the time of parsing.
 */
public class MessageSnapshot {
    /**
     * The id is the edited message's uuid, taken from the "id" attribute of the change element.
     */
    public String id;

    public String body;

    public Date timestamp;
}
