/*
 * Narrows each page by padding the pager on both sides, lets the neighbouring pages draw into that
 * padding, and keeps page transformers seeing centred positions. onMeasure sets the padding from
 * the width on every measure, and setPageTransformer wraps the given transformer to shift the
 * positions ViewPager reports.
 */
package com.norvonix.partner.view.dropDownMultiPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager whose current page takes the middle part of its width, so that the pages on either
 * side show at its edges. A page transformer gets positions as usual: 0 for the page in the
 * middle, -1 and 1 for its neighbours.
 */
public class MultiViewPager extends ViewPager {

    /** The part of the width left to each neighbour. */
    private static final float SIDE_FRACTION = 0.1f;

    public MultiViewPager(Context context) {
        super(context);
        init();
    }

    public MultiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Without these, the padding and the pager's bounds would clip away the side pages.
        setClipToPadding(false);
        setClipChildren(false);
        // Two pages are kept on each side, so neighbours exist to show at the edges.
        setOffscreenPageLimit(2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a width of 1000 px gives 100 px of padding on each side, so a page is 800 px
        // wide.
        int side = (int) (MeasureSpec.getSize(widthMeasureSpec) * SIDE_FRACTION);
        // Padding changes only when the width does, since setPadding asks for a new layout.
        if (getPaddingLeft() != side || getPaddingRight() != side) {
            setPadding(side, getPaddingTop(), side, getPaddingBottom());
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * ViewPager measures a page's position from the left edge, padding included; the transformer
     * is handed positions measured from the padded edge instead.
     */
    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, final PageTransformer transformer) {
        super.setPageTransformer(reverseDrawingOrder, transformer == null ? null : new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                int clientWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
                // Example: width 1000 and padding 100 give clientWidth 800, and the centred page
                // that ViewPager reports at 100 / 800 = 0.125 is handed 0.125 - 0.125 = 0.
                transformer.transformPage(page, clientWidth > 0 ? position - (float) getPaddingLeft() / clientWidth : position);
            }
        });
    }
}
