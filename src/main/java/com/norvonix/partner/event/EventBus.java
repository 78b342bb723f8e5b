/*
 * Wraps Otto's Bus as one shared instance and moves every post onto the main thread, so
 * subscribers may touch views.
 */
package com.norvonix.partner.event;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one event bus (Otto): subscribers mark their methods with @Subscribe and hear events
 * on the main thread, whichever thread posts them.
 */
public class EventBus extends Bus {

    private static final EventBus instance = new EventBus();

    private EventBus() {
        // ANY turns off Otto's own thread check, because post below does the moving instead.
        super(ThreadEnforcer.ANY);
    }

    public static EventBus getInstance() {
        return instance;
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            // From another thread the post is queued, so subscribers hear it after this call
            // returns, not during it.
            new Handler(Looper.getMainLooper()).post(() -> EventBus.super.post(event));
        }
    }
}
