/*
 * Maps each CacheConfig.CacheMode ordinal to a case number for switching on cache modes: OFFLINE
 * gives 1, NO_CACHE gives 2, and every other mode stays 0.
 */
package app.alerts;

public final class CacheModeMap {
    public static final int[] $SwitchMap$app$alerts$CacheConfig$CacheMode = new int[CacheConfig.CacheMode.values().length];

    static {
        $SwitchMap$app$alerts$CacheConfig$CacheMode[CacheConfig.CacheMode.OFFLINE.ordinal()] = 1;
        $SwitchMap$app$alerts$CacheConfig$CacheMode[CacheConfig.CacheMode.NO_CACHE.ordinal()] = 2;
    }
}
