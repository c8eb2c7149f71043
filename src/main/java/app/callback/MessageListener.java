/*
 * Callback contract that hands a single Contact to its receiver.
 */
package app.callback;

import chat.message.model.Contact;

public interface MessageListener {
    void onMessage(Contact m);
}
