package com.google.android.gms.common;

/**
 * Stand-in for Play services' ConnectionResult (the served AAR does not start without the gms
 * meta-data of a merged manifest): the status codes that GoogleApiAvailability returns.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_DISABLED = 3;
}
