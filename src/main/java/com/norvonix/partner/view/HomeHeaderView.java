/*
 * Builds a vertical header from an optional full-width picture and a banner pager that a network
 * request fills. setPageKey must come before setCategory, because the request sends the key stored
 * at that moment. The answer replaces the banner list, sizes the pager to the first banner's ratio
 * and starts the timer. One Runnable on a Handler moves the pager every TURN_DELAY ms and posts
 * itself again; pause and resume stop and restart it.
 */
package com.norvonix.partner.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvonix.common.view.banner.view.BannerViewPager;
import com.norvonix.partner.browser.UrlRouter;
import com.norvonix.partner.config.ApiUrls;
import com.norvonix.partner.framework.http.HttpClient;
import com.norvonix.partner.framework.http.callback.ResponseCallback;
import com.norvonix.partner.framework.image.ImageLoader;
import com.norvonix.partner.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The header of the deal lists: a picture over the full width (showPic) and, once a page key and
 * a category are set, that page's banners from the server, turning every few seconds. A tap on a
 * banner opens its link. Both parts stay hidden until they have something to show.
 */
public class HomeHeaderView extends LinearLayout {

    /**
     * Milliseconds between banner turns.
     */
    private static final long TURN_DELAY = 4000;

    private final ImageView picView;
    private final BannerViewPager bannerPager;
    private final Handler handler = new Handler();
    /**
     * Starts empty so the adapter and the turn never see null; each answer replaces it whole.
     */
    private List<Banner> banners = new ArrayList<>();
    private String pageKey;
    /**
     * Set by pause, so an answer arriving while the page is away doesn't start turning.
     */
    private boolean paused;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // Wraps from the last banner to the first: with 3 banners, item 2 moves to 0.
            // startTurning posts this only when there is more than one banner.
            bannerPager.setCurrentItem((bannerPager.getCurrentItem() + 1) % banners.size());
            // Posting again keeps the cycle going until pause or startTurning removes it.
            handler.postDelayed(this, TURN_DELAY);
        }
    };

    public HomeHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        picView = new ImageView(context);
        picView.setScaleType(ImageView.ScaleType.FIT_XY);
        picView.setVisibility(GONE);
        addView(picView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        bannerPager = new BannerViewPager(context);
        bannerPager.setVisibility(GONE);
        // Height 0 until showBanners sets it from the banner size.
        addView(bannerPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /**
     * Shows the picture at url over the full width, as tall as its width x height ratio makes it.
     */
    public void showPic(String url, int width, int height) {
        // Example: a screen 1080 wide and a 750 x 300 picture give 1080 * 300 / 750 = 432 px; a
        // width of 0 leaves the height to the image.
        picView.getLayoutParams().height = width > 0 ? DisplayUtils.screenWidth * height / width : LayoutParams.WRAP_CONTENT;
        picView.setVisibility(VISIBLE);
        // The height changed on the existing params object, so a new layout has to be asked for.
        picView.requestLayout();
        ImageLoader.getInstance().display(picView, url);
    }

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }

    /**
     * Loads the banners of the page key for this category.
     */
    public void setCategory(String category) {
        // pageKey is read at this point, so it must already be set when the category arrives.
        HttpClient.with(getContext()).get().url(ApiUrls.bannerUrl)
                .addParam("page", pageKey)
                .addParam("category_id", category)
                .execute(new ResponseCallback<BannerList>() {
                    @Override
                    public void onSuccess(int code, BannerList response) {
                        // Any code but 200, or an answer without results, leaves the current
                        // banners as they are.
                        if (code == 200 && response.results != null) {
                            showBanners(response.results);
                        }
                    }
                });
    }

    /** Stops the banners turning while the page is away. */
    public void pause() {
        paused = true;
        // Removing the pending turn ends the cycle, since a turn posts itself again only when it
        // runs.
        handler.removeCallbacks(turn);
    }

    public void resume() {
        paused = false;
        // Starts the delay again from zero; nothing turns while fewer than two banners are loaded.
        startTurning();
    }

    private void showBanners(List<Banner> list) {
        banners = list;
        // An empty answer hides the pager.
        if (banners.isEmpty()) {
            bannerPager.setVisibility(GONE);
            return;
        }
        Banner first = banners.get(0);
        // The pager takes the first banner's ratio for every banner: a 750 x 300 banner on a 1080
        // screen gives 432 px. Without a width, it falls back to 2/5 of the screen width.
        bannerPager.getLayoutParams().height = first.width > 0
                ? DisplayUtils.screenWidth * first.height / first.width : DisplayUtils.screenWidth * 2 / 5;
        // A new adapter makes the pager drop the pages of the old banners.
        bannerPager.setAdapter(new BannerAdapter());
        bannerPager.setVisibility(VISIBLE);
        bannerPager.requestLayout();
        startTurning();
    }

    private void startTurning() {
        // Clearing first keeps at most one turn pending, so repeated calls don't speed up turning.
        handler.removeCallbacks(turn);
        if (!paused && banners.size() > 1) {
            handler.postDelayed(turn, TURN_DELAY);
        }
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView, as instantiateItem returns it.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Banner banner = banners.get(position);
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The header view's context opens the banner's link through UrlRouter.
                    UrlRouter.open(getContext(), banner.url);
                }
            });
            container.addView(image);
            ImageLoader.getInstance().display(image, banner.pic_url);
            // The ImageView itself goes back as the page's key for isViewFromObject.
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page's view, so pages out of range don't pile up in the pager.
            container.removeView((View) object);
        }
    }

    /** The answer of ApiUrls.bannerUrl. */
    public static class BannerList {
        List<Banner> results;
    }

    public static class Banner {
        /**
         * pic_url is the image shown and url is what a tap opens; width and height set the pager's
         * ratio, taken from the first banner only.
         */
        String pic_url;
        String url;
        int width;
        int height;
    }
}
