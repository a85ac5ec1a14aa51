/*
 * Builds output files for images (type 0) and videos (type 1), numbering names with two counters
 * that are persisted under AppSettings keys 10 and 11. The constructor loads both counters and
 * immediately calls updateOutputPath(false), so lastPath and lastFile are set while useSdCard and
 * usePng still hold their defaults. On Android Q and later, scopedStorage is true and only cache
 * output gets a real file; public media goes through insertMediaStore, which creates a pending
 * MediaStore row. incrementCounter stores a counter back after it advances, and scanFile asks the
 * media scanner to index a finished file.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class MediaCapture
{
    public String lastPath = "";
    public File lastFile = null;
    public ContentValues contentValues = null;
    /**
     * Indexed by file type: 0 is images and 1 is videos. Any other type index is out of bounds.
     */
    public int[] counters = new int[2];
    public boolean useSdCard = false;
    public boolean usePng = false;
    public boolean scopedStorage = false;
    public Context context = null;

    public MediaCapture (Context context)
    {
        this.context = context;
        // Evaluated once, at construction time, from the running platform version.
        scopedStorage = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q);
        counters[0] = AppSettings.getInt (10);
        counters[1] = AppSettings.getInt (11);
        updateOutputPath (false);
    }

    /**
     * A temp request reuses one fixed name ending in the type's extension and deletes any old
     * copy. Otherwise the name is a fixed prefix plus the counter padded to four digits, and the
     * counter advances past taken names. Example: counters[1] = 7 with the 0007 name taken and
     * 0008 free returns the 0008 .mp4 file and leaves the counter at 8, which is not persisted
     * here.
     */
    public File createFile (int fileType, File saveDir, boolean temp)
    {
        File newFile = null;

        String extension = "";
        String MEDIA_FILE_PREFIX = "";

        final String ps = File.separator;

        extension = getFileExtension (fileType);

        if (temp)
        {
            String tempName = saveDir.getPath() + ps + "Temp" + extension;

            newFile = new File (tempName);

            if (newFile.exists())
                newFile.delete();
        }
        else
        {
            MEDIA_FILE_PREFIX = "MoshUp_";

            String newFileName = saveDir.getPath() + ps + MEDIA_FILE_PREFIX +
                    String.format("%04d", counters[fileType]) + extension;

            newFile = new File (newFileName);

            // advance the counter until the name is free
            while (newFile.exists())
            {
                counters[fileType]++;

                newFileName = saveDir.getPath() + ps + MEDIA_FILE_PREFIX +
                        String.format("%04d", counters[fileType]) + extension;

                newFile = new File(newFileName);
            }
        }
        return newFile;
    }

    public File getSaveDirectory (boolean cacheDir)
    {
        File dirPictures;

        String sdPathName;

        // Cache output goes to an app-private folder, normal output to a folder in the public
        // Movies directory, and SD card output to a path built from the SavePathSD preference.
        // Every branch funnels through the path string at the File built below.
        if (cacheDir)
        {
            dirPictures = new File (context.getFilesDir(), "MoshUp");
            sdPathName = dirPictures.getPath();
        }
        else if (!useSdCard)
        {
            dirPictures = new File (Environment.getExternalStoragePublicDirectory
                    (Environment.DIRECTORY_MOVIES), "MoshUp");
            sdPathName = dirPictures.getPath();
        }
        else
        {
            sdPathName = AppSettings.preferences.getString ("SavePathSD", "storage/extSdCard") + "/MOSHUP_SD";
        }

        dirPictures = new File (sdPathName);

        // if the file isn't there, create it
        if (!dirPictures.exists())
        {
            // If the folder cannot be created this returns null, and updateOutputPath then falls
            // back to an empty File.
            if (!dirPictures.mkdirs())
                return null;
        }

        return dirPictures;
    }
    public final void incrementCounter (int whatCounter)
    {
        //increment the counters
        counters[whatCounter]++;
        // Counter 0 is written to key 10 and any other counter to key 11, matching the keys the
        // constructor reads.
        AppSettings.putInt (whatCounter == 0 ? 10 : 11, counters[whatCounter]);
    }

    public void scanFile (File inFile)
    {
        Intent intentMediaScan = new Intent (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The broadcast carries a file URI, so the scanner is pointed at this exact path.
        intentMediaScan.setData (Uri.fromFile (inFile));

        context.sendBroadcast (intentMediaScan);
    }

    /**
     * Always prepares a video (type 1) file. Under scoped storage without cacheDir, or when the
     * directory cannot be created, it creates nothing and returns a File with an empty path.
     * lastFile changes only for non-cache output, so a temp path never replaces it.
     */
    public File updateOutputPath (boolean cacheDir)
    {
        File newFile = new File ("");

        File saveDir = (!scopedStorage || cacheDir) ? getSaveDirectory (cacheDir) : null;
        if (saveDir != null)
            newFile = createFile (1, saveDir, cacheDir);

        // lastPath follows every call, temp output included.
        lastPath = newFile.getPath();
        if (!cacheDir)
            lastFile = newFile;

        return newFile;
    }

    /**
     * Types other than 0 and 1 get an empty extension.
     */
    public String getFileExtension (int whatFile)
    {
        String extension = "";

        switch (whatFile)
        {
            case 0:
                extension = usePng ? ".png" :".jpg";
                break;

            case 1:
                extension = ".mp4";
                break;

        }

        return extension;
    }

    /**
     * Only types 0 and 1 are valid, since others leave the collection null and index past
     * counters. The name uses the current counter without checking for duplicates. RELATIVE_PATH
     * places the entry in a subfolder of Pictures or Movies, and IS_PENDING set to 1 marks the row
     * as pending. The values stay in the contentValues field after the call, and insert may return
     * null.
     */
    public Uri insertMediaStore (int whatFile)
    {
        ContentResolver contentResolver;
        Uri insertUri = null;

        contentResolver = context.getContentResolver();

        String extension = getFileExtension (whatFile);
        String MEDIA_FILE_PREFIX = "MoshUp_";

        Uri collection = null;
        switch (whatFile)
        {
            case 0:
                // VOLUME_EXTERNAL_PRIMARY, RELATIVE_PATH and IS_PENDING require API 29, which
                // matches the scopedStorage condition.
                collection = MediaStore.Images.Media.getContentUri (MediaStore.VOLUME_EXTERNAL_PRIMARY);
                break;
            case 1:
                collection = MediaStore.Video.Media.getContentUri (MediaStore.VOLUME_EXTERNAL_PRIMARY);
                break;
        }

        String fileName = MEDIA_FILE_PREFIX + String.format ("%04d", counters[whatFile]) + extension;
        String folderName = "";
        String mimeType = "";

        switch (whatFile)
        {
            case 0:
                folderName = Environment.DIRECTORY_PICTURES + "/MoshUp";
                mimeType = usePng ? "image/png" :"image/jpeg";
                break;

            case 1:
                folderName = Environment.DIRECTORY_MOVIES + "/MoshUp";
                mimeType = "video/mp4";
                break;
        }

        contentValues = new ContentValues();
        contentValues.put (MediaStore.Images.Media.RELATIVE_PATH, folderName);
        contentValues.put (MediaStore.MediaColumns.TITLE, fileName);
        contentValues.put (MediaStore.Images.Media.DISPLAY_NAME, fileName);
        contentValues.put (MediaStore.Images.Media.MIME_TYPE, mimeType);
        contentValues.put (MediaStore.MediaColumns.IS_PENDING, 1);

        insertUri = contentResolver.insert (collection, contentValues);

        return insertUri;
	}
}
