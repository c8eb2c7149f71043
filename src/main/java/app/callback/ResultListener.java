/*
 * Callback that reports an operation's success flag, a message and a list of strings.
 */
package app.callback;

import java.util.List;

public interface ResultListener {
    void onResult(boolean success, String message, List<String> data);
}
