/*
 * Binds a message's link preview into a LinkPreviewView. An absent or empty preview clears the
 * view. Otherwise Picasso loads the preview image cropped to a square of l_2.a(65, context)
 * pixels, and the view gets the message as its tag and this holder as its delegate.
 */
package app.chat.viewholder

import android.view.View
import chat.message.model.ChatMessage
import com.tordevia.swiss.securium.R
import com.tordevia.swiss.securium.application.SecuriumApplication
import com.tordevia.swiss.securium.view.LinkPreviewView
import com.squareup.picasso.Picasso
import m.a0.l_2

class LinkPreviewHolder(view: View) : LinkPreviewView.Delegate {

    var callback: ((ChatMessage) -> Unit)? = null

    private val linkPreviewView: LinkPreviewView = view.findViewById<LinkPreviewView>(R.id.link_preview_view)!!

    fun bind(message: ChatMessage) {
        val linkPreview = message.linkPreview
        linkPreviewView.linkPreview = linkPreview
        // Returning here leaves the view's tag and delegate from any earlier bind untouched.
        if (linkPreview == null || linkPreview.isEmpty()) {
            linkPreviewView.linkPreview = null
            return
        }
        linkPreviewView.linkPreview = linkPreview
        val size = l_2.a(65, linkPreviewView.context)
        Picasso.with(SecuriumApplication.instance)
            .load(linkPreview.image)
            .resize(size, size).centerCrop().into(linkPreviewView)
        linkPreviewView.tag = message
        linkPreviewView.delegate = this

    }
}
