package app.xml;

import app.jingle.session.Jid;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Mutable XML element: a name, attributes in the order they were set, and either character
 * content or child elements. toString() writes the element as XML with entities escaped.
 */
public class XmlElement {
    public String name;
    /**
     * toString writes attributes in this map's insertion order; setting an existing name again
     * keeps its first position.
     */
    public Map<String, String> attributes = new LinkedHashMap<>();
    public List<XmlElement> children = new ArrayList<>();
    /** The character data; the callers read and write it as content, text or value. */
    public String content;

    public XmlElement(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Hook for typed elements to read their fields from a received element; the plain element has
     * none, so the element is handed back as it is.
     */
    public XmlElement parse(XmlElement element) {
        return element;
    }

    public XmlElement addChild(XmlElement child) {
        // Adding a child drops any character content, as an element holds one or the other;
        // setContent does the reverse.
        content = null;
        children.add(child);
        return child;
    }

    public XmlElement addChild(String name) {
        return addChild(new XmlElement(name));
    }

    public XmlElement addChild(String name, String xmlns) {
        XmlElement child = new XmlElement(name);
        // xmlns is stored as an ordinary attribute, and getChild(name, xmlns) matches only on that
        // attribute.
        child.setAttribute("xmlns", xmlns);
        return addChild(child);
    }

    public XmlElement createChild(String name, String xmlns) {
        return addChild(name, xmlns);
    }

    /** A null value removes the attribute. */
    public XmlElement setAttribute(String name, String value) {
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
        return this;
    }

    public String getAttribute(String name) {
        return attributes.get(name);
    }

    /** Null when the attribute is absent. */
    public Jid getAttributeAsJid(String name) {
        String value = getAttribute(name);
        return value == null ? null : Jid.parse(value);
    }

    public Jid getJid(String name) {
        return getAttributeAsJid(name);
    }

    /** First child of that name, or null. */
    public XmlElement getChild(String name) {
        for (XmlElement child : children) {
            // name must not be null; matching is exact and case-sensitive.
            if (name.equals(child.name)) {
                return child;
            }
        }
        return null;
    }

    /** First child of that name whose xmlns attribute is xmlns, or null. */
    public XmlElement getChild(String name, String xmlns) {
        for (XmlElement child : children) {
            // A child without its own xmlns attribute never matches, even where its parent
            // declares that namespace.
            if (name.equals(child.name) && xmlns.equals(child.getAttribute("xmlns"))) {
                return child;
            }
        }
        return null;
    }

    public XmlElement findChild(String name) {
        return getChild(name);
    }

    public XmlElement findChild(String name, String xmlns) {
        return getChild(name, xmlns);
    }

    public XmlElement findChildNs(String name, String xmlns) {
        return getChild(name, xmlns);
    }

    public List<XmlElement> getChildren(String name) {
        List<XmlElement> found = new ArrayList<>();
        for (XmlElement child : children) {
            if (name.equals(child.name)) {
                found.add(child);
            }
        }
        return found;
    }

    /** Setting the character data drops the children, as an element holds one or the other. */
    public XmlElement setContent(String content) {
        this.content = content;
        children.clear();
        return this;
    }

    public XmlElement setText(String text) {
        return setContent(text);
    }

    public String getText() {
        return content;
    }

    public XmlElement setValue(String value) {
        return setContent(value);
    }

    @Override
    public String toString() {
        StringBuilder xml = new StringBuilder();
        xml.append('<').append(name);
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            xml.append(' ').append(attribute.getKey()).append("=\"")
                    .append(escape(attribute.getValue())).append('"');
        }
        // No content and no children gives a self-closing element, e.g. <ping
        // xmlns="urn:xmpp:ping"/>; empty content still gives <a></a>.
        if (content == null && children.isEmpty()) {
            return xml.append("/>").toString();
        }
        xml.append('>');
        if (content != null) {
            xml.append(escape(content));
        }
        for (XmlElement child : children) {
            // Each child renders itself, so a subclass's own toString, such as ElementBuilder's
            // closing tag, appears as it writes itself.
            xml.append(child.toString());
        }
        return xml.append("</").append(name).append('>').toString();
    }

    private static String escape(String text) {
        // Escapes all five predefined entities, so one routine serves attribute values and text;
        // "a<b & \"c\"" gives a&lt;b &amp; &quot;c&quot;. text must not be null.
        StringBuilder escaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&apos;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
