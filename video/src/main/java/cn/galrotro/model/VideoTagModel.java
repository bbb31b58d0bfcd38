package cn.galrotro.model;

/** One tag of a game, as /games/tags/ lists it. */
public class VideoTagModel {
	private int tagId;
	private String tagName;

	public VideoTagModel(int tagId, String tagName) {
		this.tagId = tagId;
		this.tagName = tagName;
	}

	public int getTagId() {
		return tagId;
	}

	public String getTagName() {
		return tagName;
	}
}
