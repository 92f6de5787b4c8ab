/*
 * Lists saved favorites: onCreate loads them from the database into the static AdCounter.favorites
 * list and attaches a FavoritesAdapter built from this activity and the RecyclerView. The
 * delete-all button re-reads the favorites and, if there are any, asks for confirmation.
 * Confirming deletes every row of the favorites table in a transaction, clears the static list,
 * shows the empty label and refreshes the adapter. Speech uses ttsLauncher: a passing voice-data
 * check creates a fresh engine with this activity as init listener, and onInit speaks textToSpeak
 * in language. onDestroy stops the engine and closes the database.
 */
package com.tormerio.filetranslator.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerio.filetranslator.R;

import java.util.Locale;

import base.BaseActivity;

import helpers.AdCounter;
import helpers.AdManager;
import helpers.DatabaseHelper;
import helpers.FavoritesAdapter;
import helpers.PrefsStore;

public class FavoritesActivity extends BaseActivity implements View.OnClickListener, TextToSpeech.OnInitListener {

    public ImageButton backButton, deleteAllButton;
    /**
     * Null until the first passing voice-data check; replaced on each later pass.
     */
    public TextToSpeech tts;
    public RecyclerView favoritesList;
    public FavoritesAdapter adapter;
    public DatabaseHelper database;
    public TextView emptyText;
    public AdManager adManager;
    public FrameLayout adFrame;
    /**
     * Read only in onInit and empty by default; nothing here assigns them, so they must be set
     * before ttsLauncher is launched for speech to say anything.
     */
    public String textToSpeak = "";
    public String language = "";

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorites_activity);

        new PrefsStore(this);
        adManager = new AdManager(this);
        adFrame = findViewById(R.id.adFrameFav);
        emptyText = findViewById(R.id.tv_not_found1);
        backButton = findViewById(R.id.button_back);
        deleteAllButton = findViewById(R.id.deleteAllm);
        favoritesList = findViewById(R.id.recyclerView);

        backButton.setOnClickListener(this);
        deleteAllButton.setOnClickListener(this);

        // An SQLException from opening is ignored and setup continues.
        try {
            database = new DatabaseHelper(this);
            database.open();
        } catch (SQLException ignored) {
        }

        // The clear empties the old list object, which any other holder of that reference also
        // sees, and then the static field is pointed at the fresh query result.
        AdCounter.favorites.clear();
        AdCounter.favorites = database.getFavorites();
        int size = AdCounter.favorites.size();

        // The empty label is only ever made visible here, never hidden.
        if (size == 0) {
            emptyText.setVisibility(View.VISIBLE);
        }

        // The adapter gets no list argument.
        adapter = new FavoritesAdapter(
                FavoritesActivity.this,
                favoritesList
        );
        favoritesList.setLayoutManager(
                new LinearLayoutManager(
                        FavoritesActivity.this
                ));

        favoritesList.setAdapter(adapter);
        // Initialize before loading the banner.
        adManager.initialize();
        adManager.loadBanner(adFrame);
    }

    @Override
    public final void onDestroy() {

        // Guarded because the engine exists only after a passing voice check.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }

        database.close();
        super.onDestroy();

    }

    /**
     * Registered as a field initializer, so registration happens while the activity is
     * constructed, before it is started, as the Activity Result API requires.
     */
    public final ActivityResultLauncher<Intent> ttsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public final void onActivityResult(ActivityResult result) {
                    // Only when voice data is present is an engine created with this activity as
                    // its init listener, replacing and shutting down the old one, which then speaks
                    // in onInit; otherwise the system install screen for voice data opens.
                    if (result.getResultCode() == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                        if (tts != null) tts.shutdown();
                        tts = new TextToSpeech(FavoritesActivity.this, FavoritesActivity.this);
                    } else {
                        Intent installIntent = new Intent();
                        installIntent.setAction(
                                TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                        startActivity(installIntent);
                    }
                }
            }
    );

    @Override
    public void onClick(View arg0) {

        // Finishing does not return; the delete check below still runs but cannot match the back
        // button.
        if (arg0 == backButton) {
            finish();

        }

        if (arg0 == deleteAllButton) {

            // Re-reads from the database so the emptiness check reflects current rows, not the
            // list loaded in onCreate.
            AdCounter.favorites = database.getFavorites();
            int size = AdCounter.favorites.size();

            // The confirmation dialog appears only when there is something to delete; otherwise a
            // toast says the list is empty.
            if (size > 0) {

                new AlertDialog.Builder(this)
                        .setTitle(getApplicationContext()
                                .getString(R.string.delete_fav_item))
                        .setMessage(getApplicationContext()
                                .getString(R.string.delete_fav_item_msg))
                        .setPositiveButton(getApplicationContext()
                                .getString(R.string.yes), new DialogInterface.OnClickListener() {

                            @SuppressLint("NotifyDataSetChanged")
                            public void onClick(DialogInterface dialog, int id) {

                                // The helper's db field is replaced with a fresh writable
                                // database. setTransactionSuccessful must come before
                                // endTransaction for the delete to commit; without it the delete
                                // is rolled back. The database is then closed.
                                DatabaseHelper helper = database;
                                try {
                                    helper.db = helper.openHelper.getWritableDatabase();
                                    helper.db.beginTransaction();
                                    helper.db.execSQL("DELETE FROM 'favorites'");
                                    helper.db.setTransactionSuccessful();
                                    helper.db.endTransaction();
                                    helper.db.close();
                                } catch (SQLException e) {
                                    // A failing delete is only logged.
                                    Log.e("DataAdapter", "getTestData >>" + e);
                                }
                                // Clears the static list, shows the empty label and tells the
                                // adapter all rows changed.
                                AdCounter.favorites.clear();
                                emptyText.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();


                            }
                        }).setNegativeButton(getApplicationContext().getString(R.string.no_1), new DismissListener())
                        .create().show();
            } else {
                Toast.makeText(this, getResources()
                        .getString(R.string.fav_empty), Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public final void onInit(int status) {

        // Speaks only on a successful init. A Locale with an empty country, such as language "fr",
        // gives that language without a region, and QUEUE_FLUSH drops anything already queued.
        if (status == TextToSpeech.SUCCESS) {
            tts.setLanguage(new Locale(language, ""));
            tts.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null);
        }


    }

}
