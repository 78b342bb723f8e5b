/*
 * A vertical category header with a HomeHeaderView on top and a SortTabLayout below, both built in
 * the constructor. The id given at construction only sets the sort strip height, 0dp for zonghe
 * and 40dp otherwise; setCategoryId later configures the header, and sort listeners pass straight
 * through to the strip.
 */
package com.norvonix.partner.fragment.sort;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norvonix.partner.view.HomeHeaderView;

@SuppressLint("ViewConstructor")
public class CategoryHeadLayout extends LinearLayout {
    private HomeHeaderView headerView;
    private String categoryId;
    private SortTabLayout sortLayout;

    public CategoryHeadLayout(Context context, String categoryId) {
        super(context);
        // Must be assigned before initViews, which reads it; a null id throws there.
        this.categoryId = categoryId;
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        headerView = new HomeHeaderView(getContext());
        addView(headerView, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        sortLayout = new SortTabLayout(getContext());
        addView(sortLayout, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                AppUtils2.dpToPx(getContext(), categoryId.equals("zonghe") ? 0 : 40)));
    }

    public void setOnSortSelectListener(SortTabLayout.OnSortSelectListener listener) {
        sortLayout.setOnSortSelectListener(listener);
    }

    public void setCategoryId(String id) {
        // zonghe maps to the home page key; any other id is used as the page key itself.
        if ("zonghe".equals(id)) {
            headerView.setPageKey("home");
        } else {
            headerView.setPageKey(id);
        }
        headerView.setCategory(id);
    }

    public SortTabLayout getSortLayout() {
        return sortLayout;
    }
}
