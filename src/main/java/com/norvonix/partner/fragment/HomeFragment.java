/*
 * Shows the product categories as swipeable tabs: once the layout is bound, one GET request
 * fetches the category list, and each entry gets its own CategoryFragment in a pager whose tab
 * strip shows the category titles. The categories and fragments lists are filled in the same loop,
 * so index i in one matches index i in the other, and the adapter relies on that for page titles.
 * Pages are shown and hidden through the child fragment manager rather than torn down.
 */
package com.norvonix.partner.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvonix.common.util.AppUtils;
import com.norvonix.common.view.PageSlidingIndicator;
import com.norvonix.common.view.ViewPagerFixed;
import com.norvonix.partner.BaseFragment;
import com.norvonix.partner.R;
import com.norvonix.partner.bean.Category;
import com.norvonix.partner.event.EventBus;
import com.norvonix.partner.framework.http.HttpClient;
import com.norvonix.partner.framework.http.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {

    private ViewPagerFixed viewPager;
    private PageSlidingIndicator tabStrip;
    private List<Category.CategoryBean> categories = new ArrayList<Category.CategoryBean>();
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private HomePagerAdapter pagerAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment with the app's EventBus each time it is created.
        EventBus.getInstance().register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initViews() {
        viewPager = contentView.findViewById(R.id.view_pager);
        TextView appName = contentView.findViewById(R.id.app_name);
        appName.setText(AppUtils.getAppName(getContext()));
        tabStrip = contentView.findViewById(R.id.tab_strip);
        // The pages are nested inside this fragment, so they go through the child fragment
        // manager; the adapter has zero pages until loadCategories fills the list.
        pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        loadCategories();
    }

    private void loadCategories() {
        showLoading();
        HttpClient.with(getContext()).get().url("https://api.shop.example/api/operation/v1/category").execute(new ResponseCallback<Category>() {
            @Override
            public void onSuccess(int statusCode, Category bean) {
                try {
                    // hideLoading runs first, so an exception later in this block is printed
                    // without leaving the loading view up.
                    hideLoading();
                    categories = bean.getCategory();
                    // One CategoryFragment per category, in server order, so fragment i pairs with
                    // category i.
                    for (int i = 0; i < categories.size(); i++) {
                        CategoryFragment categoryFragment = CategoryFragment.newInstance(bean.getCategory().get(i).getCategory_id());
                        // Only the first page gets the "showTob" flag, added to the arguments
                        // newInstance already created.
                        if (i == 0) {
                            Bundle arguments = categoryFragment.getArguments();
                            arguments.putBoolean("showTob", true);
                            categoryFragment.setArguments(arguments);
                        }
                        fragments.add(categoryFragment);
                    }
                    // The adapter recounts only after both lists are filled, and the tab strip is
                    // bound after that so it sees the new pages.
                    pagerAdapter.notifyDataSetChanged();
                    tabStrip.setViewPager(viewPager);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, String error) {
                // A failed request only hides the loading view; the pager stays empty and no retry
                // is made here.
                hideLoading();
            }
        });
    }

    /**
     * Reads the outer fragment's lists directly, so page count and order follow whatever
     * loadCategories stored.
     */
    private class HomePagerAdapter extends FragmentPagerAdapter {
        HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title uses the same index on categories that getItem uses on fragments.
            return categories.get(position).getTitle();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super looks up or creates the fragment, and it is then shown explicitly because
            // destroyItem only hides pages.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            getChildFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
            return fragment;
        }

        // Pages are only hidden, never destroyed, so their state is kept.
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Fragment fragment = fragments.get(position);
            getChildFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
    }

}
