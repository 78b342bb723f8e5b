/*
 * JUnit 3-style Android test case that sets up a plain Application class for testing.
 */
package com.norvonix.partner.test;

import android.app.Application;
import android.test.ApplicationTestCase;

public class ApplicationTest extends ApplicationTestCase<Application> {
    public ApplicationTest() {
        super(Application.class);
    }
}
