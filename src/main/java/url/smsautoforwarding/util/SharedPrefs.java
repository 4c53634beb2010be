package url.smsautoforwarding.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's named SharedPreferences: read straight away, written through the editor that init() readies.
 */
public class SharedPrefs {

    private final SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public SharedPrefs(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void init() {
        editor = preferences.edit();
    }

    private SharedPreferences.Editor editor() {
        if (editor == null) {
            init();
        }
        return editor;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putString(String key, String value) {
        editor().putString(key, value);
    }

    public void putBoolean(String key, boolean value) {
        editor().putBoolean(key, value);
    }

    public void putInt(String key, int value) {
        editor().putInt(key, value);
    }

    public void commit() {
        editor().commit();
    }

    public void clear() {
        editor().clear().commit();
    }
}
