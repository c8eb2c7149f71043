/*
 * Lists resource names in a RecyclerView, one plain TextView row per entry of presences, in list
 * order. Tapping a row passes that row's string to onSelected.
 */
package app.messenger.core.common.ui.chat.presence

import android.content.Context
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The contact's online resources, one row each; a tap hands the resource to onSelected. */
class PresenceAdapter(val context: Context, val presences: List<String>, val onSelected: (String) -> Unit) :
        RecyclerView.Adapter<PresenceAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = TextView(context)
        /**
         * 16dp converted to pixels for the screen's density. For example, a density of 2.0 gives
         * 32 px; toInt truncates any fraction.
         */
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, context.resources.displayMetrics).toInt()
        view.setPadding(padding, padding, padding, padding)
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val resource = presences[position]
        holder.text.text = resource
        // The click listener is reset on each bind, so a recycled row reports the resource it now
        // shows.
        holder.text.setOnClickListener { onSelected(resource) }
    }

    override fun getItemCount(): Int = presences.size
}
