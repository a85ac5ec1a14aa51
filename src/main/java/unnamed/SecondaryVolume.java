package unnamed;

import android.os.Environment;

import java.io.File;

/**
 * A volume besides the primary external storage, such as an SD card. available is true while the
 * system reports it mounted.
 */
public class SecondaryVolume extends StorageVolume {
    public boolean available;
    public boolean removable;
    public String state;

    public SecondaryVolume(File directory) {
        path = directory.getAbsolutePath();
        refresh();
    }

    @Override
    public void refresh() {
        state = Environment.getExternalStorageState(getDirectory());
        removable = Environment.isExternalStorageRemovable(getDirectory());
        available = isMounted();
        super.refresh();
    }

    @Override
    public boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    @Override
    public boolean isWritable() {
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    @Override
    public boolean isRemovable() {
        return removable;
    }

    @Override
    public String getLabel() {
        return removable ? "SD-Card" : "extern";
    }
}
