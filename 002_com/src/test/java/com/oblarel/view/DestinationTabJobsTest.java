/*
 * Runs the older destination screens, each opened from an explicit intent with its extras, against
 * an API server started for each test. Most tests wait until an expected text appears in the
 * screen and then check further texts or the intent the next tap started. The route-map test goes
 * furthest. It opens the chosen route in the recommendation screen, checks that the tap stores the
 * map in the offline database and starts DownService, then runs that service itself. It waits for
 * the download notification and for the stored status to change. The messages test logs in first.
 */
package com.oblarel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ListView;

import com.oblarel.R;
import com.oblarel.database.OffLineDBManager;
import com.oblarel.net.bean.NetRouteMap;
import com.oblarel.service.DownService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import apiserver.ApiServer;

/**
 * The older destination screens, each started by its intent, against the API server stand-in: the
 * recommended destinations, a destination's recommendation page, its offline route maps with one
 * picked for download, the users who have been to a place, and all messages one a sender.
 */
@RunWith(RobolectricTestRunner.class)
public class DestinationTabJobsTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = SpotsTestSupport.startServer();
    }

    @After
    public void tearDown() {
        SpotsTestSupport.stop(server);
    }

    /**
     * Builds an explicit intent for the screen class in the test application.
     */
    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    @Test
    public void theDestinationTabListsTheRecommendedDestinations() throws Exception {
        final DestinationActivity tab = SpotsTestSupport.open(intent(DestinationActivity.class));
        SpotsTestSupport.waitFor("the destinations", () -> SpotsTestSupport.allText(tab).contains("北京"));
        String shown = SpotsTestSupport.allText(tab);
        assertTrue(shown, shown.contains("胡同、宫殿和烤鸭"));
        // The whole shown text is the assertion message, so a failure prints what the screen held.
        assertTrue(shown, shown.contains("杭州") && shown.contains("东京"));
    }

    @Test
    public void aDestinationsRecommendationShowsItsPageAndLeadsToThePlace() throws Exception {
        Intent open = intent(RecommendDestinationActivity.class).putExtra("type", "3").putExtra("id", "2002")
                .putExtra("name", "北京");
        final RecommendDestinationActivity page = SpotsTestSupport.open(open);
        SpotsTestSupport.waitFor("the page", () -> SpotsTestSupport.allText(page).contains("吃什么"));
        String shown = SpotsTestSupport.allText(page);
        assertTrue(shown, shown.contains("老北京的一天"));
        assertTrue(shown, shown.contains("从故宫走到胡同"));
        assertTrue(shown, shown.contains("烤鸭要趁热吃，四季民福要早点去排队。"));
        // The expected line is built from the same string resource with "北京" filled in, so it
        // follows the resource's wording.
        assertTrue(shown, shown.contains(page.getString(R.string.recommend_destination_go_to, "北京")));

        page.findViewById(R.id.llSpot).performClick();
        Intent place = SpotsTestSupport.nextStarted(page);
        // llSpot must start SpotActivity for the same id, 2002.
        assertEquals(SpotActivity.class.getName(), place.getComponent().getClassName());
        assertEquals("2002", place.getStringExtra("id"));
    }

    @Test
    public void aTapOnALoopedGalleryImageOpensThatImagesPlace() throws Exception {
        Intent open = intent(RecommendDestinationActivity.class).putExtra("type", "3").putExtra("id", "2002")
                .putExtra("name", "北京");
        final RecommendDestinationActivity page = SpotsTestSupport.open(open);
        SpotsTestSupport.waitFor("the page", () -> SpotsTestSupport.allText(page).contains("从故宫走到胡同"));
        // The gallery of two images loops, so position 2 shows the first image again.
        ((AdapterView<?>) page.findViewById(R.id.ng_gallery)).performItemClick(null, 2, 0);
        // The started intent must carry the id "3012".
        assertEquals("3012", SpotsTestSupport.nextStarted(page).getStringExtra("id"));
    }

    @Test
    public void aRouteMapOfADestinationIsPickedAndItsDownloadStarts() throws Exception {
        final DestinationOfflineMapFragment maps = SpotsTestSupport.open(intent(DestinationOfflineMapFragment.class)
                .putExtra("type", "3").putExtra("id", "2002"));
        SpotsTestSupport.waitFor("the route maps", () -> SpotsTestSupport.allText(maps).contains("中轴线漫步"));
        ListView list = (ListView) maps.findViewById(R.id.offline_map_listview);
        // performItemClick takes no view, position 1 and id 0, and goes straight to the list's
        // item-click handling.
        list.performItemClick(null, 1, 0);
        Intent open = SpotsTestSupport.nextStarted(maps);
        // The type "offline_map" makes RecommendDestinationActivity show the route instead of a
        // destination.
        assertEquals("offline_map", open.getStringExtra("type"));

        final RecommendDestinationActivity route = SpotsTestSupport.open(open);
        SpotsTestSupport.waitFor("the route's summary", () -> SpotsTestSupport.allText(route).contains("永定门、故宫、钟鼓楼"));
        assertTrue(SpotsTestSupport.allText(route).contains("中轴线漫步"));

        route.findViewById(R.id.llSpot).performClick();
        // The tap must already have stored map 601, so it is read back from a fresh
        // OffLineDBManager.
        NetRouteMap stored = new OffLineDBManager(route).getMap(601);
        assertNotNull("kept for download", stored);
        assertEquals(2, stored.status);
        assertTrue(stored.route_map_summary.contains("永定门、故宫、钟鼓楼"));
        // nextStartedService skips the starts of other services, and gives null when none of this
        // type was recorded.
        Intent download = DeviceHost.nextStartedService(DownService.class);
        assertNotNull(download);
        assertEquals("com.oblarel.service.down_start", download.getAction());
        assertEquals(601L, download.getLongExtra("id", -1));

        // The download shows its progress in a notification until the map is in.
        Robolectric.buildService(DownService.class, download).create().startCommand(0, 1);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) route.getSystemService(Context.NOTIFICATION_SERVICE));
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // For up to 10 seconds, one main-looper task runs whenever one is queued; otherwise the
        // loop sleeps 10 ms so the service's background work can post. The loop ends at the first
        // notification.
        for (long end = System.currentTimeMillis() + 10000; notifications.size() == 0 && System.currentTimeMillis() < end; ) {
            if (main.isIdle()) {
                Thread.sleep(10);
            } else {
                main.runOneTask();
            }
        }
        // The notification's remote views are inflated into a FrameLayout so that tvSyncing can be
        // read.
        View shown = notifications.getAllNotifications().get(0).contentView.apply(route, new FrameLayout(route));
        assertTrue(((TextView) shown.findViewById(R.id.tvSyncing)).getText().toString().contains("中轴线漫步"));
        // The download counts as finished once the stored status of map 601 reads 1.
        SpotsTestSupport.waitFor("the map", () -> new OffLineDBManager(route).getMap(601).status == 1);
    }

    @Test
    public void thePeopleWhoHaveBeenToAPlaceAreListed() throws Exception {
        final WishAndBeenActivity people = SpotsTestSupport.open(intent(WishAndBeenActivity.class)
                .putExtra("type", "5").putExtra("id", "3001").putExtra("name", "西湖断桥").putExtra("beenCount", 2L));
        SpotsTestSupport.waitFor("the people", () -> SpotsTestSupport.allText(people).contains("陈默"));
        assertTrue(SpotsTestSupport.allText(people).contains("李想"));
    }

    @Test
    public void allMessagesShowTheNewestOfEachSender() throws Exception {
        // The message list is fetched for a logged-in user, so login comes before the screen
        // opens.
        SpotsTestSupport.login();
        final AllMessageActivity messages = SpotsTestSupport.open(intent(AllMessageActivity.class));
        SpotsTestSupport.waitFor("the messages", () -> SpotsTestSupport.allText(messages).contains("陈默 给你发了私信"));
        String shown = SpotsTestSupport.allText(messages);
        assertTrue(shown, shown.contains("苏晴 关注了你") && shown.contains("李想 评论了你的游记"));
    }
}
