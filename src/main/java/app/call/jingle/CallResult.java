/*
 * Lists the possible outcomes of a call and maps each to and from its lowercase hyphenated wire
 * text, e.g. "answered-on-another-device" to ANSWERED_ON_ANOTHER_DEVICE and back.
 */
package app.call.jingle;

public enum CallResult {
    BUSY,
    SUCCESS,
    ERROR,
    TIMEOUT,
    ANSWERED_ON_ANOTHER_DEVICE,
    ;

    /**
     * Matching is exact and case-sensitive: "Busy", unknown text or null all give null, so callers
     * must check the result.
     */
    public static CallResult fromString(String s) {
        if ("busy".equals(s))
            return BUSY;
        if ("success".equals(s))
            return SUCCESS;
        if ("error".equals(s))
            return ERROR;
        if ("timeout".equals(s))
            return TIMEOUT;
        if ("answered-on-another-device".equals(s))
            return ANSWERED_ON_ANOTHER_DEVICE;

        return null;
    }

    /**
     * Returns the same strings fromString accepts, so fromString(x.toString()) gives back x for
     * every constant.
     */
    @Override
    public String toString() {
        switch (this) {
            case BUSY:
                return "busy";
            case SUCCESS:
                return "success";
            case ERROR:
                return "error";
            case TIMEOUT:
                return "timeout";
            case ANSWERED_ON_ANOTHER_DEVICE:
                return "answered-on-another-device";
        }
        return "unknown_reason";
    }
}
