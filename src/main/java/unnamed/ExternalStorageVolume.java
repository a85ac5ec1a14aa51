/*
 * Reads the primary external storage's path, removability and state once, at construction. Size is
 * measured only when mounted, and later calls answer from these saved values.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;

public class ExternalStorageVolume extends StorageVolume {

    public boolean removable;
    public String state;

    @SuppressLint("NewApi")
    public ExternalStorageVolume() {
        path = Environment.getExternalStorageDirectory().getAbsolutePath();

        removable = Environment.isExternalStorageRemovable();
        state = Environment.getExternalStorageState();
        // Read-only mounts count as mounted here, so their size is still measured.
        if (isMounted()) {
            size = StorageUtils.getSize(new File(path));
        }
    }

    @Override
    public boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    @Override
    public boolean isWritable() {
        // Unlike isMounted, a read-only mount is not writable.
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    @Override
    public boolean isRemovable() {
        return removable;
    }

    @Override
    public String getLabel() {
        // The label depends only on removability.
        return removable ? "SD-Card" : "intern 2";
    }
}
