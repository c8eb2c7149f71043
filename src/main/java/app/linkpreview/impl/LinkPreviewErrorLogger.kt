/*
 * Writes a preview-loading error and its link to standard output.
 */
package app.linkpreview.impl

import app.linkpreview.LinkPreviewErrorListener

class LinkPreviewErrorLogger : LinkPreviewErrorListener {
  public fun logError(link: String, error: Throwable) {
    System.out.println("Error loading preview for " + link + ": " + error)
  }
}
