package app.xmpp.service;

import com.tordevia.swiss.securium.model.room.Account;

import chat.message.model.ChatConversation;
import chat.message.model.ChatMessage;
import chat.message.model.Contact;
import chat.message.model.Conversation;

import java.util.List;

import q.c.b;
import q.c.u_2;

/**
 * Chat operations exposed to the UI; methods returning b or u_2 are asynchronous.
 */
public interface ChatService
{
    /**
     * Outcome of a login attempt; message carries detail for error statuses and is null on
     * success.
     */
    public static class LoginResult
    {
        public enum Status
        {
            OK,
            ERROR_MAX_LOGIN_ATTEMPTS_REACHED,
            ERROR_UNAUTHORIZED
        }

        public Status status;
        public String message;

        public LoginResult(Status status, String message)
        {
            this.status = status;
            this.message = message;
        }

        public static LoginResult success()
        {
            return new LoginResult( Status.OK, null );
        }
    }

    /**
     * Returns an asynchronous handle that completes when the account connection attempt finishes.
     */
    b connectAccount(Account account);

    void disconnectAccount(Account account);

    void removeUser(String jid);

    b loadHistory(Conversation conversation);

    b fetchVCard(String jid);

    b inviteMembers(Conversation conversation, List<String> members);

    u_2<ChatConversation> fetchMembers(String hostName, List<String> conferenceJid);

    b sendMessageBody(Conversation conversation, String text);

    void deleteMessage(Conversation conversation, ChatMessage message);

    void editMessage(Conversation conversation, ChatMessage message);

    b sendMessage(Conversation conversation, Contact contact);

    void updateMessage(Conversation conversation, ChatMessage message);

    void deleteConversation(Conversation conversation);

    void setArchived(Conversation conversation, boolean isArchived);

    void sendReceipt(Conversation conversation, ChatMessage message);

    boolean isLoggedIn();

    void markAllRead();

    void clearSession();

    void removeContact(Contact contact);

    boolean isAccountConnected(Account account);

    boolean isJidConnected(String jid);
}
