package com.tordevia.swiss.securium.xmpp.jid;

import gnu.inet.encoding.StringprepException;

/**
 * Thrown by Jid.validate() when a JID breaks the length, character or stringprep rules.
 */
public class InvalidJidException extends Exception {

    public InvalidJidException(String message) {
        super(message);
    }

    /**
     * Keeps the stringprep failure as the cause of the rejected JID.
     */
    public InvalidJidException(String message, StringprepException cause) {
        super(message, cause);
    }

    /**
     * The message becomes the cause's toString(), as Exception(Throwable) sets it.
     */
    public InvalidJidException(IllegalArgumentException cause) {
        super(cause);
    }
}
