/*
 * Supplies the link rewrite that ChatMessage.linkifyText uses, through one shared instance.
 */
package chat.message.model

import android.text.TextUtils
import android.text.util.Linkify
import java.util.regex.Matcher

/**
 *  A [Linkify.TransformFilter] which lowercases the scheme of a URL.
 */
class UrlTransformFilter : Linkify.TransformFilter {

    override fun transformUrl(matcher: Matcher?, s: String): String {
        val result = s
                .split("://".toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()
        if (result.size > 1) {
            result[0] = result[0].lowercase()
        }
        return TextUtils.join("://", result)
    }

    companion object {
        val instance = UrlTransformFilter()
    }
}
