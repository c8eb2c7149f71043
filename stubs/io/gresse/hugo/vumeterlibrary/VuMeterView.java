/*
 * Stand-in for the VuMeter library's VuMeterView (io.gresse.hugo.vumeterlibrary, not served by any
 * registry), written from its caller (SoundChoiceAdapter) and under the member names it uses:
 * a(boolean) = resume the bouncing bars, b(boolean) = pause them (the flag: animate the change).
 * It draws a few bars whose heights move while it runs, as a sign that a sound is playing.
 */
package io.gresse.hugo.vumeterlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class VuMeterView extends View {
    static final int BARS = 3;
    static final long FRAME_MS = 60;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final float[] levels = new float[BARS];
    private boolean playing;

    public VuMeterView(Context context) {
        this(context, null);
    }

    public VuMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF2196F3);
        for (int i = 0; i < BARS; i++) {
            levels[i] = 0.2f;
        }
    }

    /** Resume: the bars start moving. */
    public void a(boolean animate) {
        if (!playing) {
            playing = true;
            postInvalidate();
        }
    }

    /** Pause: the bars stop (and drop when animate is set). */
    public void b(boolean animate) {
        playing = false;
        if (animate) {
            for (int i = 0; i < BARS; i++) {
                levels[i] = 0.2f;
            }
        }
        postInvalidate();
    }

    public boolean isPlaying() {
        return playing;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float gap = width / (BARS * 4f);
        float barWidth = (width - gap * (BARS - 1)) / BARS;
        for (int i = 0; i < BARS; i++) {
            if (playing) {
                levels[i] = 0.15f + 0.85f * random.nextFloat();
            }
            float left = getPaddingLeft() + i * (barWidth + gap);
            float bottom = getPaddingTop() + height;
            canvas.drawRect(left, bottom - height * levels[i], left + barWidth, bottom, paint);
        }
        if (playing) {
            postInvalidateDelayed(FRAME_MS);
        }
    }
}
