/*
 * Exercises the video tab in one test. It waits for six list positions, then checks that a video
 * row is bound to the inline player and that a link row opens a VIEW intent. It then checks that
 * pausing the activity, or scrolling the playing row away, leaves no current player, and that
 * pausing also removes the auto-fullscreen sensor listener.
 */
package com.norvonix.partner.fragment.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ListView;

import com.norvonix.partner.R;
import com.norvonix.partner.Screens;
import com.norvonix.partner.TestSupport;
import com.norvonix.partner.main.MainActivity;
import com.norvonix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;
import cn.jzvd.JZVideoPlayerStandard;

/** J25: the video tab (tab 2 of MainActivity) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VideoFragmentTest {

    @Before
    public void setUp() {
        TestSupport.newProcess();
        StubServer.start();
    }

    /** Video rows are set up in the player, other rows open their link; scrolling and pausing release the player. */
    @Test
    public void videosPlayInlineLinksOpenAndPlayersAreReleased() {
        ActivityController<MainActivity> controller = Screens.main();
        View tab = Screens.page(Screens.tap(controller.get(), 2), VideoFragment.class);
        ListView list = tab.findViewById(R.id.list_view);
        Screens.passUntil(() -> list.getCount() == 6);
        assertTrue(Screens.text(tab, R.id.Title).startsWith("玩转"));
        // The first laid-out row is a video row, so its player holds the media address and its
        // icon is gone.
        JZVideoPlayerStandard player = list.getChildAt(0).findViewById(R.id.videoplayer);
        assertEquals("https://api.shop.example/media/course_1.mp4", player.getCurrentUrl());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.icon_iv).getVisibility());
        Screens.clearStarted();
        // Position 2 is a link row, built through the adapter and clicked on its icon.
        list.getAdapter().getView(2, null, list).findViewById(R.id.icon_iv).performClick();
        Intent link = Screens.next();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://h5.app.example/app_h5/course?id=3", link.getDataString());

        // A static player flag set before the start click, after which this player becomes the
        // current one.
        JZVideoPlayer.WIFI_TIP_DIALOG_SHOWED = true;
        SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
        // The fullscreen sensor listener is registered while the tab shows, and the pause must
        // undo that.
        assertTrue(shadowOf(sensors).getListeners().stream().anyMatch(l -> l instanceof JZVideoPlayer.JZAutoFullscreenListener));
        player.startButton.performClick();
        assertEquals(player, JZVideoPlayerManager.getCurrentJzvd());
        controller.pause();
        assertNull(JZVideoPlayerManager.getCurrentJzvd());
        assertTrue(shadowOf(sensors).getListeners().stream().noneMatch(l -> l instanceof JZVideoPlayer.JZAutoFullscreenListener));
        controller.resume();
        // Started again after resume, so the scroll below is what must release it.
        player.startButton.performClick();
        Screens.scrollToEnd(list);
        assertNull(JZVideoPlayerManager.getCurrentJzvd());
    }
}
