/*
 * Walks through the account screens against the local ApiServer, logged in before each test as the
 * account stored as users row 1. The open helper takes the intent the previous screen started,
 * asserts its target class and shows that screen, so each test follows the same path a user would.
 * Each change is then checked twice: in the server's store, read fresh through account, and on
 * screen or through the screen's result. The checks cover the signature, the password, the phone
 * number, the logout tokens and a push switch.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.oblarel.R;
import com.oblarel.datacenter.UserCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

import static com.oblarel.view.MeTestSupport.click;
import static com.oblarel.view.MeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account settings: edit the profile and signature, bind a phone, change the password, push settings, about, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = DeviceHost.start();
        // Every test starts logged in as this account, which account() reads back as users row 1.
        MeTestSupport.login("13800138000", "oblarel2017");
    }

    @After
    public void tearDown() throws Exception {
        MeTestSupport.stop(server);
    }

    /**
     * Reads the row on each call, so waits see updates made by the server.
     */
    private JSONObject account() {
        return server.store().users.get(1);
    }

    /**
     * Fails at once if the previous step started some other screen.
     */
    private <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return MeTestSupport.show(type, next).get();
    }

    @Test
    public void settingsEditSignatureChangePasswordShowAboutAndLogOut() throws Exception {
        final UserInfoActivity me = MeTestSupport.show(UserInfoActivity.class,
                UserInfoActivity.buildSelfIntent(RuntimeEnvironment.getApplication())).get();
        // Waits for the profile to load before going to the settings.
        waitFor(() -> "林小游".equals(((TextView) me.findViewById(R.id.tv_user_name)).getText().toString()));
        click(me, R.id.ib_setting);
        AccountSettingActivity settings = open(me, AccountSettingActivity.class);

        click(settings, R.id.tvAccountSetting);
        final PersonInfoActivity profile = open(settings, PersonInfoActivity.class);
        assertEquals("女", ((TextView) profile.findViewById(R.id.tv_sex_show)).getText().toString());
        // The signature row opens an editor inside the same screen, and btnOKSign saves it; the
        // change is then checked first on the server and then in the view.
        click(profile, R.id.rl_sign);
        ((EditText) profile.findViewById(R.id.et_sign)).setText("慢慢走，慢慢看");
        click(profile, R.id.btnOKSign);
        waitFor(() -> "慢慢走，慢慢看".equals(account().getString("user_desc")));
        waitFor(() -> "慢慢走，慢慢看".equals(((TextView) profile.findViewById(R.id.tv_sign_show)).getText().toString()));

        click(settings, R.id.tvModifyAccount);
        final ModefyAccountPasswordActivity password = open(settings, ModefyAccountPasswordActivity.class);
        ((EditText) password.findViewById(R.id.et_old_password)).setText("oblarel2017");
        ((EditText) password.findViewById(R.id.et_new_password)).setText("newpass2018");
        ((EditText) password.findViewById(R.id.et_confirm_password)).setText("newpass2018");
        click(password, R.id.btn_submit);
        // Finishing is the screen's sign of success, so the stored password is checked only after
        // it.
        waitFor(password::isFinishing);
        assertEquals("newpass2018", account().getString("password"));

        click(settings, R.id.tvAboutMe);
        AboutMeActivity about = open(settings, AboutMeActivity.class);
        assertTrue(((TextView) about.findViewById(R.id.tvVersion)).getText().toString().startsWith("V "));

        click(settings, R.id.tvLogout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !UserCenter.getInstance(RuntimeEnvironment.getApplication()).isLoggedIn());
        // Logging out must delete every token the server holds for user 1.
        assertEquals(0, server.store().tokens.count(t -> t.getLongValue("user_id") == 1));
    }

    @Test
    public void wrongCurrentPasswordShowsTheServersErrorAndKeepsThePassword() throws Exception {
        // Shown with no intent, as this screen needs no extras.
        ModefyAccountPasswordActivity password = MeTestSupport.show(ModefyAccountPasswordActivity.class, null).get();
        ((EditText) password.findViewById(R.id.et_old_password)).setText("not-it");
        ((EditText) password.findViewById(R.id.et_new_password)).setText("newpass2018");
        ((EditText) password.findViewById(R.id.et_confirm_password)).setText("newpass2018");
        click(password, R.id.btn_submit);
        // The server's error text is shown as a toast; the screen stays open and the password
        // stays as it was.
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(password.isFinishing());
        assertEquals("oblarel2017", account().getString("password"));
    }

    @Test
    public void bindsAPhoneNumberWithItsSmsCode() throws Exception {
        final BindPhoneActivity bind = MeTestSupport.show(BindPhoneActivity.class, null).get();
        ((EditText) bind.findViewById(R.id.et_number)).setText("13712345678");
        click(bind, R.id.btn_get_code);
        // The request has reached the server once an SMS code row exists.
        waitFor(() -> server.store().table("sms_codes").size() > 0);
        // Gives the server's answer time to arrive before the screen's state is checked.
        DeviceHost.run(500);
        // The answer of a sent code (error_code 0) leaves the countdown running and shows no refusal.
        assertEquals(View.VISIBLE, bind.findViewById(R.id.tv_timer).getVisibility());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        ((EditText) bind.findViewById(R.id.et_number_code)).setText(server.store().table("sms_codes").all().get(0).getString("code"));
        click(bind, R.id.btnOKNumber);
        waitFor(bind::isFinishing);
        assertEquals("13712345678", account().getString("mobile"));
        // The bound number is also handed back to the caller as phone_num.
        assertEquals("13712345678", shadowOf(bind).getResultIntent().getStringExtra("phone_num"));
    }

    @Test
    public void pushSettingsLoadAndSaveTheSwitches() throws Exception {
        final PushNotificationSettingActivity push = MeTestSupport.show(PushNotificationSettingActivity.class, null).get();
        final SwitchCompat follower = (SwitchCompat) push.findViewById(R.id.sbAddFriend);
        // The switch turns on once the settings load from the server; clicking it must clear the
        // friend flag on the server.
        waitFor(follower::isChecked);
        follower.performClick();
        waitFor(() -> !account().getJSONObject("push_settings").getBooleanValue("friend"));
    }
}
