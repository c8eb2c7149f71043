package com.tordevia.swiss.securium.xmpp;

/**
 * An XMPP request or connection that failed; the message is the server's error text or the
 * app's own description of the failure.
 */
public class XmppException extends Exception {
    /**
     * Without a message, getMessage() returns null.
     */
    public XmppException() {
        super();
    }

    public XmppException(String message) {
        super(message);
    }
}
