/*
 * Empty element named "content", filled later by copying children and attributes into it.
 */
package app.call.jingle.element;

import app.xml.XmlElement;

public class ContentElement extends XmlElement {

    public ContentElement() {
        super("content");
    }
}
