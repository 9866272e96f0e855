/*
 * Robolectric tests for the utils helpers: bitmap encoding, cropping and nine-patch chunks,
 * download file naming, view, chooser, shortcut and settings intents, permission requests, URL
 * normalizing, reflection, logging and sign checks. Tests share the application context and a
 * shadow package manager. On that shadow they register resolve and permission infos, which the
 * intent helpers then find. A test that needs an activity must call start first, which clears
 * PermissionUtils's static preferences before building one. Results are read back through the
 * activity shadow's records of started activities and permission requests, and through ShadowLog.
 */
package ves.bkson.indianbrowser.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowResolveInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;

import ves.bkson.indianbrowser.R;
import ves.bkson.indianbrowser.SmartBrowserActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    // PermissionUtils's request codes, bare numbers there.
    private static final int INITIAL_REQUEST = 1;
    private static final int LOCATION_REQUEST = 2;
    private static final int STORAGE_REQUEST = 3;

    /**
     * Tag for the LogUtils calls, so assertLogged counts only those entries and not the ones the
     * reflection helpers write under their own tag.
     */
    private static final String TAG = "Test";

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Lets tests add resolve infos and permission infos, which decide what the intent helpers
     * find.
     */
    private final ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
    /**
     * Null until start builds it.
     */
    private Activity activity;

    /**
     * Builds a 3 × 3 opaque bitmap whose nine pixels all differ, so sameAs catches a lossy or
     * reordered round trip.
     */
    private static Bitmap grayGrid() {
        Bitmap bitmap = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        for (int pixel = 0; pixel < 9; pixel++) {
            // Pixels fill row by row, and each channel grows by 0x1C per pixel: pixel 4 lands at
            // (1, 1) as 0xFF707070 and pixel 8 at (2, 2) as 0xFFE0E0E0.
            bitmap.setPixel(pixel % 3, pixel / 3, Color.BLACK | pixel * 0x1C1C1C);
        }
        return bitmap;
    }

    /**
     * Writes the name itself as the file's content and returns a file Uri, so read can check a Uri
     * by comparing its content with the name.
     */
    private Uri writeFile(String name) throws IOException {
        return Uri.fromFile(Files.write(new File(context.getFilesDir(), name).toPath(), name.getBytes()).toFile());
    }

    /**
     * Goes through the content resolver, so it reads file and content Uris alike; the bytes are
     * decoded with the default charset.
     */
    private String read(Uri uri) throws IOException {
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            return new String(input.readAllBytes());
        }
    }

    /**
     * Must run before a test uses activity. Clearing the static field keeps an earlier test's
     * prompts from reaching this one. The activity is built through setup, so it is already
     * resumed.
     */
    private void start() throws Exception {
        // Forget prompts PermissionUtils cached statically.
        Field preferences = PermissionUtils.class.getDeclaredField("preferences");
        preferences.setAccessible(true);
        preferences.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Checks only the latest requestPermissions call, so each check covers the request made just
     * before it.
     */
    private void assertRequested(int requestCode, String... permissions) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        assertArrayEquals(permissions, request.requestedPermissions);
    }

    /**
     * Fixes the directory to /d and keeps only the file name.
     */
    private static String downloadName(String url, String disposition, String mimeType, String extension) {
        return DownloadUtils.buildDownloadFile("/d", url, disposition, mimeType, extension).getName();
    }

    /**
     * The priorities and messages arrays run in parallel with the tag's log entries, which must
     * match them in number. An entry that carries a throwable is compared by the throwable's class
     * instead of its message.
     */
    private static void assertLogged(String tag, int[] priorities, Object... messages) {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(tag);
        assertEquals(priorities.length, items.size());
        for (int index = 0; index < items.size(); index++) {
            ShadowLog.LogItem item = items.get(index);
            assertEquals(priorities[index], item.type);
            assertEquals(messages[index], item.throwable == null ? item.msg : item.throwable.getClass());
        }
    }

    @Test
    public void pngBytesAndFile() throws Exception {
        Bitmap bitmap = grayGrid();
        // PNG is lossless, so decoding its bytes must give back a bitmap equal pixel by pixel.
        assertTrue(BitmapUtils.decodeBitmap(BitmapUtils.toPngBytes(bitmap)).sameAs(bitmap));
        // A JPEG starts FF D8.
        assertEquals((byte) 0xD8, BitmapUtils.toCompressedBytes(bitmap, Bitmap.CompressFormat.JPEG, 50)[1]);
        // The test never creates the a subdirectory, so the successful save shows that
        // saveBitmapAsPng makes missing parent directories.
        File file = new File(context.getFilesDir(), "a/grid.png");
        assertTrue(BitmapUtils.saveBitmapAsPng(bitmap, file));
        assertTrue(BitmapUtils.decodeBitmap(Files.readAllBytes(file.toPath())).sameAs(bitmap));
        // Here the parent path runs through grid.png, which is a file, so no directory can be made
        // there and the save reports false rather than throwing.
        assertFalse(BitmapUtils.saveBitmapAsPng(bitmap, new File(file, "b/grid.png")));
    }

    @Test
    public void resourceBitmaps() {
        // The mipmap and the vector drawable both load through either helper, at 48 and 24 pixels.
        assertEquals(48, BitmapUtils.loadResourceBitmap(context, R.mipmap.ic_link_shortcut).getWidth());
        assertEquals(48, ResourceBitmapUtils.loadResourceBitmap(context, R.mipmap.ic_link_shortcut).getHeight());
        assertEquals(24, BitmapUtils.loadResourceBitmap(context, R.drawable.abc_vector_test).getWidth());
        assertEquals(24, ResourceBitmapUtils.loadResourceBitmap(context, R.drawable.abc_vector_test).getHeight());
        // For this drawable the helper throws IllegalArgumentException instead of returning a
        // bitmap.
        assertThrows(IllegalArgumentException.class,
                () -> ResourceBitmapUtils.loadResourceBitmap(context, R.drawable.tab_background_normal));
    }

    @Test
    public void ninePatchChunk() {
        // The first rect gives the stretch divs and the second the padding.
        byte[] chunk = BitmapUtils.toNinePatchChunk(new Rect(1, 2, 3, 4), new Rect(5, 6, 7, 8));
        // A flag and the div and color counts; from byte 12 padding, color and divs.
        assertEquals(0x01020202, ByteBuffer.wrap(chunk).getInt(0));
        int[] values = new int[9];
        // The test reads the remaining ints in native order, so the chunk must be written that
        // way; these nine ints cover the padding, a zero, and the divs.
        ByteBuffer.wrap(chunk, 12, 36).order(ByteOrder.nativeOrder()).asIntBuffer().get(values);
        // Padding comes as left, right, top, bottom, so Rect(5, 6, 7, 8) gives 5, 7, 6, 8. Then
        // comes 0, then x divs 1, 3 and y divs 2, 4 from Rect(1, 2, 3, 4).
        assertArrayEquals(new int[] {5, 7, 6, 8, 0, 1, 3, 2, 4}, values);
    }

    @Test
    public void cropSquare() {
        Bitmap wide = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        // When the asked size is below the shorter side, the wide bitmap comes out square at that
        // size.
        Bitmap scaled = BitmapUtils.cropSquareScaled(wide, 100);
        assertEquals(100, scaled.getWidth());
        assertEquals(100, scaled.getHeight());
        // A size of 500 is above the shorter side of 200, so the result is only cropped to 200 ×
        // 200 and never scaled up.
        Bitmap cropped = BitmapUtils.cropSquareScaled(wide, 500);
        assertEquals(200, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
        Bitmap square = grayGrid();
        // An already square bitmap at the asked size comes back as the same instance.
        assertSame(square, BitmapUtils.cropSquareScaled(square, 3));
    }

    @Test
    public void downloadFileName() {
        // The name comes from the URL's last path segment and lands in the given directory.
        File guessed = DownloadUtils.guessDownloadFile("/d", "http://x/r.pdf", null, "application/pdf");
        assertEquals(new File("/d/r.pdf"), guessed);
        // A .htm name is given the .html extension.
        assertEquals("p.html", downloadName("http://x/p.htm", null, null, null));
        String attachment = "attachment; filename=r.pdf";
        // With an attachment disposition, its filename is used.
        assertEquals("r.pdf", downloadName("http://x/a", attachment, "application/octet-stream", null));
        // The query is dropped, and the passed extension is appended to the bare name r.
        assertEquals("r.pdf", downloadName("http://x/f/r?i=1", null, null, ".pdf"));
        // A URL ending in a slash yields no name, so the fallback downloadfile.bin is used even
        // though an extension was passed.
        assertEquals("downloadfile.bin", downloadName("http://x/d/", null, null, ".pdf"));
        // For a data URL the extension follows from its MIME type.
        assertTrue(downloadName("data:image/png;base64,iVBO", null, null, null).endsWith(".png"));
        // The attachment check ignores case, and a null disposition counts as not an attachment.
        assertFalse(DownloadUtils.isNotAttachment("ATTACHMENT; a"));
        assertTrue(DownloadUtils.isNotAttachment("inline"));
        assertTrue(DownloadUtils.isNotAttachment(null));
    }

    @Test
    public void openInApp() throws Exception {
        String url = "https://x/a.pdf";
        String mimeType = "application/pdf";
        start();
        // No app handles a view of this PDF yet, so the helper reports false.
        assertFalse(DownloadUtils.openUrlInApp(activity, url, mimeType));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), mimeType);
        // Once an app resolves an intent with this data and type, the helper starts it and returns
        // true.
        packageManager.addResolveInfoForIntent(view, ShadowResolveInfo.newResolveInfo("app", "app", "app"));
        assertTrue(DownloadUtils.openUrlInApp(activity, url, mimeType));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(url, started.getDataString());
        assertEquals(mimeType, started.getType());
    }

    @Test
    public void viewIntent() throws Exception {
        // The file name has a space and an upper-case extension; the MIME type is still found, so
        // the extension match ignores case.
        Intent intent = IntentUtils.createViewIntent(context, writeFile("my file.PDF").getPath());
        assertEquals("application/pdf", intent.getType());
        int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        // The intent runs in a new task and grants both read and write access to its Uri.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | grants, intent.getFlags());
        // The Uri resolves through the content resolver back to the written content.
        assertEquals("my file.PDF", read(intent.getData()));
    }

    @Test
    public void ownerAndChooser() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://x/"));
        // Each name is both a package that handles the link and the owner of a permission with the
        // same name; this app's own package sits between z and a.
        for (String name : new String[] {"z", context.getPackageName(), "a"}) {
            packageManager.addResolveInfoForIntent(link, ShadowResolveInfo.newResolveInfo(name, name, name));
            PermissionInfo permission = new PermissionInfo();
            permission.name = name;
            permission.packageName = name;
            packageManager.addPermissionInfo(permission);
        }
        // Only a permission whose package is this app counts as owned.
        assertTrue(IntentUtils.isPermissionOwnedByApp(context, context.getPackageName()));
        assertFalse(IntentUtils.isPermissionOwnedByApp(context, "a"));
        Intent chooser = IntentUtils.createChooserIntent(context, "http://x/", "Go");
        Parcelable[] targets = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // Sorted by label, without this app.
        assertEquals(2, targets.length);
        // a comes first although z was registered first; each target's component flattens to
        // package/class.
        assertEquals("a/a", ((Intent) targets[0]).getComponent().flattenToString());
        assertEquals("z/z", ((Intent) targets[1]).getComponent().flattenToString());
    }

    @Test
    public void shortcut() throws Exception {
        // A file URL with no icon bitmap.
        Intent shortcut = IntentUtils.createShortcutIntent(context, "P", writeFile("p.html").toString(), null);
        Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The launch intent opens SmartBrowserActivity on a Uri that reads back the file's
        // content.
        assertEquals(new ComponentName(context, SmartBrowserActivity.class), launch.getComponent());
        assertEquals("p.html", read(launch.getData()));
        // Shared read-only.
        assertThrows(IOException.class, () -> context.getContentResolver().openOutputStream(launch.getData()).write(1));
        // Without a bitmap, the shortcut falls back to the ic_link_shortcut mipmap resource.
        Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals("ves.bkson.indianbrowser:mipmap/ic_link_shortcut", icon.resourceName);
        Bitmap bitmap = grayGrid();
        // For a web URL with a bitmap, that same bitmap instance is the icon.
        Intent webShortcut = IntentUtils.createShortcutIntent(context, "W", "https://x/", bitmap);
        assertSame(bitmap, webShortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
    }

    @Test
    public void permissions() throws Exception {
        start();
        String location = Manifest.permission.ACCESS_FINE_LOCATION;
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Neither permission is granted, so one INITIAL_REQUEST asks for both.
        PermissionUtils.requestInitialPermissions(activity);
        assertRequested(INITIAL_REQUEST, location, storage);
        // A second call, still before any grant, asks for storage alone under STORAGE_REQUEST.
        PermissionUtils.requestInitialPermissions(activity);
        assertRequested(STORAGE_REQUEST, storage);
        // The prompt stays needed until setPermissionPrompted marks it.
        assertTrue(PermissionUtils.isPermissionPromptNeeded(activity));
        assertFalse(PermissionUtils.hasStoragePermission(activity));
        PermissionUtils.setPermissionPrompted(activity, true);
        PermissionUtils.requestLocationPermission(activity);
        assertRequested(LOCATION_REQUEST, location);
        // With storage granted, the initial request asks only for location, under
        // LOCATION_REQUEST.
        shadowOf(context).grantPermissions(storage);
        PermissionUtils.requestInitialPermissions(activity);
        assertRequested(LOCATION_REQUEST, location);
        // requestStoragePermission issues its request even with storage granted.
        PermissionUtils.requestStoragePermission(activity);
        assertRequested(STORAGE_REQUEST, storage);
        assertFalse(PermissionUtils.hasLocationPermission(activity));
        shadowOf(context).grantPermissions(location);
        assertTrue(PermissionUtils.hasLocationPermission(activity));
        assertTrue(PermissionUtils.hasStoragePermission(activity));
        // The settings intent opens this app's details page through a package: Uri.
        PermissionUtils.openAppSettings(activity, "Allow");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:ves.bkson.indianbrowser", settings.getDataString());
    }

    @Test
    public void urls() {
        // The punycode host comes back in Unicode, without scheme or path.
        assertEquals("bücher.de", UrlUtils.decodeHost("https://xn--bcher-kva.de/x"));
        String escaped = "http://u%20s@xn--bcher-kva.de:81/a%20b?q=a%20b#f%20g";
        // Escapes in the user info, path, query and fragment are decoded, the host is turned into
        // Unicode, and the port stays.
        assertEquals("http://u s@bücher.de:81/a b?q=a b#f g", UrlUtils.normalizeUrl(escaped));
        // A component that holds an escape which is not valid UTF-8 is left as it was, its valid
        // %20 included.
        assertEquals("http://%FF@h/a%20%FE?%FD#%FC", UrlUtils.normalizeUrl("http://%FF@h/a%20%FE?%FD#%FC"));
        // A string without a scheme is still decoded.
        assertEquals("a b", UrlUtils.normalizeUrl("a%20b"));
        // Components are judged one by one: the path decodes while the fragment with %FE is kept.
        assertEquals("mailto:a b#%FE", UrlUtils.normalizeUrl("mailto:a%20b#%FE"));
        assertNull(UrlUtils.normalizeUrl(null));
    }

    @Test
    public void reflectionLogsAndSigns() {
        // getMethodSafely finds the public static parseInt; invoking it with a null receiver
        // returns the boxed result.
        Method parseInt = ReflectionUtils.getMethodSafely(Integer.class, "parseInt", String.class);
        assertEquals(42, ReflectionUtils.invokeMethodSafely(parseInt, null, "42"));
        // Integer only inherits wait.
        assertNull(ReflectionUtils.getMethodSafely(Integer.class, "wait"));
        // parseInt's NumberFormatException arrives wrapped, so the call returns null and logs an
        // InvocationTargetException.
        assertNull(ReflectionUtils.invokeMethodSafely(parseInt, null, "x"));
        // A null method gives null without a log entry, as the count of two ERROR entries shows.
        assertNull(ReflectionUtils.invokeMethodSafely(null, null));
        assertLogged("ExceptionLogger", new int[] {Log.ERROR, Log.ERROR},
                NoSuchMethodException.class, InvocationTargetException.class);
        LogUtils.logDebug(TAG, "debug");
        LogUtils.logWarning(TAG, "warning");
        LogUtils.logInfo(TAG, "info");
        LogUtils.logError(TAG, "error");
        // logMessages joins its messages with a space into one debug entry.
        LogUtils.logMessages(TAG, "a", "b");
        // The exception goes into the entry, so assertLogged compares its class.
        LogUtils.logUriError(TAG, "uri", new URISyntaxException("", ""));
        assertLogged(TAG, new int[] {Log.DEBUG, Log.WARN, Log.INFO, Log.ERROR, Log.DEBUG, Log.ERROR},
                "debug", "warning", "info", "error", "a b", URISyntaxException.class);
        assertTrue(SignUtils.haveSameSign(2, .5f));
        // Zero and negative zero count as the same sign, yet zero and one do not, and NaN matches
        // nothing, not even itself.
        assertTrue(SignUtils.haveSameSign(0, -0f));
        assertFalse(SignUtils.haveSameSign(1, -1));
        assertFalse(SignUtils.haveSameSign(0, 1));
        assertFalse(SignUtils.haveSameSign(Float.NaN, Float.NaN));
    }
}
