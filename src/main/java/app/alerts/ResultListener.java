/*
 * Callback that reports whether an operation succeeded, along with a message.
 */
package app.alerts;

public interface ResultListener{

	void onResult(boolean isSuccess, String message);

}
