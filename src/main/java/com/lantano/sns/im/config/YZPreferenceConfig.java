/*
 * Every typed setter reduces to set and every typed getter to get, sometimes through a string
 * resource key or an encoding step, and both obtain the file through prefs(). set, get, clear and
 * prefs are synchronized on the singleton, so a flush of the pending map never interleaves with
 * another read or write made through this class.
 */
package com.lantano.sns.im.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.lantano.sns.im.core.YYIMChat;

import java.util.HashMap;
import java.util.Map;

/**
 * 配置存储，保存在应用的SharedPreferences文件 {@link #PREFERENCE_NAME} 中。
 * <p>
 * The file is looked up from YYIMChat's current app context on every call, so a later init with a
 * new context is followed at once. Before the first init there is no context: values set then are
 * held in memory, read back from there, and written to the file on the first call after init.
 * Short, byte[] and double values are kept as int, Base64 text and text; a config object as JSON
 * under its class name.
 */
public class YZPreferenceConfig implements IConfig {

    public static final String PREFERENCE_NAME = "yyim_config";

    private static final YZPreferenceConfig instance = new YZPreferenceConfig();

    /** Values set before init; a null value marks a removal. */
    private final Map<String, Object> pending = new HashMap<String, Object>();

    private YZPreferenceConfig() {
    }

    public static YZPreferenceConfig getInstance() {
        return instance;
    }

    /**
     * Returns null while YYIMChat has no context. Otherwise it replays pending entries through put
     * into one editor and applies them before returning, so whatever the caller reads or
     * overwrites next already reflects earlier pre-init writes; apply() updates the in-memory copy
     * at once and writes to disk asynchronously.
     */
    private synchronized SharedPreferences prefs() {
        Context context = YYIMChat.getInstance().getAppContext();
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        if (!pending.isEmpty()) {
            SharedPreferences.Editor editor = prefs.edit();
            for (Map.Entry<String, Object> entry : pending.entrySet()) {
                put(editor, entry.getKey(), entry.getValue());
            }
            editor.apply();
            pending.clear();
        }
        return prefs;
    }

    /**
     * Picks the typed editor call for Boolean, Integer, Long and Float; anything else, such as a
     * String, is stored through toString(). A null value means removal, which is how remove()
     * works both live and when replayed from pending.
     */
    private static void put(SharedPreferences.Editor editor, String key, Object value) {
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
    }

