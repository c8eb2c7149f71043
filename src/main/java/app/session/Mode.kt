package app.session

/**
 * DatabaseUnlockPresenter's name for the unlock mode.
 */
typealias Mode = SessionMode
