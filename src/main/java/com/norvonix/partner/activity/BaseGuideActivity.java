/*
 * Reads one boolean pref to decide between skipping and showing the guide. It builds a ViewPager
 * over the subclass's ready-made page views and makes the pager the whole content view. Every page
 * gets a click listener that either jumps to the next page or, on the last one, writes the pref
 * and hands control to onGuideFinished.
 */
package com.norvonix.partner.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.norvonix.core.prefs.SharedPreferencesHelper;
import com.norvonix.partner.BaseActivity;
import com.norvonix.partner.activity.prefs.PrefKeys;

import java.util.List;

/**
 * Pages through createGuidePages(): a swipe or a tap turns the page, and a tap on the last page
 * records PrefKeys.HAS_SHOWED_GUIDE and calls onGuideFinished(). Once recorded, later starts go
 * straight to onGuideFinished().
 */
public abstract class BaseGuideActivity extends BaseActivity {

    protected abstract List<View> createGuidePages();

    protected abstract void onGuideFinished();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Once the guide has been seen, onGuideFinished runs inside onCreate before any content
        // view is set, so it must not rely on the pager.
        if (SharedPreferencesHelper.getSharedInstance(this).getBoolean(PrefKeys.HAS_SHOWED_GUIDE, false)) {
            onGuideFinished();
            return;
        }
        final List<View> pages = createGuidePages();
        final ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so an identity check is
                // enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The same view objects are added and removed as pages come and go, so each keeps
                // its state and its click listener.
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        for (int i = 0; i < pages.size(); i++) {
            // Each listener holds the index after its own page. With three pages, taps on pages 0
            // and 1 go to 1 and 2; on page 2, next is 3, which equals the size and finishes the
            // guide.
            final int next = i + 1;
            pages.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (next < pages.size()) {
                        // false jumps without the slide animation.
                        pager.setCurrentItem(next, false);
                    } else {
                        // Written before onGuideFinished, so the guide is skipped on later starts
                        // whatever that call does.
                        SharedPreferencesHelper.getSharedInstance(BaseGuideActivity.this).putBoolean(PrefKeys.HAS_SHOWED_GUIDE, true);
                        onGuideFinished();
                    }
                }
            });
        }
        setContentView(pager);
    }
}
