package com.norvonix.core.prefs;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.norvonix.partner.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The session is written through one accessor and read through the others: they must share one store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedPreferencesHelperTest {

    @Before
    public void setUp() {
        TestSupport.newProcess();
    }

    @Test
    public void sharedDefaultAndLegacyAccessorsGiveOneStore() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferencesHelper.getSharedInstance(context).putString2("user_id", "42");
        SharedPreferencesHelper.getDefaultInstance(context).putInt2("user_role", 1);

        assertEquals("42", SharedPreferencesHelper.getDefaultInstanceLegacy(context).getString("user_id", ""));
        assertEquals("42", SharedPreferencesHelper.getDefaultInstance(context).getString("user_id", ""));
        assertEquals(1, SharedPreferencesHelper.getSharedInstance(context).getInt("user_role", 0));
    }
}
