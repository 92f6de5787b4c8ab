/*
 * Previews the untranslated text passed in the intent and asks the user to confirm opening it.
 * onCreate fills the TextView from "preview_untranslate_Text" and stores "fileName" in a public
 * field, which OpenConfirmListener reads as its dialog title. The confirm button shows that
 * listener's dialog, whose OK returns result code 1 and closes this screen. The back button closes
 * it with no result set.
 */
package com.tormerio.filetranslator.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tormerio.filetranslator.R;

import base.BaseActivity;

import helpers.AdManager;

public class ViewFileOpenActivity extends BaseActivity {

    /**
     * Public so that OpenConfirmListener can title its dialog with it; it stays null when the
     * intent has no extras.
     */
    public String fileName;
    private FrameLayout adFrame;
    private AdManager adHelper;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_file_open);

        // Click on Button Back
        ImageButton back = findViewById(R.id.button_back);

        // Click on Confirm File Open
        ImageButton confirm = findViewById(R.id.confirm_File);

        // Ad container
        adFrame = findViewById(R.id.adFrameViewFileOpen);

        adHelper = new AdManager(this);

        TextView textView = findViewById(R.id.viewTextOpen);
        String previewText;

        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            previewText = extras.getString("preview_untranslate_Text");
            fileName = extras.getString("fileName");
            textView.setText(previewText);

        }

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        confirm.setOnClickListener(new OpenConfirmListener(this));

        //Ad working
        adHelper.loadBanner(adFrame);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
}
