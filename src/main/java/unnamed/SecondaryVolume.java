/*
 * Fills the inherited fields from one directory when constructed, so a later mount or unmount is
 * not reflected in available or state.
 */
package unnamed;

import android.os.Environment;

import java.io.File;

/**
 * A volume besides the primary external storage, such as an SD card, with the state that the
 * system reports for its directory. available is true when it is mounted.
 */
public class SecondaryVolume extends ExternalStorageVolume {
    public boolean available;

    public SecondaryVolume(File directory) {
        path = directory.getAbsolutePath();
        removable = Environment.isExternalStorageRemovable(directory);
        state = Environment.getExternalStorageState(directory);
        available = isMounted();
        // An unmounted volume gets size 0 without its directory being measured.
        size = available ? StorageUtils.getSize(directory) : 0;
    }
}
