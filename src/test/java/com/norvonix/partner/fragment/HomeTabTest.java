/*
 * Drives the home tab of MainActivity under Robolectric. Each test picks a category page of the
 * home view pager and waits for its deal list to fill from StubServer, then checks banners, row
 * clicks, paging, the price sort or pull-to-refresh. Every test goes through page(), which sets
 * the pager and pageView fields that later steps read, so page() must run first. Load-more is
 * triggered by scrollToEnd. Server traffic is judged by how much the deals-path request count
 * grows, never by absolute counts.
 */
package com.norvonix.partner.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.common.view.banner.view.BannerViewPager;
import com.norvonix.partner.R;
import com.norvonix.partner.Screens;
import com.norvonix.partner.TestSupport;
import com.norvonix.partner.activity.DetailActivity;
import com.norvonix.partner.activity.optemplate.CategoryCouponsActivity;
import com.norvonix.partner.bean.Deal;
import com.norvonix.partner.fragment.sort.SortTabLayout;
import com.norvonix.partner.main.MainActivity;
import com.norvonix.stub.StubServer;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** J6: the home tab's category pages, and the sort and paging rules of their lists. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    /**
     * Set by page() and cast to a support ViewPager to reach its adapter; its parent holds the
     * category tab strip.
     */
    private ViewGroup pager;
    /**
     * Root view of the fragment that page() selected, holding the sort bar and the pull-to-refresh
     * frame; null until page() runs.
     */
    private View pageView;

    @Before
    public void setUp() {
        TestSupport.newProcess();
        StubServer.start();
    }

    /** Categories become tabs; the first list loads under the home banners; a banner opens its link, a deal its detail. */
    @Test
    public void categoriesBecomeTabsAndAListLoads() {
        ListView list = page(Screens.tab(0), 0);
        // The tab strip is looked up from the pager's parent, because it is not inside any page.
        assertNotNull(Screens.withText(((View) pager.getParent()).findViewById(R.id.tab_strip), "美妆"));
        assertEquals("韩版宽松连衣裙", deal(list, 0).getTitle());

        // The banner sits in a list header, so a depth-first search of the list's views finds it.
        BannerViewPager banners = find(list, BannerViewPager.class);
        // Both conditions are needed because getChildAt(0) below is null until the adapter has
        // laid out a banner page.
        Screens.passUntil(() -> banners.getAdapter() != null && banners.getChildCount() > 0);
        assertEquals(5, banners.getAdapter().getCount());
        Screens.clearStarted();
        banners.getChildAt(0).performClick();
        assertEquals(CategoryCouponsActivity.class.getName(), Screens.next().getComponent().getClassName());

        row(list, 0).performClick();
        Intent detail = Screens.next();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("600101", detail.getStringExtra(DetailActivity.NUM_IID_EXTRA));
    }

    /** 22 deals: the scroll to the end of page 1 brings page 2 (has_next false); the next asks for nothing. */
    @Test
    public void pagingStopsAtHasNextFalse() {
        ListView list = page(Screens.tab(0), 1);
        scrollToEnd(list);
        // 20 plus 2 makes 22, which shows page 2 was appended to page 1 rather than replacing it.
        Screens.passUntil(() -> deals(list) == 22);
        TextView footer = list.findViewById(R.id.common_load_more_tv);
        assertEquals("没有更多了", footer.getText().toString());
        // Taken after the last page so the second scroll to the end can be shown to send no
        // request.
        int asked = StubServer.requests("items/list/v1/dealsv").size();
        scrollToEnd(list);
        assertEquals(asked, StubServer.requests("items/list/v1/dealsv").size());
        assertEquals(22, deals(list));
    }

    /** The price tab sorts up, then down, from page 1 again, even after the last page; the other bar follows. */
    @Test
    public void priceTabTogglesItsOrder() {
        ListView list = page(Screens.tab(0), 1);
        scrollToEnd(list);
        Screens.passUntil(() -> deals(list) == 22);
        View price = pageView.findViewById(R.id.sort).findViewWithTag("sort_2");
        price.performClick();
        // Falling from 22 back to 20 shows the list was replaced by the new sort's first page, not
        // appended to.
        Screens.passUntil(() -> deals(list) == 20);
        assertTrue(sorted(list, 1));
        View header = list.getAdapter().getView(0, null, list);
        assertTrue(find(header, SortTabLayout.class).findViewWithTag("sort_2").isSelected());
        price.performClick();
        // The count stays 20 across this reload, so the wait also requires falling prices to know
        // the new list has arrived.
        Screens.passUntil(() -> deals(list) == 20 && sorted(list, -1));
    }

    /** A sort picked while the next page is on its way shows only the new sort's first page. */
    @Test
    public void sortPickedWhileAPageLoadsShowsOnlyTheNewSort() {
        ListView list = page(Screens.tab(0), 1);
        // The same steps as scrollToEnd without its trailing 500 ms wait, so the sort is picked
        // right after the page-2 load begins.
        list.setSelection(list.getAdapter().getCount() - 1);
        Screens.pass(100);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        pageView.findViewById(R.id.sort).findViewWithTag("sort_2").performClick();
        Screens.pass(1000);
        // 20 and not 22: a page 2 of the old order arriving late must not be appended to the new
        // list.
        assertEquals(20, deals(list));
        assertTrue(sorted(list, 1));
    }

    /** A pull down on a list with deals shown loads page 1 again; a swipe up meanwhile scrolls what shows. */
    @Test
    public void pullDownRefreshesTheList() {
        ListView list = page(Screens.tab(0), 1);
        // The prefix every first-page request of this category starts with; a category argument of
        // x gives channel=x&page_no=1&.
        String first = "channel=" + ((FragmentPagerAdapter) ((android.support.v4.view.ViewPager) pager).getAdapter()).getItem(1).getArguments().getString("category") + "&page_no=1&";
        long asked = StubServer.requests("items/list/v1/dealsv").stream().filter(q -> q.startsWith(first)).count();
        PtrFrameLayout frame = pageView.findViewById(R.id.ptr_frame);
        frame.autoRefresh(true, 0);
        // The swipe lands while the refresh runs, and the exact plus-one below shows it started no
        // second page-1 load.
        Screens.swipeUp(list, 100);
        Screens.pass(1000);
        assertEquals(asked + 1, StubServer.requests("items/list/v1/dealsv").stream().filter(q -> q.startsWith(first)).count());
        assertEquals(20, deals(list));
    }

    /** The list of category page index, once its first page has loaded. */
    private ListView page(MainActivity main, int index) {
        pager = main.findViewById(R.id.view_pager);
        android.support.v4.view.ViewPager viewPager = (android.support.v4.view.ViewPager) pager;
        Screens.passUntil(() -> viewPager.getAdapter() != null && viewPager.getAdapter().getCount() == 5);
        viewPager.setCurrentItem(index);
        Screens.passUntil(() -> ((FragmentPagerAdapter) viewPager.getAdapter()).getItem(index).getView() != null);
        pageView = ((FragmentPagerAdapter) viewPager.getAdapter()).getItem(index).getView();
        ListView list = pageView.findViewById(R.id.list_view);
        Screens.passUntil(() -> deals(list) == 20);
        return list;
    }

    /**
     * Counts deal rows by removing header and footer views from the adapter count, so one header
     * and one footer around 22 positions give 20. It returns 0 before an adapter is set, so wait
     * conditions can poll it from the start.
     */
    private static int deals(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static Deal.ResultsBean deal(ListView list, int i) {
        return (Deal.ResultsBean) list.getAdapter().getItem(list.getHeaderViewsCount() + i);
    }

    private static View row(ListView list, int i) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    /** Whether the list's prices go up (1) or down (-1). */
    private static boolean sorted(ListView list, int direction) {
        for (int i = 1; i < deals(list); i++) {
            double step = Double.parseDouble(deal(list, i).getUse_quan_price()) - Double.parseDouble(deal(list, i - 1).getUse_quan_price());
            // A negative product is a step against direction: 12.0 after 9.9 gives 2.1, times -1
            // is negative, so the list is not falling. Equal prices pass either way, and an empty
            // or one-deal list counts as sorted.
            if (step * direction < 0) return false;
        }
        return true;
    }

    /** A fling to the last row that comes to rest there (Robolectric's list records flings without moving). */
    private static void scrollToEnd(ListView list) {
        // Selecting the last position and then telling the list's own scroll listener that
        // scrolling went idle is what makes the page ask for more.
        list.setSelection(list.getAdapter().getCount() - 1);
        Screens.pass(100);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Screens.pass(500);
    }

    /**
     * Depth-first search that returns the first view of type, the root included, or null when
     * nothing matches.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
