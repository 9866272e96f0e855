/*
 * Builds intents for viewing downloaded files, offering a URL to other apps through a chooser and
 * installing home-screen shortcuts, and checks which package declares a permission. Downloaded
 * files are exposed through content URIs from SmartDownloadFileProvider. createChooserIntent
 * forwards to createChooserWithInitialIntents, which lists the matching activities of other apps
 * as explicit intents.
 */
package ves.bkson.indianbrowser.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ves.bkson.indianbrowser.R;
import ves.bkson.indianbrowser.SmartBrowserActivity;
import ves.bkson.indianbrowser.browser.SmartSafeFileProvider;
import ves.bkson.indianbrowser.download.SmartDownloadFileProvider;

public class IntentUtils {
    public static Intent createViewIntent(Context context, String filePath) {
        File file = new File(filePath);
        return createViewIntentForFile(context, file);
    }

    /**
     * The MIME type is read back from the content resolver for the provider URI. NEW_TASK allows
     * the intent to be started from a non-activity context, and the grant flags let the receiving
     * app read and write through the URI.
     */
    public static Intent createViewIntentForFile(Context context, File file) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);

        Uri uri = SmartDownloadFileProvider.getContentUri(file);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String mime = context.getContentResolver().getType(uri);
        intent.setDataAndType(uri, mime);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        return intent;
    }

    /**
     * True only when this app's own package declares the permission; an unknown permission name is
     * logged and gives false.
     */
    public static boolean isPermissionOwnedByApp(Context context, String permission) {
        final PackageManager pm = context.getPackageManager();
        try {
            final PermissionInfo permissionInfo = pm.getPermissionInfo(permission, 0);
            final String pkg = context.getApplicationInfo().packageName;
            return pkg.equals(permissionInfo.packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static Intent createChooserIntent(Context context, String url, CharSequence title) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        return createChooserWithInitialIntents(context, intent, title);
    }


    public static Intent createChooserWithInitialIntents(Context context, Intent intent,
                               CharSequence title) {
        final PackageManager packageManager = context.getPackageManager();
        final int flags;
        // From M on, MATCH_ALL also returns activities that lack the default category; earlier
        // releases list only default ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = PackageManager.MATCH_ALL;
        } else {
            flags = PackageManager.MATCH_DEFAULT_ONLY;

        }
        final List<ResolveInfo> infoList = packageManager
                .queryIntentActivities(intent, flags);
        final List<Intent> targetIntents = new ArrayList<>();
        final String packageName = context.getPackageName();
        // Targets are sorted by display label. This app's own activities are skipped so that the
        // chooser never offers the browser itself.
        Collections.sort(infoList, new ResolveInfo.DisplayNameComparator(packageManager));
        for (ResolveInfo info : infoList) {
            if (packageName.equals(info.activityInfo.packageName)) {
                continue;
            }

            ActivityInfo activityInfo = info.activityInfo;
            // Each target is a copy of the base intent, made explicit by package and component. It
            // is wrapped as a LabeledIntent carrying the activity's label resource and icon.
            Intent targetIntent = new Intent(intent);
            targetIntent.setPackage(activityInfo.packageName);
            targetIntent.setComponent(new ComponentName(activityInfo.packageName,
                    activityInfo.name));
            targetIntents.add(new LabeledIntent(targetIntent, activityInfo.packageName,
                    info.labelRes, info.icon));
        }

        final Intent chooser;
        // Before M, the first target becomes the chooser's main intent and is removed from the
        // extra list. From M on, or when no target was found, an empty intent is the main target
        // and the listed targets come from the initial intents.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) && !targetIntents.isEmpty()) {
            chooser = Intent.createChooser(targetIntents.remove(0), title);
        } else {
            chooser = Intent.createChooser(new Intent(), title);
        }

        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                targetIntents.toArray(new Parcelable[targetIntents.size()]));
        return chooser;
    }


    public static Intent createShortcutIntent(Context context, String title, String url, Bitmap icon) {
        final Intent intent = new Intent(context, SmartBrowserActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        // File URLs are converted by SmartSafeFileProvider.toContentUrl before parsing; other URLs
        // are used as given.
        Uri uri = Uri.parse(URLUtil.isFileUrl(url) ? SmartSafeFileProvider.toContentUrl(url) : url);
        intent.setData(uri);

        // The method returns the launcher install request that wraps the view intent, not the view
        // intent itself. Without a bitmap, the app's link-shortcut mipmap is used as the icon.
        Intent installIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);

        if (icon != null) {
            installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        } else {
            final Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource
                    .fromContext(context, R.mipmap.ic_link_shortcut);
            installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        }

        return installIntent;
    }
}
