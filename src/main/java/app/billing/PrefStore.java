/*
 * Wraps one SharedPreferences file for string reads, writes, checks and removals, and commits each
 * write synchronously.
 */
package app.billing;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in the SharedPreferences file named by the constructor ("PREF_SH" everywhere).
 * Writes are committed at once, because several screens call System.exit right after writing.
 */
public class PrefStore {
    private SharedPreferences prefs;

    public PrefStore(Context context, String name) {
        // MODE_PRIVATE limits the file to this app.
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key is absent.
     */
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void put(String key, String value) {
        // commit blocks until the write is done, and its boolean result is ignored.
        prefs.edit().putString(key, value).commit();
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public void remove(String key) {
        // Removing an absent key still commits and changes nothing.
        prefs.edit().remove(key).commit();
    }
}
