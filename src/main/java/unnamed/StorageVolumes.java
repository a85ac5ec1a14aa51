/*
 * findVolumes builds a fresh list on each call. It adds the primary volume first, then each
 * directory under /storage in listFiles order, and filters by mount state last. The static
 * secondary is reset to null on every call, even when secondary volumes are not requested, so it
 * reflects only the latest search.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the storage volumes: the primary external storage and each secondary volume mounted under
 * /storage (the SD cards). secondary holds the first secondary volume of the last search.
 */
public class StorageVolumes {
    public static final File STORAGE_ROOT = new File("/storage");
    public static SecondaryVolume secondary = null;

    public static StorageVolume[] findVolumes(Context context, boolean includePrimary,
                                              boolean includeSecondary, boolean mountedOnly) {
        List<StorageVolume> volumes = new ArrayList<>();
        if (includePrimary) {
            volumes.add(new ExternalStorageVolume());
        }
        secondary = null;
        // listFiles returns null when /storage cannot be listed; then no secondary volumes are
        // added.
        File[] mounts = STORAGE_ROOT.listFiles();
        if (includeSecondary && mounts != null) {
            for (File mount : mounts) {
                // "emulated" and "self" are views of the primary storage, not volumes of their own
                if (!mount.isDirectory() || mount.getName().equals("emulated") || mount.getName().equals("self")) {
                    continue;
                }
                SecondaryVolume volume = new SecondaryVolume(mount);
                if (secondary == null) {
                    secondary = volume;
                }
                volumes.add(volume);
            }
        }
        if (mountedOnly) {
            // Filtering happens after secondary was set, so secondary can name an unmounted volume
            // even when mountedOnly is true.
            volumes.removeIf(volume -> !volume.isMounted());
        }
        return volumes.toArray(new StorageVolume[0]);
    }
}
