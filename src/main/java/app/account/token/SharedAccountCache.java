package app.account.token;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import ch.tordevia.securium.sdk.account.AccountException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * This class manages a thread-safe cache of accounts of type SwissSecurium.
 */
public class SharedAccountCache {
    public List<SharedAccount> accounts;
    public Context context;
    /**
     * SimpleDateFormat is not thread-safe; init() and buildBundle() use it without holding the
     * lock.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss z", Locale.ENGLISH);
    public ErrorListener errorListener;
    public final Object lock = new Object();
    /**
     * All AccountManager writes are posted here and the caller blocks until they finish, so the
     * write methods must never run on the main thread, or the wait times out.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    // region Initializer

    /**
     * Parses existing accounts and stores them in the cache.
     * Applications MUST call this method before processing or updating SharedAccounts.
     * @param context - A context whose application context is kept
     */
    public void init(Context context) {
        // Keeps the application context so the cache does not hold an Activity.
        this.context = context.getApplicationContext();
        // Only the first call loads accounts; later calls just replace the context.
        if(accounts == null) {
            AccountManager manager = AccountManager.get(this.context);
            Account[] existing = getPlatformAccounts();
            accounts = new CopyOnWriteArrayList<>();
            if(existing != null) {
                for(Account account : existing) {
                    SharedAccount sa = new SharedAccount();
                    sa.productId = manager.getUserData(account, "PRODUCTID");
                    sa.username = manager.getUserData(account, "USERNAME");
                    sa.domain = manager.getUserData(account, "DOMAIN");
                    sa.password = manager.getPassword(account);
                    sa.accountName = account.name;
                    sa.accessToken = manager.getUserData(account, "ACCESSTOKEN");
                    sa.refreshToken = manager.getUserData(account, "REFRESHTOKEN");
                    try {
                        // A missing or malformed expiry leaves tokenExpiresAt null rather than
                        // failing init; parse(null) throws the NullPointerException caught below.
                        sa.tokenExpiresAt = dateFormat.parse(manager.getUserData(account, "TOKENEXPIRESAT"));
                    } catch (ParseException e) {
                        //Skipped
                    } catch (NullPointerException e) {
                        //Skipped
                    }
                    accounts.add(sa);
                }
            }
        }
    }

    // endregion

    // region Cache

    /** Queries the whole shared cache to find a {@link SharedAccount} matching the provided {@link AccountKey}
     * @param key - An {@link AccountKey} used as a query parameter to search a shared account
     * @return a {@link SharedAccount} matching the key, if one exists. null otherwise
     */
    public SharedAccount findAccount(AccountKey key) {
        // Reads without the lock, which a write holds while it waits for the main thread.
        checkInitialized();
        for(SharedAccount sa : accounts) {
            if(key.matches(sa.productId, sa.username, sa.domain)) {
                return sa;
            }
        }
        return null;
    }

    /**
     * Convenience method that sets a shared account's tokens to null and stores the new values in the shared cache.
     * @param key
     * @throws AccountException
     */
    public void clearTokens(AccountKey key) throws AccountException {
        synchronized (lock) {
            // Reentrant: updateAccount takes the same lock this thread already holds.
            SharedAccount sharedAccount = findAccount(key);
            if(sharedAccount != null) {
                sharedAccount.accessToken = null;
                sharedAccount.tokenExpiresAt = null;
                sharedAccount.refreshToken = null;
                updateAccount(sharedAccount);
            }
        }
    }

