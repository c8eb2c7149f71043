/*
 * Base for XMPP stanzas: an XmlElement with helpers for the id, to and from attributes that turn
 * Jid values into strings and back.
 */
package app.xmpp.stanza;

import app.xml.XmlElement;
import app.jingle.session.Jid;

public class Stanza extends XmlElement {
    public String getId() {
        return getAttribute("id");
    }

    /**
     * A null address is ignored, leaving any existing attribute as it was.
     */
    public void setTo(Jid to) {
        if (to != null) {
            setAttribute("to", to.value);
        }
    }

    public void setFrom(Jid from) {
        if (from != null) {
            setAttribute("from", from.value);
        }
    }

    /**
     * Returns null when the attribute is absent; otherwise Jid.parse produces the result.
     */
    public Jid getFrom() {
        String from = getAttribute("from");

        if (from == null) {
            return null;
        }
        return Jid.parse(from);
    }

    public Stanza(String name) {
        super(name);
    }
}
