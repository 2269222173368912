/*
 * Runs one ad request for a DataNotify callback, which supplies the URL, builds the body and
 * parses the reply. The task then reports through onSuccess, or through onError with its state as
 * the error code. The whole exchange runs synchronously inside doInBackground.
 */
package com.raldalix.ad.extend.che.data;

import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import com.raldalix.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NetRequestAysncTask {
	public interface DataNotify {
		String getUrl();

		JSONObject buildRequestBody(String adid, String slotId);

		Object parseResponse(JSONObject json);

		void onSuccess(String adid, Object offer);

		void onError(String adid, int errorCode, String message);
	}

	private DataNotify listener;
	//0. 空闲  1. 缺少监听者 2. 网络问题  3. url 问题  4. 数据解析问题 5. 请求数据为空 6. 正常完成
	private int state = 0;
	public Object result;
	private String slotId = "";
	private String adId = "";
	private String cacheName = "";

	public NetRequestAysncTask(String slotId, String adId, String cacheName) {
		this.slotId = slotId;
		this.adId = adId;
		this.cacheName = cacheName;
	}

	public void setDataNotify(DataNotify listener) {
		this.listener = listener;
	}


	//the parameter is unused
	protected Void doInBackground(Object[] params) {
		// Without a listener, the method returns without notifying anyone.
		if (listener == null) {
			state = 1;
		} else {
			state = 3;
			String url = getUrl();
			if (!TextUtils.isEmpty(url)) {
				// From here on, a null result is reported as 2, which covers both a thrown request
				// and an empty reply.
				state = 2;
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
					// Permits network access on whatever thread called doInBackground.
					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
					StrictMode.setThreadPolicy(policy);
				}
				JSONObject postRequest = buildRequestBody();
				String json;
				try {
					json = HttpUtil.request(url, postRequest);

					if (!TextUtils.isEmpty(json)) {
						JSONObject response = new JSONObject(json);
						state = 4;
						result = parseResponse(response);
						// Any non-null parse result counts as success, including an empty list.
						state = 6;
					}
				} catch (JSONException e) {
					state = 4;
				} catch (Exception e) {
					e.printStackTrace();
					state = 2;
				}
			}
			//this parameter is not used
			onPostExecute(null);

		}
		return null;
	}


	//this parameter is not used
	protected void onPostExecute(Object v) {
		if (result == null) {
			notifyError(state, "");
		} else {
			notifySuccess();
		}
	}

	private Object parseResponse(JSONObject json) {
		if (listener != null) {
			return listener.parseResponse(json);
		}
		return new JSONObject();
	}

	/**
	 * Passes cacheName, not slotId, as the listener's slotId argument.
	 */
	private JSONObject buildRequestBody() {
		if (listener != null) {
			return listener.buildRequestBody(adId, cacheName);
		}
		return new JSONObject();
	}

	private String getUrl() {
		if (listener != null) {
			return listener.getUrl();
		}
		return "";
	}

	private void notifySuccess() {
		if (listener != null) {
			listener.onSuccess(adId, result);
		}
	}

	private void notifyError(int errorCode, String message) {
		if (listener != null) {
			listener.onError(adId, errorCode, message);
		}
	}
}
