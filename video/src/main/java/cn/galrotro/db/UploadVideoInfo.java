/*
 * Holds one UPLOAD_VIDEO_INFO row as plain fields with getters and setters; UploadVideoInfoDao
 * fills it from cursor columns and binds its fields back in the column order of the full
 * constructor.
 */
package cn.galrotro.db;

/** The upload record of one video file, found again by the file's md5. */
public class UploadVideoInfo {
	/**
	 * Null until the row is inserted; UploadVideoInfoDao.updateKeyAfterInsert then sets it to the
	 * SQLite row id.
	 */
	private Long id;
	private String displayName;
	private String md5;
	private String title;
	private String videoId;
	private String videoPath;
	private String videoNetPath;
	private String remark;
	/**
	 * A primitive stored in a NOT NULL column, so unlike every other field it is never null; a new
	 * object holds 0.
	 */
	private int state;
	private String uploadHost;
	private String tag;

	/**
	 * Leaves every reference field null and state 0, as the DAO's in-place readEntity expects
	 * before it sets each field.
	 */
	public UploadVideoInfo() {
	}

	/**
	 * Parameters follow the table's column order, which UploadVideoInfoDao.readEntity relies on;
	 * swapping two String parameters still compiles but puts values in the wrong fields.
	 */
	public UploadVideoInfo(Long id, String displayName, String md5, String title, String videoId, String videoPath, String videoNetPath, String remark, int state, String uploadHost, String tag) {
		this.id = id;
		this.displayName = displayName;
		this.md5 = md5;
		this.title = title;
		this.videoId = videoId;
		this.videoPath = videoPath;
		this.videoNetPath = videoNetPath;
		this.remark = remark;
		this.state = state;
		this.uploadHost = uploadHost;
		this.tag = tag;
	}

	/**
	 * Passes a null id so that inserting the object lets SQLite pick the row id.
	 */
	public UploadVideoInfo(String displayName, String md5, String title, String videoId, String videoPath, String videoNetPath, String remark, int state, String uploadHost, String tag) {
		this(null, displayName, md5, title, videoId, videoPath, videoNetPath, remark, state, uploadHost, tag);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public String getVideoNetPath() {
		return videoNetPath;
	}

	public void setVideoNetPath(String videoNetPath) {
		this.videoNetPath = videoNetPath;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getUploadHost() {
		return uploadHost;
	}

	public void setUploadHost(String uploadHost) {
		this.uploadHost = uploadHost;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
