/*
 * Wraps a function as a View.OnLongClickListener whose return value reports the click as consumed.
 */
package app.chat.viewholder

import android.view.View

class FunctionLongClickListener(val action: (View) -> Boolean) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean = action(v)
}
