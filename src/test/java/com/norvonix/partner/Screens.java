package com.norvonix.partner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.norvonix.partner.browser.UrlRouter;
import com.norvonix.partner.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Opens screens the way the app does: a tab of MainActivity, or a link through UrlRouter. */
public final class Screens {

    private Screens() {
    }

    /** MainActivity with its tab at index tapped (0 home .. 3 income, 4 mine). */
    public static MainActivity tab(int index) {
        return tap(Robolectric.buildActivity(MainActivity.class).setup().get(), index);
    }

    /** Taps tab index of a running MainActivity. */
    public static MainActivity tap(MainActivity main, int index) {
        ((ViewGroup) main.findViewById(R.id.tab_container)).getChildAt(index).performClick();
        TestSupport.waitFor(() -> true);
        return main;
    }

    /** Forgets the activities started so far, so that next() sees only what follows. */
    public static void clearStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /** The activity started last since clearStarted, or null. */
    public static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The activity that UrlRouter opens for url, created from the intent the router makes. */
    public static <T extends Activity> T route(String url, Class<T> type) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        clearStarted();
        UrlRouter.open(from, url);
        Intent intent = next();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError(url + " opened " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets time pass on the main looper (delayed posts, animations) until the condition holds, at most 10 s of waiting. */
    public static void passUntil(Callable<Boolean> condition) {
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /** Scrolls the list to its last row as a fling would and lets it come to rest. */
    public static void scrollToEnd(AbsListView list) {
        list.smoothScrollToPosition(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The first view under root whose TextView text equals text (the view itself or its row parent). */
    public static View withText(View root, String text) {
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
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
