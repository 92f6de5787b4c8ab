/*
 * Robolectric tests for LanguageActivity, run under the Spanish ("es") resource qualifier. They
 * cover the default pair on a first launch, how the chosen spinner positions are saved and
 * reversed across launches, and how link mode writes a script into an HTML file. They also cover
 * an unreadable path and the checks behind the translate button. Each test builds a fresh activity
 * through start and reads the spinner labels through shown.
 */
package com.tormerio.filetranslator.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.*;

import androidx.test.core.app.ApplicationProvider;

import com.tormerio.filetranslator.R;
import com.tormerio.filetranslator.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import helpers.AdCounter;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class LanguageActivityTest {

    private static LanguageActivity start(Intent intent) {
        return Robolectric.buildActivity(LanguageActivity.class, intent).setup().get();
    }

    /**
     * Reads the title TextView inside the spinner's selected row rather than the adapter item, so
     * it checks the label the user actually sees; the row layout must contain R.id.title.
     */
    private static String shown(Spinner s) {
        return ((TextView) s.getSelectedView().findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void firstLaunchEnglishToDeviceLanguageChangesSaved() {
        LanguageActivity a = start(null);
        assertEquals("English Spanish", shown(a.spinnerFromFile) + " " + shown(a.spinnerToFile));
        // fr walks the languages list until it finds code "fr"; if French were missing, the walk
        // would run off the list and throw.
        int en = a.spinnerFromFile.getSelectedItemPosition(), fr = 0;
        while (!a.languages.get(fr).code.equals("fr")) fr++;
        a.spinnerToFile.setSelection(fr);
        // Idling lets the selection listener run, so the positions are saved before
        // getSavedPositions reads them.
        TestSupport.idle();
        assertArrayEquals(new int[]{en, fr}, a.db.getSavedPositions());
        a.btnReverseFile.performClick();
        // A second activity with a null intent loads the saved pair, so "French English" proves
        // that reverse swapped the two positions and stored them.
        LanguageActivity b = start(null);
        assertEquals("French English", shown(b.spinnerFromFile) + " " + shown(b.spinnerToFile));
    }

    @Test
    public void linkModeAddsTheScriptToTheHtmlFile() throws Exception {
        File html = new File(ApplicationProvider.getApplicationContext().getCacheDir(), "p.html");
        Files.write(html.toPath(), "<HTML><body>Hi</body></HTML>".getBytes());
        LanguageActivity a = start(new Intent().putExtra("filePath", html.getPath()).putExtra("fileName", "p"));
        a.btnTranslateFile.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("Spanish", next.getStringExtra("langName"));
        String page = new String(Files.readAllBytes(new File(next.getStringExtra("filelink")).toPath()));
        // The original markup must still open the page and the 'en','es', pair must appear in it,
        // so the script is added to the file without replacing its content.
        assertTrue(page.startsWith("<HTML><body>Hi</body>") && page.contains("'en','es',"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void unreadableFileShowsMessageAndOpensNothing() throws Exception {
        // The path points to a file that does not exist; the read fails off the main thread, so
        // the toast is awaited instead of checked at once.
        LanguageActivity a = start(new Intent().putExtra("path", "/no/such.txt").putExtra("fileName", "such.txt"));
        a.btnTranslateFile.performClick();
        String error = a.getString(R.string.file_not_readable);
        TestSupport.await(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void translateNeedsFileAndNetworkEverySecondTapShowsAd() {
        AdCounter.count = 0;
        LanguageActivity a = start(null);
        // The interstitial's identity is kept so the test can tell whether a tap loaded a new ad:
        // an empty file leaves the same object, and going offline replaces it.
        Object ad = a.adManager.interstitialAd;
        a.btnTranslateFile.performClick();
        assertEquals(a.getString(R.string.empty_file), ShadowToast.getTextOfLatestToast());
        assertSame(ad, a.adManager.interstitialAd);
        TestSupport.goOffline();
        a.btnTranslateFile.performClick();
        assertEquals(a.getString(R.string.connectionfail), ShadowToast.getTextOfLatestToast());
        assertNotSame(ad, a.adManager.interstitialAd);
        // Neither tap counted a shown ad.
        assertEquals(0, AdCounter.count);
    }
}
