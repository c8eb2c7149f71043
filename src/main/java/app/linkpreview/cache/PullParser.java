package app.linkpreview.cache;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.Reader;

/**
 * The pull parser that link previews scan web pages with: the platform's XML pull parser, which in
 * its relaxed mode also reads HTML (unclosed tags, bare attributes, unknown entities).
 */
public class PullParser {
    /**
     * One platform parser per instance. It holds the position in a single input, and setInput
     * starts it over.
     */
    private final XmlPullParser parser = Xml.newPullParser();

    /**
     * Features such as relaxed mode must be set before the first call to next.
     */
    public void setFeature(String name, boolean state) throws XmlPullParserException {
        parser.setFeature(name, state);
    }

    public void setInput(Reader in) throws XmlPullParserException {
        parser.setInput(in);
    }

    public int getEventType() throws XmlPullParserException {
        return parser.getEventType();
    }

    public String getName() {
        return parser.getName();
    }

    /**
     * Only valid on a START_TAG event. Returns null when the tag lacks the attribute, and
     * namespace must be null while namespaces are off.
     */
    public String getAttributeValue(String namespace, String name) {
        return parser.getAttributeValue(namespace, name);
    }

    public int next() throws XmlPullParserException, IOException {
        return parser.next();
    }
}
