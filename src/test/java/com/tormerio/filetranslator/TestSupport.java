package com.tormerio.filetranslator;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.test.core.app.ApplicationProvider;

import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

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

    /** Runs what the main thread has queued, including finished AsyncTasks' results. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
