/*
 * Draws its text twice per frame. The first pass draws a black stroke of outlineWidth; the second
 * draws the text normally on top. The fill covers the inner half of the stroke and leaves an outer
 * rim. Style and colour are changed on the shared paint and restored between passes. invalidate is
 * muted in the meantime, because setTextColor asks for a redraw.
 */
package com.ixtenix.gamewall.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView whose text has a dark outline of the given width (0 = none). */
public class OutlineTextView extends TextView {

    /**
     * Stroke width in pixels, 2 unless set.
     */
    private float outlineWidth = 2f;
    private boolean drawingOutline;

    public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOutlineWidth(float width) {
        outlineWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A width of 0 or less skips the outline, leaving a single normal pass.
        if (outlineWidth > 0) {
            drawingOutline = true;
            // The full ColorStateList is saved, so pressed and other state colours come back, not
            // just the current colour.
            ColorStateList textColors = getTextColors();
            getPaint().setStyle(Paint.Style.STROKE);
            getPaint().setStrokeWidth(outlineWidth);
            setTextColor(Color.BLACK);
            super.onDraw(canvas);
            // Switching back to FILL before the second pass matters; without it the text would be
            // drawn as strokes only.
            getPaint().setStyle(Paint.Style.FILL);
            setTextColor(textColors);
            drawingOutline = false;
        }
        super.onDraw(canvas);
    }

    @Override
    public void invalidate() {
        // the colour swaps in onDraw must not schedule another draw
        if (!drawingOutline) {
            super.invalidate();
        }
    }
}
