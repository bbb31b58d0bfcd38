/*
 * Single instance, created eagerly and reached through getInstance, holding a private list of
 * UploadInfo records that starts empty.
 */
package com.galvito.video;

import cn.galrotro.model.UploadInfo;

import java.util.ArrayList;
import java.util.List;

public class UploadManager {
	private static UploadManager instance = new UploadManager();
	public static UploadManager getInstance(){
		return instance;
	}
	private UploadManager(){}
	private List<UploadInfo> uploadList = new ArrayList<UploadInfo>();
	
}
