package app.messenger.client.core.list.delegate;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.stfalcon.chatkit.dialogs.ExtDialogsList;
import com.tordevia.swiss.securium.R;

import app.alerts.ContextMenuHelper;
import app.chat.viewholder.ConversationAdapter;
import app.util.datetime.DateFormatter;
import chat.message.model.ChatConversation;

/**
 * The history list: the conversations in an ExtDialogsList. A click opens the conversation (through
 * itemClickListener), a long click selects it and opens the fragment's context menu.
 */
public class HistoryListDelegate extends ListDelegate {

    /** Receives the conversation the user tapped. */
    public interface ItemClickListener {
        void onItemClick(ChatConversation conversation);
    }

    public ExtDialogsList recyclerView;
    public ConversationAdapter adapter;
    public ItemClickListener itemClickListener;
    public ChatConversation selectedConversation;

    /** Scrolls the list to its first row when the adapter reports a change at the top. */
    public ConversationAdapter.ConversationListener context = () -> {
        // Before init finds the list, recyclerView is null and the change is ignored.
        if (recyclerView != null) recyclerView.scrollToPosition(0);
    };

    /**
     * The view with listId must exist in rootView. Changed rows are redrawn without the
     * change animation.
     */
    public void init(Context viewContext, Fragment fragment, View rootView, int listId) {
        this.viewContext = viewContext;
        this.fragment = fragment;
        this.recyclerView = rootView.findViewById(listId);
        // A fixed size means content changes never resize the list itself, so they don't relayout
        // its parent.
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setVisibility(View.VISIBLE);
        RecyclerView.ItemAnimator animator = this.recyclerView.getItemAnimator();
        // Only a SimpleItemAnimator can turn off the change animation. Any other animator is left
        // as it is, and changed rows may still animate.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    /** Has effect only once the adapter exists; an earlier call leaves it unwired. */
    @Override
    public void bind() {
        if (adapter != null) {
            // These listeners are set on this adapter instance only, so call bind again after the
            // adapter is replaced.
            adapter.f_3 = this::onItemClick;
            adapter.g = this::onItemLongClick;
        }
    }

    public void select(ChatConversation conversation) {
        selectedConversation = conversation;
    }

    /**
     * Items must be ChatConversation, or the cast throws. With no listener set, a click does
     * nothing.
     */
    public void onItemClick(Object item) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick((ChatConversation) item);
        }
    }

    /**
     * The conversation is selected before the menu opens, so the fragment's context item handler
     * finds it. Nothing happens once the fragment is no longer added.
     */
    public void onItemLongClick(Object item, View view) {
        if (item != null && fragment != null && fragment.isAdded()) {
            // The selection outlives the menu; it stays until the next long click or a call to
            // select.
            selectedConversation = (ChatConversation) item;
            // The host activity must be an AppCompatActivity, or the cast throws.
            ContextMenuHelper.PopupHelper.showFragmentMenu((AppCompatActivity) fragment.requireActivity(), view,
                    R.menu.context_menu_history, fragment);
        }
    }

    /** Formats the row dates. */
    public class ItemCallbacks extends DateFormatter implements d.r.a.d.a {
        /**
         * Keeps the adapter it serves. As an inner class, it also holds this delegate.
         */
        public final ConversationAdapter owner;

        public ItemCallbacks(ConversationAdapter owner) {
            this.owner = owner;
        }
    }
}
