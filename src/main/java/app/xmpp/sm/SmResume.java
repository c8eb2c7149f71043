package app.xmpp.sm;

import app.xmpp.stanza.Stanza;

/**
 * The SM nonza for stream resumption.
 * <pre>
 * {@code <resume previd="{Session ID}" h="{<r/> count}" xmlns="urn:xmpp:sm:3"/>}
 * </pre>
 */
public class SmResume extends Stanza {

    /**
     * The id must be the one from the earlier session and h our handled count at the drop, or the
     * server cannot replay what was lost.
     */
    public SmResume(String id, int h, int version) {
        super("resume");
        setAttribute("xmlns", "urn:xmpp:sm:" + version);
        setAttribute("previd", id);
        setAttribute("h", Integer.toString(h));
    }
}
