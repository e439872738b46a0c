package com.mironex.youlouk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test public void startSignsInAndSharesTokenUserGoldAndTagsUnderEveryName() {
        App app = App.instance;
        // Sign-in runs when the App starts, so the main looper is run until both the token and the
        // tags have arrived.
        Backend.await(() -> app.token.getValue() != null && app.tags.getValue() != null);
        assertSame(app, App.shared);
        assertSame(app, App.session);
        assertSame(app, App.globalData);
        assertSame(app, App.userState);
        // Each older name must be the same LiveData object, so an observer on any name sees every
        // update.
        assertSame(app.token, app.tokenLiveData);
        assertSame(app.token, app.tokenData);
        assertSame(app.userInfo, app.userLiveData);
        assertSame(app.tags, app.tagsLiveData);
        assertSame(app.gold, app.countData);
        assertSame(app.gold, app.countLiveData);
        assertSame(app.videoListData, app.allVideos);
        assertSame(app.videoListData, app.videoInfos);
        assertSame(app.videoListData, app.videoList);
        assertNotNull(app.userInfo.getValue().getHx_username());
        assertFalse(app.tags.getValue().isEmpty());
        // An observer is attached before gold is read, and gold must then equal the signed-in
        // user's gold balance.
        app.gold.observeForever(g -> { });
        assertEquals(Integer.valueOf(app.userInfo.getValue().getGold_balance()), app.gold.getValue());
    }
}
