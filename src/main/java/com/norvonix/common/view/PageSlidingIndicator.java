/*
 * Keeps a row of TextView tabs in step with a ViewPager through one page-change listener.
 * Scrolling updates currentPosition and currentOffset for the sliding underline drawn in onDraw.
 * Selection recolours the tabs and centres the chosen one. Nothing shows until setViewPager is
 * called; each call rebuilds the tabs from scratch and moves the listener to the new pager. The
 * tabs live in a single LinearLayout, the scroll view's only child.
 */
package com.norvonix.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling row of tabs, one per page of a ViewPager, titled from the adapter's page titles.
 * The tab of the current page is coloured and underlined and kept in view. A tap on a tab goes to
 * the TabItemOnClick if one is set, else to the pager.
 */
public class PageSlidingIndicator extends HorizontalScrollView {

    private static final int TEXT_COLOR = Color.parseColor("#FF666666");
    private static final int SELECTED_COLOR = Color.parseColor("#FFE8453C");

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private final int tabPadding;
    private ViewPager pager;
    private TabItemOnClick tabItemOnClick;
    private int currentPosition;
    private float currentOffset;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page on the left of the swipe and positionOffset its 0..1 progress
            // toward the next; redrawing on every call makes the underline follow the finger.
            currentPosition = position;
            currentOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            // Selection only recolours and scrolls; where the underline sits comes from
            // onPageScrolled.
            selectTab(position);
        }
    };

    public PageSlidingIndicator(Context context) {
        this(context, null);
    }

    public PageSlidingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Filling the viewport lets a short row stretch across the width, with the weight on each
        // tab sharing out the spare space; a long row keeps its wrap widths and scrolls.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A ViewGroup skips onDraw unless this is cleared, and onDraw is where the underline is
        // painted.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = dp(2);
        tabPadding = dp(12);
        indicatorPaint.setColor(SELECTED_COLOR);
    }

    /**
     * Builds the tabs from the pager's adapter as it is now and follows the pager from then on.
     */
    public void setViewPager(ViewPager viewPager) {
        // Detach from the old pager first so its page changes no longer move this indicator.
        if (pager != null) {
            pager.removeOnPageChangeListener(pageListener);
        }
        pager = viewPager;
        pager.addOnPageChangeListener(pageListener);
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager without an adapter gives no tabs; onDraw then finds no tab and draws nothing.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a TabItemOnClick set, the tap does not move the pager; the callback
                    // decides. Without one, setCurrentItem leads to onPageSelected, which
                    // recolours and scrolls.
                    if (tabItemOnClick != null) {
                        tabItemOnClick.onTabClick(position);
                    } else {
                        pager.setCurrentItem(position);
                    }
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        // Start at the pager's current page with no swipe in progress, so the underline sits under
        // it at once.
        currentPosition = pager.getCurrentItem();
        currentOffset = 0;
        selectTab(currentPosition);
    }

    public void setOnTabItemClick(TabItemOnClick tabItemOnClick) {
        this.tabItemOnClick = tabItemOnClick;
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR : TEXT_COLOR);
        }
        final View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Posted so the scroll runs after layout has given the tabs their positions, which
            // they don't yet have on the first call from setViewPager.
            post(new Runnable() {
                @Override
                public void run() {
                    // Centres the tab: in a 400-wide view, a tab at left 600 and 100 wide gives
                    // 600 - 150 = 450, showing 450..850 with the tab in the middle.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) return;
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // During a swipe the underline slides between the two tabs' edges. Example: a current tab
        // at 0..100, the next at 100..180 and an offset of 0.5 give left 50 and right 140.
        if (next != null && currentOffset > 0) {
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        // Inset by the tab padding so the bar spans the text area, and drawn across the bottom
        // indicatorHeight pixels.
        canvas.drawRect(left + tabPadding, getHeight() - indicatorHeight, right - tabPadding, getHeight(), indicatorPaint);
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public interface TabItemOnClick {
        void onTabClick(int position);
    }
}
