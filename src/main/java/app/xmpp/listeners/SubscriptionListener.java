/*
 * BaseListener subtype that declares no methods of its own.
 */
package app.xmpp.listeners;

public interface SubscriptionListener extends BaseListener {
}
