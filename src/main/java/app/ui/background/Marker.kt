package app.ui.background

/**
 * Marker interface with no members.
 */
interface Marker
