/*
 * Tests RegisterActivity against a local ApiServer: a sign-up that succeeds, fields refused before
 * sending, and an e-mail address already taken on the server. setUp starts the server and shows
 * the screen for each test. fill moves focus off a field so that field's check runs. waitFor holds
 * the test until the asynchronous check-status views appear, and only then does it submit.
 * Outcomes are read from the latest toast, the server's user store, UserCenter and the next
 * started activity.
 */
package com.oblarel.view;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.oblarel.R;
import com.oblarel.datacenter.UserCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

import static com.oblarel.view.MeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing up with an e-mail address, a user name and a password (RegisterActivity). */
@RunWith(RobolectricTestRunner.class)
public class EmailRegisterJobTest {

    private ApiServer server;
    private RegisterActivity screen;

    @Before
    public void setUp() throws Exception {
        server = DeviceHost.start();
        screen = MeTestSupport.show(RegisterActivity.class, new Intent()).get();
    }

    @After
    public void tearDown() throws Exception {
        MeTestSupport.stop(server);
    }

    /** Types into a field and moves on, as its check runs when it loses focus. */
    private void fill(int field, String text) {
        EditText edit = (EditText) screen.findViewById(field);
        edit.requestFocus();
        edit.setText(text);
        screen.findViewById(R.id.submit_button).requestFocus();
    }

    private void submit() {
        screen.findViewById(R.id.submit_button).performClick();
    }

    private String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private JSONObject account(String email) {
        // Returns null when no stored user has that e-mail; the assertNull checks rely on that.
        return server.store().users.first(u -> email.equals(u.getString("email")));
    }

    @Test
    public void signUpCreatesTheAccountAndSignsIn() throws Exception {
        fill(R.id.email_edit, "walker@mail.example");
        fill(R.id.name_edit, "山行者");
        fill(R.id.password_edit, "secret77");
        // Submits only after both the e-mail and the name check-status views are visible, so both
        // server checks have answered.
        waitFor(() -> shown(R.id.email_check_status) && shown(R.id.name_check_status));
        submit();

        UserCenter userCenter = UserCenter.getInstance(RuntimeEnvironment.getApplication());
        waitFor(screen::isFinishing);
        JSONObject account = account("walker@mail.example");
        assertEquals("山行者", account.getString("name"));
        assertTrue(userCenter.isLoggedIn());
        // The signed-in user's netId must equal the new account's server id, which ties the
        // session to that account.
        assertEquals(account.getLongValue("id"), userCenter.getUser().netId);
        // On success the screen finishes and starts ImproveUserDataActivity next.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImproveUserDataActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void badFieldsAreRefusedBeforeSending() throws Exception {
        // With every field empty, submitting gives the validate_empty toast.
        submit();
        assertEquals(text(R.string.validate_empty), ShadowToast.getTextOfLatestToast());

        fill(R.id.email_edit, "walker-at-mail");
        assertEquals(text(R.string.validate_email_error), ShadowToast.getTextOfLatestToast());
        // email_progress stays hidden for a malformed address, so no request goes out for it.
        assertFalse("a malformed address is not sent", shown(R.id.email_progress));
        fill(R.id.name_edit, "山行者");
        // The password "12345" is refused when it loses focus, while "secret77" passes in the
        // other tests.
        fill(R.id.password_edit, "12345");
        assertEquals(text(R.string.validate_password_error), ShadowToast.getTextOfLatestToast());
        waitFor(() -> shown(R.id.name_check_status));
        submit();
        // With a bad e-mail and password, submitting gives validate_error instead, and no user
        // with the name is stored.
        assertEquals(text(R.string.validate_error), ShadowToast.getTextOfLatestToast());
        assertNull(server.store().users.first(u -> "山行者".equals(u.getString("name"))));
    }

    @Test
    public void anAddressTakenOnTheServerBlocksTheSignUp() throws Exception {
        // This address already exists in the server store, so its check toasts the
        // already-registered message.
        fill(R.id.email_edit, "xiaoyou@mail.example");
        fill(R.id.name_edit, "山行者");
        fill(R.id.password_edit, "secret77");
        waitFor(() -> "该邮箱已被注册".equals(ShadowToast.getTextOfLatestToast()) && shown(R.id.name_check_status));
        // The status view shows even for a taken address, yet the submit below is still refused
        // and the screen stays open.
        assertTrue(shown(R.id.email_check_status));
        submit();
        assertEquals(text(R.string.validate_error), ShadowToast.getTextOfLatestToast());
        assertNull(server.store().users.first(u -> "山行者".equals(u.getString("name"))));
        assertFalse(screen.isFinishing());
    }
}
