/*
 * Wraps a conference XML element whose identity is its jid attribute, with read access to the name
 * attribute. Equality compares the stored jid attribute strings.
 */
package app.otr;

import app.xml.XmlElement;
import app.jingle.session.Jid;

public class Conference extends XmlElement {

    public Conference() {
        super("conference");
    }

    public Conference(Jid jid) {
        this();
        setAttribute("jid", jid.jid);
    }

    @Override
    public String getName() {
        return getAttribute("name");
    }

    /**
     * Returns null when no jid attribute is set; for example "room@host/" parses as "room@host".
     */
    public Jid getJid() {
        String jid = getAttribute("jid");
        if (jid != null) {
            // drop a trailing '/' left by an empty resource part
            if (jid.endsWith("/")) {
                jid = jid.substring(0, jid.length() - 1);
            }
            return Jid.parse(jid);
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Conference) {
            String jid = getAttribute("jid");
            // The raw attribute strings are compared, so "a@b/" and "a@b" differ, and a conference
            // without a jid equals nothing, not even itself.
            return jid != null && jid.equals(((Conference) obj).getAttribute("jid"));
        }
        return false;
    }
}
