/*
 * A LinkPreviewException subtype built without arguments, so any handler that catches
 * LinkPreviewException also catches it.
 */
package com.tordevia.swiss.securium.link

class ParseException protected constructor() : LinkPreviewException("")
