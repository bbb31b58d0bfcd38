package com.galvito.video;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Base of the web tabs: the share state of the last share link and the helpers around it. */
public class BaseFragment extends Fragment {
	protected Activity that;
	protected TuoluoAplication app;
	protected Tencent mTencent;
	protected IWXAPI wx_api;
	protected String video_url;
	protected String image_url;
	protected String title_url;
	protected int video_id;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		that = activity;
		app = TuoluoAplication.getInstance(activity);
	}

	/** Keeps the game id with the fragment, so the one the system rebuilds (a turn, a restore) keeps its game. */
	protected void keepGameId(int gameId) {
		Bundle args = new Bundle();
		args.putInt("gameId", gameId);
		setArguments(args);
	}

	/** The game id keepGameId kept, or fallback for a fragment made without one. */
	protected int keptGameId(int fallback) {
		return getArguments() == null ? fallback : getArguments().getInt("gameId");
	}

	/** Registers with WeChat under the share key the server handed out. */
	public void regToWx() {
		wx_api = WXAPIFactory.createWXAPI(that != null ? that : getActivity(), Constants.WX_KEY, true);
		wx_api.registerApp(Constants.WX_KEY);
	}

	/** The first group of the last match of regex in source (the whole match for a regex without groups), or "". */
	protected String getMatcher(String regex, String source) {
		String result = "";
		Matcher matcher = Pattern.compile(regex).matcher(source);
		while (matcher.find()) {
			result = matcher.groupCount() > 0 ? matcher.group(1) : matcher.group();
		}
		return result;
	}

	protected String formatDateTime(long time) {
		return DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date(time)).toString();
	}

	/** The bytes of the share image at imageUrl in its small size (300 turned into 96); null when it cannot be fetched. */
	protected byte[] imageByter(String imageUrl) {
		try {
			InputStream is = (InputStream) new URL(imageUrl.replace("300", "96")).getContent();
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = is.read(buffer)) != -1) {
					baos.write(buffer, 0, n);
				}
				return baos.toByteArray();
			} finally {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** The image of the bytes, or the default thumbnail when they are no image. */
	protected Bitmap getThumbnails(byte[] bytes) {
		Bitmap thumb = null;
		try {
			thumb = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (thumb == null) {
			thumb = BitmapFactory.decodeResource(getResources(), R.drawable.bg_loading_video_thum);
		}
		return thumb;
	}
}
