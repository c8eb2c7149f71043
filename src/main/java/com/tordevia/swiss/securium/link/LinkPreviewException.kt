/*
 * Carries caller-supplied text as the exception's localized message, which getLocalizedMessage
 * returns unchanged.
 */
package com.tordevia.swiss.securium.link

open class LinkPreviewException(val text: String) : Exception() {

    override fun getLocalizedMessage(): String {
        return text
    }
}
