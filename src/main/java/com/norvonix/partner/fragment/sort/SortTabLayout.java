/*
 * A strip of four sort tabs between two 1-pixel divider lines, where each tab carries an index tag
 * and a sort key tag. A click parses the index from the tag, notifies the listener with the index
 * and the sort key, then moves the highlight through selectTab, which tracks selectedIndex. The
 * price tab, index 2, flips between price_asc and price_desc on every click and swaps its arrow
 * icon; picking any other tab resets that icon to neutral. updateSortIcon makes the same visual
 * change from code.
 */
package com.norvonix.partner.fragment.sort;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.partner.R;
import com.norvonix.partner.util.DisplayUtils;

public class SortTabLayout extends RelativeLayout implements View.OnClickListener {
    private static final String TAG_PREFIX = "sort_";
    private OnSortSelectListener listener;
    /**
     * -1 means nothing is selected yet, so selectTab has no previous tab to clear.
     */
    private int selectedIndex = -1;

    public SortTabLayout(Context context) {
        this(context, null);
    }

    public SortTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SortTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildTabs(context);
    }

    public void setOnSortSelectListener(OnSortSelectListener l) {
        listener = l;
    }

    private void buildTabs(Context context) {
        // The strip sets its own layout params: wrap-content width, 40dp height, centred when the
        // parent is a RelativeLayout.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(getContext(), 40.0F));
        params.addRule(CENTER_IN_PARENT);
        setLayoutParams(params);

        int margin = AppUtils2.dpToPx(context, 15);
        addDivider(true);

        // Labels are paired by position with the four sort keys, so more than four labels makes
        // sorts[i] throw.
        String[] labels = getResources().getStringArray(R.array.sort);
        String[] sorts = new String[]{"zonghe", "sales_desc", "price_desc", "commission_desc"};

        for (int i = 0, count = labels.length; i < count; ++i) {
            LayoutParams itemParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            itemParams.addRule(CENTER_VERTICAL);

            TextView view = AppUtils2.createTextView(context, labels[i], 0, 14f);
            view.setTextColor(getResources().getColorStateList(R.color.sort_tab_text_color));
            view.setOnClickListener(this);
            view.setTypeface(null, Typeface.BOLD);
            view.setTag(TAG_PREFIX + i);
            // The string tag sort_i lets findViewWithTag and onClick locate the tab; the keyed tag
            // holds the current sort key, which the price tab rewrites on each toggle.
            view.setTag(R.id.sort_type, sorts[i]);

            // Tabs 0 and 3 sit at the edges with the 15dp margin; tabs 1 and 2 are anchored left
            // and right with a fixed margin of 350 raw pixels, not dp.
            if (i == 0) {
                itemParams.leftMargin = margin;
            } else if (i == 1) {
                itemParams.leftMargin = 350;
                itemParams.addRule(ALIGN_PARENT_LEFT);
            } else if (i == 2) {
                itemParams.rightMargin = 350;
                itemParams.addRule(ALIGN_PARENT_RIGHT);
                view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_group, 0);
                view.setCompoundDrawablePadding(AppUtils2.dpToPx(context, 6));
            } else {
                itemParams.rightMargin = margin;
                itemParams.addRule(ALIGN_PARENT_RIGHT);
            }
            addView(view, itemParams);
        }

        // The bottom divider aligns to the parent bottom; the top one has no rule, so it sits at
        // the top.
        addDivider(false);
        // Tab 0 starts selected without any callback, because no listener can be set during
        // construction.
        selectTab(0);
    }

    public void selectTab(int index) {
        // findViewWithTag compares tags with equals, so sort_0 finds tab 0; an index with no tab
        // gives null and throws.
        if (-1 != selectedIndex) {
            findViewWithTag(TAG_PREFIX + selectedIndex).setSelected(false);
        }
        findViewWithTag(TAG_PREFIX + index).setSelected(true);
        selectedIndex = index;
    }

    /**
     * Does the same toggle as a click but never calls the listener. Other indexes reset the price
     * icon to neutral.
     */
    public void updateSortIcon(int index) {
        selectTab(index);

        if (index == 2) {
            // The key comes from the newly selected tab: a starting price_desc becomes price_asc
            // with the up icon, and the next call turns it back to price_desc with the down icon.
            String currentSort = (String) findViewWithTag(TAG_PREFIX + selectedIndex).getTag(R.id.sort_type);
            String newSort = TextUtils.equals(currentSort, "price_asc") ? "price_desc" : "price_asc";

            int icon = TextUtils.equals(newSort, "price_asc") ? R.drawable.ic_groupup : R.drawable.ic_groupdown;
            findViewWithTag(TAG_PREFIX + selectedIndex).setTag(R.id.sort_type, newSort);
            ((TextView) findViewWithTag(TAG_PREFIX + selectedIndex)).setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
        } else {
            ((TextView) findViewWithTag(TAG_PREFIX + 2)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_group, 0);
        }
    }

    private void addDivider(boolean top) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        if (!top) {
            params.addRule(ALIGN_PARENT_BOTTOM);
        }

        View line = new View(getContext());
        line.setBackgroundColor(0xffe0dfdf);
        addView(line, params);
    }

    @Override
    public void onClick(View view) {
        // The index is recovered from the string tag: sort_2 splits into sort and 2, which parses
        // to 2.
        int index = Integer.parseInt(((String) view.getTag()).split("_")[1]);
        String currentSort = (String) view.getTag(R.id.sort_type);

        // The price tab notifies on every click, even when already selected, because each click
        // reverses the direction; the listener gets the new key before the tag and icon are
        // updated.
        if (index == 2) {
            String newSort = TextUtils.equals(currentSort, "price_asc") ? "price_desc" : "price_asc";

            if (listener != null) {
                listener.onTabSelected(index);
                listener.onSortChanged(newSort);
            }

            int icon = TextUtils.equals(newSort, "price_asc") ? R.drawable.ic_groupup : R.drawable.ic_groupdown;
            view.setTag(R.id.sort_type, newSort);
            ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
        } else {
            // Other tabs notify only when the selection actually changes, so tapping the current
            // tab again only resets the price icon.
            if (index != selectedIndex && listener != null) {
                listener.onTabSelected(index);
                listener.onSortChanged(currentSort);
            }

            ((TextView) findViewWithTag(TAG_PREFIX + 2)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_group, 0);
        }

        // The highlight moves last, after the listener callbacks and the icon changes.
        selectTab(index);
    }

    public void setOnSortSelectListener(String s) {
    }

    /**
     * onTabSelected is called first, then onSortChanged with the sort key to apply.
     */
    public interface OnSortSelectListener {
        void onSortChanged(String type);

        void onTabSelected(int index);
    }
}
