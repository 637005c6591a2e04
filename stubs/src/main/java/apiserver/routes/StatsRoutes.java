/*
 * Part of the API server stand-in: the app's own statistics beacon (statistic.StatService.dot, which
 * ShareStatisitc and Statistic send). GET /br.png?data=<dot> records the dot in the stat_dots table
 * and answers a 1x1 PNG. A dot is "2;<app version>;<user id or anoy>" followed by entries
 * ">>>time;channel;resource_type:resource_id", each with events "@@@event_id:value,value".
 * Seed: seed/stats.json.
 */
package apiserver.routes;

import apiserver.Reply;
import apiserver.Router;
import apiserver.Routes;
import apiserver.Store;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

public final class StatsRoutes implements Routes {

    @Override
    public void register(Router router, Store store) {
        store.seed("stats");

        router.get("/br.png", r -> {
            r.store.table("stat_dots").insert(parse(r.require("data")));
            return Reply.bytes("image/png", pixel());
        });
    }

    /** {raw, version, user, entries:[{time, channel, resource_type, resource_id, events:[{id, values}]}]}. */
    static JSONObject parse(String data) {
        String[] parts = data.split(">>>");
        String[] head = parts[0].split(";", -1);
        JSONObject dot = new JSONObject(true);
        dot.put("raw", data);
        dot.put("version", head.length > 1 ? head[1] : "");
        dot.put("user", head.length > 2 ? head[2] : "");
        JSONArray entries = new JSONArray();
        for (int i = 1; i < parts.length; i++) {
            String[] events = parts[i].split("@@@");
            String[] fields = events[0].split(";", 3);
            JSONObject entry = new JSONObject(true);
            entry.put("time", fields[0]);
            entry.put("channel", fields.length > 1 ? fields[1] : "");
            String resource = fields.length > 2 ? fields[2] : "";
            int colon = resource.indexOf(':');
            entry.put("resource_type", colon < 0 ? resource : resource.substring(0, colon));
            entry.put("resource_id", colon < 0 ? "" : resource.substring(colon + 1));
            JSONArray list = new JSONArray();
            for (int k = 1; k < events.length; k++) {
                int sep = events[k].indexOf(':');
                JSONObject event = new JSONObject(true);
                event.put("id", sep < 0 ? events[k] : events[k].substring(0, sep));
                event.put("values", sep < 0 ? new JSONArray() : new JSONArray(Arrays.asList((Object[]) events[k].substring(sep + 1).split(",", -1))));
                list.add(event);
            }
            entry.put("events", list);
            entries.add(entry);
        }
        dot.put("entries", entries);
        return dot;
    }

    private static byte[] pixel() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
