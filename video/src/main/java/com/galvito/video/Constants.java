package com.galvito.video;

import android.os.Environment;

import cn.galrotro.model.VideoTagModel;

import java.io.File;
import java.util.ArrayList;

public class Constants {
	/** The plug-in's own folder on external storage (clarity.txt, isUpload.txt, shared images). */
	public static final String ROOTPATH = Environment.getExternalStorageDirectory().getPath()
			+ File.separator + "galrotro.plugin";

	/** Share keys, filled from /configuration/share/ after the device login. */
	public static String WX_KEY = "";
	public static String SINA_KEY = "";

	/** The tags of the current game, filled from /games/tags/. */
	public static ArrayList<VideoTagModel> VIDE_TAG_MODELS = new ArrayList<VideoTagModel>();
}
