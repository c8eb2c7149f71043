/*
 * Holds the key of the encrypted database and performs the steps that open it. A lazily created
 * singleton runs every unlock and key-store change on one single-thread executor, so these steps
 * never overlap and update databaseKey in order. A successful unlock stores the key, opens
 * AppDatabase with it, calls onUnlocked and emits true into unlockedState, which isUnlocked reads.
 * The asynchronous methods return a ReplaySubject, so a subscriber that arrives after the executor
 * has finished still receives the result.
 */
package app.security;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;

import app.presence.AccountManager2;

import com.tordevia.swiss.securium.application.SecuriumApplication;
import com.tordevia.swiss.securium.database.AppDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.ReplaySubject;
import io.reactivex.Observable;

import kotlin.Pair;

public class DatabaseSecurityManager {

    public static volatile DatabaseSecurityManager instance;

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to threads
     * that skip the synchronized block.
     */
    public static DatabaseSecurityManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseSecurityManager.class) {
                if(instance == null) {
                    instance = new DatabaseSecurityManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts at FALSE, and the code here only ever emits true into it.
     */
    public final BehaviorSubject<Boolean> unlockedState;
    public final PassphraseStore store;
    public final ExecutorService executor;
    /**
     * Kept in memory after an unlock; encryptDatabase and setKeystorePassphrase fail while it is
     * null.
     */
    public String databaseKey;

    public DatabaseSecurityManager() {
        this.store = new PassphraseStore();
        this.executor = Executors.newSingleThreadExecutor();
        this.unlockedState = BehaviorSubject.createDefault(Boolean.FALSE);
    }

    @SuppressLint("CheckResult")
    public Observable<Boolean> decryptDatabase(Context context) {
        ReplaySubject subject = ReplaySubject.create();
        executor.execute(() -> {
            try {
                Pair<String, Boolean> pair = store.getPassphrase(context);
                if (pair.getSecond()) {
                    subject.onNext(true);
                } else {
                    databaseKey = pair.getFirst();
                    AppDatabase.Companion.open(context, databaseKey);
                    onUnlocked();

                    unlockedState.onNext(true);
                    subject.onNext(false);
                }
                subject.onComplete();
            } catch (Exception e) {
                d.f.a.a.a(e);
                e.printStackTrace();
                // Any failure from the store or from opening the database reaches the subscriber
                // as onError.
                subject.onError(e);
            }
        });

        return subject;
    }

    @SuppressLint("CheckResult")
    public Observable<Void> encryptDatabase(Context context, String securityCode, boolean hasSecurityCode) {
        ReplaySubject subject = ReplaySubject.create();
        executor.execute(() -> {
            try {
                if (databaseKey == null) {
                    throw new RuntimeException("Error: database is not decrypted");
                } else if (securityCode == null && hasSecurityCode) {
                    throw new RuntimeException("Error: security code is empty");
                } else {
                    if (hasSecurityCode) {
                        store.setSecurityCode(context, databaseKey, securityCode);
                    } else {
                        store.setPlainPassphrase(context, databaseKey);
                    }
                    subject.onComplete();
                }
            } catch (Exception e) {
                subject.onError(e);
            }
        });

        return subject;
    }

    public Observable<Boolean> unlockWithSecurityCode(String securityCode) {
        ReplaySubject subject = ReplaySubject.create();
        executor.execute(() -> {
            String encryptedPassphrase = store.getSecurityCode();
            // With no stored value the subject completes with no item and no error, so an empty
            // completion means there was nothing to unlock.
            if (encryptedPassphrase == null) {
                subject.onComplete();
                return;
            }
            try {
                databaseKey = store.decryptPassphrase(encryptedPassphrase, securityCode);
                AppDatabase.Companion.open(SecuriumApplication.instance, databaseKey);
                onUnlocked();

                unlockedState.onNext(true);
                subject.onNext(true);
                subject.onComplete();
            } catch (Exception e) {
                e.printStackTrace();
                subject.onError(e);
            }
        });

        return subject;
    }

    public Observable<Boolean> unlockWithKey(String key) {
        ReplaySubject subject = ReplaySubject.create();
        executor.execute(() -> {
            String encryptedPassphrase = store.getKeystore();
            // The stored keystore value is only checked for presence; the given key is used
            // directly to open the database.
            if (encryptedPassphrase == null) {
                subject.onComplete();
                return;
            }

            try {
                databaseKey = key;
                AppDatabase.Companion.open(SecuriumApplication.instance, databaseKey);
                onUnlocked();

                unlockedState.onNext(true);
                subject.onNext(true);
                subject.onComplete();
            } catch (Exception e) {
                e.printStackTrace();
                subject.onError(e);
            }
        });

        return subject;
    }

    public Observable<Void> setKeystorePassphrase(Context context, String encryptedPassphrase,
                    boolean hasEncryptedPassphrase) {
        ReplaySubject subject = ReplaySubject.create();
        executor.execute(() -> {
            try {
                // Same preconditions as encryptDatabase; when hasEncryptedPassphrase is false, the
                // stored keystore passphrase is reset instead of written.
                if (databaseKey == null) {
                    throw new RuntimeException("Error: database is not decrypted");
                } else if (encryptedPassphrase == null && hasEncryptedPassphrase) {
                    throw new RuntimeException("Error: encrypted passphrase is empty");
                } else {
                    if (hasEncryptedPassphrase) {
                        store.setKeystorePassphrase(context, encryptedPassphrase);
                    } else {
                        store.resetKeystorePassphrase(context);
                    }
                    subject.onComplete();
                }
            } catch (Exception e) {
                subject.onError(e);
            }
        });
        return subject;
    }

    public boolean isUnlocked() {
        // The FALSE default keeps this value non-null before any unlock.
        return unlockedState.getValue();
    }

    public void decryptDatabaseBlocking(Context context) {
        try {
            // Blocks the caller until the executor has run the same open step as decryptDatabase;
            // when the second value is true it returns without opening, and errors are only
            // printed.
            executor.submit(() -> {
                Pair<String, Boolean> pair = store.getPassphrase(context);
                if (!pair.getSecond()) {
                    databaseKey = pair.getFirst();
                    AppDatabase.Companion.open(context, databaseKey);
                    onUnlocked();
                    unlockedState.onNext(true);
                }
                return null;
            }).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void onUnlocked() {
        // Every caller runs this right after AppDatabase.open and before unlockedState turns true.
        AccountManager2.getInstance().restoreCurrentAccount();
        NotificationManager notificationManager = (NotificationManager) SecuriumApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the notification shown while the database was locked.
        notificationManager.cancel(1);
    }

}
