package com.tormerio.filetranslator.activity;

import android.content.Intent;
import android.os.Bundle;

import com.tormerio.filetranslator.R;

import base.BaseActivity;

import helpers.PrefsStore;

/**
 * Home screen reached from SplashActivity: one button for each screen of the app.
 */
public class FrontActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_front);

        open(R.id.btn_files, MainActivity.class);
        open(R.id.btn_text, TextTransActivity.class);
        open(R.id.btn_speak, SpeakAndTranslate1.class);
        open(R.id.btn_pdf, PdfToTxtActivity.class);
        open(R.id.btn_favorites, FavoritesActivity.class);
        open(R.id.btn_saved, TranslatedDocumentActivity.class);
        open(R.id.btn_settings, SettingsAppActivity.class);
        open(R.id.btn_about, AboutActivity.class);

        // A notification's launch carries note1 = "pro" through the welcome and splash screens,
        // and leads on to the purchase screen.
        if ("pro".equals(getIntent().getStringExtra("note1"))) {
            new PrefsStore(this).openPurchase();
        }
    }

    private void open(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(v -> startActivity(new Intent(this, screen)));
    }
}
