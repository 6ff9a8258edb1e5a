package com.brirotro.sdk.common.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * The SDK's own EventBus, apart from the app's default bus.
 */
public class EventBusHelper {
    private static final EventBus sBus = EventBus.builder().logNoSubscriberMessages(false)
            .sendNoSubscriberEvent(false).build();

    public static EventBus getDefault() {
        return sBus;
    }

    public static void register(Object subscriber) {
        if (!sBus.isRegistered(subscriber)) {
            sBus.register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (sBus.isRegistered(subscriber)) {
            sBus.unregister(subscriber);
        }
    }

    public static boolean isRegister(Object subscriber) {
        return sBus.isRegistered(subscriber);
    }
}
