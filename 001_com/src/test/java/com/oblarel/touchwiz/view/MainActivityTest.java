package com.oblarel.touchwiz.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.oblarel.touchwiz.R;
import com.oblarel.touchwiz.backend.SAOblarelConsumerImpl;
import com.samsung.android.sdk.accessory.PhonePeer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The watch app from its start, with the real consumer service bound and the stand-in phone on the other side. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private PhonePeer phone;
    private MainActivity activity;

    @Before
    public void setUp() {
        phone = PhonePeer.reset();
        Application app = RuntimeEnvironment.getApplication();
        SAOblarelConsumerImpl service = Robolectric.setupService(SAOblarelConsumerImpl.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SAOblarelConsumerImpl.class), service.onBind(null));
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void assertPrompt(int stringId) {
        assertEquals(activity.getString(stringId), text(R.id.tvPrompt));
    }

    @Test
    public void showsTheCurrentTripOfThePhone() {
        phone.startTrip("Lakeside", 1234);
        phone.trackMode = 1;
        start();
        assertEquals("Lakeside", text(R.id.tvTitle));
        assertEquals("1.2", text(R.id.tvMileageCount));
        assertEquals(activity.getString(R.string.btnWalkMode), text(R.id.tvRecordTrack));
        assertEquals(activity.getString(R.string.tvNewMileage), text(R.id.tvMileage));
    }

    @Test
    public void promptsUntilThePhoneIsReadyAndRetryTriesAgain() {
        phone.reachable = false;
        start();
        assertPrompt(R.string.tvNotFoundPeer);

        phone.reachable = true;
        phone.loggedIn = false;
        click(R.id.btnReconnect);
        assertPrompt(R.string.tvNotHasLogin);

        // lost while a prompt shows: the new prompt and its retry replace the old ones
        phone.dropConnection();
        idle();
        assertPrompt(R.string.tvLostConnect);
        phone.reachable = true;
        phone.loggedIn = true;
        click(R.id.btnReconnect);
        assertPrompt(R.string.tvNotHasTrip);

        phone.startTrip("Old town", 0);
        click(R.id.btnReconnect);
        assertEquals("Old town", text(R.id.tvTitle));

        phone.dropConnection();
        idle();
        assertPrompt(R.string.tvLostConnect);
        phone.reachable = true;
        click(R.id.btnReconnect);
        assertEquals("Old town", text(R.id.tvTitle));
        // the recorder speaks over the new connection
        click(R.id.tvRecordTrack);
        click(R.id.btnWalkMode);
        assertEquals(1, phone.trackMode);
    }

    @Test
    public void choosesWalkOrDriveAndPauses() {
        phone.startTrip("Coast road", 2000);
        start();
        click(R.id.tvRecordTrack);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llRecordTrackMode).getVisibility());
        click(R.id.btnDriveMode);
        assertEquals(2, phone.trackMode);
        assertEquals(View.GONE, activity.findViewById(R.id.llRecordTrackMode).getVisibility());
        assertEquals(activity.getString(R.string.btnDriveMode), text(R.id.tvRecordTrack));

        phone.pushMileage(600);
        click(R.id.tvRecordTrack);
        assertEquals(0, phone.trackMode);
        assertEquals(activity.getString(R.string.btnRecordTrack), text(R.id.tvRecordTrack));
        assertEquals(activity.getString(R.string.tvMileage), text(R.id.tvMileage));
        assertEquals("2.6", text(R.id.tvMileageCount));

        click(R.id.tvRecordTrack);
        click(R.id.btnWalkMode);
        assertEquals(1, phone.trackMode);
    }

    @Test
    @Config(qualifiers = "de")
    public void addsPushedMileageWhereTheDecimalMarkIsAComma() {
        phone.startTrip("Hafen", 1200);
        start();
        assertEquals("1,2", text(R.id.tvMileageCount));
        phone.pushMileage(300);
        idle();
        assertEquals("1,5", text(R.id.tvMileageCount));
    }

    @Test
    public void addsUpSmallPushedMileage() {
        phone.startTrip("Park", 0);
        start();
        for (int i = 0; i < 6; i++) {
            phone.pushMileage(40);
        }
        idle();
        assertEquals("0.2", text(R.id.tvMileageCount));
    }

    @Test
    public void followsWhatThePhonePushes() {
        phone.startTrip("Harbour", 1200);
        start();
        phone.pushMileage(300);
        idle();
        assertEquals("1.5", text(R.id.tvMileageCount));

        phone.renameTrip("Harbour loop");
        idle();
        assertEquals("Harbour loop", text(R.id.tvTitle));

        phone.setGps(false);
        idle();
        click(R.id.tvRecordTrack);
        assertEquals(activity.getString(R.string.toast_gps_is_trun_off), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.llRecordTrackMode).getVisibility());

        phone.deleteTrip();
        idle();
        assertPrompt(R.string.tvNotHasTrip);

        phone.startTrip("Second", 0);
        click(R.id.btnReconnect);
        assertEquals("Second", text(R.id.tvTitle));
        phone.logout();
        idle();
        assertPrompt(R.string.tvLogoutUser);
    }
}
