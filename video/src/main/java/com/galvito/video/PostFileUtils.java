package com.galvito.video;

import com.loopj.android.http.AsyncHttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the client that uploads each video, by video id, so that a reopened share screen can
 * cancel the requests an earlier screen left running.
 */
public class PostFileUtils {
	private static PostFileUtils instance = new PostFileUtils();
	private final Map<Integer, AsyncHttpClient> clients = new HashMap<Integer, AsyncHttpClient>();

	private PostFileUtils() {
	}

	public static PostFileUtils getInstance() {
		return instance;
	}

	public synchronized boolean contains(int videoId) {
		return clients.containsKey(videoId);
	}

	public synchronized AsyncHttpClient getClient(int videoId) {
		return clients.get(videoId);
	}

	public synchronized void put(int videoId, AsyncHttpClient client) {
		clients.put(videoId, client);
	}

	public synchronized void remove(int videoId) {
		clients.remove(videoId);
	}
}
