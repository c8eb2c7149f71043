/*
 * Sends shared data to a chosen contact. It gets or creates the contact's conversation, loads its
 * chat conversation, builds a message for the share type and saves it to the message database.
 * Only after the save does it hand the message to the chat service and open the conversation.
 * Database work runs on the io scheduler and view calls on the main thread.
 */
package app.contacts.select;

import com.tordevia.swiss.securium.database.AppDatabase;

import app.crypto.state.AvatarFetcher;
import chat.message.model.ChatConversation;
import chat.message.model.ChatMessage;
import chat.message.model.Contact;
import chat.message.model.Conversation;
import app.xmpp.service.ChatService;
import app.xmpp.service.ChatServiceRegistry;

import messaging.otp.OtpMessageFactory;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.SingleSource;

public class SelectContactPresenter extends ContactListPresenter {

    public void send(Contact contact, ShareFragment.ShareType type, String data) {
        Disposable disposable = AppDatabase.Companion
                .getConversationDao()
                .getOrCreateConversation(contact)
                .flatMap((Function<Conversation, SingleSource<ChatConversation>>) conversation ->
                        AppDatabase.Companion
                                .getConversationDao()
                                .loadChatConversation(conversation.cid))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(chatConversation -> {
                    ChatMessage message;

                    // OTP data becomes a message through OtpMessageFactory and TEXT data a plain
                    // ChatMessage; any other type is reported as an error, and nothing is saved or
                    // sent.
                    if (type == ShareFragment.ShareType.OTP) {
                        message = OtpMessageFactory.create(chatConversation, data);
                    } else if (type == ShareFragment.ShareType.TEXT) {
                        // flags is 2 when AvatarFetcher.Type.isGroup reports the conversation as a
                        // group, and 0 otherwise.
                        int flags = 0;
                        if (AvatarFetcher.Type.isGroup(chatConversation)) {
                            flags = 2;
                        }
                        message = new ChatMessage(chatConversation, data, flags);
                    } else {
                        view.showError(
                                new RuntimeException("SelectContactPresenter.send(): " +
                                        "unknown data type " + type));
                        return;
                    }

                    // Sending waits for the save to complete, so when the save fails the error
                    // reaches showError and the message is never sent.
                    Disposable messageDisposable = AppDatabase.Companion
                            .getMessageDao()
                            .saveMessage(message)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(() -> {
                                ChatService chatService = ChatServiceRegistry.getListener();
                                // With no registered chat service the saved message is not sent,
                                // but the conversation is still shown.
                                if (chatService != null) {
                                    chatService.sendMessage(chatConversation, message);
                                }
                                view.showConversation(chatConversation);
                            }, error -> view.showError(error));
                    disposables.add(messageDisposable);
                }, error -> view.showError(error));
        disposables.add(disposable);
    }
}
