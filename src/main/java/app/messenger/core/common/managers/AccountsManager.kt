package app.messenger.core.common.managers

/**
 * The current-account manager, app.presence.AccountManager2, under the name the chat screen uses.
 */
typealias AccountsManager = app.presence.AccountManager2
