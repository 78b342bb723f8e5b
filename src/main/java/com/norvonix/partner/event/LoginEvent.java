/*
 * An event carrying the new login state, so that screens can react to a logged-in or logged-out
 * user.
 */
package com.norvonix.partner.event;

/**
 * Posted when the user has logged in (true) or out (false).
 */
public class LoginEvent {

    private final boolean loggedIn;

    public LoginEvent(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }
}
