/*
 * Stores and reads one string, the server id, in private shared preferences named after this
 * class. An unset id reads back as an empty string.
 */
package dalneNo;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {

	private static final String APP_SHARED_PREFS = PreferencesHelper.class.getSimpleName();

	private SharedPreferences _sharedPrefs;
	private SharedPreferences.Editor _prefsEditor;
	public static final String KEY_SERVER_ID = "server";

	public PreferencesHelper(Context context) {
		this._sharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
		// A single editor is kept and reused by every save.
		this._prefsEditor = _sharedPrefs.edit();
	}

	public String getServerId() {
		return _sharedPrefs.getString(KEY_SERVER_ID, "");

	}

	public void saveSverId(String text) {
		_prefsEditor.putString(KEY_SERVER_ID, text);
		// commit writes the change to storage before returning.
		_prefsEditor.commit();
	}

}
