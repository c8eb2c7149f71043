package app.chat.ui

import android.content.Intent
import android.view.View

/** The "call in progress" bar: back to the call screen. */
class CallButtonClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        val intent = Intent().setClassName(view.context, "com.tordevia.swiss.securium.CallActivity")
        // REORDER_TO_FRONT brings a running call screen forward instead of starting a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        view.context.startActivity(intent)
    }

    companion object {
        @JvmField
        val INSTANCE = CallButtonClickListener()
    }
}
