/*
 * Runs the life-story screens under Robolectric against the API server that DeviceHost starts,
 * with two Exif-tagged device photos and user 1 logged in by setUp. The helpers build each flow
 * step by step: pickPhotosAndWrite selects the photos and fills the text row, publish follows the
 * preview to its save button and runs the upload service that save starts, and openPlaces opens
 * the place picker from the place row. Moving between activities is done by hand: each next
 * activity is built from the intent read off the shadow of the one that started it, and picker
 * results are handed back with receiveResult. Tests then check the server's store or the reopened
 * spot page.
 */
package com.oblarel.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.oblarel.view.DeviceHost.run;
import static com.oblarel.view.DeviceHost.texts;
import static com.oblarel.view.DeviceHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.oblarel.R;
import com.oblarel.bean.User;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.net.bean.NetPoi;
import com.oblarel.service.UploadSpotService;
import com.oblarel.utility.LocalCache;
import com.oblarel.utility.PathUtility;
import com.oblarel.view.DeviceHost;
import com.oblarel.view.PoiSelectActivity;
import com.oblarel.view.SpotDisplaysDetailsActivity;

import apiserver.ApiServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Publishing a life story (its photos, collection and place), re-editing one's own spot from its page, and keeping an unfinished one in the draft box (and deleting it there). */
@RunWith(RobolectricTestRunner.class)
public class LifeStoryJobTest {
    /**
     * Started fresh for each test and stopped in tearDown; store() exposes the seeded tables that
     * tests read and change.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = DeviceHost.start();
        Application app = RuntimeEnvironment.getApplication();
        // The device's photos: two in the camera folder, taken by the West Lake.
        for (int id = 1; id <= 2; id++) {
            File photo = new File(PathUtility.getCameraDir(), "photo" + id + ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ExifInterface exif = new ExifInterface(photo.getPath());
            // Exif stores each coordinate as degree, minute and second rationals, so this latitude
            // reads 30° 15′ 32.4″ N and the longitude below 120° 9′ 3.6″ E; saveAttributes writes
            // them into the file, and the place picker later searches near this point.
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "30/1,15/1,324/10");
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "120/1,9/1,36/10");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
            exif.saveAttributes();
        }

        // The user is built from seeded account 1 rather than through the login request; the
        // cookie is a token the server itself issued, so the app's requests authenticate as that
        // account.
        JSONObject account = server.store().users.get(1);
        User user = new User();
        user.netId = account.getLongValue("id");
        user.account = account.getString("mobile");
        user.userName = account.getString("name");
        user.cookie = server.store().issueToken(account).getString("access_token");
        user.isUsing = true;
        UserCenter.getInstance(app).login(user);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Picks the device's photos and writes the story's words: the editor the next steps start from. */
    private LifeStoryActivity pickPhotosAndWrite(String words) throws Exception {
        LifeStoryActivity story = Robolectric.buildActivity(LifeStoryActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) story.findViewById(R.id.life_select_list);
        // The loop clicks grid positions 1 and 2, so the wait needs at least three items before
        // any holder is looked up.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= 3);
        for (int position = 1; position <= 2; position++) {
            grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ls_grid_check).performClick();
        }
        story.findViewById(R.id.life_select_complete).performClick();
        // Gives the editor time to replace the grid before its rows are read.
        run(300);
        RecyclerView rows = (RecyclerView) story.findViewById(R.id.rv_life_story_list);
        // Five rows for two photos; the re-edit test sees four rows with one photo and five after
        // adding one. Row 0 holds the text, row 3 the place and row 4 the collection.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 5);
        ((EditText) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.et_spot_editor_input)).setText(words);
        return story;
    }

    /** Saves the story from its preview: the upload service sends it to the server, where its spot is given back. */
    private JSONObject publish(LifeStoryActivity story, String words) throws Exception {
        // The story may have started other activities first; intents are skipped until the
        // preview's, and assertNotNull fails when the queue runs out without one.
        Intent previewIntent = shadowOf(story).getNextStartedActivity();
        while (previewIntent != null && !SpotDisplaysDetailsActivity.class.getName().equals(previewIntent.getComponent().getClassName())) {
            previewIntent = shadowOf(story).getNextStartedActivity();
        }
        assertNotNull(previewIntent);
        SpotDisplaysDetailsActivity preview = Robolectric.buildActivity(SpotDisplaysDetailsActivity.class, previewIntent).setup().get();
        run(300);
        preview.findViewById(R.id.btn_save).performClick();
        // Robolectric records a started service without running it, so the test builds
        // UploadSpotService from the recorded intent and calls startCommand with flags 0 and start
        // id 1.
        Intent upload = DeviceHost.nextStartedService(UploadSpotService.class);
        assertNotNull(upload);
        Robolectric.buildService(UploadSpotService.class, upload).create().startCommand(0, 1);
        // Waits until the server stores a spot whose text matches, then looks it up again to
        // return it, since the lambda's result is not kept.
        waitFor(() -> server.store().spots.first(s -> words.equals(s.getString("text"))) != null);
        return server.store().spots.first(s -> words.equals(s.getString("text")));
    }

    /** Opens the place picker from the story's place row, once the places near its photos are listed. */
    private PoiSelectActivity openPlaces(LifeStoryActivity story) throws Exception {
        RecyclerView rows = (RecyclerView) story.findViewById(R.id.rv_life_story_list);
        // findViewHolderForAdapterPosition gives null for rows not laid out, so row 3 is scrolled
        // into view and given time before its holder is read.
        rows.scrollToPosition(3);
        run(200);
        rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_story_location).performClick();
        // peek leaves the intent queued; callers later take it with
        // getNextStartedActivityForResult and pass it to receiveResult as the request that started
        // the picker.
        PoiSelectActivity places = Robolectric.buildActivity(PoiSelectActivity.class,
                shadowOf(story).peekNextStartedActivityForResult().intent).setup().get();
        // 西湖断桥 is near the photos' point, so its row showing means the nearby places have loaded.
        waitFor(() -> row(places, "西湖断桥") != null);
        return places;
    }

    /** The picker's row, as its list makes it, that shows the text; null when none does. */
    private static View row(PoiSelectActivity places, String text) {
        // Each row is made fresh with getView(i, null, list) rather than read from the list's
        // children, so rows not on screen are found as well.
        ListView list = (ListView) places.findViewById(R.id.poi_list_normal);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void aStoryOfPickedPhotosGoesIntoAChosenCollectionAndShowsOnTheServer() throws Exception {
        LifeStoryActivity story = pickPhotosAndWrite("北京的第一场雪");
        RecyclerView rows = (RecyclerView) story.findViewById(R.id.rv_life_story_list);

        // The collection: the user's stories come from the server; "北京周末" is chosen.
        rows.scrollToPosition(4);
        run(200);
        rows.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.tv_add_story_collection).performClick();
        // peek keeps the intent queued, and the same intent is passed to receiveResult as the
        // request that the collection picker answers.
        Intent pick = shadowOf(story).peekNextStartedActivityForResult().intent;
        assertEquals(SelectTripActivity.class.getName(), pick.getComponent().getClassName());
        SelectTripActivity trips = Robolectric.buildActivity(SelectTripActivity.class, pick).setup().get();
        ListView list = (ListView) trips.findViewById(R.id.listview);
        waitFor(() -> texts(list).contains("北京周末"));
        // The index of the text in texts(list) is used as the row position, which matches only
        // while each row before it contributes one text.
        int row = texts(list).indexOf("北京周末");
        list.performItemClick(list.getChildAt(row), row, row);
        trips.findViewById(R.id.btn_complete).performClick();
        // Finishing shows the complete button has set the picker's result code and intent, which
        // are then handed back to the story.
        assertTrue(trips.isFinishing());
        shadowOf(story).receiveResult(pick, shadowOf(trips).getResultCode(), shadowOf(trips).getResultIntent());
        run(200);

        // Preview, then save: the upload service sends the story to the server.
        story.findViewById(R.id.iv_life_story_title_right).performClick();
        JSONObject spot = publish(story, "北京的第一场雪");
        assertEquals(1, spot.getLongValue("user_id"));
        // 42 must be the seeded id of the chosen 北京周末 collection, which shows the pick reached the
        // upload.
        assertEquals(42, spot.getLongValue("trip_id"));
        assertEquals(2, spot.getJSONArray("photos").size());
        // Then each photo's file: the story's photos show at their addresses on the server.
        waitFor(() -> spot.getJSONArray("photos").stream().noneMatch(p -> ((JSONObject) p).getString("photo").isEmpty()));
    }

    /** Keeps the story unfinished in the draft box; the next story offers the box: it taps the offer and is given back. */
    private LifeStoryActivity keepDraftAndOfferIt(String words) throws Exception {
        LifeStoryActivity story = pickPhotosAndWrite(words);
        // Back on an unfinished story shows a menu; its first item keeps the story as a draft and
        // closes the editor.
        story.onBackPressed();
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView items = (ListView) menu.findViewById(R.id.lvItem);
        items.performItemClick(items.getChildAt(0), 0, 0);
        assertTrue(story.isFinishing());

        LifeStoryActivity next = Robolectric.buildActivity(LifeStoryActivity.class).setup().get();
        // The offer popup shows only after the new editor has found the saved draft, so the wait
        // requires both a popup and that it is showing.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        PopupWindow drafts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Exactly one draft is expected, so each test must start with an empty draft box.
        assertEquals("1", ((TextView) drafts.getContentView().findViewById(R.id.tv_draft_num)).getText().toString());
        // Tapping the offer starts DraftBoxActivity for a result, which callers take from the
        // editor's shadow.
        drafts.getContentView().performClick();
        return next;
    }

    @Test
    public void anUnfinishedStoryWaitsInTheDraftBoxAndReopens() throws Exception {
        LifeStoryActivity next = keepDraftAndOfferIt("还没写完的故事");
        Intent open = shadowOf(next).getNextStartedActivityForResult().intent;
        DraftBoxActivity box = Robolectric.buildActivity(DraftBoxActivity.class, open).setup().get();
        RecyclerView list = (RecyclerView) box.findViewById(R.id.rv_draft_list);
        waitFor(() -> texts(list).contains("还没写完的故事"));
        // Drafts are looked for from position 1; position 0 of this list is not taken as a draft
        // card here or in the delete test.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_draft_card).performClick();
        // Picking a card answers with result code 104; handing that result and its intent back to
        // the waiting editor makes it reload the draft.
        assertEquals(104, shadowOf(box).getResultCode());
        shadowOf(next).receiveResult(open, 104, shadowOf(box).getResultIntent());
        run(300);
        RecyclerView rows = (RecyclerView) next.findViewById(R.id.rv_life_story_list);
        // Five rows again means both photos came back with the draft, and row 0 must hold the
        // saved words.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 5);
        assertEquals("还没写完的故事",
                ((EditText) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.et_spot_editor_input)).getText().toString());
    }

    @Test
    public void aDraftIsDeletedByTappingItsDeleteIconInEditMode() throws Exception {
        LifeStoryActivity next = keepDraftAndOfferIt("不要了的故事");
        DraftBoxActivity box = Robolectric.buildActivity(DraftBoxActivity.class, shadowOf(next).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView list = (RecyclerView) box.findViewById(R.id.rv_draft_list);
        waitFor(() -> texts(list).contains("不要了的故事"));
        // Drafts are kept as files in a folder per user id; the count before deleting lets the
        // test check that exactly one file goes.
        File draftFolder = new File(LocalCache.DRAFT_CACHE_PATH + UserCenter.getInstance(box).getUser().id);
        int kept = draftFolder.listFiles().length;

        // In edit mode the card slides aside; a finger on the delete icon's place in the draft's row taps it.
        box.findViewById(R.id.tv_draft_edit).performClick();
        run(200);
        int position = 1;
        while (!texts(list.findViewHolderForAdapterPosition(position).itemView).contains("不要了的故事")) {
            position++;
        }
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        View icon = row.findViewById(R.id.iv_delete_draft);
        // getLeft and getTop are relative to the icon's parent, and the touch is sent to the row,
        // so the point is the icon's centre in the row's coordinates.
        float x = icon.getLeft() + icon.getWidth() / 2f;
        float y = icon.getTop() + icon.getHeight() / 2f;
        // A down at time 0 and an up 10 ms later at the same point, a short press at one spot,
        // which the row takes as a tap on the icon.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        run(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(200);
        assertFalse(texts(list).contains("不要了的故事"));
        assertEquals(kept - 1, draftFolder.listFiles().length);
    }

    @Test
    public void theStorysPlaceIsPickedFromThePlacesNearItsPhotosAndShowsWithThePublishedStory() throws Exception {
        LifeStoryActivity story = pickPhotosAndWrite("断桥边的傍晚");
        PoiSelectActivity places = openPlaces(story);
        row(places, "西湖断桥").performClick();
        places.findViewById(R.id.poi_save).performClick();
        assertTrue(places.isFinishing());
        // The picker's intent is still queued after openPlaces peeked it, so it can be taken here
        // as the request being answered.
        shadowOf(story).receiveResult(shadowOf(story).getNextStartedActivityForResult().intent,
                shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        run(200);
        RecyclerView rows = (RecyclerView) story.findViewById(R.id.rv_life_story_list);
        // Row 3 now shows the picked place's name instead of its default text.
        TextView place = (TextView) rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_story_location);
        assertEquals("西湖断桥", place.getText().toString());

        // Published in the default collection, the story's spot opens with the place picked.
        story.findViewById(R.id.iv_life_story_title_right).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run(100);
        JSONObject spot = publish(story, "断桥边的傍晚");
        // A bare Activity serves as the launcher, so the intent launchWithSpot starts can be read
        // from its shadow.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SpotDisplaysDetailsActivity.launchWithSpot(home, spot.getString("id"), "home");
        SpotDisplaysDetailsActivity shown = Robolectric.buildActivity(SpotDisplaysDetailsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The place's name is searched in every text of the whole window, wherever the page shows
        // it.
        waitFor(() -> texts(shown.getWindow().getDecorView()).contains("西湖断桥"));
    }

    @Test
    public void thePlacePickerListsTheUsersRecentPlacesAndReturnsAnUnverifiedPlaceAsUnverified() throws Exception {
        // Marks place 3001 unverified in the store before the picker loads; picking 西湖断桥 must then
        // give an unverified place, so 3001 is that place's id.
        server.store().table("places").get(3001).put("verified", false);
        PoiSelectActivity places = openPlaces(pickPhotosAndWrite("湖边"));
        // Under the recent header, the places of the user's own spots, newest spot first.
        ListView list = (ListView) places.findViewById(R.id.poi_list_normal);
        // Row 0 is not checked; row 1 is the recent header and rows 2 to 4 the places of the
        // user's spots, newest spot first.
        assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("Recent places"));
        assertTrue(texts(list.getAdapter().getView(2, null, list)).contains("故宫"));
        assertTrue(texts(list.getAdapter().getView(3, null, list)).contains("谷中银座"));
        assertTrue(texts(list.getAdapter().getView(4, null, list)).contains("南锣鼓巷"));

        row(places, "西湖断桥").performClick();
        places.findViewById(R.id.poi_save).performClick();
        // The picker returns the picked place as a parcelable NetPoi, whose verified flag must
        // survive the trip.
        NetPoi picked = shadowOf(places).getResultIntent().getParcelableExtra(PoiSelectActivity.EXTRA_LOCATION_INFO);
        assertEquals("西湖断桥", picked.name);
        assertFalse(picked.verified);
    }

    @Test
    public void reEditingOnesOwnSpotFromItsPageKeepsTheNewTextPhotoAndPlace() throws Exception {
        // The user's own spot 307 at 故宫, one photo: its page's edit button opens the spot editor.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SpotDisplaysDetailsActivity.launchWithSpot(home, "307", "home");
        SpotDisplaysDetailsActivity page = Robolectric.buildActivity(SpotDisplaysDetailsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        View edit = page.findViewById(R.id.comment_edit_spot);
        // The edit button becomes visible only after the spot has loaded, so it is clicked only
        // once it shows.
        waitFor(() -> edit.getVisibility() == View.VISIBLE);
        edit.performClick();
        Intent open = shadowOf(page).getNextStartedActivityForResult().intent;
        LifeStoryActivity story = Robolectric.buildActivity(LifeStoryActivity.class, open).setup().get();
        RecyclerView rows = (RecyclerView) story.findViewById(R.id.rv_life_story_list);
        // Four rows: the text, the spot's one photo, the place and the collection.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 4);

        // New words, a device photo added after the old one (taken by the West Lake: the place picker then
        // looks near two points), and 南锣鼓巷 for the place.
        ((EditText) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.et_spot_editor_input)).setText("改走了胡同");
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_add_new_story_image).performClick();
        run(300);
        RecyclerView grid = (RecyclerView) story.findViewById(R.id.life_select_list);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= 3);
        // Only grid position 1, the first device photo, is picked, which gives the spot its second
        // photo.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ls_grid_check).performClick();
        story.findViewById(R.id.life_select_complete).performClick();
        run(300);
        waitFor(() -> rows.getAdapter().getItemCount() == 5);
        PoiSelectActivity places = openPlaces(story);
        row(places, "南锣鼓巷").performClick();
        places.findViewById(R.id.poi_save).performClick();
        shadowOf(story).receiveResult(shadowOf(story).getNextStartedActivityForResult().intent,
                shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        run(200);

        // A re-edited spot is saved from the editor itself, with no preview or upload service; the
        // editor finishing marks the end of the save.
        story.findViewById(R.id.tv_life_editor_save).performClick();
        waitFor(story::isFinishing);
        JSONObject spot = server.store().spots.get(307);
        assertEquals("改走了胡同", spot.getString("text"));
        assertEquals(2, spot.getJSONArray("photos").size());
        // The old photo keeps id 30701 and stays first, so the new photo is added after it, not in
        // its place; 3011 must be the id of 南锣鼓巷.
        assertEquals(30701, spot.getJSONArray("photos").getJSONObject(0).getLongValue("id"));
        assertEquals(3011, spot.getLongValue("place_id"));

        // Opened again, the spot's page shows the new place.
        SpotDisplaysDetailsActivity.launchWithSpot(home, "307", "home");
        SpotDisplaysDetailsActivity shown = Robolectric.buildActivity(SpotDisplaysDetailsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(() -> texts(shown.getWindow().getDecorView()).contains("南锣鼓巷"));
    }
}
