/*
 * Checked exception that carries a message describing a parse failure.
 */
package com.tordevia.swiss.securium.turn;

public class TurnAuthorization$ParseException extends Exception {

    public TurnAuthorization$ParseException(String message) {
        super(message);
    }
}
