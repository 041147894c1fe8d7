package in.zalrabex.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * String values of the signed-in helper, kept in the default shared preferences (the store that
 * UtilClass reads too).
 */
public class UserData {

    private SharedPreferences preferences;

    public UserData(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getKeyValue(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setKeyValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void removeKey(String key) {
        preferences.edit().remove(key).apply();
    }
}
