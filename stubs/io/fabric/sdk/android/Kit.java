package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric's Kit (Fabric is not served by any registry): a part of the crash-report
 * SDK that Fabric.with starts with the application's context.
 */
public abstract class Kit {
    public Context context;

    /** Called by Fabric.with once, with the application context. */
    protected void onStart(Context context) {
        this.context = context;
    }
}
