package app.alerts;

import android.graphics.Bitmap;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

public class OtpQrRequestHandler extends RequestHandler {

    public int width;

    public int height;

    public BarcodeEncoder writer = new BarcodeEncoder();

    /**
     * One size in pixels is used for both width and height, so the QR bitmap is always square.
     */
    public OtpQrRequestHandler(final int size) {
        this.width = size;
        this.height = size;
    }

    @Override
    public boolean canHandleRequest(Request request) {
        final Uri uri = request.uri;
        final String scheme = uri.getScheme();
        final String host = uri.getAuthority();

        return "securium".equals(scheme) && "otp".equals(host);
    }

    @Override
    public RequestHandler.Result load(Request request, int networkPolicy) throws IOException {
        try {
            final String content = request.uri.getQueryParameter("code");
            // securium://otp?code=... is rendered as a QR code of the code parameter
            final Bitmap bitmap = writer.encodeBitmap(content, BarcodeFormat.QR_CODE, width, height);
            return new RequestHandler.Result(bitmap, Picasso.LoadedFrom.NETWORK);
        } catch (WriterException e) {
            throw new IOException(e);
        }
    }
}
