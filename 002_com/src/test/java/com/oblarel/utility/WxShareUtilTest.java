/*
 * Drives the Weibo share path against the local ApiServer that DeviceHost starts. In both tests a
 * bare Activity is the caller, and its started intents are read through its shadow and built as
 * ShareActivity screens. The run helper is polled until the expected result appears. The Weibo
 * message is rebuilt from the bundle held in BigDataHolderStrongReference under "id_bundle". The
 * first test shares a spot through WxShareUtil and also waits for the share stat to reach the
 * server's stat_dots table. The second launches SpotSaveShareActivity for a logged-in user and
 * checks that the post carries a picture.
 */
package com.oblarel.utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.oblarel.bean.ISpotPreviewItem;
import com.oblarel.bean.SpotList;
import com.oblarel.bean.TripNew;
import com.oblarel.bean.User;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.sharepreferences.SpotOfflineCachePreference;
import com.oblarel.socialshare.BigDataHolderStrongReference;
import com.oblarel.socialshare.ShareActivity;
import com.oblarel.socialshare.ShareConfig;
import com.oblarel.socialshare.SharePlatform;
import com.oblarel.view.DeviceHost;
import com.oblarel.view.SpotSaveShareActivity;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

import apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WxShareUtilTest {
    /**
     * Started before each test and stopped after it.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = DeviceHost.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The spot share screen's Weibo button (SpotSaveShareActivity): the post carries the spot's
     * text and link, and the share is counted on the server as a spot (8002) shared to Weibo (101).
     */
    @Test
    public void spotSharedToWeiboCarriesItsTextAndLinkAndIsCounted() throws Exception {
        // A static flag, reset so that state from an earlier test in the same JVM does not carry
        // over.
        ShareConfig.initialized = false;
        Activity spotScreen = Robolectric.buildActivity(Activity.class).setup().get();
        TripNew trip = new TripNew();
        trip.setName("Autumn in Kyoto");
        trip.setCoverImage("http://img.oblarel.example/trip/2387.jpg");
        // share_url is a relative path; the expected link below shows it resolved against the web
        // host.
        SpotList spot = new SpotList(new org.json.JSONObject(
                "{\"spot_id\":\"9001\",\"text\":\"Red leaves at Tofuku-ji\",\"share_url\":\"spot/9001/\"}"));

        // Snapshot of the existing stat rows, so only rows added by this share are matched later.
        List<JSONObject> earlier = server.store().table("stat_dots").all();
        WxShareUtil.share(spotScreen, trip, spot, SharePlatform.SINA_WEIBO);
        // The first started intent is built as a ShareActivity, before the one that goes to Weibo.
        Intent configOnly = shadowOf(spotScreen).getNextStartedActivity();
        Robolectric.buildActivity(ShareActivity.class, configOnly).setup();
        Intent weibo = null;
        // Up to 100 rounds, each advancing the main looper by 50 ms and sleeping 20 ms, so
        // background work can finish.
        for (int i = 0; i < 100 && weibo == null; i++) {
            run();
            weibo = shadowOf(spotScreen).getNextStartedActivity();
        }
        // What the app hands the Weibo sender: the spot's text and its link.
        WeiboMultiMessage message = new WeiboMultiMessage().toObject(
                (Bundle) BigDataHolderStrongReference.getInstance().get("id_bundle"));
        // The text ends with a colon and the spot's text.
        assertTrue(message.textObject.text, message.textObject.text.endsWith(":Red leaves at Tofuku-ji"));
        assertEquals("http://web.oblarel.com/spot/9001/?sns_share=101", message.mediaObject.actionUrl);
        // The Weibo intent is built only after the message is checked; the stat is polled after
        // this step.
        Robolectric.buildActivity(ShareActivity.class, weibo).setup();

        // Matches only new rows whose raw text holds 8002:9001, spot 9001 counted as a spot.
        List<JSONObject> dots = server.store().table("stat_dots").where(d -> !earlier.contains(d) && d.getString("raw").contains("8002:9001"));
        for (int i = 0; i < 100 && dots.isEmpty(); i++) {
            run();
            dots = server.store().table("stat_dots").where(d -> !earlier.contains(d) && d.getString("raw").contains("8002:9001"));
        }
        // The first entry is read; the polling above stops as soon as at least one matching row
        // exists.
        JSONObject entry = dots.get(0).getJSONArray("entries").getJSONObject(0);
        assertEquals("8", entry.getString("channel"));
        assertEquals("[\"101\"]", entry.getJSONArray("events").getJSONObject(0).getJSONArray("values").toJSONString());
    }

    /**
     * A just saved spot shared to Weibo from its share screen (SpotSaveShareActivity, web sharing):
     * the post carries the share picture.
     */
    @Test
    public void savedSpotSharedToWeiboCarriesThePicture() throws Exception {
        ShareConfig.initialized = false;
        // A bundle left by the other test must not satisfy the poll below.
        BigDataHolderStrongReference.getInstance().clear("id_bundle");
        Activity spotScreen = Robolectric.buildActivity(Activity.class).setup().get();
        // Builds a User from the server's user 1 row and logs it in, so the share screen has an
        // account.
        JSONObject account = server.store().users.get(1);
        User user = new User();
        user.netId = account.getLongValue("id");
        user.account = account.getString("mobile");
        user.userName = account.getString("name");
        user.isUsing = true;
        UserCenter.getInstance(spotScreen).login(user);
        // The relative spot link is stored before the share screen is launched.
        SpotOfflineCachePreference.getInstance(spotScreen).setSpotShareUrl("spot/9001/");
        SpotSaveShareActivity.launchFromSpotList(spotScreen, new ArrayList<String>(), 1, "Red leaves at Tofuku-ji",
                new ArrayList<ISpotPreviewItem>(), null);
        SpotSaveShareActivity share = Robolectric.buildActivity(SpotSaveShareActivity.class,
                shadowOf(spotScreen).getNextStartedActivity()).setup().get();
        // Called directly, after which the next started intent is built as the ShareActivity that
        // sends to Weibo.
        share.onPreviewReset();
        Robolectric.buildActivity(ShareActivity.class, shadowOf(spotScreen).getNextStartedActivity()).setup();
        // The bundle appears only once the share picture is ready, so it is polled the same way.
        for (int i = 0; i < 100 && BigDataHolderStrongReference.getInstance().get("id_bundle") == null; i++) {
            run();
        }
        WeiboMultiMessage message = new WeiboMultiMessage().toObject(
                (Bundle) BigDataHolderStrongReference.getInstance().get("id_bundle"));
        assertNotNull(message.imageObject);
        assertNotNull(message.imageObject.imageData);
    }

    /**
     * Advances the main looper's clock by 50 ms, then sleeps in real time so worker threads can
     * run.
     */
    private static void run() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(20);
    }
}
