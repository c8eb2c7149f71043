package app.messenger.core.common.messages.list

import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.FragmentActivity
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.ui.ChatFragment
import app.chat.viewholder.MessageAdapter
import chat.message.model.BaseMessage
import chat.message.model.ChatMessage
import com.tordevia.swiss.securium.R

/**
 * The chat screen's message list: a reversed RecyclerView fed by MessageAdapter with paged
 * messages, and the action mode of the selected messages, whose items go to the fragment's
 * onContextItemSelected.
 */
class MessagesListController : MessagesController, ActionMode.Callback {

    companion object {
        /**
         * Builds the list's adapter: a MessageAdapter that follows the list's layout manager, whose
         * long press (or a tap on a row's selection mark) starts the selection with that message.
         */
        @JvmField
        var adapterFactory: ((android.content.Context, LinearLayoutManager, MessagesListController) -> MessageListAdapter)? =
                { context, manager, controller ->
                    MessageAdapter(context).apply {
                        layoutManager = manager
                        // If the message isn't selectable or a selection is already running, this
                        // returns false and the long press is not consumed.
                        onViewLongClick = { view ->
                            val message = view.tag as? ChatMessage
                            if (message != null && isSelectable(message) && !isSelectionMode()) {
                                controller.startSelection(message.uuid, message)
                                true
                            } else false
                        }
                        // a row on the screen: its received unread message is read (markAsRead sends the displayed marker)
                        onItemShown = { message ->
                            if (message.status == BaseMessage.STATUS_UNREAD) controller.fragment?.presenter?.markAsRead(listOf(message))
                        }
                    }
                }
    }

    var fragment: ChatFragment? = null
    var listView: RecyclerView? = null
    var adapter: MessageListAdapter? = null
    var layoutManager: LinearLayoutManager? = null

    /** A position asked for before the list had that many items; used once the list grows. */
    var pendingPosition: Long? = null

    /**
     * Only insertions matter here, because they are what brings a pending position within range.
     */
    val pagedListCallback = object : PagedList.Callback() {
        override fun onChanged(position: Int, count: Int) {}

        override fun onInserted(position: Int, count: Int) {
            val pending = pendingPosition ?: return
            // A pending position that is still out of range is kept for a later insertion.
            if (pending < (adapter?.itemCount ?: 0)) {
                // scrollToPosition clears pendingPosition, so each pending scroll happens only
                // once.
                scrollToPosition(pending.toInt())
            }
        }

        override fun onRemoved(position: Int, count: Int) {}
    }

    /** Long press on a message: selection mode with that message, under this action mode. */
    fun startSelection(uuid: String, message: ChatMessage) {
        val messages = adapter ?: return
        messages.setSelectionMode(true)
        // A new long press replaces the whole selection with this single message.
        messages.selectedMessages = mapOf(uuid to message)
        // A running action mode is reused. Otherwise one is started on the host AppCompatActivity,
        // and the mode stays null if there is none.
        if (messages.actionMode == null) {
            messages.setActionMode((fragment?.activity as? androidx.appcompat.app.AppCompatActivity)
                    ?.startSupportActionMode(this))
        }
    }

    fun onCreate(activity: FragmentActivity?, fragment: ChatFragment, root: View, listId: Int) {
        this.fragment = fragment
        // Falls back to the fragment's context when no activity is passed.
        val context = activity ?: fragment.requireContext()
        // Without the list view, nothing more is set up: fragment is set but the other fields stay
        // null.
        val list = root.findViewById<RecyclerView>(listId) ?: return
        // Reverse layout: position 0 sits at the bottom and the list fills upward.
        val manager = LinearLayoutManager(context, RecyclerView.VERTICAL, true)
        // With a null factory the list has no adapter, so every scroll is only recorded as
        // pending.
        val messages = adapterFactory?.invoke(context, manager, this)
        list.layoutManager = manager
        list.adapter = messages?.asRecyclerAdapter()
        listView = list
        layoutManager = manager
        adapter = messages
    }

    override fun scrollToPosition(position: Int) {
        val count = adapter?.itemCount ?: 0
        // Example: with 20 items, position 25 is stored and scrolled to once insertions bring the
        // count to 26 or more.
        if (position < count) {
            pendingPosition = null
            listView?.scrollToPosition(position)
        } else {
            pendingPosition = position.toLong()
        }
    }

    fun onDestroy(activity: FragmentActivity) {
        // Finishing the mode triggers onDestroyActionMode, which still uses the adapter, so this
        // must run before adapter is cleared.
        adapter?.actionMode?.finish()
        // Detached so the list no longer holds the adapter.
        listView?.adapter = null
        adapter = null
        listView = null
        fragment = null
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mode.menuInflater.inflate(R.menu.chat_message_actions, menu)
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        val count = adapter?.selectedMessages?.size ?: 0
        // The title is the number of selected messages, e.g. "3".
        mode.title = count.toString()
        // Returning false means the menu itself was left unchanged.
        return false
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        // Editing a message of this side puts its text back into the input (the presenter's edit mode).
        val selected = adapter?.selectedMessages?.values
        // Editing only applies when exactly one message is selected; otherwise the item falls
        // through to the fragment.
        if (item.itemId == R.id.action_edit && selected != null && selected.size == 1) {
            fragment?.presenter?.editMessage(selected.first())
            mode.finish()
            return true
        }
        // The mode ends only when the fragment handled the item.
        val handled = fragment?.onContextItemSelected(item) ?: false
        if (handled) {
            mode.finish()
        }
        return handled
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        // Leaving the action mode also leaves selection mode, so the next long press starts a
        // fresh selection.
        adapter?.setActionMode(null)
        adapter?.setSelectionMode(false)
    }
}
