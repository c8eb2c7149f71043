/*
 * Declares one unit of work that DeferredActionQueue runs later.
 */
package app.util.deferred;

public interface Action {
    void perform();
}