    /**
     * Attempts to modify a {@link SharedAccount} with the provided values
     * @param account - A {@link SharedAccount} modified with new values
     * @throws AccountException if the cache failed to update the {@link Account}
     */
    public void updateAccount(final SharedAccount account) throws AccountException {
        synchronized (lock) {
            checkInitialized();
            for(SharedAccount sa : accounts) {
                // Every cached entry that matches is updated and written, so one call can post
                // several AccountManager writes.
                if(account.toAccountKey().matches(sa.productId, sa.username, sa.domain)) {
                    sa.password = account.password;
                    sa.accessToken = account.accessToken;
                    sa.refreshToken = account.refreshToken;
                    // Only credentials and tokens are copied; identity fields and accountName stay
                    // as cached.
                    sa.tokenExpiresAt = account.tokenExpiresAt;
                    final OperationResult result = new OperationResult();
                    final CountDownLatch waiter = new CountDownLatch(1);
                    final AccountKey key = account.toAccountKey();
                    final ResultCallback callback = new ResultCallback() {
                        @Override
                        public void onResult(boolean success, Throwable e) {
                            result.success = success;
                            result.error = e;
                            waiter.countDown();
                        }
                    };
                    // The AccountManager work runs on the main thread
                    Runnable executor = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                AccountManager manager = AccountManager.get(context);
                                Account[] existing = getPlatformAccounts();
                                for(Account a : existing) {
                                    if(matchesAccount(manager, key, a)) {
                                        Bundle data = buildBundle(key, account);
                                        try {
                                            // Writes key by key, so a failure partway leaves the
                                            // platform account partly updated while the cache
                                            // holds the new values.
                                            for(String k : data.keySet()) {
                                                String v = data.getString(k);
                                                manager.setUserData(a, k, v);
                                            }
                                            manager.setPassword(a, account.password);
                                            callback.onResult(true, null);
                                        } catch (Exception e) {
                                            callback.onResult(false, e);
                                        }
                                        return;
                                    }
                                }
                                // No platform account matched: this still counts as success.
                                callback.onResult(true, null);
                            } catch (Exception e) {
                                if(errorListener != null) {
                                    errorListener.onError(e);
                                }
                                callback.onResult(false, e);
                            }
                        }
                    };
                    mainHandler.post(executor);
                    try {
                        // Wait for the runnable above to report its result
                        waiter.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new AccountException(e);
                    }
                    if(result.error != null) {
                        throw new AccountException(result.error);
                    } else if(!result.success) {
                        throw new AccountException("Failed to update account");
                    }
                }
            }
        }
    }

    /**
     * Adds a {@link SharedAccount} built from the provided credentials, to this cache. If an existing {@link SharedAccount}
     * is found matching the provided credentials, nothing is changed. Accounts added by this method do not contain access tokens or refresh tokens.
     * @param key - An {@link AccountKey} object from which to build a {@link SharedAccount}
     * @param password - The password to store in the {@link SharedAccount}
     * @throws AccountException if the creation of the record fails
     */
    public void addAccountWithPassword(AccountKey key, String password) throws AccountException {
        SharedAccount account = new SharedAccount(key);
        account.password = password;
        addAccountRecord(account);
    }

    /**
     * Attempts to create an {@link Account} based on the specified {@link SharedAccount}. If
     * an existing account matching the provided {@link SharedAccount} is found,
     * nothing is changed.
     * @param account - The account to store
     * @throws AccountException if this operation fails for any reason
     */
    public void addAccountRecord(SharedAccount account) throws AccountException {
        synchronized (lock) {
            checkInitialized();
            for(SharedAccount sa : accounts) {
                if(account.toAccountKey().matches(sa.productId, sa.username, sa.domain)) {
                    return;
                }
            }
            // Set before adding to the cache so uniqueAccountName sees only the older names.
            account.accountName = uniqueAccountName(account.toAccountKey().displayName);
            // Added to the cache before the platform write, and removed again if that write fails.
            accounts.add(account);
            final OperationResult result = new OperationResult();
            final CountDownLatch waiter = new CountDownLatch(1);
            final AccountKey key = account.toAccountKey();
            final ResultCallback callback = new ResultCallback() {
                @Override
                public void onResult(boolean success, Throwable e) {
                    result.success = success;
                    result.error = e;
                    waiter.countDown();
                }
            };
            // The AccountManager work runs on the main thread
            Runnable executor = new Runnable() {
                @Override
                public void run() {
                    try {
                        AccountManager manager = AccountManager.get(context);
                        Account[] existing = getPlatformAccounts();
                        for(Account a : existing) {
                            if(matchesAccount(manager, key, a)) {
                                // An existing platform account is treated as success and is left
                                // unchanged.
                                callback.onResult(true, null);
                                return;
                            }
                        }
                        Account created = new Account(account.accountName, "SwissSecurium");
                        Bundle data = buildBundle(key, account);
                        // Extra data holds tokens and expiry; the password is stored through the
                        // account's own password.
                        boolean success = manager.addAccountExplicitly(created, account.password, data);
                        callback.onResult(success, null);
                    } catch (Exception e) {
                        if(errorListener != null) {
                            errorListener.onError(e);
                        }
                        callback.onResult(false, e);
                    }
                }
            };
            mainHandler.post(executor);
            try {
                // Wait for the runnable above to report its result
                waiter.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                accounts.remove(account);
                throw new AccountException(e);
            }
            if(result.error != null) {
                accounts.remove(account);
                throw new AccountException(result.error);
            } else if(!result.success) {
                accounts.remove(account);
                throw new AccountException("Failed to create account");
            }
        }
    }

    // endregion

    // region Remover

    /** Lists all existing accounts of type SwissSecurium */
    public final Account[] getPlatformAccounts() {
        AccountManager manager = AccountManager.get(context);
        return manager.getAccountsByType("SwissSecurium");
    }

    /**
     * Removes the specified {@link Account} if a matching account is found
     * @param key - An {@link AccountKey} instance used to identify the account to remove
     * @throws AccountException if the removal fails in any way
     */
    public void removeAccount(AccountKey key) throws AccountException {
        synchronized (lock) {
            checkInitialized();
            Iterator<SharedAccount> iterator = accounts.iterator();
            while(iterator.hasNext()) {
                SharedAccount a = iterator.next();
                if(key.matches(a.productId, a.username, a.domain)) {
                    // Removes every matching cache entry, but the platform side removes only the
                    // first matching Account.
                    accounts.remove(a);
                }
            }
            final OperationResult result = new OperationResult();
            final CountDownLatch waiter = new CountDownLatch(1);
            final ResultCallback callback = new ResultCallback() {
                @Override
                public void onResult(boolean success, Throwable e) {
                    result.success = success;
                    result.error = e;
                    waiter.countDown();
                }
            };
            // The AccountManager work runs on the main thread
            Runnable executor = new Runnable() {
                @Override
                public void run() {
                    try {
                        AccountManager manager = AccountManager.get(context);
                        Account[] existing = getPlatformAccounts();
                        for(Account a : existing) {
                            if(matchesAccount(manager, key, a)) {
                                int version = Build.VERSION.SDK_INT;
                                boolean success = manager.removeAccountExplicitly(a);
                                callback.onResult(success, null);
                                return;
                            }
                        }
                        // Nothing to remove counts as success.
                        callback.onResult(true, null);
                    } catch (Exception e) {
                        if(errorListener != null) {
                            errorListener.onError(e);
                        }
                        callback.onResult(false, e);
                    }
                }
            };
            mainHandler.post(executor);
            try {
                // Wait for the runnable above to report its result
                waiter.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AccountException(e);
            }
            if(result.error != null) {
                throw new AccountException(result.error);
            } else if(!result.success) {
                throw new AccountException("Failed to delete account");
            }
        }
    }

    // endregion

    // region Helper

    /**
     * Build an Android Account Bundle based on the specified {@link AccountKey} and {@link SharedAccount}
     * @param key - An {@link AccountKey} instance used to identify an account
     * @param account - A {@link SharedAccount} instance storing account credentials
     * @return a Bundle containing the provided account credentials
     */
    public final Bundle buildBundle(AccountKey key, SharedAccount account) {
        Bundle data = new Bundle();
        data.putString("USERNAME", key.username);
        data.putString("DOMAIN", key.domain);
        data.putString("PRODUCTID", key.productId);
        data.putString("ACCESSTOKEN", account.accessToken);
        data.putString("REFRESHTOKEN", account.refreshToken);
        if(account.tokenExpiresAt == null) {
            // An explicit null entry, so updateAccount also clears the stored expiry.
            data.putString("TOKENEXPIRESAT", null);
        } else {
            data.putString("TOKENEXPIRESAT", dateFormat.format(account.tokenExpiresAt));
        }
        return data;
    }

    /**
     * Attempts to match an {@link AccountKey} to a native {@link Account}
     * @param manager - An instance of the Android {@link AccountManager}
     * @param key - An {@link AccountKey} instance used to represent account credentials
     * @param account - A native Android {@link Account} instance
     * @return true if the account matches the key. false otherwise
     */
    public final boolean matchesAccount(AccountManager manager, AccountKey key, Account account) {
        // Matches on stored user data, not on the account name.
        return key.matches(manager.getUserData(account, "PRODUCTID"), manager.getUserData(account, "USERNAME"), manager.getUserData(account, "DOMAIN"));
    }

    /**
     * Returns a unique account name based on the provided search string
     * @param proposal - The string used to construct a unique account name
     * @return a unique account name
     */
    public final String uniqueAccountName(String proposal) {
        // Checks only cached names, not platform accounts that were never loaded.
        Set<String> existing = new HashSet<>();
        for(SharedAccount a : accounts) {
            existing.add(a.accountName);
        }
        int counter = 1;
        StringBuilder sb = new StringBuilder();
        String name = proposal;
        // Adds " (1)", " (2)" and so on until free; e.g. with "Work" and "Work (1)" taken, this
        // returns "Work (2)".
        while(existing.contains(name)) {
            sb.setLength(0);
            sb.append(proposal);
            sb.append(" (");
            sb.append(counter++);
            sb.append(")");
            name = sb.toString();
        }
        return name;
    }

    public final void checkInitialized() {
        // Only the context is checked, since accounts is set in the same init() call.
        if(context == null) {
            throw new IllegalStateException("Accounts not initialized. Call SharedAccountCache.init(Context) first");
        }
    }

    // endregion

    // region Classes

    public interface ResultCallback {
        public void onResult(boolean success, Throwable e);
    }

    /**
     * Inner class so callbacks can write results that the waiting thread reads after the latch is
     * released.
     */
    public class OperationResult {
        public boolean success;
        public Throwable error;
    }

    public interface ErrorListener {
        void onError(Throwable e);
    }

    // endregion
}
