/*
 * Adds multi-selection to a paged RecyclerView adapter. Rows carry a uuid tag and share one click
 * listener. In selection mode a click toggles the row's item in a uuid-keyed map, updates the
 * row's selected state and lets the subclass refresh the action mode. Leaving selection mode
 * clears the selection. The class casts itself to MessageAdapter, so it works only as that class's
 * base.
 */
package app.chat.viewholder

import android.view.View
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import chat.message.model.ChatMessage
import com.tordevia.swiss.securium.R
import androidx.appcompat.view.ActionMode as b

abstract class SelectableAdapter<T, VH : RecyclerView.ViewHolder>(callback: DiffUtil.ItemCallback<T>) : PagedListAdapter<T, VH>(callback) {

    /**
     * Insertion order is kept, so the first message selected comes first when the map is read
     * back.
     */
    protected val selectedItems: MutableMap<String, T> = LinkedHashMap()
    @JvmField protected var actionMode: b? = null

    private val itemClickListener = View.OnClickListener { handleClick(it) }
    private var selectionMode: Boolean = false
    private var recyclerView: RecyclerView? = null

    fun attachActionMode(mode: b?) {
        this.actionMode = mode
        updateActionMode()
    }

    /**
     * Only visible children are unselected here; recycled rows pick up the cleared map on their
     * next bind.
     */
    fun setSelectionMode(selectionMode: Boolean) {
        if (this.selectionMode == selectionMode) {
            return
        }
        this.selectionMode = selectionMode
        if (!selectionMode) {
            selectedItems.clear()
            recyclerView?.apply {
                for (i in 0 until childCount) {
                    val child = getChildAt(i)
                    child.isSelected = false
                }
            }
        }
    }

    fun isSelectionMode(): Boolean = selectionMode

    abstract fun updateActionMode()

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
    }

    /**
     * In selection mode the click is reported as handled even when the row lacks a uuid or item
     * tag.
     */
    open fun handleClick(view: View?): Boolean {
        if (selectionMode) {
            val uuid = view?.getTag(R.id.tag_uuid) as? String
            val item = view?.tag as? T
            if (uuid != null && item != null) {
                toggleSelection(view, uuid, item)
            }
            return true
        }
        return false
    }

    protected fun toggleSelection(view: View?, uuid: String, item: T) {
        if ((this as MessageAdapter).isSelectable(item as ChatMessage)) {
            if (selectedItems.containsKey(uuid)) {
                selectedItems.remove(uuid)
                view?.isSelected = false
                if (selectedItems.isEmpty()) {
                    actionMode?.finish()
                }
            } else {
                selectedItems[uuid] = item
                view?.isSelected = true
            }
            updateActionMode()
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val message = (this as MessageAdapter).getItem(position) as? ChatMessage
        val uuid = message?.uuid
        uuid?.apply {
            // Set on every bind because views are recycled; otherwise a reused row would keep its
            // old selected state.
            holder.itemView.isSelected = (uuid in selectedItems)
            holder.itemView.setTag(R.id.tag_uuid, this)
            // A holder's own click listener is left in place, so such rows never reach
            // handleClick.
            if (!holder.itemView.hasOnClickListeners()) {
                holder.itemView.setOnClickListener(itemClickListener)
            }
        }
    }

}
