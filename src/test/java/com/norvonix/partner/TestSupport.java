/*
 * Helpers shared by the Robolectric tests. newProcess empties static state that outlives one
 * test's application. waitFor pumps the main looper until a condition holds. login drives
 * LoginActivity against StubServer the way a user would. Tests call newProcess first, then start
 * StubServer, then log in when a screen needs a user; login depends on waitFor to let replies from
 * network threads reach the main thread.
 */
package com.norvonix.partner;

import com.norvonix.core.prefs.SharedPreferencesHelper;

import android.os.Looper;
import android.widget.EditText;

import com.norvonix.partner.activity.LoginActivity;
import com.norvonix.partner.event.EventBus;
import com.norvonix.partner.util.UserSession;
import com.norvonix.stub.StubServer;

import com.squareup.otto.Bus;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric keeps static fields between the tests of one sandbox while it gives each test a new application.
 * SharedPreferencesHelper caches its helpers, with the context they were made for, the event bus keeps its
 * subscribers, and BaseActivity the screen in front, for the life of the process; a test starts with them empty, as a
 * new process does.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void newProcess() {
        // Clearing this keeps a screen from an earlier test from counting as the one in front.
        BaseActivity.front = null;
        try {
            // The field is read by name through reflection. If it is renamed, NoSuchFieldException
            // is thrown, and the catch below turns it into a test failure.
            Field instances = SharedPreferencesHelper.class.getDeclaredField("INSTANCES");
            instances.setAccessible(true);
            ((Map<?, ?>) instances.get(null)).clear();
            // Otto keeps handlers and producers in per-event-type maps on the bus instance.
            // Clearing both on the singleton removes subscribers that activities of earlier tests
            // registered.
            for (String subscribers : new String[]{"handlersByType", "producersByType"}) {
                Field bus = Bus.class.getDeclaredField(subscribers);
                bus.setAccessible(true);
                ((Map<?, ?>) bus.get(EventBus.getInstance())).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive on OkHttp's threads), at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) {
        // The deadline is measured in wall time, because replies come from other threads and not
        // from the looper's clock.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // idle runs only what is due now and does not advance the looper clock, so delayed
                // posts are not reached here.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                // The deadline is checked after the condition, so the condition always gets at
                // least one call, and a success on the last pass still counts.
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in 10 s");
                }
                Thread.sleep(20);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in as a user would: LoginActivity, the phone, get-code, the code the stand-in server sent, login. */
    public static void login(String phone) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.phone)).setText(phone);
        // The code recorded before the tap is remembered, so only a newly sent code is used and a
        // code left over from an earlier request is ignored.
        String before = StubServer.lastVerifyCode(phone);
        activity.findViewById(R.id.getcode).performClick();
        waitFor(() -> StubServer.lastVerifyCode(phone) != null && !StubServer.lastVerifyCode(phone).equals(before));
        ((EditText) activity.findViewById(R.id.pwd)).setText(StubServer.lastVerifyCode(phone));
        activity.findViewById(R.id.ok).performClick();
        // The login is complete only when UserSession reports it, because the reply is stored off
        // the main thread.
        waitFor(UserSession::isLoggedIn);
    }
}
