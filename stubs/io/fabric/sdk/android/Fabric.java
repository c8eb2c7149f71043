package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Fabric (not served by any registry): Fabric.with starts the given kits once per
 * process and keeps them; later calls return the same instance.
 */
public class Fabric {
    private static volatile Fabric singleton;

    public final Context context;
    public final List<Kit> kits;

    private Fabric(Context context, List<Kit> kits) {
        this.context = context;
        this.kits = Collections.unmodifiableList(kits);
    }

    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            synchronized (Fabric.class) {
                if (singleton == null) {
                    Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
                    List<Kit> started = new ArrayList<>();
                    for (Kit kit : kits) {
                        kit.onStart(app);
                        started.add(kit);
                    }
                    singleton = new Fabric(app, started);
                }
            }
        }
        return singleton;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }

    /** The started kit of the given class, or null. */
    public static <T extends Kit> T getKit(Class<T> type) {
        // Before Fabric.with has run, this stub gives null, unlike Fabric, whose getKit throws
        // IllegalStateException when it is not initialized.
        Fabric fabric = singleton;
        if (fabric != null) {
            for (Kit kit : fabric.kits) {
                if (type.isInstance(kit)) {
                    return type.cast(kit);
                }
            }
        }
        return null;
    }
}
