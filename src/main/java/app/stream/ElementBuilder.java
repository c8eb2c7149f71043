package app.stream;

import app.xml.XmlElement;

/**
 * Raw stream elements that are not whole XML elements of their own.
 */
public final class ElementBuilder {
    private ElementBuilder() {
    }

    /**
     * The closing tag of the named element, e.g. "stream:stream" gives {@code </stream:stream>};
     * it ends an element whose start tag was written long before, as the stream header is.
     */
    public static XmlElement create(String name) {
        // toString is overridden, so no start tag, attributes or children are ever written;
        // setting them changes nothing in the output.
        return new XmlElement(name) {
            @Override
            public String toString() {
                return "</" + this.name + ">";
            }
        };
    }
}
