package com.tordevia.swiss.securium.view.otr

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.MenuItem
import android.widget.ImageView
import androidx.core.widget.ImageViewCompat
import app.crypto.state.SessionState

/**
 * The toolbar's encryption item: a lock icon, set as the item's action view, whose colour shows
 * the OTR state (grey off, amber while the handshake or the verification runs, orange encrypted
 * but unverified, green verified).
 */
class EncryptionButton(context: Context?, item: MenuItem) {

    val view: ImageView = ImageView(context)

    var state: SessionState = SessionState.UNENCRYPTED
        private set

    init {
        // Twelve density-independent pixels on each side in real pixels, truncated; at density 2.0
        // that is 24 px.
        val padding = (12 * view.resources.displayMetrics.density).toInt()
        view.setPadding(padding, 0, padding, 0)
        view.contentDescription = item.title
        bind(item)
    }

    /** Makes this button the item's action view, with the item's icon. */
    fun bind(item: MenuItem) {
        view.setImageDrawable(item.icon)
        (view.parent as? android.view.ViewGroup)?.removeView(view)
        item.actionView = view
    }

    fun setState(state: SessionState) {
        this.state = state
        // This when is used as a value with no else branch, so a new SessionState will not compile
        // until it gets a colour here.
        val color = when (state) {
            SessionState.UNENCRYPTED -> Color.LTGRAY
            SessionState.IN_PROGRESS, SessionState.VERIFICATION_IN_PROGRESS -> Color.rgb(0xFF, 0xC1, 0x07)
            SessionState.ESTABLISHED_UNVERIFIED -> Color.rgb(0xFF, 0x98, 0x00)
            SessionState.ESTABLISHED_VERIFIED -> Color.rgb(0x4C, 0xAF, 0x50)
        }
        // The tint recolours the whole icon with the one state colour.
        ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(color))
    }
}
