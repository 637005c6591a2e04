/*
 * Robolectric tests of phone sign-up, run against the local ApiServer. The test asks the phone
 * login screen for a code, reads it back from the server's sms_codes table and enters it to log
 * in. The full path then completes the profile on the improve screen. It delivers the results of
 * the name editor and of the camera and crop requests by hand, and picks the gender in its popup.
 * newUser checks each change in the server's users table. The second test enters a code that is
 * sure to differ from the stored one and checks that no account appears.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.oblarel.R;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.utility.PathUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import apiserver.ApiServer;

import static com.oblarel.view.MeTestSupport.click;
import static com.oblarel.view.MeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing up with a phone number and an SMS code, then completing the profile (name, gender, avatar). */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {

    /**
     * requestCode types this number and newUser looks it up, so the user row found is the one
     * these tests sign up.
     */
    private static final String PHONE = "13912345678";
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = DeviceHost.start();
    }

    @After
    public void tearDown() throws Exception {
        MeTestSupport.stop(server);
    }

    /**
     * Returns the server's user row whose mobile equals PHONE. The wrong-code test expects null
     * here when no such row exists.
     */
    private JSONObject newUser() {
        return server.store().users.first(u -> PHONE.equals(u.getString("mobile")));
    }

    /** Opens the SMS code login over the phone login, asks for a code and returns the screen. */
    private PhoneLoginActivity requestCode() throws Exception {
        // tv_phone_find_pw switches the screen to the SMS code fragment. Pending fragment
        // transactions run at once so that its fields exist inside fl_fragment_content.
        PhoneLoginActivity phone = MeTestSupport.show(PhoneLoginActivity.class, null).get();
        click(phone, R.id.tv_phone_find_pw);
        phone.getFragmentManager().executePendingTransactions();
        View code = phone.findViewById(R.id.fl_fragment_content);
        ((EditText) code.findViewById(R.id.et_phone_num)).setText(PHONE);
        code.findViewById(R.id.btn_get_verify_code).performClick();
        // Waits until the server has stored a code, because the test takes the code from that
        // table and not from an SMS.
        waitFor(() -> server.store().table("sms_codes").size() > 0);
        return phone;
    }

    private void submitCode(PhoneLoginActivity phone, String smsCode) {
        View code = phone.findViewById(R.id.fl_fragment_content);
        ((EditText) code.findViewById(R.id.et_msg_pin)).setText(smsCode);
        code.findViewById(R.id.btn_verify_login).performClick();
    }

    @Test
    public void signUpWithSmsCodeThenCompleteTheProfile() throws Exception {
        PhoneLoginActivity phone = requestCode();
        submitCode(phone, server.store().table("sms_codes").all().get(0).getString("code"));
        waitFor(() -> UserCenter.getInstance(RuntimeEnvironment.getApplication()).isLoggedIn());
        // A successful login finishes the phone screen and starts ImproveUserDataActivity, which
        // is then shown from that intent.
        assertTrue(phone.isFinishing());
        Intent toImprove = shadowOf(phone).getNextStartedActivity();
        assertEquals(ImproveUserDataActivity.class.getName(), toImprove.getComponent().getClassName());
        final ImproveUserDataActivity improve = MeTestSupport.show(ImproveUserDataActivity.class, toImprove).get();

        click(improve, R.id.tv_immediately_into);
        // Entering before any name, gender or avatar is set must leave the screen open.
        assertFalse("an incomplete profile can't be entered", improve.isFinishing());

        click(improve, R.id.layout_improve_name);
        Intent toName = shadowOf(improve).getNextStartedActivityForResult().intent;
        final TextEditedActivity name = MeTestSupport.show(TextEditedActivity.class, toName).get();
        ((EditText) name.findViewById(R.id.et_input_new_name)).setText("山川");
        click(name, R.id.btn_save);
        waitFor(name::isFinishing);
        // Robolectric does not pass results between activities, so the editor's result intent is
        // handed to the improve screen by hand.
        shadowOf(improve).receiveResult(toName, Activity.RESULT_OK, shadowOf(name).getResultIntent());

        click(improve, R.id.layout_improve_sex);
        PopupWindow sexes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sexes.getContentView().findViewById(R.id.tvMale).performClick();
        waitFor(() -> "男".equals(((TextView) improve.findViewById(R.id.tv_sex)).getText().toString()));
        // Choosing male shows 男 and is already stored on the server as "male", before the profile
        // is submitted.
        assertEquals("male", newUser().getString("gender"));

        click(improve, R.id.iv_user_header);
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvItem);
        // Item 0 of the avatar dialog leads to a request whose OK result is followed by a crop
        // request. avatar.jpg is written into the cache dir before the crop result is delivered.
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        Intent camera = shadowOf(improve).getNextStartedActivityForResult().intent;
        shadowOf(improve).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(improve).getNextStartedActivityForResult().intent;
        try (FileOutputStream out = new FileOutputStream(new File(PathUtility.getCacheDir(), "avatar.jpg"))) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        shadowOf(improve).receiveResult(crop, Activity.RESULT_OK, null);
        String avatarSet = RuntimeEnvironment.getApplication().getString(R.string.have_header_tips);
        waitFor(() -> avatarSet.equals(((TextView) improve.findViewById(R.id.tv_header_tips)).getText().toString()));
        // Once the header tips change, the server's avatar_m field holds a URL containing /media/.
        assertTrue(newUser().getString("avatar_m").contains("/media/"));

        // With all three fields set, the same button now finishes the screen, and the name saved
        // through the editor is on the server.
        click(improve, R.id.tv_immediately_into);
        assertTrue(improve.isFinishing());
        assertEquals("山川", newUser().getString("name"));
    }

    @Test
    public void aWrongCodeIsRefusedAndCreatesNoAccount() throws Exception {
        PhoneLoginActivity phone = requestCode();
        String right = server.store().table("sms_codes").all().get(0).getString("code");
        // Chooses a code that differs from the stored one: 111111 if the stored code is 000000,
        // otherwise 000000.
        submitCode(phone, right.equals("000000") ? "111111" : "000000");
        String wrong = RuntimeEnvironment.getApplication().getString(R.string.input_verify_code_error);
        waitFor(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, newUser());
        assertFalse(UserCenter.getInstance(RuntimeEnvironment.getApplication()).isLoggedIn());
    }
}
