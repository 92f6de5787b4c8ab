/*
 * Tests for MainActivity's file-open flow. setUp resets the FileProvider, grants storage
 * permissions and builds the activity, and tearDown restores AdCounter.copyToCache to true for
 * later tests. pick answers the picker with a Uri, waits until a non-progress AlertDialog shows,
 * and returns its message; picker returns the open-document intent or null. The tests cover
 * reading txt, pdf and doc files into a path passed to LanguageActivity, the rejection dialogs,
 * the permission, network and quota checks, and the 2 MB size limit. doc builds a minimal Word 97
 * file in memory, since POI cannot create one.
 */
package com.tormerio.filetranslator.activity;

import static android.Manifest.permission.*;
import static android.app.AlertDialog.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.test.core.app.ApplicationProvider;

import com.tormerio.filetranslator.*;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.*;
import java.nio.file.Files;
import java.util.ArrayList;

import helpers.AdCounter;

@RunWith(RobolectricTestRunner.class)
public class TranslateFileTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private final SharedPreferences prefs = app.getSharedPreferences("filetranslator", 0);
    private MainActivity a;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetFileProvider();
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // copyToCache is a static flag, so it is reset here to keep one test's setting from
        // leaking into the next.
        AdCounter.copyToCache = true;
    }

    @Test
    public void txtPdfAndDocAreReadAndCarriedToLanguage() throws Exception {
        File pdf = new File(app.getFilesDir(), "one.pdf");
        TestSupport.writePdf(pdf, "Hello pdf");
        File txt = file("notes.txt", "Hello txt\nline two".getBytes()), doc = file("old.doc", doc("Hello doc\r"));
        // all four ways a Uri becomes a path
        Object[][] cases = {{txt, true, true, "Hello txt\nline two"}, {pdf, false, false, "Hello pdf"},
                {doc, true, false, "Hello doc"}, {doc, false, true, "Hello doc"}};
        // Each case gives the file, the copyToCache flag, whether to use a FileProvider content
        // Uri or a file Uri, and the expected text; the two flags together cover all four
        // combinations.
        for (Object[] c : cases) {
            AdCounter.copyToCache = (Boolean) c[1];
            assertEquals(app.getString(R.string.file_opened), pick(uri((File) c[0], (Boolean) c[2])));
            // The positive button of the file_opened dialog moves on to LanguageActivity.
            click(BUTTON_POSITIVE);
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(LanguageActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(((File) c[0]).getName(), next.getStringExtra("fileName"));
            // trim drops the trailing "\r" from the doc text, so "Hello doc\r" compares as "Hello
            // doc".
            assertEquals(c[3], new String(Files.readAllBytes(new File(next.getStringExtra("path")).toPath())).trim());
        }
    }

    @Test
    public void unsupportedEmptyAndBrokenFilesGiveTheirDialogs() throws Exception {
        // a.xyz has an unsupported extension, empty.txt has no text, and bad.pdf cannot be parsed.
        Object[][] cases = {{"a.xyz", "text", R.string.file_error_msg}, {"empty.txt", "", R.string.file_not_readable},
                {"bad.pdf", "no pdf", R.string.file_not_readable}};
        for (Object[] c : cases)
            assertEquals(app.getString((Integer) c[2]), pick(uri(file((String) c[0], ((String) c[1]).getBytes()), true)));
    }

    @Test
    public void permissionNetworkAndQuotaGatePicker() {
        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // Three earlier file translations reach the quota.
        for (int i = 0; i < 3; i++) a.stats.incrementCount("file_count");
        assertNull(picker());
        assertEquals(100, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(100, new String[]{READ_EXTERNAL_STORAGE}, new int[]{0});
        assertEquals(app.getString(R.string.ad_msg_1), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        click(BUTTON_POSITIVE);
        assertEquals(PurchaseActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNull(picker());
        click(BUTTON_NEGATIVE);
        // Declining the purchase grants one free_file_ad credit, and with it the picker opens.
        assertEquals(1, prefs.getInt("free_file_ad", 0));
        assertNotNull(picker());
        // free_file_ad, s_tenfiletranslation and the premium key each open the picker on their
        // own, despite the count of 3.
        prefs.edit().putInt("free_file_ad", 0).putInt("s_tenfiletranslation", 1).commit();
        assertNotNull(picker());
        prefs.edit().putInt("s_tenfiletranslation", 0).putBoolean("com.tormerio.filetranslator.premium01", true).commit();
        assertNotNull(picker());
        ArrayList<View> v = new ArrayList<>();
        Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView()
                .findViewsWithText(v, app.getString(R.string.pro_label), View.FIND_VIEWS_WITH_TEXT);
        // With premium stored, a freshly built MainActivity shows pro_label exactly once.
        assertEquals(1, v.size());
        TestSupport.goOffline();
        assertNull(picker());
        assertEquals(app.getString(R.string.connectionfail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileOverTwoMegabytesNeedsAPack() throws Exception {
        // 2 * 1024 * 1024 + 1 = 2097153 bytes, one byte over 2 MB.
        File big = file("big.xyz", new byte[2 * 1024 * 1024 + 1]);
        for (int i = 0; i < 3; i++) a.stats.incrementCount("file_count");
        // A free credit gets past the quota, but the size check still refuses the file.
        prefs.edit().putInt("free_file_ad", 1).commit();
        assertEquals(app.getString(R.string.file_size_msg_limit), pick(uri(big, false)));
        prefs.edit().putInt("s_onefiletranslation", 1).commit();
        // s_onefiletranslation lets the size through, and the unknown .xyz type then gives
        // file_error_msg, so the size check runs before the type check.
        assertEquals(app.getString(R.string.file_error_msg), pick(uri(big, false)));
    }

    private File file(String name, byte[] bytes) throws IOException {
        return Files.write(new File(app.getFilesDir(), name).toPath(), bytes).toFile();
    }

    private Uri uri(File f, boolean content) {
        // The content Uri uses the package name as the provider authority.
        return content ? FileProvider.getUriForFile(app, app.getPackageName(), f) : Uri.fromFile(f);
    }

    private Intent picker() {
        a.findViewById(R.id.button_open).performClick();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).clearNextStartedActivities();
        return r != null && Intent.ACTION_OPEN_DOCUMENT.equals(r.intent.getAction()) ? r.intent : null;
    }

    /** Answers the screen's picker with the Uri; the message of the dialog that ends the read. */
    private CharSequence pick(Uri uri) throws InterruptedException {
        shadowOf(a).receiveResult(picker(), Activity.RESULT_OK, new Intent().setData(uri));
        // Reading first shows a ProgressDialog, so the wait holds until a different dialog is
        // showing.
        TestSupport.await(() -> ShadowDialog.getLatestDialog().isShowing() && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage();
    }

    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        TestSupport.idle();
    }

    /** POI can't make a new .doc: the least Word 97 file it reads (FIB, 8-bit text, empty DOP, Clx). */
    private static byte[] doc(String text) throws IOException {
        // Little-endian buffer of 1024 header bytes plus one byte per character; the absolute puts
        // fill header fields without moving the position.
        ByteBuffer w = ByteBuffer.allocate(1024 + text.length()).order(ByteOrder.LITTLE_ENDIAN);
        w.putShort(0, (short) 0xA5EC).putShort(2, (short) 0xC1).putShort(10, (short) 0x200).putShort(32, (short) 14)
                .putShort(62, (short) 22).putInt(76, text.length()).putShort(152, (short) 0x5D)
                .putInt(154 + 31 * 8 + 4, 500).putInt(154 + 33 * 8, 500).putInt(154 + 33 * 8 + 4, 21);
        w.position(1024);
        // ISO-8859-1 writes one byte per character, so the stored text length matches the
        // text.length() written into the header.
        w.put(text.getBytes("ISO-8859-1"));
        ByteBuffer t = ByteBuffer.allocate(521).order(ByteOrder.LITTLE_ENDIAN);
        // The table buffer is 521 bytes, and its 19-byte record is written starting at offset 500.
        t.position(500);
        t.put((byte) 2).putInt(16).putInt(0).putInt(text.length()).putShort((short) 0).putInt(0x40000000 | 2048);
        // Both buffers become streams named WordDocument and 1Table in a new POIFS filesystem,
        // which writeFilesystem serializes into the returned bytes.
        POIFSFileSystem fs = new POIFSFileSystem();
        fs.createDocument(new ByteArrayInputStream(w.array()), "WordDocument");
        fs.createDocument(new ByteArrayInputStream(t.array()), "1Table");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        fs.writeFilesystem(out);
        return out.toByteArray();
    }
}
