/*
 * Draws a full-view background, a horizontal progress bar and an optional centred tip line above
 * the bar. Each setter stores its state and calls invalidate, so the next onDraw uses the new
 * values. Progress is clamped to 0..1 and sets how much of the bar is filled. Tip colours are
 * forced opaque, and an outline, when set, is stroked before the fill so the fill sits on top of
 * it.
 */
package com.ixtenix.engine.splash;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The splash shown while the engine loads: a progress bar and a tip line in the given colours.
 */
public class SplashView extends View {
    private static final int BACKGROUND_COLOR = Color.rgb(0x1E, 0x3A, 0x5F);
    private static final int BAR_BACK_COLOR = Color.rgb(0x55, 0x55, 0x55);
    private static final int BAR_COLOR = Color.rgb(0xF2, 0xC2, 0x1B);

    /**
     * One Paint is shared by the bar and the text, so onDraw sets the style and colour again
     * before each shape.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;
    private String tip;
    private int tipColor = Color.WHITE;
    private Integer tipOutlineColor;

    public SplashView(Context context) {
        this(context, null);
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSplashProgress(float progress) {
        // Clamping keeps the fill inside the bar: 1.4 becomes 1 and -0.2 becomes 0.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    /** Colours are 0xRRGGBB; null keeps white text with no outline. */
    public void setSplashTip(String tip, Integer hexColor, Integer hexColorOutline) {
        this.tip = tip;
        tipColor = hexColor == null ? Color.WHITE : opaque(hexColor);
        tipOutlineColor = hexColorOutline == null ? null : opaque(hexColorOutline);
        invalidate();
    }

    public void hideNow() {
        setVisibility(GONE);
    }

    private static int opaque(int rgb) {
        // Sets the alpha byte to full, so a plain 0xRRGGBB value such as 0x336699 becomes
        // 0xFF336699. Without it, the alpha would be 0 and the text would not show.
        return 0xFF000000 | rgb;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        canvas.drawColor(BACKGROUND_COLOR);

        float barLeft = width * 0.1f;
        float barRight = width * 0.9f;
        float barTop = height * 0.8f;
        // The bar is at least 4 px tall: a 100 px view gives 2, which is raised to 4, and a 1000
        // px view gives 20.
        float barBottom = barTop + Math.max(4f, height * 0.02f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(BAR_BACK_COLOR);
        canvas.drawRect(barLeft, barTop, barRight, barBottom, paint);
        paint.setColor(BAR_COLOR);
        // In a 1000 px wide view the bar spans 100 to 900, so progress 0.5 fills it up to x = 500.
        canvas.drawRect(barLeft, barTop, barLeft + (barRight - barLeft) * progress, barBottom, paint);

        if (tip != null) {
            paint.setTextSize(Math.max(12f, height * 0.04f));
            paint.setTextAlign(Paint.Align.CENTER);
            float y = barTop - paint.getTextSize();
            if (tipOutlineColor != null) {
                paint.setStyle(Paint.Style.STROKE);
                // The stroke is an eighth of the text size. Because it is drawn first, the fill
                // covers its inner half and leaves a visible rim.
                paint.setStrokeWidth(paint.getTextSize() / 8f);
                paint.setColor(tipOutlineColor);
                canvas.drawText(tip, width / 2f, y, paint);
                paint.setStyle(Paint.Style.FILL);
            }
            paint.setColor(tipColor);
            canvas.drawText(tip, width / 2f, y, paint);
        }
    }
}
