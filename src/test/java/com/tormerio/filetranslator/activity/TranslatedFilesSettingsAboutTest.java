/*
 * Robolectric tests for the screens around saved translations: the list of files under Downloads,
 * the settings screen that renames the output folders, and the about screen. Files are written
 * straight into the public Downloads directory with chosen modification times, and each screen is
 * then built fresh so it reads the current disk and preferences. Each rename is checked through
 * the moved files, the stored preference and the media-scanner broadcasts, and finally through the
 * list screen, which must follow the new folder name.
 */
package com.tormerio.filetranslator.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.ads.AdSize;
import com.tormerio.filetranslator.R;
import com.tormerio.filetranslator.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TranslatedFilesSettingsAboutTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private final File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

    /**
     * Writes a file whose content is its own name, creating missing folders, and stamps it with a
     * fixed base time plus later milliseconds, so later 2000 makes it two seconds newer than a
     * file saved with 0; the content lets a test tell which file a content URI opened.
     */
    private void save(String path, long later) throws Exception {
        File file = new File(downloads, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), file.getName().getBytes());
        file.setLastModified(1_000_000_000_000L + later);
    }

    private static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * Collects the shown file names in row order and also requires the empty label to be visible
     * exactly when there are no rows.
     */
    private static List<String> rows(TranslatedDocumentActivity list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.filesView.getChildCount(); i++)
            names.add(((TextView) list.filesView.getChildAt(i).findViewById(R.id.tv_file_name)).getText().toString());
        assertEquals(names.isEmpty() ? View.VISIBLE : View.GONE, list.emptyLabel.getVisibility());
        return names;
    }

    @Test
    public void savedFilesAreListedInOrderAndATapOpensAViewer() throws Exception {
        TestSupport.resetFileProvider();
        assertEquals(Arrays.asList(), rows(start(TranslatedDocumentActivity.class)));
        save("Translated Files/b.txt", 0);
        save("Translated Files/c.pdf", 2000);
        save("Translated Files/a.txt", 0);
        TranslatedDocumentActivity list = start(TranslatedDocumentActivity.class);
        // c.pdf is newest, so it comes first; a.txt and b.txt share one time and are expected as
        // a.txt then b.txt.
        assertEquals(Arrays.asList("c.pdf", "a.txt", "b.txt"), rows(list));
        list.filesView.getChildAt(0).performClick();
        // The started intent wraps the viewer intent in EXTRA_INTENT, so the ACTION_VIEW intent is
        // read from there.
        Intent view = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the content resolver proves the URI resolves to the tapped file, whose
        // content is its name.
        try (InputStream in = app.getContentResolver().openInputStream(view.getData())) {
            assertEquals("c.pdf", new String(in.readAllBytes()));
        }
    }

    /** An empty name, then the real one; waits for the scan's toast. */
    private void rename(SettingsAppActivity settings, int field, int button, String name) throws Exception {
        EditText input = settings.findViewById(field);
        input.setText("  ");
        settings.findViewById(button).performClick();
        // A name of only spaces counts as empty.
        assertEquals(app.getString(R.string.toast_enter_direc_name), ShadowToast.getTextOfLatestToast());
        input.setText(name);
        settings.findViewById(button).performClick();
        String done = app.getString(R.string.toast_success_direc_name);
        TestSupport.await(() -> done.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void renamingFoldersMovesTheirFilesAndTheListFollows() throws Exception {
        save("Translated Files/a.txt", 0);
        save("Pdf2Txt Files/p.txt", 0);
        SettingsAppActivity settings = start(SettingsAppActivity.class);
        // Taken exists before the renames, so both attempts to use it as a folder name collide.
        save("Taken/x.txt", 0);
        for (int[] field : new int[][]{{R.id.direc_name, R.id.btnSave}, {R.id.direc_name_pdf, R.id.btnSave_pdf}}) {
            ((EditText) settings.findViewById(field[0])).setText("Taken");
            settings.findViewById(field[1]).performClick();
            assertEquals(app.getString(R.string.folder_rename_fail), ShadowToast.getTextOfLatestToast());
        }
        // A failed rename leaves both stored folder names at their defaults.
        assertEquals("Translated Files", settings.preferences.getDirectoryName());
        assertEquals("Pdf2Txt Files", settings.preferences.preferences.getString("direc_name_pdf", "Pdf2Txt Files"));
        rename(settings, R.id.direc_name, R.id.btnSave, "Mine");
        rename(settings, R.id.direc_name_pdf, R.id.btnSave_pdf, "Pdf Mine");
        File moved = new File(downloads, "Mine/a.txt"), pdf = new File(downloads, "Pdf Mine/p.txt");
        assertTrue(moved.isFile() && pdf.isFile());
        assertEquals("Pdf Mine", settings.preferences.preferences.getString("direc_name_pdf", null));
        List<Uri> scanned = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents())
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction())) scanned.add(sent.getData());
        assertEquals(Arrays.asList(Uri.fromFile(moved), Uri.fromFile(pdf)), scanned);
        // A fresh list reads the renamed translated folder, so only a.txt shows and p.txt from the
        // other folder does not.
        assertEquals(Arrays.asList("a.txt"), rows(start(TranslatedDocumentActivity.class)));
    }

    @Test
    public void welcomeSwitchBringsTheSlidesBack() {
        // commit() writes synchronously, so the settings screen reads the flag as false and shows
        // the switch off.
        app.getSharedPreferences("filetranslator", 0).edit().putBoolean("isfirsttimelaunch", false).commit();
        SettingsAppActivity settings = start(SettingsAppActivity.class);
        assertFalse(settings.welcomeSwitch.isChecked());
        settings.welcomeSwitch.performClick();
        // A new WelcomeActivity starts no other screen, so turning the switch on makes it show its
        // slides again.
        assertNull(shadowOf(start(WelcomeActivity.class)).getNextStartedActivity());
    }

    private static int bannerDp(AboutActivity about) {
        View box = about.adManager.adView.getChildAt(0);
        // Converts the first child's pixel height to dp: 120 px at density 2.0 gives 60, the full
        // banner's height.
        return Math.round(box.getLayoutParams().height / about.getResources().getDisplayMetrics().density);
    }

    @Test
    public void aboutShowsVersionAndOpensPrivacyOnlyOnline() {
        AboutActivity about = start(AboutActivity.class);
        assertEquals("1.0", about.versionText.getText().toString());
        assertEquals(AdSize.FULL_BANNER.getHeight(), bannerDp(about));
        about.privacyLink.performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());
        TestSupport.goOffline();
        about.privacyLink.performClick();
        assertNull(shadowOf(about).getNextStartedActivity());
        assertEquals(app.getString(R.string.connectionfail), ShadowToast.getTextOfLatestToast());
        RuntimeEnvironment.setQualifiers("w411dp-h891dp"); // a 6-inch screen
        // New qualifiers apply to activities built afterwards, so a new AboutActivity is measured;
        // this taller screen gets the large banner.
        assertEquals(AdSize.LARGE_BANNER.getHeight(), bannerDp(start(AboutActivity.class)));
    }
}
