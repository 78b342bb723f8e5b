/*
 * Shows orders in four tabs, each an OrderListFragment built up front with its own OrderType. The
 * starting intent may carry a date and a state. The date is shown at the top and passed into every
 * tab, and the state picks the tab that opens first. readExtras must run before initOrderTypes,
 * because each OrderType is built with the current date. initOrderTypes must run before initPager,
 * because the pager adapter serves the fragments list.
 */
package com.norvonix.partner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.norvonix.common.view.PageSlidingIndicator;
import com.norvonix.partner.BaseActivity;
import com.norvonix.partner.R;
import com.norvonix.partner.bean.OrderType;
import com.norvonix.partner.fragment.OrderListFragment;

import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "OrderListActivity";

    private PageSlidingIndicator tabIndicator;
    private ViewPager viewPager;
    private OrderPagerAdapter pagerAdapter;
    private ArrayList<OrderType> orderTypes;

    /**
     * Filled once in initOrderTypes and served by position, so the same fragment instance always
     * backs a given tab.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private TextView historyEntrance;
    private TextView dateView;
    private int state = 0;//分类：0 全部 ;1已付款;2确认收货;3已取消
    private String date = "";//日期

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);

        // Looked up before readExtras so that the received date can be written into it there.
        dateView = findViewById(R.id.orders_date);
        readExtras();//接收传递过来的日期和state
        initOrderTypes();
        initPager();
    }

    private void initPager() {
        tabIndicator = findViewById(R.id.order_tabstrip);
        viewPager = findViewById(R.id.order_viewpager);
        pagerAdapter = new OrderPagerAdapter(getSupportFragmentManager());
        // With four pages, keeping three off screen on either side means every tab's fragment
        // stays alive while switching.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        // The tabs are in state order (0 全部 .. 3 已取消), so the state asked for is its tab.
        viewPager.setCurrentItem(state);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnTabItemClick(new PageSlidingIndicator.TabItemOnClick() {
            @Override
            public void onTabClick(int position) {
                viewPager.setCurrentItem(position, true);
            }
        });
        findViewById(R.id.back).setOnClickListener(this);
        historyEntrance = findViewById(R.id.history_entrance);
        historyEntrance.setOnClickListener(this);
    }

    private void readExtras() {
        //传递过来的参数：date,state
        Intent intent = getIntent();
        if (intent != null) {
            try {
                // A missing date becomes an empty string, so every tab gets a non-null date.
                date = intent.getStringExtra("date") != null ? intent.getStringExtra("date") : "";
            } catch (Exception e) {
                date = "";
                e.printStackTrace();
            }
            try {
                // state arrives as a string; a missing extra or non-numeric text throws and falls
                // back to 0, the first tab, while e.g. "2" opens the third tab.
                state = Integer.parseInt(intent.getStringExtra("state"));
            } catch (Exception e) {
                e.printStackTrace();
                state = 0;
            }
            if (dateView != null) {
                dateView.setText(date);
            }
        }
    }

    private void initOrderTypes() {
        orderTypes = new ArrayList<>();
        // The first tab passes an empty status, while the others pass 1 to 3, each equal to its
        // tab index.
        orderTypes.add(new OrderType("全部", "", date));
        orderTypes.add(new OrderType("已付款", "1", date));
        orderTypes.add(new OrderType("确认收货", "2", date));
        orderTypes.add(new OrderType("已取消", "3", date));

        for (int i = 0; i < orderTypes.size(); i++) {
            OrderListFragment orderListFragment = new OrderListFragment();
            Bundle args = new Bundle();
            // Each fragment receives its tab's OrderType under the key bean.
            args.putSerializable("bean", orderTypes.get(i));
            orderListFragment.setArguments(args);
            fragments.add(orderListFragment);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    public class OrderPagerAdapter extends FragmentPagerAdapter {
        FragmentManager fm;

        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Tab labels are the OrderType titles, in the same order as the fragments.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return orderTypes.get(position).getTitle();
        }
    }

}
