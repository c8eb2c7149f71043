/*
 * Declares the chat operations the UI calls on the running service: account connection and login,
 * conversations and group rooms, messages and receipts, contacts, roster and push tokens.
 * LoginResult carries a login outcome as a status plus an optional message.
 */
package app.xmpp.service;

import com.tordevia.swiss.securium.model.room.Account;

import chat.message.model.ChatConversation;
import chat.message.model.ChatMessage;
import chat.message.model.Contact;
import chat.message.model.Conversation;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Chat operations exposed to the UI; methods returning Completable or Single are asynchronous.
 */
public interface ChatService
{
    /**
     * Outcome of a login; the two error statuses keep a refusal after too many attempts apart from
     * an unauthorized login.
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
        /**
         * Text sent along with the status; success() leaves it null.
         */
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

    Completable connectAccount(Account account);

    void disconnectAccount(Account account);

    void removeUser(String jid);

    Completable loadHistory(Conversation conversation);

    Completable fetchVCard(String jid);

    Completable inviteMembers(Conversation conversation, List<String> members);

    Single<ChatConversation> fetchMembers(String hostName, List<String> conferenceJid);

    Completable sendMessageBody(Conversation conversation, String text);

    /**
     * deleteMessage and editMessage are what PendingMessageSender calls to push remote deletions
     * and edits, and it catches and reports any exception they throw.
     */
    void deleteMessage(Conversation conversation, ChatMessage message);

    void editMessage(Conversation conversation, ChatMessage message);

    Completable sendMessage(Conversation conversation, Contact contact);

    void updateMessage(Conversation conversation, ChatMessage message);

    void deleteConversation(Conversation conversation);

    void setArchived(Conversation conversation, boolean isArchived);

    /**
     * PendingMessageSender calls this with the last stored message of each conversation.
     */
    void sendReceipt(Conversation conversation, ChatMessage message);

    boolean isLoggedIn();

    void markAllRead();

    void clearSession();

    void removeContact(Contact contact);

    boolean isAccountConnected(Account account);

    boolean isJidConnected(String jid);

    void login(Account account);

    void logout();

    /**
     * Takes the new token only; deletePushToken below takes the account instead.
     */
    void updatePushToken(String fcmToken);

    /** Asks the server to acknowledge what it has received (a stream management request). */
    void requestAck();

    /** Removes the push token from the server over a short connection of its own. */
    Completable deletePushToken(Account account);

    boolean isLeavingRooms();

    Completable refreshRoster(String accountId);

    Completable removeBookmark(Conversation conversation);

    /**
     * Unlike the Completable sendMessage that takes a Contact, this overload takes a stored
     * message and returns nothing.
     */
    void sendMessage(Conversation conversation, ChatMessage message);

    Single<Conversation> createRoom(String accountId, List<String> members);

    void leaveRoom(Conversation conversation);

    Completable removeMember(Conversation conversation, Contact contact);

    Completable changeSubject(Conversation conversation, String subject);

    void refreshContact(Contact contact);
}
