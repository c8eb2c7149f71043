/*
 * Builds a LinkPreview from an HTML page by walking it with a relaxed pull parser and reading Open
 * Graph meta tags. parse stops at the body, turns a root-relative image path into an absolute
 * address, and returns a preview stamped with the current time; properties not found stay null.
 */
package app.linkpreview

import chat.message.model.LinkPreview
import app.linkpreview.cache.PullParser
import java.io.Reader
import java.net.MalformedURLException
import java.net.URL
import java.util.Date
import java.util.regex.Pattern
import org.xmlpull.v1.XmlPullParser

class LinkPreviewParser {
  // The Open Graph patterns are compiled here but not kept.
  init {
    propertyPattern("og:title")
    propertyPattern("og:type")
    propertyPattern("og:image")
    propertyPattern("og:url")
    propertyPattern("og:site_name")
    propertyPattern("og:description")
  }

  public fun parse(source: Reader, messageId: String, conversationId: String, link: String): LinkPreview {
    val parser = PullParser()
    // Relaxed mode lets the parser get past markup that isn't strict XML.
    parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true)
    parser.setInput(source)

    var eventType = parser.eventType
    var title: String? = null
    var type: String? = null
    var img: String? = null
    var url: String? = null
    var siteName: String? = null
    var description: String? = null

    while (eventType != XmlPullParser.END_DOCUMENT) {
      if (eventType == XmlPullParser.START_TAG) {
        if (parser.name == "meta") {
          val content = parser.getAttributeValue(null, "content")
          val property = parser.getAttributeValue(null, "property")

          // A later tag with the same property overwrites the earlier value; tags with no property
          // or an unlisted one are skipped, and content may be null.
          when(property) {
            "og:title" -> title = content
            "og:type" -> type = content
            "og:image" -> img = content
            "og:url" -> url = content
            "og:site_name" -> siteName = content
            "og:description" -> description= content
          }
        }
        else if(parser.name == "body") {
          // Meta tags after the first body tag are never read.
          break
        }
      }
      eventType = parser.next()
    }
    if(img != null) {
      // Protocol-relative images starting with // are dropped, not resolved.
      if (img.startsWith("//")) {
        img = null
      } else if (img.startsWith("/")) {
        try {
          val linkUrl = URL(link)
          // The path is joined to the link's protocol and host only, so the link's port is lost;
          // paths without a leading slash stay as they are.
          img = linkUrl.protocol + "://" + linkUrl.host + img
        } catch (e: MalformedURLException) {
          img = null
        }
      }
    }

    return LinkPreview(0, messageId, conversationId, link, title, type, img, url, siteName, description, Date())
  }

  /**
   * Matches a meta tag with the given property in either attribute order, with content captured in
   * group 1 or 2.
   */
  fun propertyPattern(property: String): Pattern {
    return Pattern.compile("<meta.*?property=\"" + property + "\".*?content=\"(.*?)\".*?\\/>|" +
        "<meta.*?content=\"(.*?)\".*?property=\"" + property + "\".*?\\/>");
  }
}
