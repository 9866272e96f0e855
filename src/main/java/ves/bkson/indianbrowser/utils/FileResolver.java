/*
 * Joins a folder path and a file name into a File, without touching the disk.
 */
package ves.bkson.indianbrowser.utils;

import java.io.File;

public class FileResolver {
    /**
     * The file of that name in that folder.
     */
    public static File resolve(String folder, String fileName) {
        return new File(folder, fileName);
    }
}
