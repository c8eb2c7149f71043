/*
 * Gson target for the status endpoint, holding its status string.
 */
package app.net.model;

public class StatusResponse {

    @com.google.gson.annotations.SerializedName("status")
    public String status;

}