    private synchronized void set(String key, Object value) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            // A later write to the same key replaces the earlier one in the map, so only the last
            // value per key is flushed; a null stays as a removal marker.
            pending.put(key, value);
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            put(editor, key, value);
            editor.apply();
        }
    }

    /**
     * A stored value of another type than asked for gives the default.
     */
    private synchronized <T> T get(String key, T defaultValue, Class<T> type) {
        SharedPreferences prefs = prefs();
        // getAll() keeps each value's real type. Example: after setInt("n", 5), getLong("n", 7L)
        // finds an Integer, fails isInstance for Long and returns 7. Before init a pending null
        // also falls through to the default.
        Object value = prefs != null ? prefs.getAll().get(key) : pending.get(key);
        return type.isInstance(value) ? type.cast(value) : defaultValue;
    }

    @Override
    public void setBoolean(String key, Boolean value) {
        set(key, value);
    }

    @Override
    public void setBoolean(Context context, int resId, Boolean value) {
        setBoolean(context.getString(resId), value);
    }

    @Override
    public boolean getBoolean(String key, Boolean defaultValue) {
        Boolean value = get(key, defaultValue, Boolean.class);
        // A null default with a missing key gives false instead of unboxing null.
        return value != null && value;
    }

    @Override
    public boolean getBoolean(Context context, int resId, Boolean defaultValue) {
        return getBoolean(context.getString(resId), defaultValue);
    }

    @Override
    public void setInt(String key, int value) {
        set(key, value);
    }

    @Override
    public void setInt(Context context, int resId, int value) {
        setInt(context.getString(resId), value);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return get(key, defaultValue, Integer.class);
    }

    @Override
    public int getInt(Context context, int resId, int defaultValue) {
        return getInt(context.getString(resId), defaultValue);
    }

    @Override
    public void setLong(String key, long value) {
        set(key, value);
    }

    @Override
    public void setLong(Context context, int resId, long value) {
        setLong(context.getString(resId), value);
    }

    @Override
    public long getLong(String key, Long defaultValue) {
        Long value = get(key, defaultValue, Long.class);
        // A null default with a missing or mistyped key gives 0.
        return value == null ? 0L : value;
    }

    @Override
    public long getLong(Context context, int resId, Long defaultValue) {
        return getLong(context.getString(resId), defaultValue);
    }

    @Override
    public void setShort(String key, short value) {
        setInt(key, value);
    }

    @Override
    public void setShort(Context context, int resId, short value) {
        setShort(context.getString(resId), value);
    }

    @Override
    public short getShort(String key, Short defaultValue) {
        // Shorts share the int slot, so getInt finds them as Integer. The cast keeps the low 16
        // bits of a larger int written under the same key, e.g. 70000 reads back as 4464.
        return (short) getInt(key, defaultValue == null ? 0 : defaultValue);
    }

    @Override
    public short getShort(Context context, int resId, Short defaultValue) {
        return getShort(context.getString(resId), defaultValue);
    }

    @Override
    public void setByte(String key, byte[] value) {
        // NO_WRAP keeps the Base64 text on one line and is the same flag getByte decodes with; a
        // null array removes the key.
        setString(key, value == null ? null : Base64.encodeToString(value, Base64.NO_WRAP));
    }

    @Override
    public void setByte(Context context, int resId, byte[] value) {
        setByte(context.getString(resId), value);
    }

    @Override
    public byte[] getByte(String key, byte[] defaultValue) {
        String value = getString(key, null);
        // A string under this key that is not valid Base64 makes Base64.decode throw
        // IllegalArgumentException.
        return value == null ? defaultValue : Base64.decode(value, Base64.NO_WRAP);
    }

    @Override
    public byte[] getByte(Context context, int resId, byte[] defaultValue) {
        return getByte(context.getString(resId), defaultValue);
    }

    @Override
    public void setDouble(String key, double value) {
        // The preferences file has no double type, so the value is kept as text;
        // String.valueOf(1.5) stores "1.5".
        setString(key, String.valueOf(value));
    }

    @Override
    public void setDouble(Context context, int resId, double value) {
        setDouble(context.getString(resId), value);
    }

    @Override
    public double getDouble(String key, Double defaultValue) {
        String value = getString(key, null);
        // A stored string that is not a number makes parseDouble throw NumberFormatException.
        return value == null ? (defaultValue == null ? 0 : defaultValue) : Double.parseDouble(value);
    }

    @Override
    public double getDouble(Context context, int resId, Double defaultValue) {
        return getDouble(context.getString(resId), defaultValue);
    }

    @Override
    public void setString(String key, String value) {
        set(key, value);
    }

    @Override
    public void setString(Context context, int resId, String value) {
        setString(context.getString(resId), value);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return get(key, defaultValue, String.class);
    }

    @Override
    public String getString(Context context, int resId, String defaultValue) {
        return getString(context.getString(resId), defaultValue);
    }

    @Override
    public void setFloat(String key, float value) {
        set(key, value);
    }

    @Override
    public void setFloat(Context context, int resId, float value) {
        setFloat(context.getString(resId), value);
    }

    @Override
    public float getFloat(String key, Float defaultValue) {
        Float value = get(key, defaultValue, Float.class);
        return value == null ? 0f : value;
    }

    @Override
    public float getFloat(Context context, int resId, Float defaultValue) {
        return getFloat(context.getString(resId), defaultValue);
    }

    @Override
    public synchronized void clear() {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            pending.clear();
        } else {
            // Before init only the pending map is emptied; after init the whole file is cleared,
            // including keys written through other code.
            prefs.edit().clear().apply();
        }
    }

    @Override
    public void remove(String key) {
        set(key, null);
    }

    @Override
    public void remove(String... keys) {
        for (String key : keys) {
            remove(key);
        }
    }

    @Override
    public <T> T getConfig(Class<T> reultClass) {
        // The key is the fully qualified class name, matching setConfig, so a stored config is
        // read back only through that same class.
        String json = getString(reultClass.getName(), null);
        return json == null ? null : JSON.parseObject(json, reultClass);
    }

    @Override
    public void setConfig(Object configObject) {
        // A second object of the same class overwrites the first; a null configObject throws
        // NullPointerException at getClass().
        setString(configObject.getClass().getName(), JSON.toJSONString(configObject));
    }
}
