/*
 * Holds what a preview load needs: an HTTP client, a database store, an error logger and a parser,
 * each built by the manager itself. fetch queues a LinkPreviewTask on a single-thread executor, so
 * tasks run one at a time off the caller's thread.
 */
package app.linkpreview

import chat.message.model.LinkPreview
import app.linkpreview.impl.LinkPreviewDatabaseStore
import app.linkpreview.impl.LinkPreviewErrorLogger
import java.util.Date
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import okhttp3.OkHttpClient

class LinkPreviewManager (){
  public val httpClient: OkHttpClient = OkHttpClient()
  public val store: LinkPreviewStore = LinkPreviewDatabaseStore()
  public val errorListener: LinkPreviewErrorListener = LinkPreviewErrorLogger()
  public val parser: LinkPreviewParser = LinkPreviewParser()
  public val executor: ExecutorService = Executors.newSingleThreadExecutor()

  /**
   * The cast is needed because LinkPreviewStore declares no methods, so saving only works while
   * the store is a LinkPreviewDatabaseStore.
   */
  public fun savePreview(linkPreview: LinkPreview) {
    (store as LinkPreviewDatabaseStore).savePreview(linkPreview)
  }

  /** Fetches the preview of the link in the message on the manager's thread. */
  public fun fetch(link: String, messageId: String, conversationId: String, date: Date) {
    executor.execute(LinkPreviewTask(this, link, messageId, conversationId, date))
  }
}
