/*
 * Holds the fixed storage locations used to find texture and save files, and reports free space on
 * external and internal storage. It also offers a helper that turns a byte count into a short
 * string with grouped digits.
 */
package app.paths;

import android.app.Activity;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StoragePaths
{
    public static String rootPath = "/sdcard/Android/data/com.zalrinia.steinsgate/files/";
    /**
     * Built once from rootPath when the class loads; assigning a new rootPath later does not
     * change savePath.
     */
    public static String savePath = rootPath + "Save/";
    
    public static final long getExternalFreeBytes()
    {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // Both factors are long, so the product is computed in 64 bits and large volumes do
            // not overflow int range.
            return availableBlocks * blockSize;
        }
        else
        {
            // -1 means external storage is not mounted, so no figure is available.
            return -1;
        }
    }
    
    public static final long getInternalFreeBytes()
    {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }
    
    public static final void resetStorage()
    {
    }
    
    
    public static final void releaseStorage()
    {
    }
    
    
    public static String getStringResource(final Activity activity, final int resourceID)
    {
        return activity.getResources().getString(resourceID);
    }
    
    
    public static final String formatBytes(final long bytes)
    {
        long useBytes = bytes;
        String indicator = null;
        // Integer division at each step drops the remainder: 5,000,000,000 bytes gives 4882812 KB,
        // then 4768 MB, which is formatted as 4,768MB.
        if (useBytes >= 1024)
        {
            useBytes /= 1024;
            indicator = "KB";
            if (useBytes >= 1024)
            {
                useBytes /= 1024;
                indicator = "MB";
            }
        }
        
        final StringBuilder buffer = new StringBuilder(Long.toString(useBytes));
        // Inserts a comma every three digits counting from the right; starting at length minus 3
        // keeps a comma off the front, so 1000 becomes 1,000 and 999 gets none.
        for (int ii = buffer.length() - 3; ii > 0; ii -= 3)
        {
            buffer.insert(ii, ',');
        }
        
        if (indicator != null)
        {
            buffer.append(indicator);
        }
        
        return buffer.toString();
    }
    
    
}
