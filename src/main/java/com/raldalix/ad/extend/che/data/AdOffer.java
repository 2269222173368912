/*
 * One ad offer read from JSON, with methods to download its icon and image into app storage and to
 * write it back to JSON under the same keys. Missing text fields come out of the constructor as
 * optString gives them, while the two local paths stay null when absent. init replaces those paths
 * with fresh downloads under the files directory.
 */
package com.raldalix.ad.extend.che.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.raldalix.ad.extend.che.data.download.FileDownloader;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;

/** 一条广告 */
public class AdOffer {
	public String id;
	public String name;
	public String title;
	public String description;
	public int state;//2. 已完成
	public String iconUrl;
	public String imageUrl;
	public String clickUrl;
	public String iconPath;//下载到本地的图标
	public String imagePath;//下载到本地的图片

	/**
	 * Name of the subdirectory of the files directory that init downloads into; toJson does not
	 * write it.
	 */
	private String cacheName;

	public AdOffer(JSONObject json, String cacheName) {
		this.cacheName = cacheName;
		id = json.optString("id");
		name = json.optString("name");
		title = json.optString("title");
		description = json.optString("description");
		state = json.optInt("state");
		iconUrl = json.optString("icon");
		imageUrl = json.optString("image");
		clickUrl = json.optString("click_url");
		// The null fallback lets a missing path stay null, which CBaseAdview treats as no image.
		iconPath = json.optString("icon_path", null);
		imagePath = json.optString("image_path", null);
	}

	/** 下载图标和图片 */
	public void init(Context context) {
		File dir = new File(context.getFilesDir(), cacheName);
		// Each path is overwritten, so an offer whose download fails ends with null even if its
		// JSON carried a path.
		iconPath = download(context, iconUrl, dir);
		imagePath = download(context, imageUrl, dir);
	}

	private String download(Context context, String url, File dir) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		// A one-element array lets the anonymous listener set the result. A path is returned only
		// if onFinished has run by the time download returns.
		final String[] path = new String[1];
		try {
			new FileDownloader(context, url, dir, 3).download(new FileDownloader.DownLoadListener() {
				@Override
				public void onFinished(File f) {
					path[0] = f.getAbsolutePath();
				}

				@Override
				public void onFailed(File f) {
				}
			});
		} catch (RuntimeException e) {
			// A RuntimeException from the download is only logged and the path stays null, so a
			// failure never escapes init.
			Log.v("liyh", "download failed " + url);
		}
		return path[0];
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		// The keys mirror the constructor, so new AdOffer(offer.toJson(), name) gives back the
		// same fields. With org.json, putting a null path leaves the key out, and it reads back as
		// null.
		json.put("id", id);
		json.put("name", name);
		json.put("title", title);
		json.put("description", description);
		json.put("state", state);
		json.put("icon", iconUrl);
		json.put("image", imageUrl);
		json.put("click_url", clickUrl);
		json.put("icon_path", iconPath);
		json.put("image_path", imagePath);
		return json;
	}

	/** 展示类型 -> 请求中的广告类型 */
	public static String getAdType(String showType) {
		// The request type is the show type's position in this list, as a string: banner gives
		// "0", interest "1", native "2", and any other show type "-1".
		return String.valueOf(Arrays.asList("banner", "interest", "native").indexOf(showType));
	}
}
