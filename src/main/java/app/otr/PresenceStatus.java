/*
 * Lists four presence states: active, inactive, away and logged out.
 */
package app.otr;

public enum PresenceStatus {
    ACTIVE,
    INACTIVE,
    AWAY,
    LOGOUT
}
