/*
 * Stands between the presenter and its views. Each HistoryMvpView call is wrapped in a command and
 * handed to a.a(command).a(...) first. When the view set b is non-empty, each view in it then gets
 * the call directly, and the command is afterwards handed to a.a(command).b(...). The nested
 * command classes carry the call's arguments and repeat the matching view method in their a(f).
 */
package app.ui.history;

import chat.message.model.ChatConversation;
import d.a.a.a.account.state.FetchState;
import d.d.a.f;

import java.util.List;
import java.util.Set;

/**
 * ViewState для MVP View {@link HistoryMvpView}
 */
public class HistoryView extends d.d.a.l.a<HistoryMvpView> implements HistoryMvpView {

    /**
     * Добавляет в ViewState команду {@link UpdateHistoryEvent}.
     *
     * @see HistoryMvpView#showHistory(List)
     */
    @Override
    public void showHistory(List<ChatConversation> items) {
        // The command is handed over before any view is called, even when the set holds no views.
        UpdateHistoryEvent command = new UpdateHistoryEvent(items);
        a.a(command).a(a.a_4, command);
        // With no views, both the loop and the second hand-over are skipped.
        Set<HistoryMvpView> set = this.b;
        if (set != null && !set.isEmpty()) {
            for (HistoryMvpView view : this.b) {
                view.showHistory(items);
            }
            a.a(command).b(a.a_4, command);
        }
    }

    /**
     * Добавляет в ViewState команду {@link UpdateEvent}.
     *
     * @see HistoryMvpView#updateNameCache()
     */
    @Override
    public void updateNameCache() {
        // Same two-step hand-over as showHistory, with a command that carries no arguments.
        UpdateEvent command = new UpdateEvent();
        a.a(command).a(a.a_4, command);
        Set<HistoryMvpView> set = this.b;
        if (set != null && !set.isEmpty()) {
            for (HistoryMvpView view : this.b) {
                view.updateNameCache();
            }
            a.a(command).b(a.a_4, command);
        }
    }

    /**
     * Добавляет в ViewState команду {@link UpdateFetchingEvent}.
     *
     * @see HistoryMvpView#showFetchingState(FetchState)
     */
    @Override
    public void showFetchingState(FetchState fetchingHistoryState) {
        UpdateFetchingEvent command = new UpdateFetchingEvent(fetchingHistoryState);
        a.a(command).a(a.a_4, command);
        Set<HistoryMvpView> set = this.b;
        if (set != null && !set.isEmpty()) {
            for (HistoryMvpView view : this.b) {
                view.showFetchingState(fetchingHistoryState);
            }
            a.a(command).b(a.a_4, command);
        }
    }

    /**
     * Добавляет в ViewState команду {@link ShowGotoCallButtonEvent}.
     *
     * @see HistoryMvpView#showGotoCallButton(boolean)
     */
    @Override
    public void showGotoCallButton(boolean enabled) {
        ShowGotoCallButtonEvent command = new ShowGotoCallButtonEvent(enabled);
        a.a(command).a(a.a_4, command);
        Set<HistoryMvpView> set = this.b;
        if (set != null && !set.isEmpty()) {
            for (HistoryMvpView view : this.b) {
                view.showGotoCallButton(enabled);
            }
            a.a(command).b(a.a_4, command);
        }
    }

    /**
     * Добавляет в ViewState команду {@link ShowErrorEvent}.
     *
     * @see HistoryMvpView#showError(Throwable)
     */
    @Override
    public void showError(Throwable error) {
        ShowErrorEvent command = new ShowErrorEvent(error);
        a.a(command).a(a.a_4, command);
        Set<HistoryMvpView> set = this.b;
        if (set != null && !set.isEmpty()) {
            for (HistoryMvpView view : this.b) {
                view.showError(error);
            }
            a.a(command).b(a.a_4, command);
        }
    }

    public class UpdateHistoryEvent extends d.d.a.l.b {
        public final List<ChatConversation> items;

        public UpdateHistoryEvent(List<ChatConversation> items) {
            // Shares the tag "update" with UpdateEvent.
            super("update", d.d.a.l.d.a.class);
            this.items = items;
        }

        @Override
        public void a(f mvpView) {
            ((HistoryMvpView) mvpView).showHistory(items);
        }
    }

    public class UpdateEvent extends d.d.a.l.b {

        public UpdateEvent() {
            // Same tag and class as UpdateHistoryEvent.
            super("update", d.d.a.l.d.a.class);
        }

        @Override
        public void a(f mvpView) {
            ((HistoryMvpView) mvpView).updateNameCache();
        }
    }

    public class UpdateFetchingEvent extends d.d.a.l.b {
        public final FetchState fetchingState;

        public UpdateFetchingEvent(FetchState fetchingState) {
            super("updateFetchingHistoryState", d.d.a.l.d.a.class);
            this.fetchingState = fetchingState;
        }

        @Override
        public void a(f mvpView) {
            ((HistoryMvpView) mvpView).showFetchingState(fetchingState);
        }
    }

    public class ShowGotoCallButtonEvent extends d.d.a.l.b {
        public final boolean gotoCallEnabled;

        public ShowGotoCallButtonEvent(boolean gotoCallEnabled) {
            super("showGotoCallButton", d.d.a.l.d.a.class);
            this.gotoCallEnabled = gotoCallEnabled;
        }

        @Override
        public void a(f mvpView) {
            ((HistoryMvpView) mvpView).showGotoCallButton(gotoCallEnabled);
        }
    }

    public class ShowErrorEvent extends d.d.a.l.b {
        public final Throwable error;

        public ShowErrorEvent(Throwable error) {
            // Passes d.d.a.l.d.b where the other four commands pass d.d.a.l.d.a.
            super("showError", d.d.a.l.d.b.class);
            this.error = error;
        }

        @Override
        public void a(f mvpView) {
            ((HistoryMvpView) mvpView).showError(error);
        }
    }
}
