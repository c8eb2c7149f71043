/*
 * Draws a sample chat inside a preference. One incoming and one outgoing sample message are bound
 * into views found in the holder, the incoming text is sized from the stored volume level, and a
 * background image is chosen from settings. Between C and E this object listens for shared
 * preference changes and calls refreshPreview, which calls A, when the bubble background, volume
 * or accent color key changes. The sample account, conversation and messages are built fresh on
 * every bind from a fixed test JID and are never stored.
 */
package com.tordevia.swiss.securium.preference

import android.content.Context
import android.content.SharedPreferences
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.DialogPreference
import chat.message.model.ChatConversation
import chat.message.model.ChatMessage
import app.settings2.SettingsHolder
import client.app.core.base.ui.ImageFiles
import client.app.core.base.viewholder.MessageAdapter
import client.app.core.base.viewholder.MessageViewHolder
import app.chat.viewholder.TextMessageViewHolder
import client.app.core.base.xmpp.jid.Jid
import com.tordevia.swiss.securium.R
import com.tordevia.swiss.securium.model.room.Account
import m.u.l_2

class ChatPreviewPreference : DialogPreference, SharedPreferences.OnSharedPreferenceChangeListener {
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context) : super(context)

    /**
     * The empty body means the superclass's D never runs for this preference.
     */
    override fun D() {
    }

    override fun C() {
        super.C()
        // This registration is paired with the unregister in E. Without E, change events keep
        // calling refreshPreview.
        o().registerOnSharedPreferenceChangeListener(this)
    }

    override fun E() {
        super.E()
        o().unregisterOnSharedPreferenceChangeListener(this)
    }

    fun refreshPreview() {
        A()
    }

    override fun a(holder: l_2) {
        super.a(holder)
        // Fill incoming and outgoing chat bubbles
        val inComingView = holder.a_4.findViewById<View>(R.id.chat_incoming)
        val outGoingView = holder.a_4.findViewById<View>(R.id.chat_outgoing)
        val id = "test@test.com"
        val mJid = Jid.fromString(id)
        // A throwaway account whose only use is its id for the conversation; each bind creates a
        // new random UUID.
        val mAccount = Account(mJid, "", "", "")
        val mConversation = ChatConversation("", mAccount.id, mJid.bare, 0)
        val volume = SettingsHolder.sharedInstance().volumeLevel
        val adapter = MessageAdapter(b())
        val message = ChatMessage(
            mConversation,
            "Lorem ipsum dolor sit amet",
            0
        )
        message.status = 0
        message.linkifyText()
        val inComingMessageVH = TextMessageViewHolder(inComingView)
        inComingMessageVH.bind(message, adapter, 0)
        val incomingMessageTV = inComingMessageVH.a_4.findViewById<TextView>(R.id.chat_body)
        // TextView's textSize setter takes scaled pixels, so the volume level becomes the sample
        // text size in sp.
        incomingMessageTV.textSize = volume.toFloat()
        // Fix paddings
        val paddingLeft = m.a0.l_2.a(20, b())
        val paddingTop = m.a0.l_2.a(10, b())
        val paddingRight = m.a0.l_2.a(13, b())
        val paddingBottom = m.a0.l_2.a(20, b())
        // The arguments are in setPadding's left, top, right, bottom order.
        inComingMessageVH.a_4.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
        val incomingHeaderV = inComingView.findViewById<View>(R.id.dialogDateContainer)
        // Hides the date header so only the bubble shows in the preview.
        incomingHeaderV.visibility = View.GONE

        // Outgoing message
        val message2 = ChatMessage(mConversation, "Lorem ipsum", 0)
        val outGoingMessageVH = MessageViewHolder(outGoingView)
        outGoingMessageVH.bind(message2, adapter, 0)
        val outGoingMessageTV = outGoingView.findViewById<View>(R.id.chat_body) as TextView
        outGoingMessageTV.setTextColor(m.h.b.a.a(b(), R.color.chat_message_2))
        val contactPic = outGoingView.findViewById<ImageView>(R.id.icon)
        contactPic.visibility = View.GONE
        // Fix margins
        val params = outGoingMessageVH.a_4.layoutParams as ViewGroup.MarginLayoutParams
        params.leftMargin = m.a0.l_2.a(9, b())
        // Assigning layoutParams back is what applies the changed margin, because the setter
        // requests a new layout.
        outGoingMessageVH.a_4.layoutParams = params
        val outgoingHeaderView = outGoingView.findViewById<View>(R.id.dialogDateContainer)
        outgoingHeaderView.visibility = View.GONE

        // Set Background Image
        val chatOptions =
            holder.a_4.findViewById<ImageView>(R.id.chat_background)
        val nonNullContext: Context = m.a0.l_2.b(b())
        val mSettingsHolder = SettingsHolder.sharedInstance()
        // Three cases: notifications off always gives the fallback drawable; otherwise a resource
        // id other than -1 is used as set; otherwise the saved chat_background.png is used, with
        // the same fallback when the file cannot be loaded.
        if (mSettingsHolder.isNotificationsEnabled) {
            val backgroundRes = mSettingsHolder.statusIconRes
            if (backgroundRes != -1) {
                chatOptions.setImageResource(backgroundRes)
            } else {
                val drawable = ImageFiles.loadBitmap(nonNullContext, "chat_background.png")
                if (drawable != null) {
                    chatOptions.setImageBitmap(drawable)
                } else {
                    chatOptions.setImageResource(R.drawable.conference_chat_light)
                }
            }
        } else {
            chatOptions.setImageResource(R.drawable.conference_chat_light)
        }
    }

    // region Preference Observer
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // A null key or any other key matches none of the three string resources and is ignored.
        if (key == b().getString(R.string.bubble_background_key)
            ||
            key == b().getString(R.string.volume_key) ||
            key == b().getString(R.string.accent_color_key)
        ) {
            refreshPreview()
        }
    }
    // endregion
}
