package app.service.upload;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.xmpp.chat.ChatClient;
import app.xmpp.chat.ChatClients;

/**
 * Upload state shared by the chat screens: the file picked but not yet uploaded, the last finished
 * upload, and the file messages queued while their group chat is unavailable.
 */
public final class UploadService {

    public static Uri pendingUri;

    public static UploadedFile lastUpload;

    /**
     * queue() returns this list itself, not a copy, so callers add to it directly.
     */
    private static final List<QueuedMessage> QUEUE = new ArrayList<>();

    private UploadService() {
    }

    public static List<QueuedMessage> queue() {
        return QUEUE;
    }

    /** Sends the queued messages once a chat client is available again; returns how many went out. */
    public static int flush() {
        ChatClient client = ChatClients.current();
        // While no client can send, nothing is removed and the queue waits for a later flush.
        if (client == null || client.isUnavailable()) {
            return 0;
        }
        int sent = 0;
        Iterator<QueuedMessage> iterator = QUEUE.iterator();
        while (iterator.hasNext()) {
            QueuedMessage queued = iterator.next();
            // Removed before sending, so an entry whose send throws is not retried on the next
            // flush.
            iterator.remove();
            if (queued.message != null) {
                client.sendMessage(queued.conversation, queued.message);
                sent++;
            }
        }
        return sent;
    }
}
