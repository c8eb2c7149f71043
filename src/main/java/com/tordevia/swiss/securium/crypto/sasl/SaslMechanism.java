/*
 * Abstract base for SASL mechanisms. Each subclass supplies a name and a client-first message, and
 * getResponse returns an empty string unless overridden. Only account is kept from the constructor
 * arguments.
 */
package com.tordevia.swiss.securium.crypto.sasl;

import com.tordevia.swiss.securium.model.room.Account;

import com.tordevia.swiss.securium.xmpp.XmppConnection;

import java.security.SecureRandom;

/**
 * Base class for SASL authentication mechanisms.
 **/
public abstract class SaslMechanism {
    public final Account account;

    public SaslMechanism(final XmppConnection connection, final Account account, final SecureRandom rng) {
        this.account = account;
    }

    public abstract String getMechanismName();

    public abstract String getClientFirstMessage();

    public String getResponse() {
        return "";
    }

    public static class AuthenticationException extends Exception {
    }

    /**
     * Extends AuthenticationException, so a handler for that type also catches this one.
     */
    public static class InvalidStateException extends AuthenticationException {
    }
}
