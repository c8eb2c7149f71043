/*
 * Builds the XML element that carries a call update for a session, named either call-update-start
 * or call-update-accept depending on where the session's state enum stands.
 */
package app.call.jingle.element;

import m.a0.l_2;

import app.call.SessionState;
import app.xml.XmlElement;

public class CallUpdateElement extends XmlElement {

    public CallUpdateElement(SessionState state) {
        // The name must be known before the superclass is built, so it comes from a static helper
        // that also rejects bad input before any field is set.
        super(elementName(state));

        l_2.a(this, state);
    }

    /**
     * Ordinal 8 gives "call-update-start", 11 gives "call-update-accept", and any other state
     * throws; reordering the state enum changes this mapping.
     */
    private static String elementName(SessionState session) {
        if (session == null || session.state == null)
            throw new RuntimeException("Failed to create WebRtcDataElement: null or invalid data passed");
        // only two call states may carry an update element
        int ordinal = session.state.ordinal();
        if (ordinal == 8)
            return "call-update-start";
        if (ordinal == 11)
            return "call-update-accept";
        throw new RuntimeException("Failed to create WebRtcDataElement: called from invalid state "+session.state);
    }
}
