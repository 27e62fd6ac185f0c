/*
 * Helpers for the app's private storage: they empty the cache folder, build timestamped file names
 * and rename files inside the internal files folder.
 */
package com.norribex.parentalcontrol.secureteen.storage;

import android.content.Context;

import java.io.File;

/**
 * Files in the app's private files folder.
 */
public class FileStore
{
    /** Empties the cache folder (data cached for the previous account). */
    public static void clearCache(Context context) {
        File[] files = context.getCacheDir().listFiles();
        // listFiles returns null when the folder is missing or cannot be read, so the loop then
        // does nothing.
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    /** "<prefix>_<type>_<time>", or "<type>_<time>" when prefix is null. */
    public static String createUniqueFileName(Context context, String type, String prefix) {
        // Type "photo" with prefix "a" gives "a_photo_" followed by the current time in
        // milliseconds.
        String name = type + "_" + System.currentTimeMillis();
        return prefix == null ? name : prefix + "_" + name;
    }

    public static boolean renameFile(Context context, String oldName, String newName) {
        // Both names resolve inside the files folder; the result is false when the rename fails,
        // for example when oldName does not exist.
        return context.getFileStreamPath(oldName).renameTo(context.getFileStreamPath(newName));
    }
}
