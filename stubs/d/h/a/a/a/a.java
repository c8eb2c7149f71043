package d.h.a.a.a;

/**
 * Stand-in for Reprint's AuthenticationFailureReason (not served).
 */
public enum a {
    NO_HARDWARE,
    HARDWARE_UNAVAILABLE,
    NO_FINGERPRINTS_REGISTERED,
    SENSOR_FAILED,
    LOCKED_OUT,
    TIMEOUT,
    AUTHENTICATION_FAILED,
    UNKNOWN
}
