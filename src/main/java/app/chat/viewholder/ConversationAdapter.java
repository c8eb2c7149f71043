/*
 * Shows chat conversations in li_chat rows and updates them by diffing each new list against the
 * current one. setMessages runs DiffUtil with MessageDiffCallback and pushes the result through
 * UpdateTracker. UpdateTracker passes each change on while remembering the lowest inserted and
 * removed positions, and the listener is asked to scroll when either of them is 0. Binding first
 * resets the holder's state, then fills the row through MessageViewHolder, which picks between a
 * draft preview, a group sender line and the last message text, and finally loads the avatar.
 */
package app.chat.viewholder;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordevia.swiss.securium.R;

import app.alerts.AvatarLoader;
import d.a.a.a.s0.LocaleHelper;

import chat.message.model.ChatConversation;
import chat.message.model.ChatMessage;
import chat.message.model.Contact;
import chat.message.model.Conversation;

import m.a0.l_2;
import androidx.recyclerview.widget.ListUpdateCallback;

import java.util.List;

public class ConversationAdapter extends d.r.a.b.c {

    public ConversationListener listener;

    public UpdateTracker updateTracker = new UpdateTracker();

    public ConversationAdapter(ConversationListener listener) {
        super(R.layout.li_chat, MessageViewHolder.class);
        this.listener = listener;
    }

    public void setMessages(List<ChatConversation> data) {
        // The diff compares the list still held in c with data, and detectMoves is true. c must be
        // replaced only after the callback is built, or the diff would compare data with itself.
        androidx.recyclerview.widget.DiffUtil.DiffResult diffResult = androidx.recyclerview.widget.DiffUtil.calculateDiff(new MessageDiffCallback(this.c, data), true);
        this.c = data;

        // Both markers go back to -1, meaning no change seen, before dispatch, so a position left
        // from the previous update cannot trigger a scroll.
        updateTracker.minRemoved = updateTracker.minInserted = -1;
        diffResult.dispatchUpdatesTo(updateTracker);

        // Only an insertion or removal at position 0 scrolls. A conversation moved to the top is
        // reported through onMoved, which sets neither marker.
        if (updateTracker.minRemoved == 0 || updateTracker.minInserted == 0) {
            listener.scrollToBottom();
        }
    }


    @Override
    public void b(RecyclerView.ViewHolder holder, int i) {
        d.r.a.b.c.a messageViewHolder = (d.r.a.b.c.a) holder;
        // reset views
        messageViewHolder.a((d.r.a.a.a) null);
        messageViewHolder.a(f_3);
        messageViewHolder.a((d.r.a.b.c.e) null);
        messageViewHolder.a((d.r.a.b.c.d_2) null);
        messageViewHolder.a(g);
        messageViewHolder.a(j);

        // Row content is bound before the avatar, and the avatar step runs only for
        // MessageViewHolder instances.
        messageViewHolder.b(this.c.get(i));

        if (messageViewHolder instanceof MessageViewHolder) {
            ((MessageViewHolder) messageViewHolder).bindStatusIcon((ChatConversation) c().get(i));
        }
    }




    public static class MessageViewHolder extends d.r.a.b.c.b {

        public TextView statusText;
        public View divider;

        public MessageViewHolder(View itemView) {
            super(itemView);

            divider = itemView.findViewById(R.id.conversation_divider);

            statusText = (TextView) itemView.findViewById(R.id.chat_list_message);
            statusText.setVisibility(View.VISIBLE);

        }

        /**
         * Both b overloads cast to ChatConversation and forward to bindMessage, so any other
         * argument type throws ClassCastException.
         */
        @Override
        public void b(d.r.a.a.d.a aMessage) {
            bindMessage((ChatConversation) aMessage);
        }


        public void bindStatusIcon(ChatConversation message) {

            // Type 1 rows get the placeholder instead of a contact avatar; every other type loads
            // the avatar from message.contact.
            if (message.type == 1) {
                AvatarLoader.instance.showPlaceholder(I);
            } else {
                AvatarLoader.instance.loadContactAvatar(message.contact, I);
            }
        }

