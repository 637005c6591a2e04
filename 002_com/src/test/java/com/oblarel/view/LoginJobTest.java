/*
 * Drives phone login against the API server that DeviceHost starts, with DeviceHost's tab host,
 * tab spec and sandbox shadows installed. The full test goes from the splash to the tab host, the
 * me tab, the login chooser and the phone screen. It then hands the phone screen's result back to
 * the chooser by hand and checks that the me tab shows the profile. The other tests use submit to
 * fill and send the phone form alone. They check the server's error dialog, a toast for an unknown
 * number, input refused before any request, and login with another country's dialling code.
 */
package com.oblarel.view;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.CountryCode;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.sharepreferences.VideoGuidePreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

import static com.oblarel.view.MeTestSupport.click;
import static com.oblarel.view.MeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A guest is sent from the me tab to log in, logs in with phone and password, and sees the profile. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceHost.RealTabHost.class, DeviceHost.RealTabSpec.class, DeviceHost.NoSdkSandbox.class})
public class LoginJobTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = DeviceHost.start();
    }

    @After
    public void tearDown() throws Exception {
        MeTestSupport.stop(server);
    }

    // Opens a fresh PhoneLoginActivity, fills both fields and taps btn_regist. It does not wait
    // for an answer, so each caller waits for the dialog, toast or finish it expects.
    private PhoneLoginActivity submit(String phone, String password) {
        PhoneLoginActivity screen = MeTestSupport.show(PhoneLoginActivity.class, null).get();
        ((EditText) screen.findViewById(R.id.et_phone_num)).setText(phone);
        ((EditText) screen.findViewById(R.id.et_pwd)).setText(password);
        click(screen, R.id.btn_regist);
        return screen;
    }

    @Test
    public void guestTapsMeLogsInWithPhoneAndPasswordAndSeesTheProfile() throws Exception {
        // Set before the splash is created, so the splash sees this play status from its first
        // step.
        VideoGuidePreference.getInstance(RuntimeEnvironment.getApplication()).setPlayStatus(true);
        MainActivity splash = MeTestSupport.show(MainActivity.class, null).get();
        // Lets 1600 ms pass on DeviceHost before the splash's next started activity is read and
        // shown as the tab host.
        DeviceHost.run(1600);
        ActivityController<OblaRelActivity> host = MeTestSupport.show(OblaRelActivity.class,
                shadowOf(splash).getNextStartedActivity());
        DeviceHost.run(200);
        click(host.get(), R.id.rlMe);
        LoginActivity login = MeTestSupport.next(host.get(), LoginActivity.class);

        click(login, R.id.btn_phone_login);
        // Peeked rather than taken, so nextForResult below can still take the same intent; this
        // copy is needed later to deliver the result to the chooser.
        Intent toPhone = shadowOf(login).peekNextStartedActivityForResult().intent;
        final PhoneLoginActivity phone = MeTestSupport.nextForResult(login, PhoneLoginActivity.class);
        ((EditText) phone.findViewById(R.id.et_phone_num)).setText("13800138000");
        ((EditText) phone.findViewById(R.id.et_pwd)).setText("oblarel2017");
        click(phone, R.id.btn_regist);
        waitFor(phone::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
        // The phone screen's result is not delivered to the chooser automatically here, so it is
        // passed in by hand, and the chooser must then be finishing.
        shadowOf(login).receiveResult(toPhone, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());

        // The host goes through pause and resume before the me tab is tapped again; the tab's
        // current activity must then be UserInfoActivity.
        host.pause().resume();
        click(host.get(), R.id.rlMe);
        DeviceHost.run(200);
        final Activity me = host.get().getLocalActivityManager().getCurrentActivity();
        assertTrue(me instanceof UserInfoActivity);
        // The user name is filled in only after the server answers, so it is polled rather than
        // read once.
        waitFor(() -> "林小游".equals(((TextView) me.findViewById(R.id.tv_user_name)).getText().toString()));
    }

    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        final PhoneLoginActivity screen = submit("13800138000", "wrong-password");
        // A wrong password is answered with a support-library AlertDialog carrying the server's
        // message, and the screen stays open with the user logged out.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("手机号或密码错误", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(screen.isFinishing());
        assertFalse(UserCenter.getInstance(RuntimeEnvironment.getApplication()).isLoggedIn());
    }

    @Test
    public void unknownNumberIsToldAsAToast() throws Exception {
        submit("13900009999", "whatever");
        waitFor(() -> "该手机号尚未注册".equals(ShadowToast.getTextOfLatestToast()));
        // An unknown number is reported only by a toast; the latest dialog must not be an
        // AlertDialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void malformedInputIsRefusedBeforeAnyRequest() {
        // Seven digits fail the phone check and five characters fail the password check, each with
        // its own string resource. The server store then holds no tokens, which shows that neither
        // attempt reached the server.
        submit("1380013", "oblarel2017");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.phone_number_error), ShadowToast.getTextOfLatestToast());
        submit("13800138000", "12345");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.store().tokens.size());
    }

    @Test
    public void anotherCountrysNumberLogsInWithItsDiallingCode() throws Exception {
        final PhoneLoginActivity screen = MeTestSupport.show(PhoneLoginActivity.class, null).get();
        click(screen, R.id.tv_reigst_country);
        Intent toCountries = shadowOf(screen).peekNextStartedActivityForResult().intent;
        CountryActivity countries = MeTestSupport.nextForResult(screen, CountryActivity.class);
        ListView list = (ListView) countries.findViewById(android.R.id.list);
        int japan = 0;
        // Scans the adapter for the entry named 日本. If there is no such entry, the index runs past
        // the end and getItem throws.
        while (!"日本".equals(((CountryCode) list.getAdapter().getItem(japan)).getName())) {
            japan++;
        }
        list.performItemClick(null, japan, japan);
        // The country screen's result code and intent are passed back to the phone screen by hand,
        // after which the code label must read +81.
        shadowOf(screen).receiveResult(toCountries, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        assertEquals("+81", ((TextView) screen.findViewById(R.id.tv_country_phonenum)).getText().toString());

        ((EditText) screen.findViewById(R.id.et_phone_num)).setText("8090000005");
        ((EditText) screen.findViewById(R.id.et_pwd)).setText("hunter0005");
        click(screen, R.id.btn_regist);
        waitFor(screen::isFinishing);
        // The logged-in user's net id must be 5, the account matching this +81 number and
        // password.
        assertEquals(5, UserCenter.getInstance(RuntimeEnvironment.getApplication()).getNetId());
    }
}
