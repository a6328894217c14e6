/*
 * Wraps one SharedPreferences file with typed getters and setters; each put opens an editor and
 * applies that single change at once. getInstance hands out one shared instance whose file is
 * fixed by the name passed on the first call, while the public constructor lets callers open other
 * files separately.
 */
package com.obtanor.sdk.xutil;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class PreferenceStore {

    /**
     * The file this instance opened; each instance keeps its own.
     */
    private SharedPreferences preferences;
    /**
     * Created on the first getInstance call; later calls return this same instance whatever name
     * they pass.
     */
    private static PreferenceStore instance;
    private SharedPreferences.Editor editor;

    public PreferenceStore(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            // A null or empty name selects the app's default preferences file.
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        } else {
            preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
    }

    /**
     * synchronized so that two threads racing on the first call cannot create two instances.
     */
    public static synchronized PreferenceStore getInstance(Context context, String name) {
        if (instance == null) {
            instance = new PreferenceStore(context, name);
        }
        return instance;
    }

    public void putString(String key, String value) {
        // The editor is replaced on every put and never reused. apply() updates the in-memory
        // values at once and writes to disk in the background, so a read right after a put sees
        // the new value.
        editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String getString(String key, String defaults) {
        return preferences.getString(key, defaults);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
    	return preferences.getBoolean(key, defaultValue);
        
    }
    public void putBoolean(String key,boolean value){
    	editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
    
    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    public void putInt(String key, int value) {
        editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void putFloat(String key, float value) {
        editor = preferences.edit();
        editor.putFloat(key, value);
        editor.apply();
    }
}
