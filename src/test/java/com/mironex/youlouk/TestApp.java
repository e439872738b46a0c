package com.mironex.youlouk;

/**
 * Robolectric runs the app as this subclass (its "Test" + application naming): the stand-in
 * backend listens before the real App signs in.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        Backend.start(getString(R.string.api_base_url));
        super.onCreate();
    }
}
