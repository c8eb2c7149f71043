/*
 * Checked exception whose message joins a fixed prefix with the numeric status code it is given.
 */
package com.tordevia.swiss.securium.turn;

import support.common.text.util.StringConcat;

public class TurnAuthorization$StatusCodeException extends Exception {

    public TurnAuthorization$StatusCodeException(int statusCode) {
        super(StringConcat.concat("Unsuccessful status code: ", statusCode));
    }
}
