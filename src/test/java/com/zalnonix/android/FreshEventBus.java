package com.zalnonix.android;

import java.lang.reflect.Field;

import de.greenrobot.event.EventBus;

/**
 * Robolectric drops the main looper's pending messages between tests, and EventBus's singleton
 * keeps waiting for a main-thread message it posted before: later main-thread events would never
 * arrive. Each test therefore starts with a new default bus.
 */
public final class FreshEventBus {
    private FreshEventBus() {
    }

    public static void reset() throws Exception {
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
