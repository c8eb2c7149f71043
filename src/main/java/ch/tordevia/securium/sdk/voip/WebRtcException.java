/*
 * Checked exception whose message is the given description text.
 */
package ch.tordevia.securium.sdk.voip;

public class WebRtcException extends Exception {
    public WebRtcException(String error, String desc) {
        super(desc);
    }
}
