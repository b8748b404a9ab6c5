package com.kernal.smartvision.photopick.storage;

import android.content.Context;
import android.os.Environment;

/** 外部存储检查。*/
public class StorageChecker {

    /** Whether external storage is mounted for reading and writing. */
    public static boolean isAvailable(Context ctx) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
