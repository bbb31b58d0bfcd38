/*
 * Part of the backend replacement (see StubServer): the share statistics host stats.example and
 * the thumbnails that share links name. ShareUtils posts to http://stats.example/sdk/stats/ the
 * RC4 (empty key) of a UTF-8 JSON: msg_type "VideoShare", platform, os_version, sdk_version,
 * game_id, user_id, video_id and the channel shared to. Such a post is checked and recorded in
 * shares; a post to /sdk/stats/ for another host goes on to the route registered before this one.
 * The thumbnail host keeps each thumbnail at 96 px only (/thumbs/96x96.png, a PNG).
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ShareStats {
    public static final String HOST = "stats.example";
    public static final String THUMB_PATH = "/thumbs/96x96.png";
    private static final List<String> CHANNELS = Arrays.asList("wx_friend", "wx_circle", "qq_friend", "qzone", "weibo");

    /** Every share stat accepted, in the order received. */
    public static final List<Map<String, Object>> shares = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    private final byte[] thumbnail = png(96, 96, 0x3366cc);

    public void register(StubServer server) {
        final StubServer.Route others = server.route("/sdk/stats/");
        server.route("/sdk/stats/", new StubServer.Route() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                String host = request.header("Host");
                if (host != null && host.replaceFirst(":\\d+$", "").equalsIgnoreCase(HOST)) {
                    return record(request.rc4Json());
                }
                return others == null ? null : others.handle(request);
            }
        });
        server.route(THUMB_PATH, new StubServer.Route() {
            @Override
            public String handle(StubServer.Request request) {
                request.binaryAnswer = thumbnail;
                return "<png " + thumbnail.length + " bytes>";
            }
        });
    }

    private String record(Map<String, Object> stat) {
        if (!"VideoShare".equals(stat.get("msg_type"))) {
            throw new IllegalArgumentException("msg_type must be VideoShare");
        }
        if (!CHANNELS.contains(stat.get("channel"))) {
            throw new IllegalArgumentException("unknown channel " + stat.get("channel"));
        }
        if (!(stat.get("video_id") instanceof Number) || ((Number) stat.get("video_id")).longValue() <= 0) {
            throw new IllegalArgumentException("video_id is required");
        }
        shares.add(stat);
        return "{\"status\":\"ok\"}";
    }

    /** A PNG of one colour (RGB), width x height. */
    static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < height; y++) {
                raw.write(0);
                for (int x = 0; x < width; x++) {
                    raw.write(rgb >> 16);
                    raw.write(rgb >> 8);
                    raw.write(rgb);
                }
            }
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(idat);
            z.write(raw.toByteArray());
            z.close();
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(ihdr);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[] {8, 2, 0, 0, 0});
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(d, "IHDR", ihdr.toByteArray());
            chunk(d, "IDAT", idat.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
