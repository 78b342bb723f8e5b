package com.norvonix.partner;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** MainActivity switches its tabs by show and hide; each tab hears onPageVisible when it shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseFragmentTest {

    public static class Tab extends BaseFragment {
        int visible;

        @Override
        protected int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void initViews() {
        }

        @Override
        public void onPageVisible() {
            visible++;
        }
    }

    @Test
    public void aTabHearsOnPageVisibleEachTimeItIsShown() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        Tab home = new Tab();
        Tab income = new Tab();

        fragments.beginTransaction().add(android.R.id.content, home).commitNowAllowingStateLoss();
        assertEquals(1, home.visible);

        fragments.beginTransaction().add(android.R.id.content, income).hide(home).commitNowAllowingStateLoss();
        fragments.beginTransaction().show(home).hide(income).commitNowAllowingStateLoss();
        fragments.beginTransaction().show(income).hide(home).commitNowAllowingStateLoss();

        assertEquals(2, home.visible);
        assertEquals(2, income.visible);
    }
}
