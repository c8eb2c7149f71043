/*
 * Reads an image from a content URI into memory on an I/O thread, POSTs it as a multipart form to
 * the address AvatarLoader builds for the account, and reports progress, success or failure to the
 * view on the main thread. uploadAvatar takes the current account when it is called, and then runs
 * readAll and send inside one Single. The subscription is kept in upload, so a new upload or
 * onDestroy can dispose the earlier one. The HTTP client is created on the first send and kept in
 * a static field for later sends.
 */
package app.settings;

import android.net.Uri;

import com.tordevia.swiss.securium.application.SecuriumApplication;
import com.tordevia.swiss.securium.model.room.Account;

import java.io.IOException;
import java.io.InputStream;

import app.alerts.AvatarLoader;
import app.presence.AccountManager2;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Presenter of the avatar settings screen: shows the current account and uploads a new avatar
 * (the cropped image) to the avatar service, at the account's avatar address
 * (AvatarLoader.buildAvatarUrl), with the account's token.
 */
public class AvatarPresenter extends d.d.a.d_2<AvatarView> {

    /**
     * Static, so one client is shared by every instance of this presenter once it has been
     * created.
     */
    static OkHttpClient client;

    /**
     * The running upload. Disposing it stops its result from reaching the view after a newer
     * upload has started or after the presenter is destroyed.
     */
    Disposable upload;

    @Override
    protected void onFirstViewAttach() {
        Account account = AccountManager2.getInstance().getCurrentAccount();
        // With no current account the view gets no first update.
        if (account != null) {
            getViewState().update(account);
        }
    }

    /** Uploads the image at uri as the current account's avatar. */
    public void uploadAvatar(Uri uri) {
        // The account is read now and captured by the callable, so the upload goes to the account
        // that was current at the tap even if the current account changes while it runs.
        final Account account = AccountManager2.getInstance().getCurrentAccount();
        if (account == null || uri == null) {
            getViewState().showError(new IllegalStateException("No account or image"));
            return;
        }
        // Only the latest upload's result reaches the view.
        if (upload != null) {
            upload.dispose();
        }
        getViewState().showAvatarProgress(true);
        // The read and the POST both run inside the callable on an io thread. An IOException from
        // either one lands in the error handler, which also hides the progress. Returning the
        // account passes it to the success handler.
        upload = Single.fromCallable(() -> {
                    send(account, readAll(uri));
                    return account;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(uploaded -> {
                    getViewState().showAvatarProgress(false);
                    getViewState().showAvatarUploaded(uploaded, uri);
                    getViewState().update(uploaded);
                }, error -> {
                    getViewState().showAvatarProgress(false);
                    getViewState().showError(error);
                });
    }

    static byte[] readAll(Uri uri) throws IOException {
        InputStream in = SecuriumApplication.instance.getContentResolver().openInputStream(uri);
        // The content resolver returns null when the provider gives no stream, and that case
        // becomes an IOException.
        if (in == null) {
            throw new IOException("Cannot read " + uri);
        }
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream. For example, a 20000-byte image is read as
            // 8192, 8192 and 3616 bytes, then -1.
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Closes the stream even when a read throws.
            in.close();
        }
    }

    /** POSTs the image as multipart part "avatar"; a non-2xx answer is an error. */
    static void send(Account account, byte[] image) throws IOException {
        if (client == null) {
            client = new OkHttpClient();
        }
        // The bytes are labelled image/png and named avatar.png whatever format they were read in.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("avatar", "avatar.png", RequestBody.create(MediaType.parse("image/png"), image))
                .build();
        Request.Builder request = new Request.Builder()
                .url(AvatarLoader.INSTANCE.buildAvatarUrl(account.getProductID(), account.getUsername()))
                .post(body);
        // Without a token the request is sent with no Authorization header.
        if (account.getAuthToken() != null) {
            request.header("Authorization", "Bearer " + account.getAuthToken());
        }
        // try-with-resources closes the response. isSuccessful covers codes 200 to 299, so a 413
        // answer throws "Avatar upload failed: HTTP 413".
        try (Response response = client.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("Avatar upload failed: HTTP " + response.code());
            }
        }
    }

    @Override
    public void onDestroy() {
        // The upload is disposed before super, so no result arrives for a destroyed presenter.
        if (upload != null) {
            upload.dispose();
        }
        super.onDestroy();
    }
}
