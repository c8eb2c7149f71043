package app.accounts

/**
 * The current-account manager, app.presence.AccountManager2, under the name these callers use.
 */
typealias SecuriumAccountManager = app.presence.AccountManager2
