/*
 * Shows context menus as a list inside a dialog rather than as a popup. Each entry point builds a
 * ContextMenuAdapter from string resource ids, or from titles read out of an inflated menu
 * resource, hands it to the dialog, shows the dialog, and then gives the adapter a weak reference
 * to it. A row click runs the caller's callback with the row position and then dismisses the
 * dialog through that reference.
 */
package app.alerts

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tordevia.swiss.securium.R
import com.afollestad.materialdialogs.MaterialDialog as b
import java.lang.ref.WeakReference
import m.a0.l_2

class ContextMenuHelper {

    companion object PopupHelper {
        /**
         * Texts are string resource ids, and icons must have the same length as them or the
         * adapter throws.
         */
        fun showTextMenu(activity: AppCompatActivity, textIds: IntArray, icons: Array<Drawable?>, onItemClick: (view: View, pos: Int) -> Unit) {
            val adapter = ContextMenuAdapter(activity, textIds, icons, onItemClick)
            val dialog = b(activity)
            l_2.a(dialog, adapter)
            dialog.show()
            // Set after show, this reference is what lets a row click dismiss the dialog; being
            // weak, it does not keep the dialog alive.
            adapter.dialogRef = WeakReference(dialog)
        }

        fun showAnchoredMenu(activity: AppCompatActivity, anchor: View, menuRes: Int, onItemClick: (view: View, pos: Int) -> Unit) {
            // The PopupMenu is not shown; it only supplies an empty Menu for MenuInflater to fill,
            // and its titles become the row texts. No icons are passed, so rows keep whatever the
            // layout's icon view shows.
            val menu = PopupMenu(activity, anchor).menu
            MenuInflater(activity).inflate(menuRes, menu)
            val texts = mutableListOf<String>()
            for (i in 0 until menu.size()) { texts.add(menu.getItem(i).title.toString()) }
            val adapter = ContextMenuAdapter(activity, texts, null, onItemClick)
            val dialog = b(activity)
            l_2.a(dialog, adapter)
            dialog.show()
            adapter.dialogRef = WeakReference(dialog)
        }

        fun showFragmentMenu(activity: AppCompatActivity, anchor: View, menuRes: Int, fragment: Fragment?) {
            val menu = PopupMenu(activity, anchor).menu
            MenuInflater(activity).inflate(menuRes, menu)
            val texts = mutableListOf<String>()
            // Icons are read alongside the titles so both line up by index; an item without an
            // icon becomes a null entry.
            val icons = arrayOfNulls<Drawable>(menu.size())
            for (i in 0 until menu.size()) { texts.add(menu.getItem(i).title.toString()); icons[i] = menu.getItem(i).icon }
            // Maps the clicked row back to the menu item at that index and forwards it to the
            // fragment's onContextItemSelected; with a null fragment the click only dismisses the
            // dialog.
            val adapter = ContextMenuAdapter(activity, texts, icons) { _, pos ->
                if (pos >= 0 && pos < menu.size()) {
                    val menuItem = menu.getItem(pos)
                    fragment?.onContextItemSelected(menuItem)
                }
            }
            val dialog = b(activity)
            l_2.a(dialog, adapter)
            dialog.show()
            adapter.dialogRef = WeakReference(dialog)
        }
    }

    /**
     * Exactly one of textIds and texts is non-null, because each public constructor passes null
     * for the other; item count and binding read whichever one is set.
     */
    class ContextMenuAdapter private constructor(private val context: Context,
                             private val textIds: IntArray?,
                             private val texts: List<String>?,
                             private val icons: Array<Drawable?>?,
                             private val onItemClick: (view: View, pos: Int) -> Unit) : RecyclerView.Adapter<ContextMenuAdapter.ViewHolder>() {

        constructor(context: Context, texts: IntArray, icons: Array<Drawable?>?, callback: (view: View, pos: Int) -> Unit) :
                this(context, texts, null, icons, callback)

        constructor(context: Context, texts: List<String>, icons: Array<Drawable?>?, callback: (view: View, pos: Int) -> Unit) :
                this(context, null, texts, icons, callback)

        var dialogRef: WeakReference<b>? = null

        init {
            // Example: three titles with an icons array of two throws, while three titles with
            // icons null passes.
            val count = texts?.size ?: textIds?.size ?: 0
            if (icons != null && count != icons.size) {
                throw RuntimeException("ContextMenuAdapter(): texts must be non-null, and icons must be either null or have the same length as texts")
            }
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val textView: TextView = itemView.findViewById(R.id.text)!!
            val iconView: ImageView = itemView.findViewById(R.id.icon)!!
            /**
             * Set on each bind, because a holder is reused for different rows and a click must
             * report the row it currently shows.
             */
            var itemPosition: Int = 0

            init {
                itemView.setOnClickListener {
                    onItemClick(it, itemPosition)
                    dialogRef?.get()?.dismiss()
                    // Cleared so that a later click finds no dialog to dismiss.
                    dialogRef = null
                }
            }
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            if (textIds != null) {
                holder.textView.setText(textIds[position])
            } else {
                holder.textView.text = texts!![position]
            }
            if (icons != null) {
                // A null entry in a non-null icons array shows the no_image drawable, so a reused
                // holder does not keep the icon of a previous row.
                if (icons[position] == null) {
                    holder.iconView.setImageResource(R.drawable.no_image)
                } else {
                    holder.iconView.setImageDrawable(icons[position])
                }

            }
            holder.itemPosition = position
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(context).inflate(R.layout.context_menu_item, parent, false)
            return ViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return texts?.size ?: textIds?.size ?: 0
        }
    }
}
