/* Stand-in for the WebRTC media engine (org.webrtc, the M64-M67 API the call code uses): no audio or video. */
package org.webrtc;

import android.util.Log;

/** Engine logging: once enabled, messages at or above the severity go to android.util.Log. */
public class Logging {
    public enum Severity { LS_SENSITIVE, LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

    private static volatile Severity loggable;

    public static void enableLogToDebugOutput(Severity severity) {
        loggable = severity;
    }

    static void log(Severity severity, String tag, String message) {
        Severity min = loggable;
        if (min != null && min != Severity.LS_NONE && severity.ordinal() >= min.ordinal())
            Log.println(severity == Severity.LS_ERROR ? Log.ERROR : severity == Severity.LS_WARNING ? Log.WARN : Log.INFO, tag, message);
    }
}
