/*
 * Creates random identifiers and stores one under the key "id" in a private preferences file named
 * uuids.
 */
package com.raldalix.ad.extend.che.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** 设备标识 */
public class UUIDS {
	private SharedPreferences preferences;

	private UUIDS(Context context) {
		preferences = context.getSharedPreferences("uuids", Context.MODE_PRIVATE);
	}

	public static String newId() {
		return UUID.randomUUID().toString();
	}

	public static UUIDS getInstance(Context context) {
		// Each call builds a new wrapper over the same preferences file, so all instances share
		// the stored data.
		return new UUIDS(context);
	}

	public void save(String id) {
		// apply makes the value visible to readers of the same preferences at once and writes it
		// to disk in the background.
		preferences.edit().putString("id", id).apply();
	}
}
