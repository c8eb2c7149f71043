/*
 * The first group is abstract, and every default in the second group forwards to one of them,
 * often dropping arguments. Several defaults collapse onto the same target: setTitle, setSubtitle,
 * setNetworkAvailable, onConnectionChanged and setGroupMode all just call onTitleChanged, so the
 * screen learns only that the toolbar must be redrawn. A change to an abstract method's contract
 * therefore reaches every alias that forwards to it.
 */
package app.chat.ui;

import android.view.View;

import androidx.paging.PagedList;

import java.util.List;
import java.util.Map;

import app.crypto.state.SessionState;
import app.messenger.core.common.selection.ContactsCallback;
import app.model.chat.Quote;
import chat.message.model.ChatMessage;
import chat.message.model.Conversation;

/**
 * What ConversationPresenter shows on the chat screen. The screen implements the first group; the
 * presenter's own names in the second group hand on to them.
 */
public interface ConversationView {

    void shareMessage(Conversation conversation, ChatMessage message);

    void pickFileToShare(Conversation conversation);

    void pickMediaToShare(Conversation conversation);

    void showLongToast(int resId);

    void showRemovedFromChat();

    void closeChat();

    void showShortToast(String text);

    void showProgressSnackbar(boolean show);

    void setDetailsVisible(boolean show);

    void dismissSmpDialog();

    void openConversationInfo(Conversation conversation);

    void showPresences(List<String> presences);

    void scrollToMessage(int position);

    void onTitleChanged();

    void setCallOverlayVisible(boolean isCallVisible);

    void showUserProfile(Conversation conversation);

    void focusInput();

    void onConversationLoaded(Conversation conversation);

    void showMessages(PagedList<ChatMessage> messages);

    /**
     * Varargs: showAlert(int, Object[]) passes its array straight through as the argument list, so
     * showAlert(id, new Object[]{name}) formats with one argument.
     */
    void showFormattedError(int res, Object... args);

    /**
     * The second value is a resource id, not a format argument; showAlert(int, int) lands here.
     */
    void showErrorWithArg(int resId, int argResId);

    void setEditTitleMode(boolean isEditing, String text);

    void setReplyMode(boolean isReplying, Quote message);

    void setEncryptionState(SessionState state);

    void setCallBarVisible(boolean isVisible);

    void setTypingState(boolean isTyping, String userName, int count);

    void setSelectionMode(boolean active, Map<String, ChatMessage> membersToStates);

    void showSelectContacts(Conversation conversation);

    /**
     * Takes a View visibility constant; setLoading, showLoading and setUploadProgressVisibility
     * all drive this one indicator, so any of them can hide what another showed.
     */
    void setProgressVisibility(int visibility);

    void setInputText(String text);

    void showError(String message);

    void showShortMessage(int res);

    void onInputCleared();

    void showViewContacts(Conversation conversation, ContactsCallback callback);

    void setDraftText(String text);

    void showSmpDialog(Conversation conversation, String contactName, String hint);

    void showEncryptionOptions(Conversation conversation, SessionState status);

    // The presenter's names.

    default void setMessageText(String text) {
        setInputText(text);
    }

    /**
     * Only leaves reply mode, with a null quote; this default does not clear the input text.
     */
    default void resetInput() {
        setReplyMode(false, null);
    }

    /**
     * showToast and showMessage both go to showShortMessage with a resource id, while showSnackbar
     * passes ready text to showShortToast.
     */
    default void showToast(int resId) {
        showShortMessage(resId);
    }

    default void showSnackbar(String text) {
        showShortToast(text);
    }

    /**
     * false gives GONE, not INVISIBLE, so the indicator also gives up its layout space.
     */
    default void setLoading(boolean loading) {
        setProgressVisibility(loading ? View.VISIBLE : View.GONE);
    }

    default void showLoading() {
        setProgressVisibility(View.VISIBLE);
    }

    default void setUploadProgressVisibility(int visibility) {
        setProgressVisibility(visibility);
    }

    default void setEditMode(boolean editing, String text) {
        setEditTitleMode(editing, text);
    }

    /**
     * Sets the encryption indicator; showSessionStatus below opens the options dialog for the same
     * state instead.
     */
    default void setSessionStatus(SessionState status) {
        setEncryptionState(status);
    }

    default void showSessionStatus(Conversation conversation, SessionState status) {
        showEncryptionOptions(conversation, status);
    }

    default void chooseResource(List<String> resources) {
        showPresences(resources);
    }

    default void showMessage(int resId) {
        showShortMessage(resId);
    }

    default void setCallActive(boolean active) {
        setCallBarVisible(active);
    }

    /**
     * The title text is dropped and only the refresh is signalled, so the view must get the text
     * elsewhere.
     */
    default void setTitle(String title) {
        onTitleChanged();
    }

    default void setSubtitle(String subtitle) {
        onTitleChanged();
    }

    /** Calls need the network (l_2.l()); without it the user is told so. */
    default void showCallUnavailable() {
        showShortMessage(com.tordevia.swiss.securium.R.string.chat_call_no_network);
    }

    default void showConversationLocked() {
        showRemovedFromChat();
    }

    /**
     * The callback is handed on unchanged to the contact list.
     */
    default void showMemberPicker(Conversation conversation, ContactsCallback callback) {
        showViewContacts(conversation, callback);
    }

    default void openContactInfo(Conversation conversation) {
        showUserProfile(conversation);
    }

    default void setQuoteMode(boolean quoting, Quote quote) {
        setReplyMode(quoting, quote);
    }

    /** The toolbar shows the connection state, so it is redrawn when the network comes or goes. */
    default void setNetworkAvailable(boolean available) {
        onTitleChanged();
    }

    default void showTyping(boolean typing, String userName, int count) {
        setTypingState(typing, userName, count);
    }

    default void bindConversation(Conversation conversation) {
        onConversationLoaded(conversation);
    }

    default void onConnectionChanged() {
        onTitleChanged();
    }

    /** Group chats get another toolbar menu, which the toolbar refresh rebuilds. */
    default void setGroupMode(boolean group) {
        onTitleChanged();
    }

    default void openConversation(Conversation conversation) {
        openConversationInfo(conversation);
    }

    default void scrollToPosition(int position) {
        scrollToMessage(position);
    }

    default void submitMessages(PagedList<ChatMessage> messages) {
        showMessages(messages);
    }

    /**
     * The message is ignored: the default opens the info of the whole conversation, the same as
     * openConversation.
     */
    default void showMessageContext(Conversation conversation, ChatMessage message) {
        openConversationInfo(conversation);
    }

    /**
     * The SMP question reaches the dialog as its hint.
     */
    default void showSmpRequest(Conversation conversation, String contactName, String question) {
        showSmpDialog(conversation, contactName, question);
    }

    default void showAlert(int resId, Object[] args) {
        showFormattedError(resId, args);
    }

    /**
     * With an int second argument Java picks this overload over the Object[] one, giving a
     * two-resource error instead of a formatted one.
     */
    default void showAlert(int resId, int argResId) {
        showErrorWithArg(resId, argResId);
    }
}
