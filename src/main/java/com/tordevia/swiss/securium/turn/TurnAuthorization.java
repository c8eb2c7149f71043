package com.tordevia.swiss.securium.turn;

import support.common.text.util.StringConcat;

/**
 * The failures of a TURN credentials request. The first commit holds these nested classes as the
 * flattened files TurnAuthorization$ParseException.java and TurnAuthorization$StatusCodeException.java,
 * whose class names would clash with them; those stay out of the build.
 */
public class TurnAuthorization {

    /**
     * Thrown with a message describing input that could not be parsed.
     */
    public static class ParseException extends Exception {

        public ParseException(String message) {
            super(message);
        }
    }

    /**
     * Built from the status code alone; the number is kept only in the message text, not as a
     * field.
     */
    public static class StatusCodeException extends Exception {

        /**
         * The message carries the numeric code, e.g. "Unsuccessful status code: 403".
         */
        public StatusCodeException(int statusCode) {
            super(StringConcat.concat("Unsuccessful status code: ", statusCode));
        }
    }
}
