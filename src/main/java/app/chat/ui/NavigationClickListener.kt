package app.chat.ui

import android.view.View

/** The toolbar's up arrow: leaves the chat. */
class NavigationClickListener(val fragment: ChatFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        // activity is null once the fragment is detached; the tap then does nothing.
        fragment.activity?.onBackPressed()
    }
}
