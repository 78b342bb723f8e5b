/*
 * Sort bar for result lists with three mutually exclusive sort tabs and an independent onlyTmail
 * toggle. Their state lives in sortType and onlyTmail, and callers read it back through getSort
 * and isOnlyTmail. initView installs a click handler on each tab with a null listener, and each
 * public setter replaces that handler with one that carries a listener. A tab click that changes
 * the sort greys all three tabs, highlights the chosen one and updates sortType. It then reloads a
 * hosting SearchResultActivity and finally notifies the listener, so a reload already sees the new
 * state. The toggle does the same on every click.
 */
package com.norvonix.partner.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvonix.partner.R;
import com.norvonix.partner.activity.SearchResultActivity;

public class CommonSortView extends LinearLayout {

    private TextView comprehensiveTab;
    private TextView salesTab;
    private TextView commissionTab;
    private TextView onlyTmailTab;
    private LinearLayout tabBackground;

    private static final int SORT_COMPREHENSIVE = 1;//综合排序
    private static final int SORT_SALES = 2;//销量
    private static final int SORT_COMMISSION = 3;//佣金比率
    private static final int SORT_ONLY_TMAIL = 5;//只看天猫

    /**
     * The view starts on the comprehensive sort, so clicking that tab does nothing until another
     * tab has been chosen.
     */
    private int sortType = SORT_COMPREHENSIVE;//综合排序
    private boolean onlyTmail = false;//是否只看天猫

    public CommonSortView(Context context) {
        super(context);
        initView();
    }

    public CommonSortView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommonSortView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 初始化当前View
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_commonsort, this);
        comprehensiveTab = findViewById(R.id.view_commonsort_zonghepaixu);
        salesTab = findViewById(R.id.view_commonsort_xiaoliang);
        commissionTab = findViewById(R.id.view_commonsort_yongjinbili);
        onlyTmailTab = findViewById(R.id.view_commonsort_onlytmail);
        tabBackground = findViewById(R.id.view_commonsort_bg);
        // These handlers with null listeners still switch state and reload a SearchResultActivity
        // host when no caller ever sets a listener.
        setZonghepaixuClickListener(null);
        setXiaoliangClickListener(null);
        setYongjinbiliClickListener(null);
        setOnlytmailClickListener(null);
    }

    /**
     * Replaces this tab's click handler, so only the listener from the last call is notified.
     * Passing null keeps the state switch and reload but drops the callback.
     */
    public void setZonghepaixuClickListener(final OnSortChangedListener listener) {
        comprehensiveTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab that is already selected changes no color and fires neither
                // reload nor the callback.
                if (sortType != SORT_COMPREHENSIVE) {
                    resetTabColors();
                    sortType = SORT_COMPREHENSIVE;
                    // resetTabColors has just greyed all three tabs, so after any change only the
                    // chosen tab carries the highlight.
                    comprehensiveTab.setTextColor(Color.parseColor("#FFED1C24"));
                    // When the host context is SearchResultActivity, reload runs before
                    // the listener.
                    if(getContext() instanceof SearchResultActivity)
                    {
                        ((SearchResultActivity)getContext()).reload();
                    }
                    if (listener != null) {
                        listener.onSortChanged();
                    }
                }
            }
        });
    }

    public void setXiaoliangClickListener(final OnSortChangedListener listener) {
        salesTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortType != SORT_SALES) {
                    resetTabColors();
                    sortType = SORT_SALES;
                    salesTab.setTextColor(Color.parseColor("#FFED1C24"));
                    if(getContext() instanceof SearchResultActivity)
                    {
                        ((SearchResultActivity)getContext()).reload();
                    }
                    if (listener != null) {
                        listener.onSortChanged();
                    }
                }
            }
        });
    }

    public void setYongjinbiliClickListener(final OnSortChangedListener listener) {
        commissionTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortType != SORT_COMMISSION) {
                    resetTabColors();
                    // Here the color is set before sortType, but both finish before reload or the
                    // listener run, so the order has no visible effect.
                    commissionTab.setTextColor(Color.parseColor("#FFED1C24"));
                    sortType = SORT_COMMISSION;
                    if(getContext() instanceof SearchResultActivity)
                    {
                        ((SearchResultActivity)getContext()).reload();
                    }
                    if (listener != null) {
                        listener.onSortChanged();
                    }
                }
            }
        });
    }
    public void setOnlytmailClickListener(final OnSortChangedListener listener) {
        onlyTmailTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No guard here: every click flips the flag and fires reload and the listener. For
                // example, false becomes true with white text on bg_red_circle, and a second click
                // returns to gray text on bg_gray_circle_border.
                onlyTmail = !onlyTmail;
                if (onlyTmail){
                    onlyTmailTab.setTextColor(Color.parseColor("#ffffff"));
                    // The background goes on the enclosing tabBackground layout, not on the tab's
                    // text view.
                    tabBackground.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_red_circle));
                }else {
                    onlyTmailTab.setTextColor(Color.parseColor("#FF666666"));
                    tabBackground.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_gray_circle_border));
                }
                if(getContext() instanceof SearchResultActivity)
                {
                    ((SearchResultActivity)getContext()).reload();
                }
                if (listener != null) {
                    listener.onSortChanged();
                }

            }
        });
    }

    /**
     * Covers only the three sort tabs; the onlyTmail tab's color is handled by its own toggle.
     */
    private void resetTabColors() {
        comprehensiveTab.setTextColor(Color.parseColor("#333333"));
        salesTab.setTextColor(Color.parseColor("#333333"));
        commissionTab.setTextColor(Color.parseColor("#333333"));
    }

    /**
     * 获取排序
     */
    public String getSort() {
        // The default covers any sortType outside the three cases; the shown setters only ever
        // assign those three. For example, after a sales tab click this returns "sales_desc".
        String stringSort = "zonghe";
        switch (sortType) {
            case SORT_COMPREHENSIVE:
                stringSort = "zonghe";
                break;
            case SORT_SALES:
                stringSort = "sales_desc";
                break;
            case SORT_COMMISSION:
                stringSort = "commission_desc";
                break;
        }
        return stringSort;
    }

    public boolean isOnlyTmail() {
        return onlyTmail;
    }

    public interface OnSortChangedListener {
        void onSortChanged();
    }
}
