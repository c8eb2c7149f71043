/*
 * Builds an rtc-onhold element whose text is "true" or "false", the form JingleElement.parse
 * compares against.
 */
package app.call.jingle.element;

import app.xml.XmlElement;

public class RtcOnHold extends XmlElement {

    public RtcOnHold(boolean onHold) {
        super("rtc-onhold");

        this.content = onHold ? "true" : "false";
        children.clear();
    }
}
