package com.oblarel.socialshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocialShareTest {

    /**
     * A spot or wish screen's own Weibo button names the platform: before the app ids are read,
     * ShareActivity opens only to read them from its manifest entry, shows no sheet, and the share
     * goes on to Weibo.
     */
    @Test
    public void defaultPlatformReadsTheConfigThenSharesWithoutTheSheet() {
        ShareConfig.initialized = false;
        final List<SharePlatform> shared = new ArrayList<SharePlatform>();
        Activity spotScreen = Robolectric.buildActivity(Activity.class).setup().get();
        new SocialShare.Builder().setText("A moment at the West Lake").setLinkUrl("http://web.spotshare.example/s/77/")
                .setDefaultPlatform(SharePlatform.SINA_WEIBO)
                .setShareListener(new OnShareListener() {
                    @Override
                    public void onShareToPlatform(SharePlatform platform) {
                        shared.add(platform);
                    }

                    @Override
                    public void onCancel() {
                    }
                }).build().share(spotScreen);

        Intent configOnly = shadowOf(spotScreen).getNextStartedActivity();
        assertEquals(1, configOnly.getIntExtra("helper_name", 0));
        ShareActivity host = Robolectric.buildActivity(ShareActivity.class, configOnly).setup().get();
        assertTrue(host.isFinishing());
        assertNull(host.findViewById(com.oblarel.R.id.lvItem));
        assertEquals("YOUR_SINA_APP_KEY", ShareConfig.sinaAppKey);
        shadowOf(Looper.getMainLooper()).idle();

        Intent weibo = shadowOf(spotScreen).getNextStartedActivity();
        assertEquals(2, weibo.getIntExtra("helper_name", 0));
        Robolectric.buildActivity(ShareActivity.class, weibo).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SharePlatform.SINA_WEIBO, shared.get(0));
    }
}
