package app.chat.viewholder

import android.view.View

/** Adapts a lambda to View.OnClickListener. */
class FunctionClickListener(val action: (View) -> Unit) : View.OnClickListener {
    /**
     * Wraps the lambda so setOnClickListener can take it.
     */
    override fun onClick(v: View) = action(v)
}
