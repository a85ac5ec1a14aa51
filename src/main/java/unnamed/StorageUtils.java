/*
 * Size helper used by StorageVolume.refresh and SecondaryVolume.
 */
package unnamed;

import java.io.File;

public class StorageUtils {
    /**
     * Total size in bytes of the volume holding file, or 0 when it cannot be read.
     */
    public static long getSize(File file) {
        return file.getTotalSpace();
    }
}
