/*
 * Part of the API server stand-in: the in-memory data of the backend, one Table per kind of
 * thing. Each family seeds it from apiserver/seed/<family>.json, an object whose keys are table
 * names and whose values are arrays of rows ("_"-prefixed keys are notes and are skipped).
 */
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class Store {

    /** How long an issued login token is valid, in seconds (the token's expires_in). */
    public static final long TOKEN_SECONDS = 30L * 24 * 3600;

    private final Map<String, Table> tables = new LinkedHashMap<>();
    private final Set<String> seeded = new HashSet<>();
    private final SecureRandom random = new SecureRandom();

    public final Table users = table("users");
    /** Login tokens: token, user_id, expires (ms). */
    public final Table tokens = table("tokens");
    public final Table cities = table("cities");
    public final Table products = table("products");
    public final Table orders = table("orders");
    public final Table trips = table("trips");
    public final Table spots = table("spots");
    public final Table comments = table("comments");
    /** Likes: user_id, target ("product", "spot", "trip"...), target_id. */
    public final Table likes = table("likes");
    /** Follows: user_id follows target_id. */
    public final Table follows = table("follows");
    public final Table wishes = table("wishes");
    public final Table messages = table("messages");
    public final Table notifications = table("notifications");

    /** The table of this name, created empty on first use, for families that need their own. */
    public synchronized Table table(String name) {
        Table table = tables.get(name);
        if (table == null) {
            table = new Table(name);
            tables.put(name, table);
        }
        return table;
    }

    /** Adds the rows of apiserver/seed/<family>.json, once per family. */
    public synchronized void seed(String family) {
        if (!seeded.add(family)) {
            return;
        }
        String resource = "/apiserver/seed/" + family + ".json";
        InputStream in = Store.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IllegalStateException("no seed file " + resource);
        }
        JSONObject seed;
        try {
            seed = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
        for (Map.Entry<String, Object> entry : seed.entrySet()) {
            if (entry.getKey().startsWith("_")) {
                continue;
            }
            Table table = table(entry.getKey());
            for (Object row : (JSONArray) entry.getValue()) {
                table.insert((JSONObject) row);
            }
        }
    }

    /** Issues a login token for the user: {access_token, token_type, expires_in}. */
    public JSONObject issueToken(JSONObject user) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        JSONObject row = new JSONObject(true);
        row.put("token", token.toString());
        row.put("user_id", user.getLongValue("id"));
        row.put("expires", System.currentTimeMillis() + TOKEN_SECONDS * 1000);
        tokens.insert(row);
        JSONObject answer = new JSONObject(true);
        answer.put("access_token", token.toString());
        answer.put("token_type", "Token");
        answer.put("expires_in", TOKEN_SECONDS);
        return answer;
    }

    public void revokeToken(String token) {
        tokens.deleteWhere(t -> token.equals(t.getString("token")));
    }

    /** The user a token belongs to; null when the token is empty, unknown or expired. */
    public JSONObject userForToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        JSONObject row = tokens.first(t -> token.equals(t.getString("token")));
        if (row == null || row.getLongValue("expires") < System.currentTimeMillis()) {
            return null;
        }
        return users.get(row.getLongValue("user_id"));
    }

    /** A random number of the given digits, e.g. an SMS code. */
    public String randomDigits(int digits) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            s.append(random.nextInt(10));
        }
        return s.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
