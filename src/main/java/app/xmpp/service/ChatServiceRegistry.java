/*
 * Keeps one process-wide registry that holds the running ChatService only through a weak
 * reference, so the registry does not keep the service alive. The service registers through
 * attach, setService or setListener. Callers fetch it through getListener or getService, which
 * return null when nothing is registered or the service has been collected.
 * InstanceHolder.INSTANCE, Holder.INSTANCE and instance all refer to the same object.
 */
package app.xmpp.service;

import com.tordevia.swiss.securium.model.room.Account;

import java.lang.ref.WeakReference;

public class ChatServiceRegistry
{
    public static class InstanceHolder
    {
        public static final ChatServiceRegistry INSTANCE = new ChatServiceRegistry();
    }

    public WeakReference<ChatService> listener;

    public static ChatService getListener() {
        WeakReference<ChatService> weakReference = InstanceHolder.INSTANCE.listener;
        if (weakReference != null) {
            return weakReference.get();
        }
        return null;
    }

    public void setListener( ChatService listener) {
        if (listener != null) {
            this.listener = new WeakReference<>(listener);
        } else {
            // Passing null clears the registration, and getListener then returns null.
            this.listener = null;
        }
    }

    /**
     * Returns false when no service is registered or it has been collected; otherwise it returns
     * the service's own answer for the account.
     */
    public boolean checkAccount(Account account) {

        ChatService l = ChatServiceRegistry.getListener();
        if(l != null)
        {
            return l.isAccountConnected(account);
        }

        return false;
    }

    /** The registry instance, under the name the service reaches it by. */
    public static class Holder {
        public static final ChatServiceRegistry INSTANCE = InstanceHolder.INSTANCE;
    }

    /** As setListener. */
    public void setService(ChatService service) {
        setListener(service);
    }

    /** As getListener. */
    public static ChatService getService() {
        return getListener();
    }

    /** The registry instance, as the connection keeper reads it. */
    public static final ChatServiceRegistry instance = InstanceHolder.INSTANCE;

    /** The running service registers itself (XmppConnectionService.attachToApplication); as setListener. */
    public void attach(ChatService service) {
        setListener(service);
    }
}
