package com.tordevia.swiss.securium.crypto.otr

/**
 * CLass representing an OTR state exception.
 */
class OtrStateException : Exception {
    /**
     * Constructor for a new OTR State exception.
     *
     * @param message State-specific detail message.
     */
    constructor(message: String?) : super(message) {}


}
