package app.messenger.core.common.messages.list;

import androidx.appcompat.view.ActionMode;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

import chat.message.model.ChatMessage;

/**
 * What the chat screen asks of its message list adapter (app.chat.viewholder.MessageAdapter):
 * paged messages, the details flag, and the selection with its action mode.
 */
public interface MessageListAdapter {

    boolean getShowDetails();

    void setShowDetails(boolean showDetails);

    /**
     * Keyed by message uuid, the way startSelection fills it.
     */
    Map<String, ChatMessage> getSelectedMessages();

    void setSelectedMessages(Map<String, ChatMessage> selected);

    /**
     * Null while no selection runs. startSelection only starts a mode while this is null.
     */
    ActionMode getActionMode();

    void setActionMode(ActionMode mode);

    void setSelectionMode(boolean selectionMode);

    void submitList(PagedList<ChatMessage> messages);

    int getItemCount();

    void notifyDataSetChanged();

    void notifyItemRangeChanged(int positionStart, int itemCount);

    /**
     * The same adapter typed for RecyclerView.setAdapter.
     */
    RecyclerView.Adapter<?> asRecyclerAdapter();
}
