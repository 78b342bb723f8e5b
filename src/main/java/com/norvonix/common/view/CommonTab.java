/*
 * Builds a row of tab items from a list of beans and keeps one item styled as the highlighted tab.
 * setDataBean inflates one item per bean and stores its text, icon and badge views in three
 * parallel lists, in the same order as the beans. The click handler, update, update1 and
 * setCurPosition all walk those lists by index: index i gets the bean's clicked color and icon,
 * and every other index gets the normal ones. A click restyles only when the bean's click callback
 * returns true. Until setDataBean has run the lists are empty, so the styling and badge methods do
 * nothing.
 */
package com.norvonix.common.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvonix.common.R;
import com.norvonix.common.bean.CommonTabBean;

import java.util.ArrayList;
import java.util.List;

public class CommonTab extends LinearLayout {

    /**
     * Parent that receives the tab items, looked up once in the inflated layout.
     */
    private LinearLayout mContainer;
    /**
     * Parallel lists: entry i of mtvs, mimgs and mReds belongs to bean i of the latest setDataBean
     * call.
     */
    private ArrayList<TextView> mtvs = new ArrayList<>();
    private ArrayList<ImageView> mimgs = new ArrayList<>();
    private ArrayList<ImageView> mReds = new ArrayList<>();

    /**
     * Kept so that update, update1 and setCurPosition can read colors and icons after setDataBean
     * returns.
     */
    private List<CommonTabBean> mBeans;

    public CommonTab(Context context) {
        super(context);
        initView();
    }

    public CommonTab(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommonTab(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflates into this view, so the layout must contain tab_container or mContainer stays
        // null.
        LayoutInflater.from(getContext()).inflate(R.layout.view_common_tab, this);

        mContainer = findViewById(R.id.tab_container);
    }

    /**
     * Each call replaces the tabs of an earlier call with one item per bean. Every text color
     * string must parse with Color.parseColor, e.g. "#FF0000" or "#80FF0000", or it throws.
     */
    public void setDataBean(final List<CommonTabBean> beans) {
        mBeans = beans;
        // Clearing the old views and all three lists together keeps list index i matched to bean
        // index i for the new data.
        mContainer.removeAllViews();
        mtvs.clear();
        mimgs.clear();
        mReds.clear();
        for (int i = 0 ; i < beans.size(); i++) {
            View item = View.inflate(getContext(), R.layout.view_common_tab_item, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Every item gets weight 1, so the container splits its weighted space evenly, for
            // example a third each with three beans.
            lp.weight = 1;
            item.setLayoutParams(lp);
            item.performClick();

            TextView tv = item.findViewById(R.id.tab_item_text);
            final ImageView img = item.findViewById(R.id.tab_item_img);
            ImageView red = item.findViewById(R.id.tab_item_red);
            tv.setText(beans.get(i).text);
            tv.setTextColor(Color.parseColor(beans.get(i).text_color));


            img.setImageDrawable(getResources().getDrawable(beans.get(i).img_res));

            item.setOnClickListener(beans.get(i).listener);

            // isClick picks the starting style: the clicked color and icon when true, the normal
            // ones when false.
            if (beans.get(i).isClick) {
                // true点击的；
                tv.setTextColor(Color.parseColor(beans.get(i).text_color_clicked));
                img.setImageDrawable(getResources().getDrawable(beans.get(i).img_res_clicked));
            } else {
                tv.setTextColor(Color.parseColor(beans.get(i).text_color));
                img.setImageDrawable(getResources().getDrawable(beans.get(i).img_res));
            }

            mtvs.add(tv);
            mimgs.add(img);
            mReds.add(red);

            // Copies the loop index into a final local so each listener keeps its own position.
            final int finalI = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback decides first: false leaves every tab as it was. True, for
                    // example from tab 2 of 4, paints tab 2 clicked and tabs 0, 1 and 3 normal.
                    if (beans.get(finalI).click.onClick(finalI)) {

                        for (int j = 0; j < mtvs.size(); j++) {
                            if (finalI == j) {
                                mtvs.get(j).setTextColor(Color.parseColor(beans.get(j).text_color_clicked));
                                mimgs.get(j).setImageDrawable(getResources().getDrawable(beans.get(j).img_res_clicked));
                            } else {
                                mtvs.get(j).setTextColor(Color.parseColor(beans.get(j).text_color));
                                mimgs.get(j).setImageDrawable(getResources().getDrawable(beans.get(j).img_res));
                            }
                        }

                    }
                }
            });

            mContainer.addView(item);
        }
    }

    /**
     * 如果不改变监听，调用此方法来改变tab样式
     * @param position 高亮位置
     */
    public void update(int position) {
        // Does nothing before setDataBean. A position outside 0 to size-1, such as 5 with three
        // tabs or -1, matches no index, so every tab is painted normal.
        if (mBeans != null) {
            for (int i = 0 ; i < mtvs.size(); i++) {
                if (position == i) {
                    mtvs.get(i).setTextColor(Color.parseColor(mBeans.get(i).text_color_clicked));
                    mimgs.get(i).setImageDrawable(getResources().getDrawable(mBeans.get(i).img_res_clicked));
                } else {
                    mtvs.get(i).setTextColor(Color.parseColor(mBeans.get(i).text_color));
                    mimgs.get(i).setImageDrawable(getResources().getDrawable(mBeans.get(i).img_res));
                }
            }
        }
    }

    /**
     * Same restyling as update, index by index.
     */
    public void update1(int position) {
        if (mBeans != null) {
            for (int i = 0 ; i < mtvs.size(); i++) {
                if (position == i) {
                    mtvs.get(i).setTextColor(Color.parseColor(mBeans.get(i).text_color_clicked));
                    mimgs.get(i).setImageDrawable(getResources().getDrawable(mBeans.get(i).img_res_clicked));
                } else {
                    mtvs.get(i).setTextColor(Color.parseColor(mBeans.get(i).text_color));
                    mimgs.get(i).setImageDrawable(getResources().getDrawable(mBeans.get(i).img_res));
                }
            }
        }
    }

    /**
     * Has no mBeans check, but before setDataBean mtvs is empty, so the loop body never runs.
     */
    public void setCurPosition(int position) {
        for (int i = 0 ; i < mtvs.size(); i++) {
            if (position == i) {
                mtvs.get(i).setTextColor(Color.parseColor(mBeans.get(i).text_color_clicked));
                mimgs.get(i).setImageDrawable(getResources().getDrawable(mBeans.get(i).img_res_clicked));
            } else {
                mtvs.get(i).setTextColor(Color.parseColor(mBeans.get(i).text_color));
                mimgs.get(i).setImageDrawable(getResources().getDrawable(mBeans.get(i).img_res));
            }
        }
    }

    /**
     * Only the badge at position changes. An out-of-range position changes nothing. visible is a
     * View visibility value such as View.VISIBLE or View.GONE.
     */
    public void setRedVisible(int position, int visible) {
        for (int i = 0; i < mReds.size(); i++) {
            if(i == position) {
                mReds.get(i).setVisibility(visible);
            }
        }
    }

    /**
     * Returning true lets the clicked tab take the highlighted style. Returning false keeps the
     * current styles.
     */
    public interface CommonTabClick {
        boolean onClick(int index);
    }
}
