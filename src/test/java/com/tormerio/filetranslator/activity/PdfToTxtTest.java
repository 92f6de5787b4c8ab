/*
 * Tests for PdfToTxtActivity's PDF picking flow and for the ViewFileActivity and
 * ViewFileOpenActivity screens it leads to. setUp grants storage permissions, builds the activity
 * and writes doc.pdf containing "Hello pdf". picker taps the open button and returns the
 * ACTION_OPEN_DOCUMENT intent, or null when a check stopped it. answer feeds a file Uri back as
 * the result and waits for the progress dialog to close, and message reads the latest AlertDialog.
 * The three tests cover conversion and saving, the permission, network and usage-limit checks, and
 * the confirm result of the preview screen.
 */
package com.tormerio.filetranslator.activity;

import static android.Manifest.permission.*;
import static android.app.AlertDialog.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.tormerio.filetranslator.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PdfToTxtTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Mode 0 is MODE_PRIVATE; the activity keeps its usage_count and free_filepdf counters in
     * these "filetranslator" preferences.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("filetranslator", 0);
    /**
     * Converted text is written under .RecentPDF in the public Downloads folder, and saved copies
     * go under "Pdf2Txt Files" there.
     */
    private final File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    private PdfToTxtActivity a;
    private File pdf;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        a = Robolectric.buildActivity(PdfToTxtActivity.class).setup().get();
        pdf = new File(app.getFilesDir(), "doc.pdf");
        TestSupport.writePdf(pdf, "Hello pdf");
    }

    @Test
    public void onlyAReadablePdfIsConvertedShownAndSaved() throws Exception {
        // A .txt file is refused by its type before any read; b.pdf has the right extension but is
        // not a real PDF, so it fails while being read.
        answer(picker(), file("a.txt", "text"));
        assertEquals(app.getString(R.string.file_error_msg_pdf), message());
        answer(picker(), file("b.pdf", "no pdf"));
        assertEquals(app.getString(R.string.file_not_readable), message());
        answer(picker(), pdf);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewFileActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("doc.pdf", view.getStringExtra("fileName"));
        // Only the parent folder is checked, because the temporary file's name is chosen by the
        // activity.
        assertEquals(new File(downloads, ".RecentPDF"), new File(view.getStringExtra("save_untranslate_Text")).getParentFile());
        // One successful conversion raises both the file_count_pdf row and usage_count from 0 to
        // 1.
        assertEquals(1, a.databaseHelper.getCount("file_count_pdf"));
        assertEquals(1, prefs.getInt("usage_count", 0));
        ViewFileActivity v = Robolectric.buildActivity(ViewFileActivity.class, view).setup().get();
        TextView text = v.findViewById(R.id.viewText);
        TestSupport.await(() -> text.getText().toString().contains("Hello pdf"));
        // A plain empty file named "Pdf2Txt Files" takes the folder's path, so the save cannot
        // create its directory and reports file_save_fail; once the file is deleted, the second
        // save succeeds.
        File blocker = Files.write(new File(downloads, "Pdf2Txt Files").toPath(), new byte[0]).toFile();
        v.findViewById(R.id.save_File).performClick();
        assertEquals(app.getString(R.string.file_save_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(blocker.delete());
        v.findViewById(R.id.save_File).performClick();
        File[] saved = new File(downloads, "Pdf2Txt Files").listFiles();
        // The saved name is the PDF's base name followed by digits, e.g. doc_123.txt.
        assertTrue(saved[0].getName().matches("doc_\\d+\\.txt"));
        assertEquals("Hello pdf", new String(Files.readAllBytes(saved[0].toPath())).trim());
    }

    @Test
    public void permissionNetworkAndLimitGateThePicker() throws Exception {
        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // Two earlier conversions are enough for the limit dialog to appear once permission is
        // granted.
        a.databaseHelper.incrementCount("file_count_pdf");
        a.databaseHelper.incrementCount("file_count_pdf");
        // With permission denied, the tap asks for the permissions with request code 100 instead
        // of opening the picker.
        assertNull(picker());
        assertEquals(100, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // Result 0 is PERMISSION_GRANTED; this resumes the open flow, which now stops at the limit
        // dialog.
        a.onRequestPermissionsResult(100, new String[]{READ_EXTERNAL_STORAGE}, new int[]{0});
        assertEquals(app.getString(R.string.ad_msg_pdf), message());
        // The dialog cannot be cancelled, so the user must choose between its two buttons.
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        click(BUTTON_POSITIVE);
        assertEquals(PurchaseActivity.class.getName(), started());
        // After choosing purchase, the next tap still opens no picker, because the limit is
        // unchanged.
        assertNull(picker());
        click(BUTTON_NEGATIVE);
        // Choosing the ad grants one free PDF, which lets the next picker open.
        assertEquals(1, prefs.getInt("free_filepdf", 0));
        answer(picker(), pdf);
        assertEquals(ViewFileActivity.class.getName(), started());
        // Converting uses up that credit (back to 0) and brings the count to 3.
        assertEquals(0, prefs.getInt("free_filepdf", 0));
        assertEquals(3, a.databaseHelper.getCount("file_count_pdf"));
        // checked again after the pick
        prefs.edit().putInt("free_filepdf", 1).commit();
        Intent picker = picker();
        // The credit is removed between opening the picker and answering it, so the conversion is
        // refused and the limit dialog shows again.
        prefs.edit().putInt("free_filepdf", 0).commit();
        answer(picker, pdf);
        assertEquals(app.getString(R.string.ad_msg_pdf), message());
        TestSupport.goOffline();
        // Offline, the tap shows connectionfail and opens no picker, even though the limit would
        // also apply.
        assertNull(picker());
        assertEquals(app.getString(R.string.connectionfail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewConfirmReturnsDoneToItsCaller() {
        Intent i = new Intent(app, ViewFileOpenActivity.class).putExtra("fileName", "a.txt")
                .putExtra("preview_untranslate_Text", "Text to preview");
        ViewFileOpenActivity v = Robolectric.buildActivity(ViewFileOpenActivity.class, i).setup().get();
        assertEquals("Text to preview", ((TextView) v.findViewById(R.id.viewTextOpen)).getText().toString());
        v.findViewById(R.id.confirm_File).performClick();
        assertEquals("a.txt", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
        click(BUTTON_POSITIVE);
        assertTrue(v.isFinishing());
        // Result code 1 is Activity.RESULT_FIRST_USER; the caller looks for the "DONE" extra.
        assertEquals(1, shadowOf(v).getResultCode());
        assertEquals("DONE", shadowOf(v).getResultIntent().getStringExtra("confirmDone"));
    }

    private File file(String name, String text) throws Exception {
        return Files.write(new File(app.getFilesDir(), name).toPath(), text.getBytes()).toFile();
    }

    private Intent picker() {
        a.findViewById(R.id.button_open).performClick();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // Clearing the queue makes later started() and picker() calls see only activities launched
        // after this tap.
        shadowOf(a).clearNextStartedActivities();
        return r != null && Intent.ACTION_OPEN_DOCUMENT.equals(r.intent.getAction()) ? r.intent : null;
    }

    private void answer(Intent picker, File f) throws InterruptedException {
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        // The conversion runs in the background, so the test waits for the progress dialog to
        // close before asserting.
        TestSupport.await(() -> !a.progressDialog.isShowing());
    }

    private String started() {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static CharSequence message() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage();
    }

    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        TestSupport.idle();
    }
}
