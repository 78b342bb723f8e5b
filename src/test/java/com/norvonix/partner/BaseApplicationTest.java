package com.norvonix.partner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.ali.auth.third.core.context.KernelContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The application named in the manifest starts through AppInitializer. */
@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Test
    public void startsWithHandlersTradeSdkAndPushRegistration() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BaseApplication);
        assertSame(Looper.getMainLooper(), BaseApplication.mainHandler.getLooper());
        assertNotSame(Looper.getMainLooper(), BaseApplication.backgroundHandler.getLooper());
        assertSame(app, KernelContext.getApplicationContext());

        // The push registration's result reaches PushMessageExecute as a command result and as the
        // register result; each passes a message to the background handler (stood in for here so the
        // test can read what it gets); the command result carries the upload info.
        List<Object> received = new ArrayList<>();
        BaseApplication.backgroundHandler = new Handler(Looper.getMainLooper(), msg -> received.add(msg.obj));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, received.size());
        String[] upload = (String[]) received.get(0);
        assertTrue(upload[1].length() > 0);
        assertArrayEquals(new String[]{"uploadinfo", upload[1], app.getString(R.string.register_success)}, upload);
        assertEquals(app.getString(R.string.register_success), received.get(1));
    }
}
