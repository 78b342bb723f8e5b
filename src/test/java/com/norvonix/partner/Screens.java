/*
 * Drives the app under Robolectric as a user would: builds MainActivity and taps its tabs, opens
 * links through UrlRouter and builds the activity they start, and moves fake time on the main
 * looper. Started intents are read from the application's queue, so clearStarted must run before
 * an action whose target next or started should see. Time moves only through pass, passUntil and
 * the swipes, which step the clock a frame at a time and run the tasks that fall due, so
 * animations, scrollers and posted callbacks finish.
 */
package com.norvonix.partner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.norvonix.partner.browser.UrlRouter;
import com.norvonix.partner.main.MainActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Opens screens the way the app does: a tab of MainActivity, or a link through UrlRouter. */
public final class Screens {

    private Screens() {
    }

    /** MainActivity with its tab at index tapped (0 home .. 3 income, 4 mine). */
    public static MainActivity tab(int index) {
        return tap(main().get(), index);
    }

    /** A new MainActivity, used by touch. */
    public static ActivityController<MainActivity> main() {
        // Touch mode is set before the activity is built, so its views start in it.
        touchMode();
        // setup takes the activity through create, start and resume and makes it visible, so its
        // views can be tapped.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Taps tab index of a running MainActivity. */
    public static MainActivity tap(MainActivity main, int index) {
        ((ViewGroup) main.findViewById(R.id.tab_container)).getChildAt(index).performClick();
        // Gives the tab switch, and any requests it starts, 100 ms of fake time to run.
        pass(100);
        return main;
    }

    /** The view of the fragment of that class in the activity (a tab of MainActivity, a page of a pager). */
    public static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                // The first match wins; the view is null if that fragment has none yet.
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Screens are used by touch, as on a phone (lists then keep no selection that follows new rows). */
    public static void touchMode() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /** Forgets the activities started so far, so that next() sees only what follows. */
    public static void clearStarted() {
        // Each call takes one started intent off the queue; the loop empties it.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /** The activity started last since clearStarted, or null. */
    public static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The activity that UrlRouter opens for url, created from the intent the router makes. */
    public static <T extends Activity> T route(String url, Class<T> type) {
        touchMode();
        // A plain activity is the starting point, so the intent that follows comes only from
        // UrlRouter.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        clearStarted();
        UrlRouter.open(from, url);
        return started(type);
    }

    /** The activity that the next startActivity asked for, of that class, created from its intent. */
    public static <T extends Activity> T started(Class<T> type) {
        Intent intent = next();
        // Fails when nothing was started or a different class was; the intent's component names
        // the class.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("opened " + intent + ", not " + type.getSimpleName());
        }
        // The activity is built from that very intent, so its extras reach onCreate.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Lets fake time pass on the main looper a frame (16 ms) at a time, running what falls due, until the condition
     * holds (at most 1000 frames). Unlike idle(), a task that posts itself again (pull-to-refresh's scroller) can't
     * keep it in one instant for ever.
     */
    public static void passUntil(Callable<Boolean> condition) {
        try {
            // The condition is checked before each frame, so a condition that already holds costs
            // no time.
            for (int frame = 0; !condition.call(); frame++) {
                if (frame == 1000) {
                    throw new AssertionError("condition not met in 1000 frames");
                }
                frame();
            }
        } catch (RuntimeException | AssertionError e) {
            // Assertion failures and runtime exceptions pass through unchanged; only checked
            // exceptions from the condition get wrapped.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void frame() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs at most 500 tasks that are due now, so a task that keeps posting itself for now
        // can't hold the frame for ever.
        for (int n = 0; n < 500 && !looper.isIdle(); n++) {
            looper.runOneTask();
        }
        // Then the clock moves one frame, so delayed tasks fall due in a later frame.
        ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        // The real sleep gives other threads time to post their results, such as network answers.
        Thread.sleep(10);
    }

    /** Lets ms of fake time pass (answers from the network that come meanwhile are handled). */
    public static void pass(int ms) {
        // Counted in whole frames: 100 ms is 6 frames, or 96 ms of fake time, and below 16 ms no
        // time passes.
        int[] left = {ms / 16};
        passUntil(() -> left[0]-- <= 0);
    }

    /** A finger's quick swipe up the list (down, moves, up) that flings on; returns once the list has come to rest. */
    public static void swipeUp(AbsListView list) {
        swipeUp(list, 8);
    }

    /** A swipe up whose moves are ms apart: a slow one (100) stops where the finger lifts. */
    public static void swipeUp(AbsListView list, int ms) {
        float x = list.getWidth() / 2f;
        // The finger goes from 80% to 20% of the list's height, so it starts and ends inside the
        // list.
        float from = list.getHeight() * 0.8f;
        float to = list.getHeight() * 0.2f;
        // Every event carries the same down time, as the events of one gesture do.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
        // Ten moves, each a tenth of the way, with the clock moved ms between them: at 8 ms the
        // finger is fast enough for a fling, and at 100 ms it is slow.
        for (int i = 1; i <= 10; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, to, 0));
        // 1.5 s of fake time lets the fling come to rest.
        pass(1500);
    }

    /** Swipes until the last row of the list shows. */
    public static void scrollToEnd(AbsListView list) {
        // At most 30 swipes, so a list that never reaches its end can't loop for ever; a list
        // whose last row already shows isn't touched.
        for (int i = 0; i < 30 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            swipeUp(list);
        }
    }

    /** The first TextView under root (or root itself) whose text equals text, or null. */
    public static View withText(View root, String text) {
        // Searches depth first, a parent before its children and children in order.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String text(Activity activity, int id) {
        // Throws if no view has that id, or if the view isn't a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
