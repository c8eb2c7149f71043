package app.net.model;

public class TokenResponse {

    @d.i.c.y.c("token")
    public String token;

    public TokenResponse(Integer integer) {}

}
