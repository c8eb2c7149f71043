/*
 * Shows a custom dialog with six preset tiles and a gallery option, and writes the choice to
 * SettingsHolder. A layout listener sizes the tiles into a square grid. Tapping the no tile or a
 * preset stores a status icon value and the sound flag, and deletes any saved background file. The
 * gallery path takes two requests: the chooser result (801) goes to the crop activity (203), sized
 * to the screen. The crop output is copied to chat_background.png and reloaded through Picasso.
 * ChatBackgroundTarget then saves it, updates the settings and dismisses the dialog. When the
 * dialog closes, the preference is refreshed.
 */
package app.ui.background;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.tordevia.swiss.securium.R;
import com.tordevia.swiss.securium.preference.ChatBackgroundPreference;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.alerts.ImageStorage;
import app.settings2.SettingsHolder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import m.a0.l_2;

/**
 * Preference dialog whose whole content is built in onCreateDialog; onBindDialogView adds nothing
 * to the base behaviour.
 */
public class ChatBackgroundDialog extends androidx.preference.PreferenceDialogFragmentCompat {

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);
    }

    /**
     * Kept in a field because Picasso holds targets only weakly, so a local target could be
     * collected before the bitmap arrives.
     */
    public Target imageTarget;

    /**
     * Tile ids in grid order; the first is the no option, which gets its own click handler.
     */
    public int ints[] = new int[]{
            R.id.options_detailed_no,
            R.id.options_detailed_option1,
            R.id.options_detailed_option2,
            R.id.options_detailed_option3,
            R.id.options_detailed_option4,
            R.id.options_detailed_option5
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The base dialog is built but discarded; the custom Dialog below is what the fragment
        // shows.
        super.onCreateDialog(savedInstanceState);

        FragmentActivity activity = getActivity();
        l_2.b((Object) activity);
        Context context = activity;
        final Dialog dialog = new Dialog(context, R.style.DialogStyle);
        dialog.setContentView(R.layout.dialog_conversation_background);

        final View parent = dialog.findViewById(R.id.background_view);
        ViewTreeObserver observer = parent.getViewTreeObserver();
        // Runs after each layout pass, once the parent has a real width, so the tile size follows
        // width changes.
        observer.addOnGlobalLayoutListener(() -> {
                int width = parent.getWidth();
                // num is how many tiles of the l_2.a size fit across, and size splits the full
                // width among them. For example, a width of 1000 and a value of 300 give num 3 and
                // size 333, leaving 1 px unused.
                int num = width / ((int) l_2.a(dialog.getContext(), 120.0f));

                int size = width / num;
                for(int res :ints){
                    View button = dialog.findViewById(res);
                    ViewGroup.LayoutParams params = button.getLayoutParams();
                    params.width = size;
                    params.height = size;
                    button.setLayoutParams(params);
                }
        });

        for(int res :ints){
            final int id = res;
            ImageView image = (ImageView) dialog.findViewById(id);

            // Picks the tile's preview image; the default applies only to an id missing from the
            // cases.
            int drawable = R.drawable.status_icon_no;
            switch (id) {
                case R.id.options_detailed_no:
                    drawable = R.drawable.status_icon_no;
                    break;
                case R.id.options_detailed_option1:
                    drawable = R.drawable.status_icon1;
                    break;
                case R.id.options_detailed_option2:
                    drawable = R.drawable.status_icon2;
                    break;
                case R.id.options_detailed_option3:
                    drawable = R.drawable.status_icon3;
                    break;
                case R.id.options_detailed_option4:
                    drawable = R.drawable.status_icon4;
                    break;
                case R.id.options_detailed_option5:
                    drawable = R.drawable.status_icon5;
                    break;
            }
            Picasso.with(getContext()).load(drawable).into(image, null);

            // The no option writes sound false and icon -1, then deletes the stored background
            // file.
            if (res == R.id.options_detailed_no) {
                image.setOnClickListener(view -> {
                    SettingsHolder.getInstance(getContext()).setSoundEnabled(false);
                    SettingsHolder.getInstance().setStatusIconRes(-1);
                    ImageStorage.ImageFiles.deleteImage(getContext(), "chat_background.png");
                    dismiss();
                });
            } else {
                // Presets map the tile id to an ic_status drawable, store it with sound true, and
                // delete the background file just as the no option does.
                image.setOnClickListener(view -> {
                    int sound = R.drawable.status_icon_no;
                    switch (id) {
                        case R.id.options_detailed_no:
                            sound = R.drawable.status_icon_no;
                            break;
                        case R.id.options_detailed_option1:
                            sound = R.drawable.ic_status_available;
                            break;
                        case R.id.options_detailed_option2:
                            sound = R.drawable.ic_status_away;
                            break;
                        case R.id.options_detailed_option3:
                            sound = R.drawable.ic_status_dnd;
                            break;
                        case R.id.options_detailed_option4:
                            sound = R.drawable.ic_status_eager;
                            break;
                        case R.id.options_detailed_option5:
                            sound = R.drawable.ic_status_offline;
                            break;
                    }
                    SettingsHolder.getInstance().setStatusIconRes(sound);
                    SettingsHolder.getInstance().setSoundEnabled(true);
                    ImageStorage.ImageFiles.deleteImage(getContext(), "chat_background.png");
                    dismiss();
                });
            }
        }

        View button = dialog.findViewById(R.id.options_gallery);
        button.setOnClickListener(v -> {
            final Intent intent = new Intent();
            intent .setType("image/*");
            intent .setAction(Intent.ACTION_GET_CONTENT);
            final Context context1 = getContext();
            l_2.b((Object) context1);
            final String title = context1.getString(R.string.choose_picture);
            // Request code 801 routes the picked image back to onActivityResult.
            startActivityForResult(Intent.createChooser(intent, title), 801, null);
        });

        Toolbar toolbar = dialog.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.settings_chat_background);
        toolbar.setNavigationIcon(R.drawable.back);
        // The back arrow closes the dialog without changing any setting.
        toolbar.setNavigationOnClickListener((view) -> {
            dismiss();
        });

        return dialog;
    }

    @Override
    public void onDialogClosed(boolean animated) {
        // refresh is skipped when no preference is available.
        ChatBackgroundPreference preference = (ChatBackgroundPreference) getPreference();
        if (preference != null) {
            preference.refresh();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 801 && resultCode == Activity.RESULT_OK) {
            final Uri imageUri = data.getData();
            if (imageUri != null) {
                Context context = getContext();
                l_2.b((Object) context);
                Object object = context.getSystemService(Context.WINDOW_SERVICE);
                l_2.b(object);
                Display display = ((WindowManager) object).getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Short side first and long side second, so the crop targets a portrait frame
                // whatever the current rotation; a 1920 by 1080 display gives (1080, 1920).
                final Point point = new Point(Math.min(size.x, size.y), Math.max(size.x, size.y));

                // The screen's short and long sides go into the option fields together with
                // RESIZE_INSIDE.
                CropImageOptions options = new CropImageOptions();
                options.M = point.x;
                options.N = point.y;
                options.O = CropImageView.RequestSizeOptions.RESIZE_INSIDE;
                options.n = point.x;
                options.p = point.y;
                options.m = true;
                options.m = true;
                final Context context1 = getContext();
                l_2.b((Object) context1);
                options.q();
                // The intent is built by hand with the extra keys the crop activity reads, with
                // source and options nested in one bundle.
                final Intent intent = new Intent();
                intent.setClass(context1, CropImageActivity.class);
                final Bundle bundle = new Bundle();
                bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", imageUri);
                bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", options);
                intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);
                startActivityForResult(intent, 203);
            }
        } else if (requestCode == 203) {
            Context context = getContext();
            l_2.b((Object) context);
            CropImage.ActivityResult result = data == null ? null : (CropImage.ActivityResult) data.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT");
            if (resultCode == Activity.RESULT_OK) {
                final Uri imageUri = result.w();
                try {
                    // Copies the cropped image into the fixed file. On failure a long toast shows
                    // the reason and nothing else changes.
                    ImageStorage.ImageFiles.copyUriToFile(context, imageUri, "chat_background.png");
                } catch (Exception error) {
                    Toast.makeText(getContext(), context.getString(R.string.bad_image, error.getLocalizedMessage()), 1).show();
                    return;
                }

                final Uri uri = ImageStorage.ImageFiles.getFileUri(context, "chat_background.png");
                final Picasso picasso = Picasso.with(context);
                // The file name never changes, so the cached bitmap for this uri must be evicted,
                // or Picasso would return the previous background.
                picasso.invalidate(uri);
                // One target is reused across crops.
                if (imageTarget == null) {
                    imageTarget = new ChatBackgroundTarget();
                }
                Picasso.with(context).load(uri).into(imageTarget);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.s();
                // A toast appears only when the value from result.s() is non-null.
                if (error != null) {
                    Toast.makeText(context, context.getString(R.string.bad_image, error.getLocalizedMessage()), 1).show();
                }
            }
        }
    }

    /**
     * Inner class, so the callbacks can reach getContext and dismiss on the enclosing dialog; load
     * failures are ignored.
     */
    public class ChatBackgroundTarget implements Target {

        @Override
        public void onPrepareLoad(Drawable drawable) {
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Overwrites the copied file with the decoded bitmap.
            ImageStorage.ImageFiles.saveImage(getContext(), "chat_background.png", bitmap);

            // Leaves icon -1 with sound true, while the no option leaves icon -1 with sound false.
            SettingsHolder.getInstance().setStatusIconRes(-1);

            SettingsHolder.getInstance().setSoundEnabled(false);
            SettingsHolder.getInstance().setSoundEnabled(true);

            // Dismissing leads to onDialogClosed, which refreshes the preference.
            ChatBackgroundDialog.this.dismiss();
        }
    }
}
