/*
 * Reads and writes previews through the database's link-preview DAO, cast to its generated class.
 * savePreview refuses the main thread and commits the insert only if it returns without throwing;
 * endTransaction runs in every case.
 */
package app.linkpreview.impl

import app.db.conversation.LinkPreviewDao_Impl
import chat.message.model.LinkPreview
import app.linkpreview.LinkPreviewStore
import com.tordevia.swiss.securium.database.AppDatabase

class LinkPreviewDatabaseStore : LinkPreviewStore {
  public fun findPreview( messageId: String, conversationId: String) : LinkPreview? {
   return (AppDatabase.linkPreviewDao() as LinkPreviewDao_Impl).findLinkPreview(messageId, conversationId)
  }

  public fun savePreview(linkPreview: LinkPreview) {
    val linkPreviewDao = AppDatabase.linkPreviewDao() as LinkPreviewDao_Impl

    linkPreviewDao.database.assertNotMainThread()
    linkPreviewDao.database.beginTransaction()
    try {
      linkPreviewDao.insertionAdapter.insert(linkPreview)
      linkPreviewDao.database.setTransactionSuccessful()
    } finally {
      linkPreviewDao.database.endTransaction()
    }
  }
}
