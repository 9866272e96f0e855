/*
 * Makes downloaded files reachable by content URI. getContentUri turns a file into a content URI
 * whose path is the file's absolute path, and openFile turns that path back into a File. getType
 * guesses the MIME type from the last path segment's extension. The provider keeps no rows: query
 * and insert give null, and delete and update change nothing.
 */
package ves.bkson.indianbrowser.download;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

/**
 * Serves a downloaded file to the app that a view intent reaches. The content URI's path is the
 * file's absolute path.
 */
public class SmartDownloadFileProvider extends ContentProvider {

    private static final String AUTHORITY = "ves.bkson.indianbrowser.download";

    public static Uri getContentUri(File file) {
        return Uri.fromFile(file).buildUpon().scheme("content").authority(AUTHORITY).build();
    }

    @Override
    public boolean onCreate() {
        // There is nothing to set up; true reports that loading succeeded.
        return true;
    }

    /**
     * The MIME type for the file's extension, or null when it has none or the type is unknown.
     */
    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        // The last dot counts, so archive.tar.gz gives gz, and a name without a dot, such as
        // README, gives null.
        int dot = name != null ? name.lastIndexOf('.') : -1;
        if (dot < 0) {
            return null;
        }
        // Lower-cased because MimeTypeMap matches lower-case extensions; a.PDF becomes pdf.
        String extension = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The URI path is the file path. A missing file ends in FileNotFoundException, and the
        // mode string is parsed by ParcelFileDescriptor.
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // This provider has no rows to query.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
