package d.h.a.a.a;

/**
 * Stand-in for Reprint's AuthenticationListener (not served): told of each failed scan; a success is
 * reported through {@link #a(int)}.
 */
public interface b {
    void a(a failureReason, boolean fatal, CharSequence errorMessage, int moduleTag, int errorCode);

    /**
     * In this stub a success is ignored unless overridden; Reprint's onSuccess has no default
     * body.
     */
    default void a(int moduleTag) {
    }
}
