package cn.galrotro.model;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * One recorded video file. The duration is in milliseconds; the id is the file's MediaStore row id,
 * or -1 when the media store has not indexed it.
 */
public class Video {
	private long id;
	private String title;
	private String path;
	private long duration;
	private int width;
	private int height;

	public Video(long id, String title, String path, long duration, int width,
			int height) {
		this.id = id;
		this.title = title;
		this.path = path;
		this.duration = duration;
		this.width = width;
		this.height = height;
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/** The file name with its extension. */
	public String getDisplayName() {
		return new File(path).getName();
	}

	public long getDuration() {
		return duration;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * A file Uri of the current path, so a rename is followed.
	 */
	public Uri getUri() {
		return Uri.fromFile(new File(path));
	}

	/**
	 * A small frame of the video made by the platform, or null when it cannot decode one.
	 */
	public Bitmap getThumbnails() {
		return ThumbnailUtils.createVideoThumbnail(path,
				MediaStore.Images.Thumbnails.MICRO_KIND);
	}
}
