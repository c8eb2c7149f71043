/*
 * Callback that tells listeners whether the database is now connected or disconnected.
 */
package app.alerts;

public interface StateListener{

	void onStateChanged(boolean isDbConnected);

}
