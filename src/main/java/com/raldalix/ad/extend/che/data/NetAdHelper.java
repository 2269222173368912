/*
 * Supplies ad offers for one cache name, preferring offers already stored on disk and going to the
 * network only when none is usable. loadAd checks the disk cache first. On a miss it runs a
 * NetRequestAysncTask with this object as its callback, so the task asks back here for the URL,
 * the request body and the response parsing, then reports through onSuccess or onError. Fresh
 * offers are stored in the ACache, and one is then read back and handed to the listener. The
 * listener's source is 1 for an offer taken straight from cache and 2 for one read back after a
 * completed fetch.
 */
package com.raldalix.ad.extend.che.data;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.raldalix.ad.extend.che.utils.NetUtil;
import com.raldalix.ad.extend.che.utils.UUIDS;
import com.raldalix.util.ACache;
import com.raldalix.util.DisplayUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetAdHelper implements NetRequestAysncTask.DataNotify {
	public interface DataNotify {
		void onOffer(String adId, AdOffer offer, int source);

		void onError(String adId, int errorCode, String message);
	}

	private Context context;
	private String cacheName;
	private DataNotify listener;
	/**
	 * When true, the next onSuccess still stores the fetched offers but returns without notifying
	 * the listener, and resets the flag so only one completion is skipped.
	 */
	private boolean skipFinish = false;
	private ACache cache;

	public NetAdHelper(Context context, String cacheName) {
		this.context = context;
		this.cacheName = cacheName;
		getCache();
	}

	public void setDataNotify(DataNotify listener) {
		this.listener = listener;
	}

	/** 开始获取广告 */
	public void loadAd(String adid, String slotId) {
		// A cached offer whose state is not 2 answers the request at once, with no network
		// traffic.
		AdOffer adOffer = loadRomCache();
		if (adOffer == null) {
			fetchFromNetwork(slotId, adid);
		} else {
			if (listener != null) {
				listener.onOffer(adid, adOffer, 1);
			}
		}
	}

	// / Private

	/** 网络请求数据 */
	private void fetchFromNetwork(String slotId, String adId) {
		Log.v("liyh", "request");
		NetRequestAysncTask http = new NetRequestAysncTask(slotId, adId, cacheName);
		http.setDataNotify(this);
		// doInBackground is called directly, so the request and every callback run on the calling
		// thread before loadAd returns.
		http.doInBackground(null);
	}

	// 加载 ROM 缓存中的数据
	private AdOffer loadRomCache() {
		// Returns the first cached file that parses into an offer with a non-empty id and a state
		// other than 2. Files that are not valid JSON are skipped, and null means no such offer
		// was found.
		ACache c = getCache();
		File[] files = c.getRomObjectList();
		AdOffer offer = null;
		for (File f : files) {
			String content = c.getAsStringFomrFile(f);
			try {
				JSONObject json = new JSONObject(content);
				offer = new AdOffer(json, cacheName);
				if (offer != null && !TextUtils.isEmpty(offer.id) && offer.state != 2) {
					Log.v("liyh", "romad cache opt " + offer.id);
					return offer;
				}
			} catch (JSONException e) {
				continue;
			}

		}
		return null;
	}

	// 加载老的缓存中的数据
	private AdOffer loadOldCache() {
		// Same scan as loadRomCache but without the state check, so an offer in state 2 can still
		// be returned.
		ACache c = getCache();
		File[] files = c.getRomObjectList();
		AdOffer offer = null;
		for (File f : files) {
			String content = c.getAsStringFomrFile(f);
			try {
				JSONObject json = new JSONObject(content);
				offer = new AdOffer(json, cacheName);
				if (offer != null && !TextUtils.isEmpty(offer.id)) {
					Log.v("liyh", "old cache opt " + offer.id);
					return offer;
				}
			} catch (JSONException e) {
				continue;
			}

		}
		return null;
	}

	private void saveToCache(String key, JSONObject offer) {
		Log.d("liyh", key);
		// Each offer is stored under its own id, so a later offer with the same id overwrites the
		// earlier one.
		getCache().put(key, offer, 86400);//存入 24H
	}

	private ACache getCache() {
		if (cache == null) {
			cache = ACache.get(context, cacheName);
		}
		return cache;
	}

	private String getUtdId(Context context) {
		// Reuses the id stored under utd_id and creates and stores a new one only when none
		// exists, so every request from this cache sends the same mob_id.
		String s = getCache().getAsString("utd_id");
		if (TextUtils.isEmpty(s)) {
			s = UUIDS.newId();
			getCache().put("utd_id", s);
		}
		if (!TextUtils.isEmpty(s)) {
			UUIDS.getInstance(context).save(s);
		}
		return s;
	}

	// / NetRequestAysncTask.DataNotify
	@Override
	public String getUrl() {
		return "http://ads.adserver.example/ad/v1/fetch";
	}

	/**
	 * The task passes its cacheName as slotId, so AdOffer.getAdType receives the cache name. A
	 * JSONException stops filling, and the fields added so far are still returned.
	 */
	@Override
	public JSONObject buildRequestBody(String adId, String slotId) {
		JSONObject json = new JSONObject();
		try {
			ACache c = getCache();

			json.put("ver", 3);
			json.put("ext", "0");
			String utdid = getUtdId(context);
			json.put("mob_id", utdid);

			String ch_id = c.getAsString("channel");
			json.put("ch_id", ch_id);
			json.put("ver", c.getAsString("version"));

			json.put("net", NetUtil.getNetworkType(context));
			json.put("dev", Build.MODEL);
			json.put("dev_ver", Build.DISPLAY);
			json.put("dev_api_ver", Build.VERSION.SDK_INT);
			json.put("ad_type", toAdTypeCode(cacheName));

			Point screen = DisplayUtil.getScreenMetrics(context);
			json.put("screen_x", screen.x);
			json.put("screen_y", screen.y);

			json.put("adid", adId);
			json.put("ad_type", AdOffer.getAdType(slotId));

			JSONObject json_app = new JSONObject();
			json_app.put("app_name", NetUtil.getAppName(context));
			json_app.put("app_pkg", NetUtil.getPackageName(context));
			json_app.put("app_ver", NetUtil.getVersionName(context));
			json.put("app", json_app);

			if (DataManager.installedPackages != null) {
				JSONArray json_in = new JSONArray();
				for (String i : DataManager.installedPackages) {
					json_in.put(i);
				}
				json.put("in", json_in);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * Maps banner to "0", interest to "1", native to "2" and anything else to "-1". The argument
	 * is dereferenced, so null throws.
	 */
	private String toAdTypeCode(String slotId) {
		String s = "-1";
		if (slotId.equals("banner")) {
			s = "0";
		} else if (slotId.equals("interest")) {
			s = "1";
		} else if (slotId.equals("native")) {
			s = "2";
		}
		return s;
	}


	/**
	 * Keeps each apps element that becomes an AdOffer with a non-empty name, calling init on it. A
	 * missing or empty array yields an empty list, never null.
	 */
	@Override
	public Object parseResponse(JSONObject json) {
		List<AdOffer> offers = new ArrayList<AdOffer>();
		JSONArray apps = json.optJSONArray("apps");

		if (apps != null && apps.length() > 0) {
			for (int i = 0; i < apps.length(); i++) {
				AdOffer offer = new AdOffer(apps.optJSONObject(i), cacheName);
				if (offer != null && !TextUtils.isEmpty(offer.name)) {
					offer.init(context);
					offers.add(offer);
				}
			}
		}
		return offers;
	}

	/**
	 * Answers from the cache rather than from the fetched list, so the delivered offer may be one
	 * stored earlier. If nothing usable is cached, this becomes onError with code 5.
	 */
	@Override
	public void onSuccess(String adId, Object offers) {
		if (offers != null) {
			cacheOffers((List<AdOffer>) offers);
		}

		if (skipFinish) {
			skipFinish = false;
			return;
		} else {
			AdOffer adOffer = loadRomCache();
			if (adOffer != null) {
				if (listener != null) {
					listener.onOffer(adId, adOffer, 2);
				}
			} else {
				onError(adId, 5, "request finish,but no offer");
			}
		}
	}

	/**
	 * Falls back to any cached offer, even one in state 2, and reports it as source 1. The error
	 * reaches the listener only when the cache holds no offer at all.
	 */
	@Override
	public void onError(String adId, int errorCode, String message) {
		AdOffer adOffer = loadOldCache();
		if (adOffer != null) {
			if (listener != null) {
				listener.onOffer(adId, adOffer, 1);
			}
		} else if (listener != null) {
			listener.onError(adId, errorCode, message);
		}
	}

	/**
	 * Finished entries are cleared first. An offer whose toJson throws is skipped, and the rest
	 * are still saved.
	 */
	private void cacheOffers(List<AdOffer> offers) {
		removeFinishedCache();
		for (AdOffer offer : offers) {
			if(offer != null) {
				try {
					JSONObject json = offer.toJson();
					saveToCache(offer.id, json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Deletes each cached entry whose offer has a non-empty id and state 2. Unreadable files are
	 * left in place.
	 */
	private void removeFinishedCache() {
		ACache c = getCache();
		File[] files = c.getRomObjectList();
		AdOffer offer = null;
		for (File f : files) {
			String content = c.getAsStringFomrFile(f);
			try {
				JSONObject json = new JSONObject(content);
				offer = new AdOffer(json, cacheName);
				if (offer != null && !TextUtils.isEmpty(offer.id) && offer.state == 2) {
					c.remove(offer.id);
					continue;
				}
			} catch (JSONException e) {
				continue;
			}
		}
	}
}
