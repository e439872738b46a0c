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
    /**
     * Pairs of a resource id the code writes as a number and the name public.xml gives it. If
     * resources shift, the number no longer names the resource and this test fails.
     */
    private static final Object[][] PINNED = {
            {0x7f13001d, "string/billing_feature_not_supported"}, {0x7f13001e, "string/billing_error"},
            {0x7f13001f, "string/billing_unavailable"}, {0x7f130021, "string/billing_user_canceled"},
            {0x7f130023, "string/billing_error_code"}, {0x7f130024, "string/billing_service_unavailable"},
    };

    @Test public void eachPinnedNumberNamesItsResource() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (Object[] pin : PINNED)
            assertEquals("com.mironex.youlouk:" + pin[1], res.getResourceName((Integer) pin[0]));
    }
}
