package com.tordevia.swiss.securium.model.dao

interface AccountDao {
    /**
     * Signals that an account being added is already present.
     */
    class AccountExistsException: IllegalStateException("Account already exists")
}
