package com.norvonix.partner;

import com.norvonix.core.prefs.SharedPreferencesHelper;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric keeps static fields between the tests of one sandbox while it gives each test a new application.
 * SharedPreferencesHelper caches its helpers, with the context they were made for, for the life of the process;
 * a test starts with that cache empty, as a new process does.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void newProcess() {
        try {
            Field instances = SharedPreferencesHelper.class.getDeclaredField("INSTANCES");
            instances.setAccessible(true);
            ((Map<?, ?>) instances.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
