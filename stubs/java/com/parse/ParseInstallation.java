// Stand-in for Parse's ParseInstallation: this device's installation, kept in SharedPreferences with an objectId made once.
package com.parse;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ParseInstallation {

	static ParseInstallation current;
	private final SharedPreferences prefs;
	private final Map<String, Object> values = new HashMap<>();

	private ParseInstallation(SharedPreferences prefs) {
		this.prefs = prefs;
		values.putAll(prefs.getAll());
		if (!values.containsKey("objectId")) {
			// Unlike the Parse SDK, where objectId stays null until the server first saves the
			// object, one is made here at once and kept locally.
			String id = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
			values.put("objectId", id);
			prefs.edit().putString("objectId", id).apply();
		}
	}

	public static synchronized ParseInstallation getCurrentInstallation() {
		if (current == null) {
			current = new ParseInstallation(Parse.context.getSharedPreferences("com.parse.installation", Context.MODE_PRIVATE));
		}
		return current;
	}

	public String getObjectId() {
		return (String) values.get("objectId");
	}

	public Object get(String key) {
		return values.get(key);
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	public void saveInBackground(final SaveCallback callback) {
		SharedPreferences.Editor editor = prefs.edit();
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			editor.putString(entry.getKey(), String.valueOf(entry.getValue()));
		}
		editor.apply();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.done(null);
			}
		});
	}
}
