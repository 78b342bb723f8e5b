/*
 * Drives the app's cold start under Robolectric with native graphics. StubServer is started, the
 * launcher intent is resolved and its activity built, and the first screen is drawn to a PNG. The
 * test then either follows an activity the current screen has started or taps the screen's centre,
 * at most ten times, until MainActivity is in front. It then samples the main screen's visible
 * texts until they stop changing and StubServer has logged the category request, saves a second
 * PNG and prints those texts. launch and tapCentre both idle the main looper, so posted work runs
 * before the next step reads the screen.
 */
package com.norvonix.partner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvonix.partner.main.MainActivity;
import com.norvonix.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README: mvn -B test -Dtest=StartApp): the stand-in server, then the app from its launcher as the system
 * starts it; what shows is saved as target/start-1-*.png, a tap at a time goes past the guide, and once the main
 * screen's first requests have landed it is saved as target/start-2-*.png and its texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server has to be running before launch, so the first screen's requests get answers.
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // launch loads the activity class named by the intent's component, so the intent returned
        // here must name a component.
        Activity shown = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        save(shown, "start-1-");
        // The cap of 10 rounds ends the loop even if MainActivity never comes to the front; the
        // code then goes on with whatever screen is shown.
        for (int taps = 0; !(shown instanceof MainActivity) && taps < 10; taps++) {
            // getNextStartedActivity removes the intent it returns, so each start is followed only
            // once; the test taps only when no start is pending.
            Intent next = shadowOf(shown).getNextStartedActivity();
            if (next != null) {
                shown = launch(next);
            } else {
                tapCentre(shown);
            }
        }
        List<String> texts = texts(shown.getWindow().getDecorView(), new ArrayList<>());
        // A round ends the wait only when two samples taken a second apart match and at least one
        // category request has reached StubServer. Otherwise the wait stops after 15 s of wall
        // time and keeps the last sample.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            // The real sleep gives network threads time to deliver replies; idleFor then advances
            // the looper clock by a second and runs the main-thread work that came due.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            List<String> now = texts(shown.getWindow().getDecorView(), new ArrayList<>());
            if (now.equals(texts) && !StubServer.requests("operation/v1/category").isEmpty()) break;
            texts = now;
        }
        save(shown, "start-2-");
        System.out.println("[start] " + shown.getClass().getSimpleName() + " shows: " + String.join(" | ", texts));
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible; the
     * one-second idle then runs work it posted, such as delayed starts.
     */
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /** A tap at the screen's centre: the topmost clickable view there is clicked. */
    private static void tapCentre(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Taps the middle of the decor view, so the window must already be laid out; a zero-size
        // root puts the point at 0,0.
        View hit = hit(root, root.getWidth() / 2, root.getHeight() / 2);
        if (hit != null) hit.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Searches depth first and visits children from last to first, because later children draw on
     * top. It returns the deepest clickable view whose visible rectangle contains the point; a
     * clickable parent is returned only when no child qualifies. A view that is not VISIBLE, or
     * does not contain the point, cuts off its whole subtree.
     */
    private static View hit(View view, int x, int y) {
        Rect rect = new Rect();
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(rect) || !rect.contains(x, y)) return null;
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View child = hit(((ViewGroup) view).getChildAt(i), x, y);
                if (child != null) return child;
            }
        }
        return view.isClickable() ? view : null;
    }

    private static void save(Activity activity, String prefix) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the view must be measured before
        // this runs.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The prefix plus the activity's simple name gives, for example,
        // target/start-2-MainActivity.png; mkdirs creates target when it does not exist.
        File file = new File("target", prefix + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] " + activity.getClass().getSimpleName() + " saved as " + file);
    }

    /**
     * Collects text in preorder, which is drawing order. Only TextViews with non-empty text and an
     * on-screen rectangle count, so buttons and edit fields are included. A view that is not
     * VISIBLE drops its whole subtree.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
