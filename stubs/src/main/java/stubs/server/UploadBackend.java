/*
 * Part of the backend replacement (see StubServer): stands in for the video service's video
 * records (/videos/insert/, /videos/query/) and its upload host (/upload/process/,
 * /upload/video/). A video is known by the md5 of its file; the host takes the file in chunks,
 * each sent as the RC4 JSON header, "\r\n", then the raw bytes, and appends a chunk only when its
 * offset is the length already held and its md5 matches. Every answer carries the offset held,
 * so a client goes on from there. State is in memory.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UploadBackend {
    /** Where clients send the file: this server again. */
    public static final String UPLOAD_URL = "http://sdk.videoapp.example";
    public static final String SHARE_URL = "http://sdk.videoshare.example/videos/";

    /** One video record and the bytes of its file held so far. */
    public static class Video {
        public final int id;
        public final String md5;
        public final String title;
        public final long userId;
        public final long gameId;
        public String tag;
        public long size = -1;
        public boolean finished;
        private final ByteArrayOutputStream held = new ByteArrayOutputStream();

        Video(int id, String md5, String title, long userId, long gameId) {
            this.id = id;
            this.md5 = md5;
            this.title = title;
            this.userId = userId;
            this.gameId = gameId;
        }

        public synchronized byte[] bytes() {
            return held.toByteArray();
        }

        public String url() {
            return SHARE_URL + id;
        }
    }

    private final VideoBackend videos;
    private final Map<Integer, Video> byId = new LinkedHashMap<Integer, Video>();
    private int nextId = 1001;
    private int damage;
    /** Chunks refused (video id, offset, reason), in order. */
    public final List<String> refused = Collections.synchronizedList(new ArrayList<String>());
    private static final Map<StubServer, UploadBackend> BY_SERVER =
            Collections.synchronizedMap(new HashMap<StubServer, UploadBackend>());

    public UploadBackend(VideoBackend videos) {
        this.videos = videos;
    }

    /** The UploadBackend registered on the server. */
    public static UploadBackend of(StubServer server) {
        return BY_SERVER.get(server);
    }

    public void register(StubServer server) {
        BY_SERVER.put(server, this);
        server.route("/videos/insert/", new StubServer.Route() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                return insert(user(request), request.rc4Json());
            }
        });
        server.route("/videos/query/", new StubServer.Route() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                user(request);
                return query(request.rc4Json());
            }
        });
        server.route("/upload/process/", new StubServer.Route() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                return process(request.rc4Json());
            }
        });
        server.route("/upload/video/", new StubServer.Route() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                return chunk(request.body);
            }
        });
    }

    public synchronized Video video(int id) {
        return byId.get(id);
    }

    public synchronized Video videoByMd5(String md5) {
        for (Video video : byId.values()) {
            if (video.md5.equals(md5)) {
                return video;
            }
        }
        return null;
    }

    /** The next n chunks arrive with one byte flipped, as over a faulty line. */
    public synchronized void damageNext(int n) {
        damage = n;
    }

    /** The user of the request's session; an unknown session is refused. */
    private VideoBackend.User user(StubServer.Request request) {
        VideoBackend.User user = videos.user(VideoBackend.session(request));
        if (user == null) {
            throw new IllegalArgumentException("unknown session " + VideoBackend.session(request));
        }
        return user;
    }

    /** A video for the file's md5: a new one, or the one that already has that md5. */
    private String insert(VideoBackend.User user, Map<String, Object> json) throws Exception {
        String md5 = (String) json.get("md5");
        if (md5 == null || md5.isEmpty()) {
            throw new IllegalArgumentException("md5 is required");
        }
        if (number(json, "user_id") != user.id) {
            throw new IllegalArgumentException("user_id is not the session's user");
        }
        Video video;
        synchronized (this) {
            video = videoByMd5(md5);
            if (video == null) {
                video = new Video(nextId++, md5, String.valueOf(json.get("title")), user.id,
                        number(json, "game_id"));
                byId.put(video.id, video);
                synchronized (videos) {
                    user.videoCount++;
                }
            }
        }
        synchronized (video) {
            return "{\"video_id\":" + video.id + ",\"video_url\":" + Json.quote(video.url())
                    + ",\"upload_url\":" + Json.quote(UPLOAD_URL) + ",\"screen_exists\":" + video.finished + "}";
        }
    }

    private String query(Map<String, Object> json) {
        Video video = known(json);
        synchronized (video) {
            return "{\"video\":{\"video_id\":" + video.id + ",\"title\":" + Json.quote(video.title)
                    + ",\"video_url\":" + Json.quote(video.url()) + ",\"upload_url\":" + Json.quote(UPLOAD_URL)
                    + ",\"is_finished\":" + video.finished + "}}";
        }
    }

    /** How much of the file is held; the md5 comes under the empty key. */
    private String process(Map<String, Object> json) {
        Video video = known(json);
        Object md5 = json.get("");
        if (md5 != null && !video.md5.equals(md5)) {
            throw new IllegalArgumentException("md5 does not match video " + video.id);
        }
        synchronized (video) {
            return progress(video);
        }
    }

    private String chunk(byte[] body) throws Exception {
        Map<String, Object> header = null;
        int split = -1;
        // The RC4 header may itself hold "\r\n": the first split whose front decodes to a whole
        // JSON object is the right one (any earlier front is a cut-off JSON text).
        for (int i = 0; i + 1 < body.length && header == null; i++) {
            if (body[i] == '\r' && body[i + 1] == '\n') {
                try {
                    header = Json.object(new String(Rc4.crypt(Arrays.copyOf(body, i)), StandardCharsets.UTF_8));
                    split = i;
                } catch (RuntimeException notYet) {
                    // a line break inside the header
                }
            }
        }
        if (header == null) {
            throw new IllegalArgumentException("no header");
        }
        byte[] data = Arrays.copyOfRange(body, split + 2, body.length);
        synchronized (this) {
            if (damage > 0 && data.length > 0) {
                damage--;
                data[data.length / 2] ^= 0x55;
            }
        }
        Video video = known(header);
        if (!video.md5.equals(header.get("md5"))) {
            throw new IllegalArgumentException("md5 does not match video " + video.id);
        }
        long offset = number(header, "offset");
        synchronized (video) {
            if (header.get("tag") != null) {
                video.tag = String.valueOf(header.get("tag"));
            }
            if (video.size < 0) {
                video.size = number(header, "file_size");
            }
            long held = video.held.size();
            if (video.finished) {
                refused.add(video.id + " " + offset + " already finished");
            } else if (offset != held) {
                refused.add(video.id + " " + offset + " offset, " + held + " held");
            } else if (!md5(data).equals(header.get("chunk_md5"))) {
                refused.add(video.id + " " + offset + " chunk md5 mismatch");
            } else if (held + data.length > video.size) {
                refused.add(video.id + " " + offset + " past the file size");
            } else {
                video.held.write(data);
                if (video.held.size() == video.size) {
                    if (!md5(video.held.toByteArray()).equals(video.md5)) {
                        video.held.reset();
                        throw new IllegalStateException("file md5 mismatch, upload again");
                    }
                    video.finished = true;
                }
            }
            return progress(video);
        }
    }

    private static String progress(Video video) {
        return "{\"video_id\":" + video.id + ",\"is_finished\":" + video.finished + ",\"offset\":"
                + video.held.size() + "}";
    }

    private Video known(Map<String, Object> json) {
        Video video = video((int) number(json, "video_id"));
        if (video == null) {
            throw new IllegalArgumentException("no video " + json.get("video_id"));
        }
        return video;
    }

    private static long number(Map<String, Object> json, String key) {
        Object value = json.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            return Long.parseLong((String) value);
        }
        throw new IllegalArgumentException(key + " is required");
    }

    static String md5(byte[] bytes) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
        return String.format("%032x", new BigInteger(1, digest));
    }
}
