package com.ixtenix.funnetworks.ui.obstructions;

/** The insets (px) that display cutouts take from each edge of the screen. */
public class DisplayObstructionsInfo {

    public final int safeInsetTop;
    public final int safeInsetBottom;
    public final int safeInsetLeft;
    public final int safeInsetRight;

    DisplayObstructionsInfo(int top, int bottom, int left, int right) {
        safeInsetTop = top;
        safeInsetBottom = bottom;
        safeInsetLeft = left;
        safeInsetRight = right;
    }

    public boolean hasObstructions() {
        return safeInsetTop > 0 || safeInsetBottom > 0 || safeInsetLeft > 0 || safeInsetRight > 0;
    }
}
