/*
 * Holds a token string; the same type also serves as the auth request body.
 */
package app.net.model;

public class TokenResponse {

    @com.google.gson.annotations.SerializedName("token")
    public String token;

    public TokenResponse(Integer integer) {}

}
