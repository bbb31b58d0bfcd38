/*
 * Part of the backend replacement (see StubServer): the UData event collector. It takes the
 * data, time, hash form posts of UDataSDK, checks hash = md5("data=" + data + "&time=" + time +
 * "&key=" + key) with the key it is started with, refuses a bad hash (400) and records the events.
 */
package stubs.server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class UDataCollector {
    private final String key;
    /** Every accepted event (eventId, userId, ...), in the order received. */
    public final List<Map<String, Object>> events = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    public UDataCollector(String key) {
        this.key = key;
    }

    public void register(StubServer server) {
        StubServer.Route route = new StubServer.Route() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                return collect(request.form());
            }
        };
        server.route("/gamestat/data/sdk", route);
        server.route("/gsup/data/cp", route);
    }

    @SuppressWarnings("unchecked")
    private String collect(Map<String, String> form) throws Exception {
        String data = form.get("data");
        String time = form.get("time");
        String hash = form.get("hash");
        if (data == null || time == null || hash == null) {
            throw new IllegalArgumentException("data, time and hash are required");
        }
        if (!md5("data=" + data + "&time=" + time + "&key=" + key).equals(hash)) {
            throw new IllegalArgumentException("bad hash");
        }
        List<Object> list = (List<Object>) Json.object("{\"events\":" + data + "}").get("events");
        for (Object event : list) {
            events.add((Map<String, Object>) event);
        }
        return "{\"code\":0,\"count\":" + list.size() + "}";
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
