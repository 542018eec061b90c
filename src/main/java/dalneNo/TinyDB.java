package dalneNo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's key/value store, kept in the default SharedPreferences.
 */
public class TinyDB {

	private SharedPreferences preferences;

	public TinyDB(Context appContext) {
		preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
	}

	// false when the key is unset
	public boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	// "" when the key is unset
	public String getString(String key) {
		return preferences.getString(key, "");
	}

	public void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
