package app.xmpp.listeners;

/**
 * Empty marker interface with no members.
 */
public interface Flag {
}
