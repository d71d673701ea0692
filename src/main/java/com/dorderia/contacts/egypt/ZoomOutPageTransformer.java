/*
 * Scales each page within one page width of the centre down towards 0.85 and fades it towards half
 * opacity, and makes any page farther out fully transparent.
 */
package com.dorderia.contacts.egypt;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Shrinks and fades the pages as they leave the middle of the ViewPager.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        // position is 0 for the page in the middle, -1 and 1 for the pages one width away.
        if (position < -1 || position > 1) {
            page.setAlpha(0);
        } else {
            float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
            page.setScaleX(scale);
            page.setScaleY(scale);
            // Alpha follows scale in a straight line. At position -0.05 the scale is 0.95 and the
            // alpha is 0.5 + 0.1 / 0.15 × 0.5 ≈ 0.83. From |position| 0.15 outward, both stay at
            // their minimums.
            page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        }
    }
}
