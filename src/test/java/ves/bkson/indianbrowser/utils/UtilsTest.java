package ves.bkson.indianbrowser.utils;

import static android.Manifest.permission.*;
import static android.content.Intent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ves.bkson.indianbrowser.utils.BitmapUtils.*;
import static ves.bkson.indianbrowser.utils.DownloadUtils.*;
import static ves.bkson.indianbrowser.utils.IntentUtils.*;
import static ves.bkson.indianbrowser.utils.PermissionUtils.*;
import static ves.bkson.indianbrowser.utils.ReflectionUtils.*;
import static ves.bkson.indianbrowser.utils.UrlUtils.*;

import android.app.*;
import android.content.*;
import android.content.pm.PermissionInfo;
import android.graphics.*;
import android.net.Uri;
import java.io.*;
import java.lang.reflect.*;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import ves.bkson.indianbrowser.*;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager pm = shadowOf(app.getPackageManager());

    private static Bitmap grid() {
        Bitmap b = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 9; i++) b.setPixel(i % 3, i / 3, 0xFF000000 | i * 0x1C1C1C);
        return b;
    }

    private Uri file(String name) throws IOException {
        return Uri.fromFile(Files.write(new File(app.getFilesDir(), name).toPath(), name.getBytes()).toFile());
    }

    private String read(Uri uri) throws IOException {
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes());
        }
    }

    private Activity activity() throws Exception {
        Field f = PermissionUtils.class.getDeclaredField("preferences");
        f.setAccessible(true);
        f.set(null, null);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String request(Activity a) {
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        return r.requestCode + String.join(",", r.requestedPermissions);
    }

    private static String name(String url, String disposition, String type, String ext) {
        return buildDownloadFile("/d", url, disposition, type, ext).getName();
    }

    private static String logs(String tag) {
        String r = "";
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag(tag))
            r += l.type + (l.throwable == null ? l.msg : l.throwable.getClass().getSimpleName()) + ",";
        return r;
    }

    @Test
    public void pngBytesAndFile() throws Exception {
        Bitmap b = grid();
        assertTrue(decodeBitmap(toPngBytes(b)).sameAs(b));
        assertEquals((byte) 0xD8, toCompressedBytes(b, Bitmap.CompressFormat.JPEG, 50)[1]);
        File f = new File(app.getFilesDir(), "a/b.png");
        assertTrue(saveBitmapAsPng(b, f));
        assertTrue(decodeBitmap(Files.readAllBytes(f.toPath())).sameAs(b));
        assertFalse(saveBitmapAsPng(b, new File(f, "c/d.png")));
    }

    @Test
    public void resourceBitmaps() {
        Bitmap m = loadResourceBitmap(app, R.mipmap.ic_link_shortcut);
        assertEquals("48 48", m.getWidth() + " " + ResourceBitmapUtils.loadResourceBitmap(app, R.mipmap.ic_link_shortcut).getHeight());
        int v = R.drawable.abc_vector_test;
        assertEquals(24, loadResourceBitmap(app, v).getWidth());
        assertEquals(24, ResourceBitmapUtils.loadResourceBitmap(app, v).getHeight());
        assertThrows(IllegalArgumentException.class, () -> ResourceBitmapUtils.loadResourceBitmap(app, R.drawable.tab_background_normal));
    }

    @Test
    public void ninePatchChunk() {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(toNinePatchChunk(new Rect(1, 2, 3, 4), new Rect(5, 6, 7, 8)))
                .order(java.nio.ByteOrder.nativeOrder());
        String ints = "";
        for (int at = 12; at < 48; at += 4) ints += b.getInt(at) + " ";
        assertEquals(0x01020202, b.order(java.nio.ByteOrder.BIG_ENDIAN).getInt(0));
        assertEquals("5 7 6 8 0 1 3 2 4 ", ints);
    }

    @Test
    public void cropSquare() {
        Bitmap wide = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Bitmap crop = cropSquareScaled(wide, 100);
        assertEquals("100 100", crop.getWidth() + " " + crop.getHeight());
        crop = cropSquareScaled(wide, 500);
        assertEquals("200 200", crop.getWidth() + " " + crop.getHeight());
        Bitmap square = grid();
        assertSame(square, cropSquareScaled(square, 3));
    }

    @Test
    public void downloadFileName() {
        assertEquals(new File("/d/r.pdf"), guessDownloadFile("/d", "http://x/r.pdf", null, "application/pdf"));
        assertEquals("p.html", name("http://x/p.htm", null, null, null));
        assertEquals("r.pdf", name("http://x/a", "attachment; filename=r.pdf", "application/octet-stream", null));
        assertEquals("r.pdf", name("http://x/f/r?i=1", null, null, ".pdf"));
        assertEquals("downloadfile.bin", name("http://x/d/", null, null, ".pdf"));
        assertTrue(name("data:image/png;base64,iVBO", null, null, null).endsWith(".png"));
        assertTrue(!isNotAttachment("ATTACHMENT; a") && isNotAttachment("inline") && isNotAttachment(null));
    }

    @Test
    public void openInApp() throws Exception {
        String url = "https://x/a.pdf", type = "application/pdf";
        Activity a = activity();
        assertFalse(openUrlInApp(a, url, type));
        pm.addResolveInfoForIntent(new Intent(ACTION_VIEW).setDataAndType(Uri.parse(url), type),
                ShadowResolveInfo.newResolveInfo("o", "o", "o"));
        assertTrue(openUrlInApp(a, url, type));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(url + type, i.getDataString() + i.getType());
    }

    @Test
    public void viewIntent() throws Exception {
        Intent i = createViewIntent(app, file("my file.PDF").getPath());
        assertEquals("application/pdf", i.getType());
        assertEquals(FLAG_ACTIVITY_NEW_TASK | FLAG_GRANT_READ_URI_PERMISSION | FLAG_GRANT_WRITE_URI_PERMISSION, i.getFlags());
        assertEquals("my file.PDF", read(i.getData()));
    }

    @Test
    public void ownerAndChooser() {
        for (String p : new String[] {"z", app.getPackageName(), "a"}) {
            pm.addResolveInfoForIntent(new Intent(ACTION_VIEW, Uri.parse("http://x/")), ShadowResolveInfo.newResolveInfo(p, p, p));
            PermissionInfo info = new PermissionInfo();
            info.name = info.packageName = p;
            pm.addPermissionInfo(info);
        }
        assertTrue(isPermissionOwnedByApp(app, app.getPackageName()));
        assertFalse(isPermissionOwnedByApp(app, "a"));
        String targets = "";
        for (Object t : createChooserIntent(app, "http://x/", "Go").getParcelableArrayExtra(EXTRA_INITIAL_INTENTS))
            targets += ((Intent) t).getComponent().flattenToString() + " ";
        assertEquals("a/a z/z ", targets);
    }

    @Test
    public void shortcut() throws Exception {
        Intent s = createShortcutIntent(app, "P", file("p.html").toString(), null);
        Intent t = s.getParcelableExtra(EXTRA_SHORTCUT_INTENT);
        assertEquals(new ComponentName(app, SmartBrowserActivity.class), t.getComponent());
        assertEquals("p.html", read(t.getData()));
        assertThrows(IOException.class, () -> app.getContentResolver().openOutputStream(t.getData()).write(1));
        assertEquals("ves.bkson.indianbrowser:mipmap/ic_link_shortcut",
                ((ShortcutIconResource) s.getParcelableExtra(EXTRA_SHORTCUT_ICON_RESOURCE)).resourceName);
        Bitmap b = grid();
        assertSame(b, createShortcutIntent(app, "W", "https://x/", b).getParcelableExtra(EXTRA_SHORTCUT_ICON));
    }

    @Test
    public void permissions() throws Exception {
        Activity a = activity();
        String loc = ACCESS_FINE_LOCATION, st = WRITE_EXTERNAL_STORAGE;
        requestInitialPermissions(a);
        assertEquals("1" + loc + "," + st, request(a));
        requestInitialPermissions(a);
        assertEquals("3" + st, request(a));
        assertTrue(isPermissionPromptNeeded(a) && !hasStoragePermission(a));
        setPermissionPrompted(a, true);
        requestLocationPermission(a);
        assertEquals("2" + loc, request(a));
        shadowOf(app).grantPermissions(st);
        requestInitialPermissions(a);
        assertEquals("2" + loc, request(a));
        requestStoragePermission(a);
        assertEquals("3" + st, request(a));
        assertFalse(hasLocationPermission(a));
        shadowOf(app).grantPermissions(loc);
        assertTrue(hasLocationPermission(a) && hasStoragePermission(a));
        openAppSettings(a, "Allow");
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS package:ves.bkson.indianbrowser",
                i.getAction() + " " + i.getDataString());
    }

    @Test
    public void urls() {
        assertEquals("bücher.de", decodeHost("https://xn--bcher-kva.de/x"));
        assertEquals("http://u s@bücher.de:81/a b?q=a b#f g", normalizeUrl("http://u%20s@xn--bcher-kva.de:81/a%20b?q=a%20b#f%20g"));
        assertEquals("http://%FF@h/a%20%FE?%FD#%FC", normalizeUrl("http://%FF@h/a%20%FE?%FD#%FC"));
        assertEquals("a b", normalizeUrl("a%20b"));
        assertEquals("mailto:a b#%FE", normalizeUrl("mailto:a%20b#%FE"));
        assertNull(normalizeUrl(null));
    }

    @Test
    public void reflectionLogsAndSigns() {
        Method parse = getMethodSafely(Integer.class, "parseInt", String.class);
        assertEquals(42, invokeMethodSafely(parse, null, "42"));
        assertNull(getMethodSafely(Integer.class, "wait"));
        assertNull(invokeMethodSafely(parse, null, "x"));
        assertNull(invokeMethodSafely(null, null));
        assertEquals("6NoSuchMethodException,6InvocationTargetException,", logs("ExceptionLogger"));
        LogUtils.logDebug("T", "d");
        LogUtils.logWarning("T", "w");
        LogUtils.logInfo("T", "i");
        LogUtils.logError("T", "e");
        LogUtils.logMessages("T", "a", "b");
        LogUtils.logUriError("T", "u", new java.net.URISyntaxException("", ""));
        assertEquals("3d,5w,4i,6e,3a b,6URISyntaxException,", logs("T"));
        assertTrue(SignUtils.haveSameSign(2, .5f) && SignUtils.haveSameSign(0, -0f));
        assertFalse(SignUtils.haveSameSign(1, -1) || SignUtils.haveSameSign(0, 1) || SignUtils.haveSameSign(Float.NaN, Float.NaN));
    }
}
