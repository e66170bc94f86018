/*
 * Wraps the app's default SharedPreferences with typed getters and setters, and each setter
 * commits its change at once.
 */
package mobi.zallefen.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The SDK's settings, kept in the app's default shared preferences.
 */
public class PASharedData {

    /**
     * Every instance points at the same preferences file, so a value set through one is read by
     * any other.
     */
    private final SharedPreferences preferences;

    private PASharedData(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * A light wrapper; the platform keeps one preferences object per file.
     */
    public static PASharedData getInstance(Context context) {
        return new PASharedData(context);
    }

    /**
     * A null value removes the key.
     */
    public void setPrefString(String key, String value) {
        if (value == null) {
            // commit writes to disk before returning, unlike apply, so a caller on the main thread
            // waits for the write.
            preferences.edit().remove(key).commit();
        } else {
            preferences.edit().putString(key, value).commit();
        }
    }

    public String getPrefString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setPrefBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public boolean getPrefBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setPrefInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public int getPrefInt(String key, int defaultValue) {
        // Throws ClassCastException when the key holds a value of another type.
        return preferences.getInt(key, defaultValue);
    }

    public void setPrefLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }
}
