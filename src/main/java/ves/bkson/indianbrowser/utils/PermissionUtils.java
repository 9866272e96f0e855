/*
 * Requests runtime location and storage permissions, and records in a private preferences file
 * whether the first full request has been made. The boolean "no_need" in the "permission" file is
 * false until requestInitialPermissions first runs. isPermissionPromptNeeded reads this flag,
 * while setPermissionPrompted and requestInitialPermissions write it. Requests use code 1 for the
 * initial pair, 2 for location and 3 for storage, so the activity's result callback can tell them
 * apart.
 */
package ves.bkson.indianbrowser.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

@SuppressWarnings("WeakerAccess")
public class PermissionUtils {
    /**
     * Cached on first use from whichever context calls first; later contexts reuse the same
     * instance.
     */
    private static SharedPreferences preferences;

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestInitialPermissions(Activity activity) {
        boolean permissionPromptNeeded = isPermissionPromptNeeded(activity);
        if (permissionPromptNeeded) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissionsRequested = new String[] {
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                activity.requestPermissions(permissionsRequested, 1);
            }

            // The flag is set even below M, where nothing was requested, so the first-run branch
            // does not run again until the flag is cleared.
            getPreferences(activity)
                    .edit()
                    .putBoolean("no_need", true)
                    .apply();
        } else if (!hasStoragePermission(activity)) {
            // This branch is reached only on M and later, because hasStoragePermission returns
            // true below M. Passing false here writes no_need=false, since a prompt is not
            // currently needed, so the next call asks for both permissions again.
            setPermissionPrompted(activity, false);
            activity.requestPermissions(new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 3);
        }
    }

    public static boolean hasLocationPermission(Activity activity) {
        int result;
        // Below M, permissions are granted at install time, so both checks report true there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            return  result == PackageManager.PERMISSION_GRANTED;
        }

        return true;
    }

    public static void requestLocationPermission(Activity activity) {
        String permission = Manifest.permission.ACCESS_FINE_LOCATION;
        String[] permissions = {permission};
        // Below M there is no runtime request, so nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, 2);
        }
    }

    public static boolean hasStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            int result = activity.checkSelfPermission(permission);
            return result == PackageManager.PERMISSION_GRANTED;
        }

        return true;
    }

    public static void requestStoragePermission(Activity activity) {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String[] permissions = {permission};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, 3);
        }
    }

    /**
     * Writes prompted to "no_need" only when it differs from the stored value, that is when it
     * equals the current result of isPermissionPromptNeeded.
     */
    public static void setPermissionPrompted(Context context, boolean prompted) {
        boolean promptNeeded = isPermissionPromptNeeded(context);
        if (promptNeeded == prompted) {
            SharedPreferences.Editor editor = getPreferences(context).edit();
            editor.putBoolean("no_need", prompted).apply();
        }
    }

    public static boolean isPermissionPromptNeeded(Context context) {
        return !getPreferences(context)
                .getBoolean("no_need", false);
    }

    private static SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("permission", Context.MODE_PRIVATE);
        }

        return preferences;
    }

    public static void openAppSettings(Context context, String message) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Only the scheme of the parsed "package:" is used, giving a "package:<app package>" URI
        // that opens this app's details page. The toast is shown after the settings screen is
        // started.
        Uri packageUri = Uri.parse("package:");
        intent.setData(Uri.fromParts(packageUri.getScheme(), context.getPackageName(), null));
        context.startActivity(intent);
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
