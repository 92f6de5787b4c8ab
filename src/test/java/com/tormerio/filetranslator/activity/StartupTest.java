package com.tormerio.filetranslator.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void launcherIntentStartsWelcomeActivity() {
        Intent launch = ApplicationProvider.getApplicationContext().getPackageManager()
                .getLaunchIntentForPackage("com.tormerio.filetranslator");
        try (ActivityScenario<WelcomeActivity> scenario = ActivityScenario.launch(launch)) {
            scenario.onActivity(activity -> assertEquals(WelcomeActivity.class, activity.getClass()));
        }
    }
}
