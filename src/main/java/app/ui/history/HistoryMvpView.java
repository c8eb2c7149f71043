/*
 * Lists the display calls HistoryPresenter makes on its view; HistoryFragment draws them, and
 * HistoryView wraps each one in a command before relaying it.
 */
package app.ui.history;

import chat.message.model.ChatConversation;
import d.a.a.a.account.state.FetchState;
import d.d.a.f;

import java.util.List;

public interface HistoryMvpView extends f {
    void showFetchingState(FetchState state);

    void showError(Throwable throwable);

    void showHistory(List<ChatConversation> list);

    void showGotoCallButton(boolean enabled);

    void updateNameCache();
}
