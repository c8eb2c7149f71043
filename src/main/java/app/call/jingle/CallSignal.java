/*
 * Marker type for call signalling listeners; it adds no members to BaseListener.
 */
package app.call.jingle;

import app.xmpp.listeners.BaseListener;

public interface CallSignal extends BaseListener {
}
