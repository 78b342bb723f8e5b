package com.norvonix.partner.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.norvonix.partner.event.EventBus;
import com.norvonix.partner.event.LoginEvent;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logging out must reach the screens registered on the bus, as MainActivity registers. */
@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    public static class Screen {
        LoginEvent heard;

        @Subscribe
        public void answerLoginResultEvent(LoginEvent event) {
            heard = event;
        }
    }

    @Test
    public void clearUserInfoPostsLoggedOutToRegisteredScreens() {
        Screen screen = new Screen();
        EventBus.getInstance().register(screen);
        try {
            UserSession.clearUserInfo();
        } finally {
            EventBus.getInstance().unregister(screen);
        }
        assertNotNull(screen.heard);
        assertFalse(screen.heard.isLoggedIn());
    }
}
