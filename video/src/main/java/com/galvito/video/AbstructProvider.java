package com.galvito.video;

import java.util.List;

/**
 * Source of media entries read from the file system.
 */
public interface AbstructProvider {

	/**
	 * The entries found in folder and its subfolders; an empty list when there are none.
	 */
	public List<?> getList(String folder);

	/**
	 * The entry for one file, or null when the path names no readable entry.
	 */
	public Object getVideoInfo(String path);
}
