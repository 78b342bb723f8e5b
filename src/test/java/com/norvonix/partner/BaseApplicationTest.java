/*
 * Starts the app under Robolectric and checks what its application sets up: the two shared
 * handlers, the trade SDK's context and the push registration messages.
 */
package com.norvonix.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.ali.auth.third.core.context.KernelContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The application named in the manifest starts through AppInitializer. */
@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Test
    public void startsWithHandlersTradeSdkAndPushRegistration() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BaseApplication);
        // mainHandler must run on the main looper, and backgroundHandler on a separate one.
        assertSame(Looper.getMainLooper(), BaseApplication.mainHandler.getLooper());
        assertNotSame(Looper.getMainLooper(), BaseApplication.backgroundHandler.getLooper());
        // The trade SDK's kernel context must hold this application.
        assertSame(app, KernelContext.getApplicationContext());

        // The push registration's result reaches PushMessageExecute as a command result and as the
        // register result; each passes a message to the app's push handler, which logs it; the
        // command result carries the upload info.
        String success = app.getString(R.string.register_success);
        // The registration answers arrive asynchronously, so the test waits until both log lines
        // exist before reading them.
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("push").size() == 2);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("push");
        // The first line is the command result's list printed as text. The message goes to
        // assertTrue, so a failure shows it.
        assertTrue(logs.get(0).msg, logs.get(0).msg.matches("\\[uploadinfo, .+, " + success + "]"));
        assertEquals(success, logs.get(1).msg);
    }
}
