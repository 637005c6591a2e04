package com.oblarel.socialshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.oblarel.view.customview.NewPlatformsView;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share jobs as a trip screen starts them (BrowseTripActivity's share button): a SocialShare
 * with the NewPlatformsView sheet, shown by ShareActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    private final List<String> results = new ArrayList<String>();
    private Activity tripScreen;

    @Before
    public void setUp() {
        tripScreen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Shares a trip link as the trip screen does and returns the sheet that ShareActivity shows. */
    private ShareActivity openSheet() {
        new SocialShare.Builder().setPlatformsView(new NewPlatformsView())
                .setPlatforms(new SharePlatform[]{SharePlatform.WEIXIN_TIMELINE, SharePlatform.WEIXIN_FRIEND, SharePlatform.SINA_WEIBO})
                .setTitle("Autumn in Kyoto").setText("A trip on 2017.10.01 in Kyoto")
                .setLinkUrl("http://travel.example/trips/2387/")
                .setShareListener(new OnShareListener() {
                    @Override
                    public void onShareToPlatform(SharePlatform platform) {
                        results.add(platform.name());
                    }

                    @Override
                    public void onCancel() {
                        results.add("cancel");
                    }
                }).build().share(tripScreen);
        Intent started = shadowOf(tripScreen).getNextStartedActivity();
        return Robolectric.buildActivity(ShareActivity.class, started).setup().get();
    }

    private static ListView rows(ShareActivity sheet) {
        return (ListView) sheet.findViewById(com.oblarel.R.id.lvItem);
    }

    private static void choose(ShareActivity sheet, int position) {
        ListView list = rows(sheet);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sheetOffersWeChatAndWeiboWhoseShareIsSentAndReachesTheApp() {
        ShareActivity sheet = openSheet();
        ListView list = rows(sheet);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(com.oblarel.R.id.tvItem);
            titles.add(row.getText().toString());
        }
        assertEquals("[WeChat Moments, WeChat friends, Weibo]", titles.toString());
        assertEquals("Share to", ((TextView) sheet.findViewById(com.oblarel.R.id.tvTitle)).getText().toString());

        choose(sheet, 2);
        assertTrue(sheet.isFinishing());

        Intent weibo = shadowOf(sheet).getNextStartedActivity();
        assertEquals(2, weibo.getIntExtra("helper_name", 0));
        WeiboMultiMessage message = new WeiboMultiMessage().toObject(
                (Bundle) BigDataHolderStrongReference.getInstance().get("id_bundle"));
        assertEquals("A trip on 2017.10.01 in Kyoto", message.textObject.text);
        assertEquals("http://travel.example/trips/2387/", message.mediaObject.actionUrl);
        ShareActivity sender = Robolectric.buildActivity(ShareActivity.class, weibo).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[SINA_WEIBO]", results.toString());
        assertTrue(sender.isFinishing());
    }

    @Test
    public void weChatSaysItIsNotInstalled() {
        ShareActivity sheet = openSheet();
        choose(sheet, 1);

        assertEquals("WeChat is not installed", ShadowToast.getTextOfLatestToast());
        assertEquals("[cancel]", results.toString());
        assertTrue(sheet.isFinishing());
    }
}
