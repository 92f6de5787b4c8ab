package com.tormerio.filetranslator;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.test.core.app.ApplicationProvider;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertTrue;

import java.io.File;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Small helpers the tests share. */
public final class TestSupport {

    private TestSupport() {
    }

    /** No active network: the screens' connection checks fail. */
    public static void goOffline() {
        Context context = ApplicationProvider.getApplicationContext();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * FileProvider caches its roots statically while each test gets new folders, and Robolectric's
     * external storage root is not the parent of its Downloads folder: both are set right here.
     */
    public static void resetFileProvider() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
    }

    /** A one-page PDF holding the text. */
    public static void writePdf(File file, String text) throws Exception {
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream stream = new PDPageContentStream(document, page)) {
                stream.beginText();
                stream.setFont(PDType1Font.HELVETICA, 12);
                stream.showText(text);
                stream.endText();
            }
            document.save(file);
        }
    }

    /** Runs what the main thread has queued, including finished AsyncTasks' results. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (30 s at most) for work on background threads, running the main thread meanwhile. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        boolean finished = done.getAsBoolean();
        for (int i = 0; i < 3000 && !finished; i++) {
            Thread.sleep(10);
            idle();
            finished = done.getAsBoolean();
        }
        assertTrue(finished);
    }
}
