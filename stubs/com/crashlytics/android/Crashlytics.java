package com.crashlytics.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Crashlytics (not served by any registry). There is no report server here: logged
 * exceptions go to the Android log and stay in memory (the last 50) while the kit is started;
 * before Fabric.with has started it they are dropped, as Crashlytics drops them.
 */
public class Crashlytics extends Kit {
    private static final int KEEP = 50;

    private final List<Throwable> logged = new ArrayList<>();

    public Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Crashlytics kit = Fabric.getKit(Crashlytics.class);
        if (kit == null || throwable == null) {
            return;
        }
        Log.w("Crashlytics", "non-fatal exception", throwable);
        synchronized (kit.logged) {
            if (kit.logged.size() == KEEP) {
                kit.logged.remove(0);
            }
            kit.logged.add(throwable);
        }
    }

    /** The exceptions logged since the kit started, oldest first. */
    public List<Throwable> getLoggedExceptions() {
        // Crashlytics itself has no such method; only this stub keeps exceptions.
        synchronized (logged) {
            return Collections.unmodifiableList(new ArrayList<>(logged));
        }
    }
}
