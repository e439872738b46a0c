package com.mironex.youlouk;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every resource id the code writes as a number reaches the resource public.xml names for it. */
@RunWith(RobolectricTestRunner.class)
public class PinnedIdsTest {
    private static final Object[][] PINNED = {
            {0x7f0a0243, "id/main"}, {0x7f0a0344, "id/shortCodes"}, {0x7f0a0399, "id/textView"},
            {0x7f0d00fc, "layout/item_short_video"}, {0x7f0d0102, "layout/item_short_drama"},
            {0x7f100001, "mipmap/ic_paused"}, {0x7f100002, "mipmap/ic_favorite_off"}, {0x7f100003, "mipmap/ic_favorite_on"},
            {0x7f100007, "mipmap/ic_like_off"}, {0x7f100008, "mipmap/ic_like_on"}, {0x7f100089, "mipmap/ic_online"},
            {0x7f1000ae, "mipmap/ic_not_liked"}, {0x7f1000c4, "mipmap/ic_expand"}, {0x7f1000c5, "mipmap/ic_collapse"},
            {0x7f080080, "drawable/banner_dot_selected"}, {0x7f080081, "drawable/banner_dot"},
            {0x7f080082, "drawable/subscribe_item_bg"}, {0x7f080083, "drawable/subscribe_item_bg_selected"},
            {0x7f080161, "drawable/send_button_disabled"}, {0x7f080162, "drawable/send_button_enabled"},
            {0x7f06001d, "color/subscribe_title"}, {0x7f06001f, "color/subscribe_title_selected"},
            {0x7f13001c, "string/subscribe_default_title"}, {0x7f13001d, "string/billing_feature_not_supported"},
            {0x7f13001e, "string/billing_error"}, {0x7f13001f, "string/billing_unavailable"},
            {0x7f130021, "string/billing_user_canceled"}, {0x7f130023, "string/billing_error_code"},
            {0x7f130024, "string/billing_service_unavailable"},
    };

    @Test public void eachPinnedNumberNamesItsResource() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (Object[] pin : PINNED)
            assertEquals("com.mironex.youlouk:" + pin[1], res.getResourceName((Integer) pin[0]));
        assertEquals(0x7f0a0399, com.vanniktech.emoji.R.id.textView);
        assertEquals(0x7f0a0344, com.vanniktech.emoji.R.id.shortCodes);
        assertEquals(0x7f0a0243, R.id.main);
    }
}
