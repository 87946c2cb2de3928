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

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public int getInt2(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public long getLong2(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public String getString2(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public boolean getBoolean2(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public void putInt2(String key, int value) {
        getEditor().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putLong(key, value);
        editor.apply();
    }

    public void putString2(String key, String value) {
        getEditor().putString(key, value).apply();
    }

    public void putBoolean2(String key, boolean value) {
        getEditor().putBoolean(key, value).apply();
    }
}
