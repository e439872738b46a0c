package com.mironex.youlouk;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Robolectric runs the app as this subclass (its "Test" + application naming): the stand-in
 * backend listens before the real App signs in, and after each test the screens it left open stop
 * hearing the next test's events.
 */
public class TestApp extends App implements TestLifecycleApplication {
    @Override
    public void onCreate() {
        // The server must listen before super.onCreate, since the App signs in there.
        Backend.start(getString(R.string.api_base_url));
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        try {
            Field instance = EventBus.class.getDeclaredField("defaultInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
