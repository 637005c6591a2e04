/*
 * Checks the user page opened in mode 0 for the logged-in account against the server's store. The
 * name and four counts must match rows counted for that account's id. The guide must start, and
 * the showGuide preference must end false. A camera result whose upload is refused must leave the
 * latest dialog hidden. Each test starts the server itself and keeps it in a field, which tearDown
 * stops after closing the device host.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import apiserver.ApiServer;
import apiserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The old user page on the AMap map, opened by its intent on one's own profile with a logged-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceHost.NoSdkSandbox.class})
public class OldProfileJobTest {

    // Assigned inside each test rather than in a @Before, and read by tearDown to stop the server.
    private ApiServer server;

    @After
    public void tearDown() {
        DeviceHost.close();
        server.stop();
    }

    // Casts the view found by id, so an id naming something other than a TextView throws
    // ClassCastException.
    private static String text(AMapUserInfoActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void ownPageShowsTheCountsTheServerHoldsAndItsGuideOnce() throws Exception {
        server = DeviceHost.start();
        User me = MeTestSupport.login("13800138000", "oblarel2017");
        final long id = me.netId;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AMapUserInfoActivity.class)
                .putExtra("mode", 0).putExtra("userName", me.userName);
        final AMapUserInfoActivity page = DeviceHost.show(AMapUserInfoActivity.class, intent);
        // A non-empty trip count is taken as the sign that the account's data has arrived; without
        // this wait the asserts below could read texts not yet filled in.
        MeTestSupport.waitFor(() -> !text(page, R.id.userTripCountText).isEmpty());

        Store store = server.store();
        assertEquals(me.userName, text(page, R.id.userNameText));
        // Each expected value is counted from the store with the same id. Trips and likes match on
        // user_id, followings on a follow row's user_id and fans on its target_id, so three follow
        // rows targeting the id must show "3".
        assertEquals(String.valueOf(store.trips.count(t -> t.getLongValue("user_id") == id)), text(page, R.id.userTripCountText));
        assertEquals(String.valueOf(store.follows.count(f -> f.getLongValue("user_id") == id)), text(page, R.id.userFollowingCountText));
        assertEquals(String.valueOf(store.follows.count(f -> f.getLongValue("target_id") == id)), text(page, R.id.userFansCountText));
        assertEquals(String.valueOf(store.likes.count(l -> l.getLongValue("user_id") == id)), text(page, R.id.userLikeCountText));

        // The page's guide opens with the answer about the account (its own request), and not on the next visit.
        final Intent[] guide = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the intent is kept in a
        // one-element array the lambda can write to and is checked below.
        MeTestSupport.waitFor(() -> (guide[0] = shadowOf(page).getNextStartedActivity()) != null);
        assertEquals(GuideActivity.class.getName(), guide[0].getComponent().getClassName());
        // The default of true means a missing key fails too; only a stored false passes.
        assertEquals(false, page.getSharedPreferences("application", 0).getBoolean("showGuide", true));
    }

    @Test
    public void aFailedPhotoUploadTakesTheProgressDialogAway() throws Exception {
        server = DeviceHost.start();
        final User me = MeTestSupport.login("13800138000", "oblarel2017");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AMapUserInfoActivity.class)
                .putExtra("mode", 0).putExtra("userName", me.userName);
        final AMapUserInfoActivity page = DeviceHost.show(AMapUserInfoActivity.class, intent);
        MeTestSupport.waitFor(() -> !text(page, R.id.userTripCountText).isEmpty());

        // The camera hands back a photo after the login ran out on the server, so its upload fails.
        FileOutputStream out = new FileOutputStream(page.getAvatarImageUri().getPath());
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Removing every token of this account makes the server refuse the upload.
        server.store().tokens.deleteWhere(t -> t.getLongValue("user_id") == me.netId);
        // Delivers request code 12 with RESULT_OK and a null data intent, as the camera's return
        // reaches the page; the photo comes from the file written above.
        page.onActivityResult(12, Activity.RESULT_OK, null);
        MeTestSupport.waitFor(() -> "头像更新失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
