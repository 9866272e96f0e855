/*
 * Inspects download headers, opens a URL in another app when one can handle it, and derives the
 * target File for a download from its URL, headers and MIME type.
 */
package ves.bkson.indianbrowser.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

public class DownloadUtils {
    public static boolean isNotAttachment(String disposition) {
        // Case-insensitive test on the first ten characters: "Attachment; filename=a.pdf" counts
        // as an attachment, while null or any value shorter than ten characters does not.
        return disposition == null || !disposition.regionMatches(true, 0, "attachment", 0, 10);
    }

    public static boolean openUrlInApp(Context context, String url, String mimeType) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        final Uri uri = Uri.parse(url);
        intent.setDataAndType(uri, mimeType);
        final PackageManager manager = context.getPackageManager();
        // Checking for handlers first returns false without trying to start anything; the catch
        // still covers a start that fails anyway.
        final List<ResolveInfo> infoList = manager.queryIntentActivities(intent, 0);
        if (infoList.isEmpty()) {
            return false;
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return false;
        }

        return true;
    }

    public static File guessDownloadFile(String downloadPath, String url, String contentDisposition,
                                         String mimeType) {
        return buildDownloadFile(downloadPath, url, contentDisposition, mimeType, null);
    }

    public static File buildDownloadFile(
            String downloadPath, String url, String contentDisposition, String mimeType,
            String defaultExtension) {
        String fileName;
        // For data URLs the MIME type comes from the header before the first comma:
        // "data:image/png;base64,AAAA" yields "image/png" once the five-character "data:" prefix
        // is dropped.
        if (url != null && url.startsWith("data:")) {
            String[] parts = url.split(Pattern.quote(","));
            if (parts.length > 1) {
                mimeType = parts[0].split(Pattern.quote(";"))[0].substring(5);
            }
        }

        // The generic binary type is treated as unknown before URLUtil.guessFileName runs, and an
        // empty name falls back to index.html.
        if ("application/octet-stream".equals(mimeType)) {
            mimeType = null;
        }
        fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        if (TextUtils.isEmpty(fileName)) {
            fileName = "index.html";
        }
        if (fileName.endsWith(".htm")) {
            fileName += "l";
        }

        if (fileName.endsWith(".bin") && defaultExtension != null) {
            final String decoded = Uri.decode(url);
            if (decoded != null) {
                int end = decoded.indexOf('?');
                if (end > 0) {
                    url = decoded.substring(0, end);
                } else {
                    url = decoded;
                }
                if (!url.endsWith("/")) {
                    int begin = url.lastIndexOf('/') + 1;
                    if (begin > 0) {
                        fileName = url.substring(begin);
                        if (fileName.indexOf('.') < 0) {
                            fileName += defaultExtension;
                        }
                    }
                }
            }
        }

        return FileResolver.resolve(downloadPath, fileName);
    }
}
