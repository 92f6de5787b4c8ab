/*
 * Wraps the app's private preferences file. Getters read keys with defaults, and each setter takes
 * a fresh editor and commits one value synchronously before returning.
 */
package helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tormerio.filetranslator.PurchaseActivity;

/** The app's shared preferences: premium flag, purchased file packs, counters and settings. */
public class PrefsStore {
    public static final String PREFS_NAME = "filetranslator";
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    public Context context;
    public DatabaseHelper database;

    public PrefsStore(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public boolean isPremium() {
        return preferences.getBoolean("com.tormerio.filetranslator.premium01", false);
    }

    /** Purchased files left over all packs. */
    public int getTranslationCount() {
        // Each pack key holds the files left from that pack, and a missing key counts as zero; 2
        // left from three-file packs and 5 from ten-file packs give 7.
        return preferences.getInt("s_onefiletranslation", 0) + preferences.getInt("s_threefiletranslation", 0)
                + preferences.getInt("s_fivefiletranslation", 0) + preferences.getInt("s_tenfiletranslation", 0);
    }

    public void syncWith(DatabaseHelper db) {
        database = db;
        // Fetches the same preferences file again by its name.
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void recordFileSize(long bytes) {
        editor = preferences.edit();
        editor.putLong("file_size", bytes).commit();
    }

    public void addUsage(int n) {
        editor = preferences.edit();
        // Adds n to the stored count, starting from 0 when none is stored; a negative n lowers it.
        editor.putInt("usage_count", preferences.getInt("usage_count", 0) + n).commit();
    }

    public void consumeFreeFileAd(int value) {
        editor = preferences.edit();
        // Stores the value as given; nothing is counted down here.
        editor.putInt("free_file_ad", value).commit();
    }

    public void setRatingShown(boolean shown) {
        editor = preferences.edit();
        editor.putBoolean("rating_shown", shown).commit();
    }

    public void setLaunchCount(int count) {
        editor = preferences.edit();
        editor.putInt("launch_count", count).commit();
    }

    public void setFirstLaunchDone() {
        editor = preferences.edit();
        editor.putBoolean("isfirsttimelaunch1", false).commit();
    }

    public String getDirectoryName() {
        // This folder name is returned when none has been saved.
        return preferences.getString("direc_name", "Translated Files");
    }

    public void openPurchase() {
        Intent intent = new Intent(context, PurchaseActivity.class);
        // Starting an activity from a context that is not an Activity needs a new task, so the
        // flag is added only in that case.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
