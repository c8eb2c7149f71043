/*
 * Shows a QR image in a dialog with import and share actions. onCreateView loads the image from
 * the "uri" argument into imageView and wires the import button and the toolbar menu. Import sends
 * the uri's "code" query parameter to another app through an intent. Sharing takes the bitmap
 * already shown, or reloads it through ShareImageTarget, then saveAndShare writes it to otp.png
 * and sends it with an ACTION_SEND intent. Failures end in a toast rather than an exception.
 */
package app.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.tordevia.swiss.securium.R;
import app.alerts.ImageStorage;

import java.io.File;

import m.a0.l_2;

/**
 * Fragment for view and share the QR image
 */
public class OtpQrFragment extends BaseToolbarFragment implements androidx.appcompat.widget.Toolbar.OnMenuItemClickListener{

    public ImageView imageView;

    /**
     * Returns null when the fragment has no arguments or they hold no "uri" entry.
     */
    public final Uri getUri() {
        if(this.getArguments() == null) {
            return null;
        }

        return this.getArguments().getParcelable("uri");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Set before inflating so BaseToolbarFragment.onViewCreated shows this title instead of
        // its default.
        this.title = this.getActivity().getString(R.string.title_otp_qrcode_activity);
        View v = inflater.inflate(R.layout.otp_qrcode, container, false);

        this.getActivity();

        this.imageView = v.findViewById(R.id.image_view);
        View btnImport = v.findViewById(R.id.action_import);
        if(btnImport != null){
            btnImport.setOnClickListener(this::importOtpAccount);

        }

        Uri uri = this.getUri();
        // With no uri, nothing is loaded and the image view stays empty.
        if(uri != null) {
            l_2.c().load(uri).into(this.imageView, null);
        }

        androidx.appcompat.widget.Toolbar toolbar = v.findViewById(R.id.toolbar);
        if(toolbar != null){
            toolbar.inflateMenu(R.menu.activity_otp_qr);
            toolbar.setOnMenuItemClickListener(this);
        }

        return v;
    }

    // handle clicks from otp_qr menu
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {

        // Every menu item leads to the same share action, and the click is always reported as
        // handled.
        Context context = this.getContext();
        Bitmap bmp = null;

        // try to read the bitmap from drawable if it exists
        try {
            // Throws when no drawable is set yet or it is not a BitmapDrawable; both cases leave
            // bmp null and lead to the reload below.
            bmp = ((BitmapDrawable)this.imageView.getDrawable()).getBitmap();
        } catch (Exception ignored) {

        }

        if(bmp != null) {

            // if not null, then share it
            this.saveAndShare(context, bmp);
        } else {

            // if the bitmap doesn't exist, load the image again
            Uri uri = this.getUri();

            // The loaded bitmap goes to ShareImageTarget, which calls saveAndShare or shows a
            // failure toast.
            l_2.c().load(uri).into(new ShareImageTarget(this, context));
        }

        return true;
    }

    public void importOtpAccount(View view) {

        Uri uri = this.getUri();
        // Returns while detached, since getActivity() below would give no context to start the
        // intent from.
        if (!this.isAdded()) {
            return;
        }

        if (uri != null) {
            Context ctx = this.getActivity();
            // Null when the uri has no code parameter; the intent is then sent with a null text
            // extra.
            String code = uri.getQueryParameter("code");

            Intent intent = new Intent("ch.tordevia.accesssecurium.action.IMPORT");
            intent.putExtra(Intent.EXTRA_TEXT, code);
            intent.setType("text/securium-otp");
            try {
                ctx.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
                Toast.makeText(ctx, R.string.error_no_application_to_handle_intent, Toast.LENGTH_LONG).show();
            }
        }
    }

    public final String formatString(Context context, String msg){

        return context.getString(R.string.message_error_with_ex, msg);
    }

    /**
     * Static bridges that ShareImageTarget uses to reach formatString and saveAndShare.
     */
    public static String formatMessage(OtpQrFragment fragment, Context context, String msg){

        return fragment.formatString(context, msg);
    }

    public static void shareBitmap(OtpQrFragment fragment, Context context, Bitmap bmp){

        fragment.saveAndShare(context, bmp);
    }

    public final void saveAndShare(Context context, Bitmap bmp) {
        try {
            // Any failure while writing otp.png stops the share before an intent is built and
            // shows the exception message in a toast.
            ImageStorage.ImageFiles.saveBitmap(context, "otp.png", bmp);
        } catch (Exception e) {
            Toast.makeText(context, formatString(context, e.getLocalizedMessage()), Toast.LENGTH_LONG).show();
            return;
        }

        // now send the image
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        File file = ImageStorage.ImageFiles.getShareFile(context, "otp.png");

        // generate uri from given file
        Uri uri = null;
        try {
            // A null uri is turned into an exception so it gets the same toast and early return as
            // a getUriForFile failure.
            uri = FileProvider.getUriForFile(context, ImageStorage.ImageFiles.getFileProviderAuthority(context), file);

            if (uri == null) {
                throw new NullPointerException("file uri is null");
            }
        } catch (Exception e) {
            Toast.makeText(context, formatString(context, e.getLocalizedMessage()), Toast.LENGTH_LONG).show();
            return;
        }

        // setup the data that will be send
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // The MIME type comes from the content resolver for this uri, and the read-permission flag
        // lets the receiving app open it.
        shareIntent.setType(context.getContentResolver().getType(uri));

        // open the intent picker
        try {
            this.startActivity(shareIntent, null);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, formatString(context, "no application to share this type of file"), Toast.LENGTH_LONG).show();
        }
    }
}
