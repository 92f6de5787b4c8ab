/*
 * Drives the text-to-PDF path under a Spanish locale: LanguageActivity turns a text file into an
 * HTML page, PdfTransView loads it in a WebView, and the test plays the page's part by calling the
 * screen's script interfaces directly. Saving turns the HTML returned through the bridge into a
 * PDF under Downloads/Translated Files. The LastWebView shadow keeps the print job's WebView so
 * the test can report its page as loaded. Two more tests trace how opening the screen spends
 * stored file credits and what follows when the target PDF name already exists.
 */
package com.tormerio.filetranslator.pdftrans;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.net.Uri;
import android.os.*;
import android.webkit.*;

import androidx.test.core.app.ApplicationProvider;

import com.tormerio.filetranslator.R;
import com.tormerio.filetranslator.TestSupport;
import com.tormerio.filetranslator.activity.LanguageActivity;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es", shadows = PdfTransViewTest.LastWebView.class)
public class PdfTransViewTest {

    /** Keeps the WebView that got a client last (the print job's). */
    @Implements(WebView.class)
    public static class LastWebView extends ShadowWebView {
        /**
         * Static, so it outlives any one WebView and holds whichever got a client most recently.
         */
        static WebView last;
        @RealObject WebView real;

        @Implementation
        protected void setWebViewClient(WebViewClient client) {
            last = real;
            super.setWebViewClient(client);
        }
    }

    private final Context ctx = ApplicationProvider.getApplicationContext();
    private final File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

    private static PdfTransView open(Intent intent) {
        return Robolectric.buildActivity(PdfTransView.class, intent).setup().get();
    }

    /** The page's script calls it; here the test does. */
    private static PdfTransView.HtmlBridge bridge(PdfTransView view) {
        return (PdfTransView.HtmlBridge) shadowOf(view.webView).getJavascriptInterface("HTMLOUT");
    }

    private static void save(PdfTransView view) {
        view.findViewById(R.id.iv_save1).performClick();
    }

    @Test
    public void textFileBecomesTranslatedPdf() throws Exception {
        File txt = new File(ctx.getCacheDir(), "t");
        Files.write(txt.toPath(), "a<b & c\nHello".getBytes());
        LanguageActivity lang = Robolectric.buildActivity(LanguageActivity.class, new Intent()
                .putExtra("path", txt.getPath()).putExtra("fileName", "notes.txt")).setup().get();
        lang.btnTranslateFile.performClick();
        Intent[] started = new Intent[1]; // TranslateTask reads the file on a background thread
        TestSupport.await(() -> (started[0] = shadowOf(lang).getNextStartedActivity()) != null);
        Intent next = started[0];
        String link = next.getStringExtra("filelink");
        String page = new String(Files.readAllBytes(new File(link).toPath()));
        // Special characters are escaped and every line, the last one too, ends in <br>: a<b & c
        // and Hello become a&lt;b &amp; c<br>Hello<br>. With the es qualifier the languages are
        // 'en' and 'es'.
        assertTrue(page.contains("a&lt;b &amp; c<br>Hello<br>") && page.contains("'en','es',"));

        PdfTransView view = open(next);
        assertEquals("file:///" + link, shadowOf(view.webView).getLastLoadedUrl());
        Object ok = shadowOf(view.webView).getJavascriptInterface("ok"); // the page calls it on the bridge thread
        // The object's type is not named here, so the method is found and called by reflection.
        java.lang.reflect.Method progress = ok.getClass().getMethod("showProgress", int.class);
        progress.setAccessible(true);
        // Run on a separate thread so the visibility change must be posted to the main looper.
        Thread bridgeThread = new Thread(() -> {
            try {
                progress.invoke(ok, 100);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        bridgeThread.start();
        bridgeThread.join();
        assertEquals(android.view.View.VISIBLE, view.progressLayout.getVisibility()); // until the UI thread runs
        TestSupport.idle();
        // At 100 percent the posted work hides the progress layout.
        assertEquals(android.view.View.GONE, view.progressLayout.getVisibility());
        save(view);
        // Saving before any HTML came back only shows this toast.
        assertEquals(view.getString(R.string.let_translate), ShadowToast.getTextOfLatestToast());
        String font = "<font style=\"vertical-align: inherit;\"></font><br>";
        bridge(view).showHTML("<html><head><script>var s='hidden';</script></head><body>Hola" + font + font
                + "Доброе<br> <br> żółć</body></html>");
        // The two empty font-and-break pairs collapse to one <br> and the blank <br> <br> gap to
        // another, giving Hola<br>Доброе<br>żółć.
        assertTrue(view.htmlContent.contains("Hola<br>Доброе<br>żółć"));
        save(view);
        // Saving waits two seconds before starting the print job.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        WebView job = LastWebView.last; // reports its page loaded, as a real WebView would
        shadowOf(job).getWebViewClient().onPageFinished(job, shadowOf(job).getLastLoadedUrl());

        File[] pdfs = new File(downloads, "Translated Files").listFiles();
        assertEquals(1, pdfs.length);
        // Named from the file name without its extension, a number and the language:
        // notes_<digits>-Spanish.pdf.
        assertTrue(pdfs[0].getName().matches("notes_\\d+-Spanish\\.pdf"));
        try (PDDocument doc = PDDocument.load(pdfs[0])) {
            // Cyrillic and Polish letters survive, one line per break.
            assertEquals("Hola\nДоброе\nżółć\n", new PDFTextStripper().getText(doc));
        }
        assertFalse(view.progressDialog.isShowing());
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(pdfs[0].getName(), shadowOf(done).getTitle());
        // The first broadcast carries the new PDF's file URI.
        assertEquals(Uri.fromFile(pdfs[0]), shadowOf(view).getBroadcastIntents().get(0).getData());
    }

    @Test
    public void openingSpendsFreeFileThenSmallestPack() {
        SharedPreferences p = ctx.getSharedPreferences("filetranslator", 0);
        String[] keys = {"free_file_ad", "s_onefiletranslation", "s_threefiletranslation", "s_tenfiletranslation"};
        for (String k : keys) p.edit().putInt(k, 1).commit();
        for (int n = 0; n < 5; n++) {
            open(new Intent());
            // With one credit in each key, opening n (counted from 0) uses the key at index n, in
            // the order free, one, three, ten; the fifth opening finds all four spent.
            for (int k = 0; k < 4; k++) assertEquals(k <= n ? 0 : 1, p.getInt(keys[k], -1));
            // ad_count stays 0 for the first three openings, then reads 1 after the fourth and 2
            // after the fifth.
            assertEquals(Math.max(0, n - 2), p.getInt("ad_count", 0));
        }
    }

    @Test
    @Config(instrumentedPackages = "com.tormerio.filetranslator.pdftrans") // its clock: the looper's
    public void existingPdfNameShowsDialogWhoseOkLeaves() throws Exception {
        PdfTransView view = open(new Intent().putExtra("fileName", "report.v2.doc").putExtra("langName", "French"));
        bridge(view).showHTML("<html></html>");
        save(view);
        // The name's number is the uptime when the delayed save runs, 2000 ms from now, and the
        // base keeps its inner dot as report.v2; creating this file first forces the name clash.
        File pdf = new File(downloads, "Translated Files/report.v2_" + (SystemClock.uptimeMillis() + 2000) + "-French.pdf");
        pdf.getParentFile().mkdirs();
        pdf.createNewFile();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(pdf.getName(), shadowOf(dialog).getTitle());
        // Pressing OK on the clash dialog closes the screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(view.isFinishing());
    }
}
