package app.crypto.state

/**
 * Marker interface.
 */
internal interface OtrEventMarker
