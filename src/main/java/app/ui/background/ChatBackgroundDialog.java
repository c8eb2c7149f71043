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

import app.secure.chat.core.files.ImageFiles;
import app.alerts.ImageStorage;
import app.settings2.SettingsHolder;
import d.q.a.b0;
import d.q.a.s_2;

import m.a0.l_2;

public class ChatBackgroundDialog extends m.u.e {

    @Override
    public void b(View view) {
        super.b(view);
    }

    public b0 imageTarget;

    public int ints[] = new int[]{
            R.id.options_detailed_no,
            R.id.options_detailed_option1,
            R.id.options_detailed_option2,
            R.id.options_detailed_option3,
            R.id.options_detailed_option4,
            R.id.options_detailed_option5
    };

    @Override
    public Dialog l(Bundle savedInstanceState) {
        super.l(savedInstanceState);

        FragmentActivity activity = t();
        l_2.b((Object) activity);
        Context context = activity;
        final Dialog dialog = new Dialog(context, R.style.DialogStyle);
        dialog.setContentView(R.layout.dialog_conversation_background);

        final View parent = dialog.findViewById(R.id.background_view);
        ViewTreeObserver observer = parent.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(() -> {
                int width = parent.getWidth();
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
            s_2.a(A()).a(drawable).a(image, null);

            if (res == R.id.options_detailed_no) {
                image.setOnClickListener(view -> {
                    SettingsHolder.getInstance(A()).setSoundEnabled(false);
                    SettingsHolder.getInstance().setStatusIconRes(-1);
                    ImageStorage.Companion.deleteImage("chat_background.png");
                    a(false, false);
                });
            } else {
                image.setOnClickListener(view -> {
                    int sound = R.drawable.status_icon_no;
                    switch (id) {
                        case R.id.options_detailed_no:
                            sound = R.drawable.status_icon_no;
                            break;
                        case R.id.options_detailed_option1:
                            sound = R.drawable.status_icon1;
                            break;
                        case R.id.options_detailed_option2:
                            sound = R.drawable.status_sound2;
                            break;
                        case R.id.options_detailed_option3:
                            sound = R.drawable.status_sound3;
                            break;
                        case R.id.options_detailed_option4:
                            sound = R.drawable.status_sound4;
                            break;
                        case R.id.options_detailed_option5:
                            sound = R.drawable.status_sound5;
                            break;
                    }
                    SettingsHolder.getInstance().setStatusIconRes(sound);
                    SettingsHolder.getInstance().setSoundEnabled(true);
                    ImageStorage.Companion.deleteImage("chat_background.png");
                    a(false, false);
                });
            }
        }

        View button = dialog.findViewById(R.id.options_gallery);
        button.setOnClickListener(v -> {
            final Intent intent = new Intent();
            intent .setType("image/*");
            intent .setAction(Intent.ACTION_GET_CONTENT);
            final Context context1 = A();
            l_2.b((Object) context1);
            final String title = context1.getString(R.string.choose_picture);
            a(Intent.createChooser(intent, title), 801, null);
        });

        Toolbar toolbar = dialog.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.settings_chat_background);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener((view) -> {
            a(false, false);
        });

        return dialog;
    }

    @Override
    public void v(boolean animated) {
        ChatBackgroundPreference preference = (ChatBackgroundPreference) O0();
        if (preference != null) {
            preference.refresh();
        }
    }

    @Override
    public void w0() {
        super.w0();
    }

    @Override
    public void a(int requestCode, int resultCode, Intent data) {
        if (requestCode == 801 && resultCode == Activity.RESULT_OK) {
            final Uri imageUri = data.getData();
            if (imageUri != null) {
                Context context = A();
                l_2.b((Object) context);
                Object object = context.getSystemService(Context.WINDOW_SERVICE);
                l_2.b(object);
                Display display = ((WindowManager) object).getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                final Point point = new Point(Math.min(size.x, size.y), Math.max(size.x, size.y));

                CropImageOptions options = new CropImageOptions();
                options.M = point.x;
                options.N = point.y;
                options.O = CropImageView.RequestSizeOptions.RESIZE_INSIDE;
                options.n = point.x;
                options.p = point.y;
                options.m = true;
                options.m = true;
                final Context context1 = A();
                l_2.b((Object) context1);
                options.q();
                final Intent intent = new Intent();
                intent.setClass(context1, CropImageActivity.class);
                final Bundle bundle = new Bundle();
                bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", imageUri);
                bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", options);
                intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);
                a(intent, 203);
            }
        } else if (requestCode == 203) {
            Context context = A();
            l_2.b((Object) context);
            CropImage.ActivityResult result = data == null ? null : (CropImage.ActivityResult) data.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT");
            if (resultCode == Activity.RESULT_OK) {
                final Uri imageUri = result.w();
                try {
                    ImageFiles.Companion.copyFromUri(context, imageUri, "chat_background.png");
                } catch (Exception error) {
                    Toast.makeText(A(), context.getString(R.string.bad_image, error.getLocalizedMessage()), 1).show();
                    return;
                }

                final Uri uri = ImageFiles.Companion.getUri(context, "chat_background.png");
                final s_2 picasso = s_2.a(context);
                picasso.a(uri);
                if (imageTarget == null) {
                    imageTarget = new ChatBackgroundTarget();
                }
                s_2.a(context).b(uri).a(imageTarget);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.s();
                if (error != null) {
                    Toast.makeText(context, context.getString(R.string.bad_image, error.getLocalizedMessage()), 1).show();
                }
            }
        }
    }

    public class ChatBackgroundTarget implements b0 {

        @Override
        public void b(Drawable drawable) {
        }

        @Override
        public void a(Drawable drawable) {
        }

        @Override
        public void a(Bitmap bitmap, s_2.c from) {
            ImageStorage.Companion.saveImage("chat_background.png", bitmap);

            SettingsHolder.getInstance().setStatusIconRes(-1);

            SettingsHolder.getInstance().setSoundEnabled(false);
            SettingsHolder.getInstance().setSoundEnabled(true);

            ChatBackgroundDialog.this.a(false, false);
        }
    }
}
