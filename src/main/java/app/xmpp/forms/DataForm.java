package app.xmpp.forms;

import app.xml.XmlElement;

import java.util.ArrayList;
import java.util.List;

/**
 * XEP-0004 data form, {@code <x xmlns='jabber:x:data'/>}.
 */
public class DataForm extends XmlElement {

    public DataForm() {
        super("x");
        // The namespace is set as a plain attribute on the element.
        setAttribute("xmlns", "jabber:x:data");
    }

    /**
     * The form's field elements, each seen under its var as name. A field shares its attributes
     * and children with the form, so values set on it are part of the form that is sent.
     */
    public List<XmlElement> fields() {
        List<XmlElement> fields = new ArrayList<>();
        for (XmlElement child : children) {
            if ("field".equals(child.name)) {
                // The copy is renamed to its var but shares its attribute map and child list with
                // the original. The list is new on each call.
                XmlElement field = new XmlElement(child.getAttribute("var"));
                field.attributes = child.attributes;
                field.children = child.children;
                fields.add(field);
            }
        }
        return fields;
    }
}