        /**
         * Visibility, colour and typeface are set explicitly on each path because a recycled row
         * keeps whatever the previous conversation left on it.
         */
        public void bindMessage(ChatConversation message) {
            super.b(message);

            Contact contact = message.contact;
            // The divider shows only for a non-null contact that reports online; a null contact
            // hides it.
            if (contact != null && contact.isOnline())
                divider.setVisibility(View.VISIBLE);
            else
                divider.setVisibility(View.GONE);

            String pendingDraft = message.lastMessageText;

            // isEmpty runs first, so a null draft never reaches isBlank. A draft counts only if it
            // has a non-whitespace character, so "  " falls through to the last-message branch.
            if (!TextUtils.isEmpty(pendingDraft) && !kotlin.text.StringsKt.isBlank(pendingDraft)) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(R.string.pending_message_draft);
                statusText.setTextColor(androidx.core.content.ContextCompat.getColor(statusText.getContext(), R.color.chat_draft_text_color));

                K.setText(pendingDraft);
                l_2.a(K, Typeface.NORMAL);
            } else {
                ChatMessage lastMessage = message.lastMessage;
                if (lastMessage != null && lastMessage.isIncoming()) {
                    K.setText(lastMessage.getCallDescription());
                }

                // A deleted last message overrides any text set just above with the deleted label
                // in italics.
                if (lastMessage != null && lastMessage.remoteDeleted) {
                    l_2.a(K, Typeface.ITALIC);
                    K.setText(R.string.chat_message_deleted);
                } else {
                    l_2.a(K, Typeface.NORMAL);
                }


                // The sender line appears only for type 1 rows whose last message has display
                // text. Status 0 names the sender from info; any other status uses the "you"
                // prefix.
                if (message.type == 1 && lastMessage != null && !TextUtils.isEmpty(lastMessage.getDisplayText())) {
                    if (lastMessage.status == 0) {

                        ChatMessage.ChatMessageInfo chatMessageInfo = lastMessage.info;
                        statusText.setText(LocaleHelper.getString(R.string.group_message_content_generic, chatMessageInfo.getDisplayText()));
                    } else {
                        statusText.setText(LocaleHelper.getString(R.string.group_message_content_generic, LocaleHelper.getString(R.string.group_you_prefix)));
                    }


                    statusText.setVisibility(View.VISIBLE);
                    statusText.setTextColor(androidx.core.content.ContextCompat.getColor(statusText.getContext(), R.color.chat_default_message_text_color));
                } else {
                    statusText.setVisibility(View.GONE);
                }

                // The mic icon appears only for an outgoing, non-deleted last message with media
                // type 6. Every other case clears the compound drawables.
                if (lastMessage == null || lastMessage.remoteDeleted) {

                    K.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    if (lastMessage.isOutgoing() && lastMessage.mediaType == 6) {
                        K.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mic_s, 0, 0, 0);
                        K.setCompoundDrawablePadding((int) l_2.a(K.getContext(), 2.0F));
                    } else {
                        K.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }
            }
        }

        @Override
        public void b(Object aMessage) {
            bindMessage((ChatConversation) aMessage);
        }
    }

    public interface ConversationListener {
        void scrollToBottom();
    }

    /**
     * Passes every update on unchanged. Only insertions and removals touch the markers, keeping
     * the lowest position seen in one dispatch: inserts at 5 and then 2 leave minInserted at 2.
     */
    public class UpdateTracker implements ListUpdateCallback {

        public int minRemoved = -1;
        public int minInserted = -1;

        @Override
        public void onMoved(int position, int count) {
            a_4.d(position, count);
        }

        @Override
        public void onInserted(int position, int count) {
            // This keeps the smallest position, like the removal branch.
            if (minInserted == -1 || minInserted > position) {
                minInserted = position;
            }

            a_4.a(position, count);
        }

        @Override
        public void onRemoved(int position, int count) {
            if (minRemoved == -1 || minRemoved > position) {
                minRemoved = position;
            }

            a_4.c(position, count);
        }

        @Override
        public void onChanged(int position, int count, Object payload) {
            a_4.a(position, count, payload);
        }
    }

    public class MessageDiffCallback extends androidx.recyclerview.widget.DiffUtil.Callback {

        public List<ChatConversation> oldItems;
        public List<ChatConversation> newItems;

        public MessageDiffCallback(List<ChatConversation> oldItems, List<ChatConversation> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public int getNewListSize() {
            // A null list counts as empty, so diffing from a null old list reports every new item
            // as an insertion.
            return newItems == null ? 0 : newItems.size();
        }

        @Override
        public int getOldListSize() {
            return oldItems == null ? 0 : oldItems.size();
        }

        /**
         * A row is rebound only when one of these fields differs: id, names, sortPosition, draft
         * text, the last message's uuid, text or timestamp, or the contact by equals. Other
         * changes, such as the last message's remoteDeleted flag, leave the old row on screen.
         */
        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            ChatConversation oldItem = oldItems.get(oldItemPosition);
            ChatConversation newItem = newItems.get(newItemPosition);

            return java.util.Objects.equals(oldItem.conversationId, newItem.conversationId) &&
                    java.util.Objects.equals(oldItem.getDisplayName(), newItem.getDisplayName()) &&
                    java.util.Objects.equals(oldItem.getContactName(), newItem.getContactName()) &&
                    oldItem.sortPosition == newItem.sortPosition &&
                    java.util.Objects.equals(oldItem.lastMessageText, newItem.lastMessageText) &&
                    java.util.Objects.equals(oldItem.lastMessage != null ? oldItem.lastMessage.uuid : null, newItem.lastMessage != null ? newItem.lastMessage.uuid : null) &&
                    java.util.Objects.equals(oldItem.lastMessage != null ? oldItem.lastMessage.getDisplayText() : null, newItem.lastMessage != null ? newItem.lastMessage.getDisplayText() : null) &&
                    java.util.Objects.equals(oldItem.lastMessage != null ? oldItem.lastMessage.timestamp : null, newItem.lastMessage != null ? newItem.lastMessage.timestamp : null) &&
                    java.util.Objects.equals(oldItem.contact, newItem.contact);
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Identity is the conversation id alone, so the same conversation with new content
            // counts as a change, not a removal plus an insertion. TextUtils.equals lets two null
            // ids match.
            Conversation oldItem = (ChatConversation) oldItems.get(oldItemPosition);
            Conversation newItem = (ChatConversation) newItems.get(newItemPosition);
            return TextUtils.equals(oldItem.conversationId, newItem.conversationId);
        }
    }
}
