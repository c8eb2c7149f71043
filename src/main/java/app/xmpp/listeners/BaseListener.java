package app.xmpp.listeners;

/**
 * Highest parent interface for Stanza listeners.
 */
public interface BaseListener {

}
