/*
 * Returns a size in bytes, computed recursively: a plain file gives its own length, a directory
 * the total of all its descendants, and an unlistable directory counts as zero.
 */
package app.files;

import java.io.File;

public class FileSizeUtils {

    public static long getFolderSize(File dir) {
        long size = 0;
        if (dir.isDirectory()) {
            File[] list = dir.listFiles();
            if (list != null) {
                for (File f : list) {
                    size += getFolderSize(f);
                }
            }
        } else {
            size = dir.length();
        }
        return size;
    }

}
