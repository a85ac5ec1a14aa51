/*
 * The index picks a key from PrefKeys.keys, so any index outside 0..11 throws
 * ArrayIndexOutOfBoundsException.
 */
package unnamed;

import android.content.SharedPreferences;

/**
 * The app's integer settings, stored in the "UserDefaults" preferences under PrefKeys.keys[index].
 * Unset values read as 0. preferences must be assigned before any read or write.
 */
public class AppSettings {
    public static SharedPreferences preferences;

    public static int getInt(int index) {
        return preferences.getInt(PrefKeys.keys[index], 0);
    }

    public static void putInt(int index, int value) {
        // commit writes synchronously, so the value is stored before putInt returns, and the
        // calling thread is held up meanwhile.
        preferences.edit().putInt(PrefKeys.keys[index], value).commit();
    }
}
