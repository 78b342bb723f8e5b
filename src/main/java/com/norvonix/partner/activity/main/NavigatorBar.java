/*
 * Bottom navigation bar that creates one TabView per entry of R.array.tab_titles, lays them out in
 * equal-width columns and draws a thin divider along its top edge. Each tab is tagged "tag_" plus
 * its index. A click parses that index back from the tag, requires login for every tab except the
 * first, notifies the OnTabSelectedListener when the index differs from the current one, and then
 * calls selectTab. selectTab moves the selected state from the old tagged view to the new one.
 * selectedIndex starts at -1, and initViews selects tab 0 without notifying anyone. Badge calls
 * are forwarded to the TabView objects kept in tabs.
 */
package com.norvonix.partner.activity.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.norvonix.partner.R;
import com.norvonix.partner.browser.UrlRouter;
import com.norvonix.partner.util.UserSession;

import java.util.ArrayList;

/**
 * 导航栏
 */
public class NavigatorBar extends ViewGroup implements View.OnClickListener {

    /**
     * The tab index is appended to this prefix to build each tab's tag, and onClick splits on "_"
     * to read the index back.
     */
    private static final String TAG_PREFIX = "tag_";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 当前选中项
     */
    private int selectedIndex = -1;
    /**
     * Must be set before the user clicks a different tab, because onClick calls it without a null
     * check.
     */
    private OnTabSelectedListener tabSelectedListener;
    /**
     * Holds the tabs in the same order as the child views, so a tab index here matches its tag and
     * its column.
     */
    private ArrayList<TabView> tabs = new ArrayList<>();

    public NavigatorBar(Context context) {
        this(context, null);
    }

    public NavigatorBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigatorBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // A ViewGroup skips onDraw by default; clearing this flag lets onDraw paint the top
        // divider.
        setWillNotDraw(false);
        setBackgroundColor(Color.WHITE);
        // 这里是顶部分割线
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(0xFFf1f1f1);
        // The stroke is one dp wide in pixels, for example 3 px at density 3.
        this.paint.setStrokeWidth(getResources().getDisplayMetrics().density);

        String[] titles = getResources().getStringArray(R.array.tab_titles);
        // Both icon arrays have four entries, so tab_titles must not have more than four items or
        // the loop indexes past their end.
        int[] icons = new int[]{R.drawable.icon_tab_home_0, R.drawable.tab_zhaoquan, R.drawable.tab_shouyi, R.drawable.tab_wode};
        int[] selectedIcons = new int[]{R.drawable.icon_tab_home_1, R.drawable.tab_zhaoquan_clicked, R.drawable.tab_shouyi_clicked, R.drawable.tab_wode_clicked};

        for (int i = 0, size = titles.length; i < size; i++) {
            TabView tabView = new TabView(context);
            tabView.setData(titles[i], icons[i], selectedIcons[i]);
            tabView.setOnClickListener(this);
            tabView.setTag(TAG_PREFIX + i);
            this.addView(tabView);
            tabs.add(tabView);
        }
        // Runs during construction, before any listener can be set, so the first selection is
        // never reported.
        selectTab(0);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.tabSelectedListener = listener;
    }

    /**
     * index must be one the constructor created, since findViewWithTag finds no view for any other
     * tag. This method only changes the selected state and never calls the listener.
     */
    public void selectTab(int index) {
        if (-1 != selectedIndex) {
            final View oldSelectedView = this.findViewWithTag(TAG_PREFIX + selectedIndex);
            oldSelectedView.setSelected(false);
        }
        final View newSelectedView = this.findViewWithTag(TAG_PREFIX + index);
        newSelectedView.setSelected(true);

        selectedIndex = index;

    }

    public int getIndex() {
        return selectedIndex;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        // When the width is not exact, the bar measures to its horizontal padding, capped by an
        // AT_MOST limit, so the bar is expected to be given an exact width.
        if (widthMode != MeasureSpec.EXACTLY) {
            int paddingWidth = getPaddingLeft() + getPaddingRight();
            if (widthMode == MeasureSpec.AT_MOST) {
                widthSize = Math.min(paddingWidth, widthSize);
            } else {
                widthSize = paddingWidth;
            }
        }

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (heightMode != MeasureSpec.EXACTLY) {
            int paddingHeight = getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                heightSize = Math.min(paddingHeight, heightSize);
            } else {
                heightSize = paddingHeight;
            }
        }

        int childCount = this.getChildCount();
        if (childCount > 0) {
            // Children share the width evenly and get the bar's full height, for example 1080 px
            // across 4 tabs gives 270 px each.
            int childWidth = (int) (1.0f * widthSize / childCount);
            final int childWidthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
            final int childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
            for (int i = 0; i < childCount; i++) {
                View childView = this.getChildAt(i);
                childView.measure(childWidthSpec, childHeightSpec);
            }
        }

        this.setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = this.getChildCount();
        if (childCount > 0) {
            final int width = getMeasuredWidth();
            final int height = getMeasuredHeight();

            // Uses the same truncating division as onMeasure, so for 1081 px and 4 tabs each is
            // 270 px and the last pixel on the right stays empty.
            int eachWidth = (int) (1.0f * width / childCount);
            int x = 0;
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                child.layout(x, 0, x + eachWidth, height);
                x += eachWidth;
            }
        }
    }

    @Override
    public void onClick(final View v) {
        if (null != v.getTag()) {
            // For the tag "tag_3" the split gives "3", so index is 3.
            int index = Integer.parseInt(((String) v.getTag()).split("_")[1]);
            // The first tab opens without login; the other tabs need UserSession.isLoggedIn().
            if (index == 0) {
                if (index != this.selectedIndex) {
                    tabSelectedListener.onTabSelected(index);
                }
                selectTab(index);
            } else {
                if (UserSession.isLoggedIn()) {
                    if (index != this.selectedIndex) {
                        tabSelectedListener.onTabSelected(index);
                    }
                    selectTab(index);
                } else {
                    // When not logged in, the login page is opened through UrlRouter, and the
                    // selection and listener stay unchanged.
                    UrlRouter.open(getContext(), "m.shop.example/user/login");
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int width = getWidth();
        final int height = getHeight();
        // Skips drawing until the bar has a non-zero size.
        if (width != 0 && height != 0) {
            canvas.drawLine(0, 0, width, 0, paint);
        }
    }


    /**
     * The loop bound of 2 means only indices 0 and 1 can show a badge; any other index does
     * nothing. The same holds for hideBadge.
     */
    public void showBadge(int index) {
        for (int i = 0; i < 2; i++)
            if (i == index) tabs.get(i).setBadgeVisibility(View.VISIBLE);
    }

    public void hideBadge(int index) {
        for (int i = 0; i < 2; i++)
            if (i == index) tabs.get(i).setBadgeVisibility(View.GONE);
    }


}
