/*
 * Checks how the stanza classes serialize and map their attributes. It covers message bodies and
 * type codes, iq replies, types and query children, the stream management elements, and the
 * XmlElement rule that text and children do not coexist.
 */
package app.xmpp.stanza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import app.jingle.session.Jid;
import app.xml.XmlElement;
import app.xmpp.sm.SmAck;
import app.xmpp.sm.SmEnable;
import app.xmpp.sm.SmResume;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StanzaTest {

    @Test
    public void messageHoldsOneEscapedBody() {
        MessageStanza message = new MessageStanza();
        // Type code 0 with no suffix is written as chat, and a null from leaves that attribute
        // out.
        message.setMessageType(0, null);
        message.setTo(Jid.parse("bob@example.com/phone"));
        message.setFrom(null);
        message.setBody("first");
        // Setting a body again replaces the first one, so only one body element is written, with
        // its text escaped as XML.
        message.setBody("a <b> & \"c\"");
        assertEquals("<message type=\"chat\" to=\"bob@example.com/phone\">"
                + "<body>a &lt;b&gt; &amp; &quot;c&quot;</body></message>", message.toString());
        assertEquals("a <b> & \"c\"", message.getBody());
    }

    @Test
    public void messageTypesMapBothWays() {
        MessageStanza message = new MessageStanza();
        // A new message reads as type 2 before any type is set.
        assertEquals(2, message.getMessageType());
        // Code 8 with the suffix abc writes the type as call-resume-abc, and reading that string
        // maps back to 8.
        message.setMessageType(8, "abc");
        assertEquals("call-resume-abc", message.getAttribute("type"));
        assertEquals(8, message.getMessageType());
        // An unknown code falls back to 0, which is written as chat.
        message.setMessageType(99, null);
        assertEquals(0, message.getMessageType());
        message.setAttribute("type", "headline");
        assertEquals(5, message.getMessageType());
        // An unrecognized type string reads as 2, the same as having no type.
        message.setAttribute("type", "unknown");
        assertEquals(2, message.getMessageType());
    }

    @Test
    public void iqReplyGoesBackToTheSenderWithTheSameId() {
        IqStanza request = new IqStanza(2);
        request.setAttribute("id", "q1");
        request.setAttribute("from", "alice@example.com/pc");
        assertEquals(2, request.getType());

        // The reply keeps the request's id and is addressed to the request's sender.
        IqStanza reply = request.createReply(1);
        assertEquals(1, reply.getType());
        assertEquals("q1", reply.getId());
        assertEquals("alice@example.com/pc", reply.getAttribute("to"));
        // A type code outside the known ones reads back as 1000.
        assertEquals(1000, new IqStanza(5).getType());
        assertNull(new IqStanza().getFrom());
    }

    @Test
    public void iqQueryIsCreatedOnceAndDropsTheText() {
        IqStanza iq = new IqStanza(0);
        iq.setText("stray");
        // Asking for the query drops the text set before it, and later calls return the same
        // element.
        XmlElement query = iq.getQuery();
        query.setAttribute("xmlns", "jabber:iq:roster");
        assertSame(query, iq.getQuery());
        // Type code 0 is written as set.
        assertEquals("<iq type=\"set\"><query xmlns=\"jabber:iq:roster\"/></iq>", iq.toString());
        assertSame(query, iq.getChild("query", "jabber:iq:roster"));
        assertNull(iq.findChildNs("query", "jabber:iq:private"));
    }

    @Test
    public void streamManagementNonzas() {
        // The version argument picks the urn:xmpp:sm namespace; it comes first for SmEnable and
        // last for SmAck and SmResume. Attribute values are escaped, as previd shows.
        assertEquals("<enable xmlns=\"urn:xmpp:sm:3\" resume=\"false\"/>", new SmEnable(3, false).toString());
        assertEquals("<a xmlns=\"urn:xmpp:sm:3\" h=\"42\"/>", new SmAck(42, 3).toString());
        assertEquals("<resume xmlns=\"urn:xmpp:sm:2\" previd=\"s&amp;1\" h=\"7\"/>",
                new SmResume("s&1", 7, 2).toString());
    }

    @Test
    public void contentSetUnderOneNameIsReadUnderTheOthers() {
        XmlElement element = new XmlElement("x");
        XmlElement child = element.addChild("y", "urn:y");
        assertEquals(1, element.getChildren("y").size());
        // Setting a value drops the children, and the same text can then be read through getText
        // and through the content field.
        element.setValue("v");
        assertEquals(0, element.children.size());
        assertEquals("v", element.getText());
        assertEquals("v", element.content);
        assertNull(element.getChild("y"));
        // Adding a child back clears the text content.
        element.addChild(child);
        assertNull(element.content);
    }
}
