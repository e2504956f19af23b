/*
 * Stores and reads app settings in one private SharedPreferences file, reached through a single
 * lazily created instance. put and get choose the typed SharedPreferences call from the runtime
 * type of the value or the default. The Greenify accessors are thin wrappers over one boolean key.
 */
package com.renmerel.appso.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.renmerel.appso.application.ApplicationHolder;

public class AppPreferences {
	private final String prefsName = "app_so_data";

	private SharedPreferences prefs;

	private AppPreferences() {
		Context app = ApplicationHolder.getApplication();
		prefs = app.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	/**
	 * The holder class is initialized only on the first call, so the instance and its preferences
	 * are created then, once, under the JVM's class-initialization lock.
	 */
	public static AppPreferences getInstance() {
		return InstanceHolder.instance;
	}

	private static class InstanceHolder {
		private final static AppPreferences instance = new AppPreferences();
	}

	public void put(String key, Object value) {

		// A null key or value is ignored, and nothing is written.
		if (key == null || value == null) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();

		if (value instanceof String) {

			String v = (String) value;
			editor.putString(key, v);

		} else if (value instanceof Integer) {

			int v = (Integer) value;
			editor.putInt(key, v);

		} else if (value instanceof Boolean) {

			boolean v = (Boolean) value;
			editor.putBoolean(key, v);

		} else if (value instanceof Float) {

			float v = (Float) value;
			editor.putFloat(key, v);

		} else if (value instanceof Long) {

			long v = (Long) value;
			editor.putLong(key, v);

		} else {

			String v = value.toString();
			editor.putString(key, v);
		}

		// apply() updates the in-memory values at once and writes to disk in the background,
		// without reporting failure.
		editor.apply();
	}

	public void setGreenifyEnabled(boolean enabled) {
		put("setting_greenify", enabled);
	}

	public <T> T get(String key, T defaultValue) {

		Object res = null;

		// The default's runtime type selects the getter. A null default or an unsupported type
		// leaves res null, so null is returned. A stored value of another type makes the typed
		// getter throw ClassCastException.
		if (defaultValue instanceof String) {

			String v = (String) defaultValue;
			res = prefs.getString(key, v);

		} else if (defaultValue instanceof Integer) {

			int v = (Integer) defaultValue;
			res = prefs.getInt(key, v);

		} else if (defaultValue instanceof Boolean) {

			boolean v = (Boolean) defaultValue;
			res = prefs.getBoolean(key, v);

		} else if (defaultValue instanceof Float) {

			float v = (Float) defaultValue;
			res = prefs.getFloat(key, v);

		} else if (defaultValue instanceof Long) {

			long v = (Long) defaultValue;
			res = prefs.getLong(key, v);
		}

		return (T) res;
	}

	public boolean isGreenifyEnabled() {
		return get("setting_greenify", false);
	}
}
