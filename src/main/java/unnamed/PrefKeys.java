/*
 * Index-to-key table: the position in the array is the setting index, so reordering or inserting
 * entries changes which stored value each index reads.
 */
package unnamed;

/**
 * Preference key of each setting index. SettingsActivity writes options 0..4 under these keys and
 * AppSettings reads every index through them.
 */
public class PrefKeys {
    public static final String[] keys = {
            "SavePng",        // 0
            "SaveSdCard",     // 1
            "HoldCapture",    // 2
            "PlaySound",      // 3
            "ForceAvc",       // 4
            "RunCount",       // 5
            "UnlockValue",    // 6
            "Setting7",       // 7
            "CameraId",       // 8
            "Setting9",       // 9
            "ImageCounter",   // 10
            "VideoCounter"    // 11
    };
}
