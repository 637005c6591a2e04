package com.oblarel.view;

import com.oblarel.bean.SpotList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The spot the details screen asks for (/v2/new_trip/spot/), read by the app's own SpotList parser;
 * this part of the spot job builds while the screens wait in the excludes.
 */
@RunWith(RobolectricTestRunner.class)
public class SpotsApiTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JSONObject get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        }
    }

    @Test
    public void aSpotIsReadByTheAppsParser() throws Exception {
        JSONObject answer = get("/v2/new_trip/spot/?spot_id=301");
        assertEquals(0, answer.getInt("status"));
        SpotList spot = new SpotList(answer.getJSONObject("data").getJSONObject("spot"));
        assertEquals("301", spot.getSpotId());
        assertTrue(spot.getText(), spot.getText().contains("雨后的断桥，人比平时少很多"));
        assertEquals(2, spot.getFavoriteCount());
        assertEquals(server.store().comments.count(c -> "spot".equals(c.getString("target")) && c.getLongValue("target_id") == 301),
                spot.getCommentsCount());
        assertTrue(spot.getDetailList().size() > 0);
    }

    @Test
    public void aSpotThatIsGoneIsAnError() throws Exception {
        JSONObject answer = get("/v2/new_trip/spot/?spot_id=999999");
        assertTrue(answer.getInt("status") != 0);
        assertEquals("这个故事不存在了", answer.getString("message"));
    }
}
