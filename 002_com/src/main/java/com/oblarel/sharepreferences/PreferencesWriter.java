package com.oblarel.sharepreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Base of the small preference stores: one SharedPreferences file per subclass, named by
 * getPreferenceName. On creation the subclass is told the version saved with saveVersion (0 when
 * none), so it can wipe data from older app versions. Objects are stored as Base64 of their Java
 * serialization.
 */
public abstract class PreferencesWriter {
    private static final String KEY_VERSION = "preferences_version";

    private final Context context;

    private final SharedPreferences preferences;

    public PreferencesWriter(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.preferences = this.context.getSharedPreferences(getPreferenceName(), Context.MODE_PRIVATE);
        onVersionChanged(preferences.getInt(KEY_VERSION, 0));
    }

    protected abstract String getPreferenceName();

    protected abstract void onVersionChanged(int oldVersion);

    public Context getContext() {
        return context;
    }

    public void saveVersion(int version) {
        putInt(KEY_VERSION, version);
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public boolean hasKey(String key) {
        return contains(key);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * Gives the text that getObject reads back, or null when the object can't be serialized.
     */
    public String serialize(Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads back an object stored with putString(key, serialize(object)); defValue when the key is
     * absent or its text isn't a serialized object.
     */
    public Object getObject(String key, Object defValue) {
        String text = getString(key, null);
        if (text == null) {
            return defValue;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            Object object = in.readObject();
            in.close();
            return object;
        } catch (Exception e) {
            return defValue;
        }
    }
}
