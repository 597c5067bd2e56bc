/*
 * Stand-in for the Rong IM SDK's bundled event bus (io.rong.eventbus.EventBus). It is
 * greenrobot EventBus 2.4.0 under the SDK's package: register, registerSticky, post, postSticky,
 * unregister and onEventMainThread subscribers all come from de.greenrobot:eventbus.
 */
package io.rong.eventbus;

public class EventBus extends de.greenrobot.event.EventBus {

    private static volatile EventBus defaultInstance;

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }
}
