/*
 * Tests for the app's launch chain. The launcher intent resolves to WelcomeActivity, which shows
 * six slides on a first launch and forwards note1 to SplashActivity. From there the flow goes to
 * FrontActivity, which opens PurchaseActivity when note1 is "pro". A further test checks that each
 * of the home screen's eight buttons opens its own screen. start builds an activity and runs it to
 * resumed. started takes the next launched intent and asserts its target class; it fails if
 * nothing was launched.
 */
package com.tormerio.filetranslator.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.tormerio.filetranslator.PurchaseActivity;
import com.tormerio.filetranslator.R;
import com.tormerio.filetranslator.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private final Context app = ApplicationProvider.getApplicationContext();

    @Test
    public void launcherOpensWelcomeSlidesAndSkipOpensSplash() {
        // The note1 extra is added to the launcher intent, the same way a notification tap would
        // carry it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("note1", "pro");
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        WelcomeActivity welcome = start(WelcomeActivity.class, launch);
        // On a first launch, the welcome screen stays put and only registers the "note1"
        // notification channel.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("note1"));
        ViewPager pager = welcome.findViewById(R.id.view_pager);
        ViewGroup dots = welcome.findViewById(R.id.layoutDots);
        TextView skip = welcome.findViewById(R.id.btn_skip);
        int white = app.getColor(R.color.colorWhite), dim = app.getColor(R.color.colorWhiteDim);
        for (int page = 0; page < 6; page++) {
            pager.setCurrentItem(page, false);
            TestSupport.idle();
            ArrayList<View> found = new ArrayList<>();
            // Slide titles are looked up by resource name, slide1_title through slide6_title.
            int title = app.getResources().getIdentifier("slide" + (page + 1) + "_title", "string", app.getPackageName());
            pager.findViewsWithText(found, app.getString(title), View.FIND_VIEWS_WITH_TEXT);
            // Switching without smooth scroll and then idling lets the pager settle, so the
            // current slide's title must be visible on screen.
            assertTrue(found.get(0).getGlobalVisibleRect(new Rect())); // the current page
            assertEquals(6, dots.getChildCount());
            // Only the dot of the current page is white; the other five are dimmed.
            for (int dot = 0; dot < 6; dot++)
                assertEquals(dot == page ? white : dim, ((TextView) dots.getChildAt(dot)).getCurrentTextColor());
            // Skip is dimmed only on the first page; on the last page its label becomes "GET
            // STARTED   ", including the trailing spaces.
            assertEquals(page == 0 ? dim : white, skip.getCurrentTextColor());
            assertEquals(page == 5 ? "GET STARTED   " : "SKIP", skip.getText().toString());
        }
        skip.performClick();
        // Skipping clears isfirsttimelaunch, so the next launch bypasses the slides.
        assertFalse(app.getSharedPreferences("filetranslator", 0).getBoolean("isfirsttimelaunch", true));
        assertEquals("pro", started(welcome, SplashActivity.class).getStringExtra("note1"));
        assertTrue(welcome.isFinishing());
    }

    /** A later launch skips the slides; the notification's note1 = "pro" reaches PurchaseActivity. */
    @Test
    public void laterLaunchGoesThroughSplashAndHomeToPurchase() {
        // commit writes the value synchronously, so it is stored before WelcomeActivity reads it
        // in onCreate.
        app.getSharedPreferences("filetranslator", 0).edit().putBoolean("isfirsttimelaunch", false).commit();
        WelcomeActivity welcome = start(WelcomeActivity.class, new Intent().putExtra("note1", "pro"));
        assertTrue(welcome.isFinishing());
        SplashActivity splash = start(SplashActivity.class, started(welcome, SplashActivity.class));
        // Setting up the splash screen places exactly one view in adFrame.
        assertEquals(1, ((ViewGroup) splash.findViewById(R.id.adFrame)).getChildCount());
        splash.findViewById(R.id.buy_proS).performClick();
        started(splash, PurchaseActivity.class);
        // Closing the splash finishes it and starts FrontActivity with note1 still attached.
        splash.findViewById(R.id.close_s).performClick();
        assertTrue(splash.isFinishing());
        FrontActivity front = start(FrontActivity.class, started(splash, FrontActivity.class));
        // FrontActivity opens PurchaseActivity on its own when note1 is "pro".
        started(front, PurchaseActivity.class);
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        FrontActivity front = start(FrontActivity.class, null);
        // Without note1, the home screen launches nothing on start.
        assertNull(shadowOf(front).getNextStartedActivity());
        int[] buttons = {R.id.btn_files, R.id.btn_text, R.id.btn_speak, R.id.btn_pdf, R.id.btn_favorites,
                R.id.btn_saved, R.id.btn_settings, R.id.btn_about};
        Class<?>[] screens = {MainActivity.class, TextTransActivity.class, SpeakAndTranslate1.class,
                PdfToTxtActivity.class, FavoritesActivity.class, TranslatedDocumentActivity.class,
                SettingsAppActivity.class, AboutActivity.class};
        // buttons and screens are parallel arrays; started consumes each launch, so every click
        // must open exactly its matching screen.
        for (int i = 0; i < buttons.length; i++) {
            front.findViewById(buttons[i]).performClick();
            started(front, screens[i]);
        }
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent started(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }
}
