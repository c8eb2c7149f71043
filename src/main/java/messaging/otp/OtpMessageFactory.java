package messaging.otp;

import chat.message.model.ChatMessage;
import chat.message.model.Conversation;
import m.a0.l_2;

/** Builds the one-time code message (type 7) that shares a code into a conversation. */
public final class OtpMessageFactory {

    /**
     * Only a static factory, so the class is not meant to be instantiated.
     */
    private OtpMessageFactory() {
    }

    public static ChatMessage create(Conversation conversation, String code) {
        return l_2.a(conversation, code);
    }
}
