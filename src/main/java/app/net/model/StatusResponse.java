package app.net.model;

public class StatusResponse {

    @d.i.c.y.c("status")
    public String status;

}
