/*
 * Empty element named "reason", filled later by copying children and attributes into it.
 */
package app.call.jingle.element;

import app.xml.XmlElement;

public class ReasonElement extends XmlElement {

    public ReasonElement() {
        super("reason");
    }
}
