/*
 * Reports how many bytes StatFs says are free for apps at the root of primary external storage.
 */
package com.dalmeria.core.utils;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtils {

    /**
     * Free bytes of external storage.
     */
    public static long getExternalStorageAvailableSize() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getAvailableBytes();
    }
}
