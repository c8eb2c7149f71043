/*
 * Three fetch states: idle, checking and fetching.
 */
package d.a.a.a.account.state;

public enum FetchState {
    IDLE, CHECKING, FETCHING
}
