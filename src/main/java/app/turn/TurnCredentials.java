package app.turn;

/**
 * Login and password for the TURN relay, as handed out by the provider's credentials endpoint
 * (CallManager.fetchTurnCredentials); WebRtcClient puts them on the TURN ice server.
 */
public class TurnCredentials {
    /**
     * Both values are final; new credentials mean a new instance.
     */
    public final String username;
    public final String password;

    public TurnCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
