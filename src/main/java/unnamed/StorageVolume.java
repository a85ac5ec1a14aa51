/*
 * Abstract base class: subclasses report mount state, writability, removability and a label. The
 * shared methods build on isMounted and path.
 */
package unnamed;

import java.io.File;

/**
 * A storage volume at path, with its total size in bytes.
 */
public abstract class StorageVolume {
    public String path;
    public long size;

    public abstract boolean isMounted();

    public abstract boolean isWritable();

    public abstract boolean isRemovable();

    public abstract String getLabel();

    /**
     * Reads the size again while the volume is mounted.
     */
    public void refresh() {
        // Size stays at its last value while the volume is unmounted.
        if (isMounted()) {
            size = StorageUtils.getSize(getDirectory());
        }
    }

    /**
     * True when the volume is mounted and its directory can be read.
     */
    public boolean check() {
        return isMounted() && getDirectory().canRead();
    }

    public File getDirectory() {
        // A new File is built from path on every call, so changing path redirects every later
        // check.
        return new File(path);
    }
}
