/*
 * Serves local files through the download provider's file lookup, but always read-only and under
 * its own authority. toContentUrl swaps only the scheme and authority of a file URL and keeps its
 * path, which openFile later reads as an absolute file path.
 */
package ves.bkson.indianbrowser.browser;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

import ves.bkson.indianbrowser.download.SmartDownloadFileProvider;

/**
 * Serves local files read-only, so a home-screen shortcut to a local page opens through a
 * content URL rather than a file URL.
 */
public class SmartSafeFileProvider extends SmartDownloadFileProvider {

    private static final String AUTHORITY = "ves.bkson.indianbrowser.safefile";

    /**
     * "file:///sdcard/page.html" gives "content://ves.bkson.indianbrowser.safefile/sdcard/page.html".
     */
    public static String toContentUrl(String fileUrl) {
        // Host, query and fragment are dropped or replaced only as far as scheme and authority go;
        // the path is kept unchanged.
        return Uri.parse(fileUrl).buildUpon().scheme("content").authority(AUTHORITY).build().toString();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Whatever mode the caller asks for, such as rw, the file is opened with r.
        return super.openFile(uri, "r");
    }
}
