package com.tordevia.swiss.securium.model.dao

import com.tordevia.swiss.securium.model.room.Account
import com.tordevia.swiss.securium.xmpp.XmppConnection
import io.reactivex.Flowable
import io.reactivex.Single
import java.util.Date

interface AccountDao {
    /**
     * Signals that an account being added is already present.
     */
    class AccountExistsException: IllegalStateException("Account already exists")

    /** Adds a new account; an account with the same id makes this fail. */
    fun insert(account: Account)

    /** Adds the account, or replaces the stored one with the same id. */
    fun upsert(account: Account)

    /** Makes the given account the only active one; null leaves none active. */
    fun replace(account: Account?)

    fun delete(account: Account)

    /** Writes the stored row of the account (same id) anew. */
    fun update(account: Account)

    /** Deletes the stored row of the account (same id). */
    fun remove(account: Account)

    fun updateAvatar(id: String, avatar: String?)

    fun updatePassword(id: String, password: String?)

    fun updateLastSync(id: String, lastSync: Date?)

    /** Stores the account's connection state. */
    fun updateConnectionState(state: XmppConnection.ConnectionState, id: String)

    /** Stores the account's full name, as the server's vCard gives it. */
    fun updateNickname(fullName: String?, id: String)

    fun updateRosterVersion(rosterVersion: String?, id: String)

    /** The active account, or null when none is. */
    fun getActiveAccount(): Account?

    fun observeAccounts(): Flowable<List<Account>>

    fun observeAccountsSingle(): Single<List<Account>>

    fun getAccounts(): List<Account>

    fun observeAccountById(accountUuid: String): Flowable<Account>

    fun observeAccountByIdSingle(accountUuid: String): Single<Account>

    /** The same as observeAccountByIdSingle, under the name some callers use. */
    fun getAccount(accountUuid: String): Single<Account> = observeAccountByIdSingle(accountUuid)

    fun getAccountById(accountUuid: String): Account?

    fun getAccountByUsernameAndServer(user: String, server: String): Account?

    fun getAccountByProductIdUsernameServer(productID: String, username: String, server: String): Account?

    /** Sets the account's display name. */
    fun renameAccount(accountId: String, name: String) {
        val account = getAccountById(accountId) ?: return
        account.systemDisplayName = name
        update(account)
    }
}
