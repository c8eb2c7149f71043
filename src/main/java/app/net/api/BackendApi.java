/*
 * Declares four backend endpoints relative to the client's base URL; each method returns a Single
 * that emits one parsed result or an error.
 */
package app.net.api;

import app.net.model.FileInfo;
import app.net.model.StatusResponse;
import app.net.model.TokenResponse;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

import io.reactivex.Single;

public interface BackendApi {

    @POST("auth")
    Single<TokenResponse> authenticate(@retrofit2.http.Body TokenResponse tokenResponse);

    @Multipart
    @POST("upload")
    Single<FileInfo> uploadFile(@Header("Authorization") String auth, @Part MultipartBody.Part filePart);

    @GET("ok")
    Single<StatusResponse> checkStatus();

    /**
     * Wrapped in Response so callers get the status and headers and can stream the raw body
     * instead of having it parsed.
     */
    @GET("download/{id}")
    Single<Response<ResponseBody>> downloadFile(@Header("Authorization") String token, @Path("id") String id);

}
