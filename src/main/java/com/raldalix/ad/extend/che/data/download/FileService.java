/*
 * Keeps per-thread download progress in memory, keyed by URL. Maps are stored by reference, so
 * later changes to a saved map show through without another save.
 */
package com.raldalix.ad.extend.che.data.download;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FileService {
	private Map<String, Map<Integer,Integer>> progressByUrl = new HashMap<String, Map<Integer,Integer>>();


	public FileService(Context context){

	}

	/** 获取每条线程已经下载的文件长度 */
	public Map<Integer, Integer> loadProgress(String path) {
		// An unknown URL gives a new empty map, which is not stored.
		Map<Integer,Integer>  progress= progressByUrl.get(path);
		if(progress == null){
			return  new HashMap<Integer,Integer>();
		}
		return progress;
	}

	/** 保存每条线程已经下载的文件长度 */
	public void saveProgress(String path,  Map<Integer, Integer> map) {
		progressByUrl.put(path, map);
	}
	/** 实时更新每条线程已经下载的文件长度 */
	public void updateProgress(String path,  Map<Integer, Integer> map) {
		progressByUrl.put(path, map);
	}

	/** 完成完毕后删除线程信息 */
	public void deleteProgress(String path) {
		progressByUrl.remove(path);
	}
}
