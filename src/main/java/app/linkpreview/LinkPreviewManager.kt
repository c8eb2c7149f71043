package app.linkpreview

import chat.message.model.LinkPreview
import app.linkpreview.impl.LinkPreviewDatabaseStore
import app.linkpreview.impl.LinkPreviewErrorLogger
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import u.d0

/**
 * Builds its own client, store, logger, parser and single-thread executor, so tasks on it run one
 * at a time.
 */
class LinkPreviewManager (){
  public val httpClient: d0 = d0()
  public val store: LinkPreviewStore = LinkPreviewDatabaseStore()
  public val errorListener: LinkPreviewErrorListener = LinkPreviewErrorLogger()
  public val parser: LinkPreviewParser = LinkPreviewParser()
  public val executor: ExecutorService = Executors.newSingleThreadExecutor()

  public fun savePreview(linkPreview: LinkPreview) {
    (store as LinkPreviewDatabaseStore).savePreview(linkPreview)
  }
}
