/*
 * Sends requests through NetUserManager and NetUtilityManager to the server that DeviceHost starts
 * and checks what each listener receives. Result records one request's callbacks, and its await
 * idles the main looper until a status arrives, because the answer is delivered there. The first
 * test follows one account from guest through login to logout, expecting 401, then 200, then 401
 * again; the second points the "api_server" url at a port nothing listens on and checks the
 * failure path.
 */
package com.oblarel.net;

import android.content.Context;
import android.os.Looper;

import com.oblarel.bean.User;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.net.bean.NetUnreadStatusAndMessage;
import com.oblarel.net.bean.NetUserInfo;
import com.oblarel.view.DeviceHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Requests as the screens send them: through the Net*Manager classes (HttpCommCenter and
 * OkHttpClientManager), to the API server stand-in that the
 * "api_server" setting points every API host at, read back by the app's own parsers.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {

    private ApiServer server;
    private Context context;

    /** What one request's listener got, and whether it got it on the main thread. */
    private static class Result implements HttpTask.EventListener {
        /**
         * Fields start at -1 so await can tell that nothing was delivered: a network failure
         * arrives as status 0, which must not be mistaken for waiting.
         */
        String payload;
        int requestId = -1;
        int status = -1;
        boolean onMainThread;
        boolean started;

        @Override
        public void onStart(int requestId) {
            started = true;
        }

        @Override
        public void onReturnValues(String json, int requestId, int statusCode) {
            this.payload = json;
            this.requestId = requestId;
            this.status = statusCode;
            // Records the thread the answer came on, which the tests require to be the main
            // thread.
            this.onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onReturnBytes(byte[] bytes, int requestId, int statusCode) {
        }

        /** Runs the main looper until the answer has been delivered. */
        Result await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            // The loop also stops at the ten-second limit, and the assertion after it then fails
            // with "no answer" instead of hanging.
            while (status == -1 && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            assertTrue("no answer", status != -1);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = DeviceHost.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void pointAt(String url) {
        // commit writes synchronously, so the next request reads the new url.
        context.getSharedPreferences("api_server", Context.MODE_PRIVATE).edit().putString("url", url).commit();
    }

    /** Signs the seeded account in as PhoneLoginActivity does and stores it as the logged-in user. */
    private void logIn() throws InterruptedException {
        Result login = new Result();
        // Request id 7 is only handed through to the listener; the payload is parsed by the same
        // parser the app uses.
        new NetUserManager(context).mobileLogin("86", "13800138000", "oblarel2017", login, 7);
        assertEquals(200, login.await().status);
        NetUserInfo info = BeanFactory.parseUserInfo(login.payload);
        UserCenter userCenter = UserCenter.getInstance(context);
        User user = userCenter.toUser(info);
        assertTrue(userCenter.login(user));
    }

    @Test
    public void requestsAfterLoginCarryTheTokenAndLogoutDropsIt() throws Exception {
        NetUserManager userManager = new NetUserManager(context);
        Result guest = new Result();
        userManager.getNotificationCounts(guest, 3);
        // Without a signed-in user the request carries no token, and the server answers 401.
        assertEquals(401, guest.await().status);

        logIn();
        Result member = new Result();
        userManager.getNotificationCounts(member, 3);
        assertEquals(200, member.await().status);
        // The id given with the request comes back unchanged, along with the onStart call.
        assertEquals(3, member.requestId);
        assertTrue(member.started);
        assertTrue(member.onMainThread);
        NetUnreadStatusAndMessage counts = BeanFactory.parseUnreadStatus(member.payload);
        assertNotNull(counts);

        // Logout clears the stored user, so the next request again has no token and gets 401.
        UserCenter.getInstance(context).logout();
        assertFalse(UserCenter.getInstance(context).isLoggedIn());
        Result after = new Result();
        userManager.getNotificationCounts(after, 3);
        assertEquals(401, after.await().status);
    }

    @Test
    public void aNetworkFailureReachesTheListenerWithStatusZero() throws Exception {
        int closedPort;
        // Port 0 makes the system pick a free port; closing the socket leaves nothing listening
        // there, so the request's connection fails.
        ServerSocket socket = new ServerSocket(0);
        closedPort = socket.getLocalPort();
        socket.close();
        pointAt("http://127.0.0.1:" + closedPort);

        Result failed = new Result();
        new NetUtilityManager(context).checkVersion("1.0", 9, failed);
        failed.await();
        assertEquals(0, failed.status);
        assertEquals(9, failed.requestId);
        // On failure the listener gets an empty payload rather than null, with status 0 and the
        // request id still passed through.
        assertEquals("", failed.payload);
        assertTrue(failed.onMainThread);
    }
}
