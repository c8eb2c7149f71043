/*
 * Operations a chat screen accepts: enabling input with optional extra data, showing messages,
 * states, errors and hints, loading indicators, name selection, counters, titles and closing.
 * Every method returns void, so the caller pushes values into the view and reads nothing back.
 */
package app.chat.ui;

import app.crypto.state.SessionState;
import app.callback.MessageListener;
import chat.message.model.ChatConversation;
import chat.message.model.ChatMessage;
import chat.message.model.Quotation;

import d.d.a.f;

import java.util.List;
import java.util.Map;

public interface SessionView extends f {

    /**
     * The five setEnabled variants all take the enabled flag first. They differ only in the extra
     * data: none, a Quotation, a text, a text with an int code, or a map of ChatMessage values
     * keyed by String.
     */
    void setEnabled(boolean enabled);
    void setEnabledWith(boolean enabled, Quotation quotation);
    void setEnabledText(boolean enabled, String text);
    void setEnabledCode(boolean enabled, String text, int code);
    void setEnabledMap(boolean enabled, Map<String, ChatMessage> chatMessages);

    void showEmpty();
    void clearList();

    void showMessages(m.t.i<ChatMessage> chatMessages);

    void showMessage(final String text);

    void showItem(SessionState sessionState);

    void showState(ChatConversation chat);
    void showStateText(ChatConversation chat, String alias, String text);
    void showStateEntry(ChatConversation chat, ChatMessage data);
    void showStateItem(ChatConversation chat, SessionState sessionState);
    void showStateWithMode(ChatConversation chat, MessageListener mode);

    void showError(String info);
    void showHint(String capt);
    /**
     * Takes an int format value plus any number of further arguments; a call may pass none.
     */
    void showFormatted(int fmt, Object... args);

    void showLoading();
    void hideLoading();

    void setNames(List<String> list);
    void selectName(String name);
    void selectIndex(int index);

    void setState(ChatConversation chat);
    void selectState(ChatConversation chat);

    void setPosition(int total);
    void setCount(int cnt);
    /**
     * Receives current and total in one call, while setPosition and setCount each take a single
     * int.
     */
    void updateCounters(int current, int total);

    void setTitle(String title);
    void setLabel(String capt);
    void setStateFlag(ChatConversation current);

    void setMode(ChatConversation mode);

    void setCancelable(boolean val);
    void setLimit(int limit);

    void applyState(ChatConversation current);
    void setVisible(boolean val);
    void setClickable(boolean val);
    void close();
    void finishView();
}
