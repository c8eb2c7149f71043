package app.call.jingle;

/**
 * What is known of the remote party's client in the current call: the protocol version its Jingle
 * messages carry (1.2 by default). The call screen offers video only to peers newer than 1.15.
 */
public class JingleInfo {
    /**
     * Left writable, so one instance can be updated in place.
     */
    public float version;

    public JingleInfo(float version) {
        this.version = version;
    }
}
