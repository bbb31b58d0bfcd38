/*
 * Turns request fields into JSON strings through one shared instance. Each create method passes
 * alternating key and value arguments to build, and createJsonForHttpPost does the same for any
 * map. A null value is written as JSON null, so its key still appears. A JSONException comes back
 * unchecked as an IllegalArgumentException.
 */
package com.galvito.video;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds the JSON bodies the app posts to the video service. */
public class JsonCreater {
	private static JsonCreater instance;

	public static synchronized JsonCreater getInstance() {
		if (instance == null) {
			instance = new JsonCreater();
		}
		return instance;
	}

	/**
	 * pairs must alternate a String key and its value. For example, build("video_id", 7) gives
	 * {"video_id":7}. An odd count throws ArrayIndexOutOfBoundsException at pairs[i + 1], and a
	 * non-String key throws ClassCastException.
	 */
	private static String build(Object... pairs) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				// JSONObject.put with a null value removes the key, so JSONObject.NULL is used to
				// keep "key":null in the output.
				json.put((String) pairs[i], pairs[i + 1] == null ? JSONObject.NULL : pairs[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return json.toString();
	}

	public String createLoginJson(String deviceHash, String imei, String model) {
		return build("device_hash", deviceHash, "imei", imei, "model", model);
	}

	public String createKeyJson(int gameId, String packageName) {
		return build("game_id", gameId, "package_name", packageName);
	}

	public String createTagJson(int gameId, String type) {
		return build("game_id", gameId, "type", type);
	}

	public String reportSdkStartStatsJson(String deviceHash, int gameId, int userId) {
		return build("msg_type", "SdkStart", "platform", 2, "device_hash", deviceHash,
				"game_id", gameId, "user_id", userId);
	}

	public String createJsonForHttpPost(Map<String, Object> map) {
		JSONObject json = new JSONObject();
		try {
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				json.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return json.toString();
	}

	public String createGetVideoJson(int userId, String title, String md5, int gameId, int width,
			int height) {
		return build("user_id", userId, "title", title, "md5", md5, "game_id", gameId,
				"width", width, "height", height);
	}

	public String createGetVideoQueryJson(int videoId) {
		return build("video_id", videoId);
	}

	/**
	 * offset is an int while file_size is a long, so only the total size can go past the int
	 * range.
	 */
	public String createUploadJson(String tag, int videoId, String md5, int offset, String chunkMd5,
			long fileSize) {
		return build("tag", tag, "video_id", videoId, "md5", md5, "offset", offset,
				"chunk_md5", chunkMd5, "file_size", fileSize);
	}
}
