/*
 * Loads one link's preview and saves it through the database store. A stored preview with the same
 * message, conversation and link ends the task early; image links are saved from their address
 * alone; other links are fetched and parsed only when the reply succeeds as text/html. Any failure
 * goes to the error logger, and a response body that was opened is closed at the end.
 */
package app.linkpreview

import chat.message.model.LinkPreview
import app.linkpreview.impl.LinkPreviewDatabaseStore
import app.linkpreview.impl.LinkPreviewErrorLogger
import com.tordevia.swiss.securium.link.LinkPreviewException
import java.util.Date
import m.a0.l_2
import okhttp3.Call
import okhttp3.Request
import okhttp3.ResponseBody

class LinkPreviewTask(val manager: LinkPreviewManager, val link: String, val messageId: String, val conversationId: String, val date: Date): Runnable {
  override fun run() {
    val store = manager.store as LinkPreviewDatabaseStore
    val existingPreview = store.findPreview(messageId, conversationId)
    if(existingPreview != null && existingPreview.link == link) {
      return
    }

    // The test is case-sensitive and looks only at the end of the string, so a link with an
    // upper-case extension or a query after it is fetched as a page.
    if (link.endsWith(".png") || link.endsWith(".jpg") || link.endsWith(".jpeg")) {
      val imagePreview = LinkPreview.createLinkPreviewWithUrl(messageId, conversationId, link)
      manager.savePreview(imagePreview)
    } else {
      val request: Request
      val getBuilder = Request.Builder()
      getBuilder.url(link)
      getBuilder.header("User-Agent", "Dalvik/1.6.0 (Linux; U; Android 4.4.4; Nexus 5 Build/KTU84P)")
      request = getBuilder.build()
      var body: ResponseBody? = null
      var error: Exception? = null
      try {
        try {
          val response = (manager.httpClient.newCall(request) as Call).execute()
          if (!response.isSuccessful) {
            throw LinkPreviewException("Status code " + response.code())
          }
          body = response.body()
          val mediaType = body?.contentType()
          // Any type other than text/html, or a reply with no body or content type, throws.
          if (body == null || mediaType == null || "text" != mediaType!!.type() || "html" != mediaType.subtype()) {
            throw LinkPreviewException("Invalid content type " + mediaType)
          }
          manager.savePreview(manager.parser.parse(body?.charStream()!!, messageId, conversationId, link))
        } catch (e: Exception) {
          error = e
        }
        if (error != null) {
          // When l_2.l() holds, the stack trace is printed unless the error is a
          // LinkPreviewException, and a preview from createLinkPreview is saved; the error is
          // logged either way.
          if (l_2.l()) {
            if (error !is LinkPreviewException) {
              error.printStackTrace()
            }
            (manager.store as LinkPreviewDatabaseStore).savePreview(LinkPreview.createLinkPreview(messageId, conversationId, link))
          }
          (manager.errorListener as LinkPreviewErrorLogger).logError(link, error!!)

        }
      } finally {
        try {
          if (body != null) {
            body!!.close()
          }
        } catch (e: Exception) {
        }
      }

    }
  }

}
