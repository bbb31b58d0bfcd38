package com.galvito.video;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import cn.galrotro.model.Video;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.coremedia.iso.boxes.TrackBox;
import com.coremedia.iso.boxes.TrackHeaderBox;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Finds recorded videos on disk and reads their duration, width and height from the files' own
 * mp4 headers (the movie header and the first video track's header).
 */
public class VideoProvider implements AbstructProvider {
	private static final String TAG = "VideoProvider";
	/** Box types an ISO media file (mp4, 3gp, mov) may start with. */
	private static final List<String> FIRST_BOXES = Arrays.asList("ftyp",
			"moov", "mdat", "free", "skip", "wide");
	private Context context;

	public VideoProvider(Context context) {
		this.context = context;
	}

	/**
	 * The videos in folder and all its subfolders, newest file first. Files that are no readable
	 * video are left out.
	 */
	@Override
	public List<Video> getList(String folder) {
		List<Video> list = new ArrayList<Video>();
		if (folder == null) {
			return list;
		}
		List<File> files = new ArrayList<File>();
		collect(new File(folder), files);
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				long d = b.lastModified() - a.lastModified();
				return d > 0 ? 1 : d < 0 ? -1 : a.getPath().compareTo(b.getPath());
			}
		});
		for (File file : files) {
			Video video = getVideoInfo(file.getPath());
			if (video != null) {
				list.add(video);
			}
		}
		return list;
	}

	private void collect(File dir, List<File> out) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				collect(child, out);
			} else if (child.isFile()) {
				out.add(child);
			}
		}
	}

	/**
	 * The video at path, or null when there is no file there or it holds no video track.
	 */
	@Override
	public Video getVideoInfo(String path) {
		if (path == null) {
			return null;
		}
		File file = new File(path);
		if (!file.isFile() || !startsLikeIsoMedia(file)) {
			return null;
		}
		IsoFile isoFile = null;
		try {
			isoFile = new IsoFile(file.getPath());
			MovieBox moov = isoFile.getMovieBox();
			if (moov == null || moov.getMovieHeaderBox() == null) {
				return null;
			}
			MovieHeaderBox mvhd = moov.getMovieHeaderBox();
			long duration = mvhd.getTimescale() > 0 ? mvhd.getDuration() * 1000
					/ mvhd.getTimescale() : 0;
			for (TrackBox track : moov.getBoxes(TrackBox.class)) {
				if (track.getMediaBox() == null
						|| track.getMediaBox().getHandlerBox() == null
						|| !"vide".equals(track.getMediaBox().getHandlerBox()
								.getHandlerType())) {
					continue;
				}
				TrackHeaderBox tkhd = track.getTrackHeaderBox();
				String name = file.getName();
				int dot = name.lastIndexOf('.');
				String title = dot > 0 ? name.substring(0, dot) : name;
				return new Video(queryMediaId(file.getPath()), title,
						file.getPath(), duration, (int) tkhd.getWidth(),
						(int) tkhd.getHeight());
			}
			return null;
		} catch (Exception e) {
			// isoparser reports malformed boxes with runtime exceptions too.
			Log.d(TAG, "no video in " + path + ": " + e);
			return null;
		} finally {
			if (isoFile != null) {
				try {
					isoFile.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private boolean startsLikeIsoMedia(File file) {
		try {
			byte[] head = Utils.subBytes(file.getPath(), 0, 8);
			return head.length == 8 && FIRST_BOXES.contains(new String(head, 4, 4, "ISO-8859-1"));
		} catch (IOException e) {
			return false;
		}
	}

	/** The MediaStore row id of the file, -1 when it is not indexed. */
	private long queryMediaId(String path) {
		if (context == null) {
			return -1;
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Video.Media._ID },
					MediaStore.Video.Media.DATA + "=?", new String[] { path },
					null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
		} catch (Exception e) {
			Log.d(TAG, "media store: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return -1;
	}
}
