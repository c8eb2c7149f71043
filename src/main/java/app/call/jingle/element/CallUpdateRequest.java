/*
 * Builds a call-update-request element, optionally marked for an ICE restart.
 */
package app.call.jingle.element;

import app.xml.XmlElement;

public class CallUpdateRequest extends XmlElement {

    public CallUpdateRequest(boolean iceRestart) {
        super("call-update-request");

        // When false the attribute is left out entirely; JingleElement.parse then keeps iceRestart
        // false.
        if(iceRestart)
            setAttribute("ice-restart", Integer.toString(1));
    }
}
