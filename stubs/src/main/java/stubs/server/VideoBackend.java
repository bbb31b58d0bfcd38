/*
 * Part of the backend replacement (see StubServer): the video service's accounts and game
 * configuration. /users/device/login/ gives each device (by its hash; a device id is required)
 * one user and a new session per login; /configuration/share/ hands out the share key of a
 * game's package (the app reads it under the empty key for both WeChat and Weibo); /games/tags/
 * lists a game's tags, each id under the empty key the app reads; /users/username/update/ renames
 * the session's user; /sdk/stats/ records the stats posted. Bodies are RC4 (empty key) JSON; the
 * session travels in the last header with an empty name. State is in memory.
 */
package stubs.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class VideoBackend {
    private static final long SESSION_MILLIS = 30L * 24 * 3600 * 1000;
    private static final String[] DEFAULT_TAGS = {"Highlights", "Funny", "Guide"};
    private static final Map<StubServer, VideoBackend> BY_SERVER =
            Collections.synchronizedMap(new HashMap<StubServer, VideoBackend>());

    /** A user of the service. */
    public static class User {
        public final int id;
        public final String deviceHash;
        public String name;
        public final String created;
        public String updated;
        public int videoCount;

        User(int id, String deviceHash, String now) {
            this.id = id;
            this.deviceHash = deviceHash;
            this.name = "Player" + id;
            this.created = now;
            this.updated = now;
        }
    }

    /** A tag of a game. */
    public static class Tag {
        public final int id;
        public final String name;

        Tag(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final Map<String, User> usersByDevice = new HashMap<String, User>();
    private final Map<String, User> usersBySession = new LinkedHashMap<String, User>();
    private final Map<String, String> shareKeys = new HashMap<String, String>();
    private final Map<Integer, List<Tag>> tags = new HashMap<Integer, List<Tag>>();
    private int nextUserId = 1001;
    private int nextTagId = 1;
    /** Every stats body posted to /sdk/stats/, in order. */
    public final List<Map<String, Object>> stats = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    /** The VideoBackend registered on the server. */
    public static VideoBackend of(StubServer server) {
        return BY_SERVER.get(server);
    }

    public void register(StubServer server) {
        BY_SERVER.put(server, this);
        server.route("/users/device/login/", new StubServer.Route() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                return login(request.rc4Json());
            }
        });
        server.route("/configuration/share/", new StubServer.Route() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                Map<String, Object> body = request.rc4Json();
                return "{\"share\":{\"\":{\"share_key\":"
                        + Json.quote(shareKey(number(body, "game_id"), text(body, "package_name"))) + "}}}";
            }
        });
        server.route("/games/tags/", new StubServer.Route() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                StringBuilder b = new StringBuilder("{\"tags\":[");
                for (Tag tag : tags(number(request.rc4Json(), "game_id"))) {
                    b.append(b.charAt(b.length() - 1) == '[' ? "" : ",")
                            .append("{\"\":").append(tag.id).append(",\"name\":").append(Json.quote(tag.name)).append('}');
                }
                return b.append("]}").toString();
            }
        });
        server.route("/users/username/update/", new StubServer.Route() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                return rename(session(request), text(request.rc4Json(), "username"));
            }
        });
        server.route("/sdk/stats/", new StubServer.Route() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                stats.add(request.rc4Json());
                return "{\"status\":\"ok\"}";
            }
        });
    }

    /** The session id the app sends: the value of the last header with an empty name. */
    public static String session(StubServer.Request request) {
        String session = null;
        for (String[] h : request.headers) {
            if (h[0].isEmpty()) {
                session = h[1];
            }
        }
        return session;
    }

    private synchronized String login(Map<String, Object> body) {
        String device = text(body, "device_hash");
        if (device.isEmpty() || text(body, "imei").isEmpty()) {
            throw new IllegalArgumentException("device_hash and imei are required");
        }
        String now = now(0);
        User user = usersByDevice.get(device);
        if (user == null) {
            user = new User(nextUserId++, device, now);
            usersByDevice.put(device, user);
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        usersBySession.put(session, user);
        return "{\"user\":" + userJson(user) + ",\"session\":{\"session_id\":" + Json.quote(session)
                + ",\"expire_time\":" + Json.quote(now(SESSION_MILLIS)) + "}}";
    }

    private synchronized String rename(String session, String name) {
        User user = usersBySession.get(session);
        if (user == null) {
            throw new IllegalArgumentException("unknown session " + session);
        }
        if (name.trim().isEmpty()) {
            throw new IllegalArgumentException("username is required");
        }
        user.name = name;
        user.updated = now(0);
        return "{\"user\":" + userJson(user) + "}";
    }

    private static String userJson(User user) {
        return "{\"user_id\":" + user.id + ",\"username\":" + Json.quote(user.name)
                + ",\"avatar\":\"\",\"small_avatar\":\"\",\"cover\":\"\",\"email\":\"\",\"email_verified\":false"
                + ",\"mobile\":\"\",\"mobile_verified\":false,\"create_time\":" + Json.quote(user.created)
                + ",\"update_time\":" + Json.quote(user.updated) + ",\"video_count\":" + user.videoCount
                + ",\"user_ip\":\"\"}";
    }

    /** The share key of a game's package, made on first request. */
    public synchronized String shareKey(int gameId, String packageName) {
        String id = gameId + "/" + packageName;
        String key = shareKeys.get(id);
        if (key == null) {
            key = "sk" + UUID.nameUUIDFromBytes(id.getBytes()).toString().replace("-", "").substring(0, 16);
            shareKeys.put(id, key);
        }
        return key;
    }

    /** A game's tags; a game nobody has set up gets the default ones. */
    public synchronized List<Tag> tags(int gameId) {
        List<Tag> list = tags.get(gameId);
        if (list == null) {
            setTags(gameId, DEFAULT_TAGS);
            list = tags.get(gameId);
        }
        return new ArrayList<Tag>(list);
    }

    public synchronized void setTags(int gameId, String... names) {
        List<Tag> list = new ArrayList<Tag>();
        for (String name : names) {
            list.add(new Tag(nextTagId++, name));
        }
        tags.put(gameId, list);
    }

    /** The user a session belongs to, null for an unknown session. */
    public synchronized User user(String session) {
        return usersBySession.get(session);
    }

    /** Every session handed out, oldest first. */
    public synchronized List<String> sessions() {
        return new ArrayList<String>(usersBySession.keySet());
    }

    private static String now(long plus) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + plus));
    }

    private static String text(Map<String, Object> body, String name) {
        Object value = body.get(name);
        return value == null ? "" : String.valueOf(value);
    }

    private static int number(Map<String, Object> body, String name) {
        Object value = body.get(name);
        if (!(value instanceof Number)) {
            throw new IllegalArgumentException(name + " is required");
        }
        return ((Number) value).intValue();
    }
}
