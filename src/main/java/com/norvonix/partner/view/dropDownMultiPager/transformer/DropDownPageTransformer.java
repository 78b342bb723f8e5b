/*
 * Scales and lowers ViewPager pages by how far they are from the middle.
 */
package com.norvonix.partner.view.dropDownMultiPager.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The page in the middle shows full size; pages to either side shrink and sink, up to
 * MIN_SCALE and DROP of their height one page away.
 */
public class DropDownPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float DROP = 0.08f;

    @Override
    public void transformPage(View page, float position) {
        // Capped at 1, so pages further away look like a neighbour. Example: position -0.5 gives
        // scale 0.925 and a drop of 4% of the height.
        float away = Math.min(Math.abs(position), 1f);
        float scale = 1f - (1f - MIN_SCALE) * away;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setTranslationY(page.getHeight() * DROP * away);
    }
}
