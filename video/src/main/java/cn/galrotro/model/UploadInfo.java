/*
 * Plain data holder pairing a video ID with an upload-finished flag.
 */
package cn.galrotro.model;

public class UploadInfo {
	/**
	 * 视频ID
	 */
	private int videoId;
	/**
	 * 是否完成上传
	 */
	private boolean isFinished;
}
