/*
 * Thin wrapper over one private SharedPreferences file named by prefsName, with typed getters and
 * putters for values stored by key.
 */
package quan.ming.du.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置信息获取
 *
 */
public class PrefsHelper {
    private final String prefsName;
    private final Context context;

    public PrefsHelper(Context context, String prefsName) {
        this.context = context;
        this.prefsName = prefsName;
    }

    private SharedPreferences.Editor getEditor() {
        return getPreferences().edit();
    }

    /**
     * Fetched on every call rather than kept in a field, so each read and write goes through
     * context.
     */
    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Getters return defValue when the key is absent. Reading a key stored under another type
     * throws ClassCastException.
     */
    public int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public void putInt(String key, int value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following read sees the new value, but no write result is reported.
        getEditor().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        getEditor().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        getEditor().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        getEditor().putBoolean(key, value).apply();
    }
}
