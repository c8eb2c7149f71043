package com.tordevia.swiss.securium;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app under Robolectric as Android does: the manifest's SecuriumApplication is created
 * (its onCreate runs), the launcher InitialActivity starts, and the screen it leads to (login or
 * home) is started in turn. Prints the texts that first screen shows and saves a PNG of it as
 * target/start-screen.png.
 *
 * Run: mvn -q test -Dtest=StartApp   (not a test of a rule, so the plain test run leaves it out)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * GraphicsMode NATIVE on the class is what makes draw() below produce real pixels.
     */
    @Test
    public void start() throws Exception {
        bindServiceAsAndroidDoes();
        Activity launcher = Robolectric.buildActivity(InitialActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("application: " + launcher.getApplication().getClass().getName());

        // follow the launcher to the screen it opens (it may open none while the lock screen shows)
        Activity screen = launcher;
        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        // The loop follows explicit intents only. A null intent or an implicit intent ends it.
        while (next != null && next.getComponent() != null) {
            // The started class must be on the test classpath and must be an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("started: " + type.getSimpleName() + (next.getAction() != null ? " (" + next.getAction() + ")" : ""));
            screen = Robolectric.buildActivity(type, next).setup().get();
            ShadowLooper.idleMainLooper();
            next = Shadows.shadowOf(screen).getNextStartedActivity();
        }

        View root = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("first screen: " + screen.getClass().getSimpleName());
        for (String text : texts) {
            System.out.println("  " + text);
        }

        int width = 1080;
        int height = 1920;
        // The decor view is never attached to a real window, so it is measured and laid out here
        // before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new ARGB_8888 bitmap is fully transparent. The white fill gives the PNG a background.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File file = new File("target/start-screen.png");
        // Creates target/ when the run has not made it yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + file.getAbsolutePath());
    }

    /** The visible texts and hints of the view tree, in layout order. */
    private static void collectTexts(View view, List<String> texts) {
        // Skips invisible and gone views together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textView.getText() != null && textView.getText().length() > 0) {
                texts.add(textView.getText().toString());
            } else if (view instanceof EditText && textView.getHint() != null) {
                texts.add("[" + textView.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Android creates the bound XMPP service and hands its binder to the activities that bind it. */
    public static void bindServiceAsAndroidDoes() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, com.tordevia.swiss.securium.xmpp.service.XmppConnectionService.class);
        // create() runs the service's onCreate before its binder is registered.
        TestApp.bindService(Robolectric.buildService(com.tordevia.swiss.securium.xmpp.service.XmppConnectionService.class, intent).create().get());
    }
}
