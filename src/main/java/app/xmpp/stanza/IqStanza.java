/*
 * Builds and reads XMPP iq stanzas, mapping the type attribute to int codes: -1 error, 0 set, 1
 * result, 2 get. createReply builds a new iq addressed back to the sender and carrying the same
 * id.
 */
package app.xmpp.stanza;

import app.xml.XmlElement;

public class IqStanza extends Stanza {

    public IqStanza createReply(int type) {
        IqStanza reply = new IqStanza(type);
        // setTo ignores a null address, so a request without a from attribute gets a reply with no
        // to attribute.
        reply.setTo(getFrom());
        reply.setAttribute("id", getId());
        return reply;
    }

    public int getType() {
        String type = getAttribute("type");
        if ("error".equals(type)) {
            return -1;
        }
        if ("result".equals(type)) {
            return 1;
        }
        if ("set".equals(type)) {
            return 0;
        }
        if ("get".equals(type)) {
            return 2;
        }
        // A missing or unknown type gives 1000.
        return 1000;
    }

    public IqStanza(int type) {
        super("iq");
        // Codes other than -1, 0, 1 and 2 leave the type attribute unset.
        if (type != -1) {
            if (type != 0) {
                if (type != 1) {
                    if (type == 2) {
                        setAttribute("type", "get");
                    }
                } else {
                    setAttribute("type", "result");
                }
            } else {
                setAttribute("type", "set");
            }
        } else {
            setAttribute("type", "error");
        }
    }

    /**
     * Returns the query child, creating and appending an empty one when it is absent; creating it
     * also sets this element's text content to null.
     */
    public XmlElement getQuery() {
        XmlElement query = getChild("query");
        if (query == null) {
            content = null;
            query = new XmlElement("query");
            children.add(query);
        }
        return query;
    }

    /**
     * Creates an iq with no type attribute.
     */
    public IqStanza() {
        super("iq");
    }

    /** The type code of getType, under the name the service's callers use. */
    public int getIqType() {
        return getType();
    }

    /** As getQuery. */
    public XmlElement query() {
        return getQuery();
    }
}
