/*
 * Lets the user rename two output folders under the public Downloads directory and set the stored
 * isfirsttimelaunch flag, and loads ads. Each save button reads the current folder name from
 * preferences, creates that folder if it is missing, renames it to the typed name, saves the new
 * name, and then runs FolderScanTask. FolderScanTask sends a media scan broadcast for each file in
 * the renamed folder. Its onPreExecute creates progressDialog and its onPostExecute dismisses it.
 */
package com.tormerio.filetranslator.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.tormerio.filetranslator.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.FileAttribute;

import base.BaseActivity;

import helpers.AdManager;
import helpers.PrefsStore;

public class SettingsAppActivity extends BaseActivity {

    public static final int initialZero = 0;
    public PrefsStore preferences;
    /**
     * directoryNameInput and saveButton work on the direc_name folder; pdfDirectoryNameInput and
     * savePdfButton work on the direc_name_pdf folder.
     */
    public EditText directoryNameInput, pdfDirectoryNameInput;
    public Button saveButton, savePdfButton;
    public FrameLayout adFrame;
    public SwitchCompat welcomeSwitch;

    public ProgressDialog progressDialog;
    public AdManager adManager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_app);


        ImageButton btn_back = findViewById(R.id.button_back);
        adManager = new AdManager(this);
        directoryNameInput = findViewById(R.id.direc_name);
        saveButton = findViewById(R.id.btnSave);
        pdfDirectoryNameInput = findViewById(R.id.direc_name_pdf);
        savePdfButton = findViewById(R.id.btnSave_pdf);
        adFrame = findViewById(R.id.adFrameSettings);
        welcomeSwitch = findViewById(R.id.switch_welcome);

        preferences = new PrefsStore(this);
        directoryNameInput.setText(preferences.getDirectoryName());
        // The "Pdf2Txt Files" default must match the one read in the PDF save handler, so both
        // look for the same folder when nothing is stored.
        pdfDirectoryNameInput.setText(preferences.preferences.getString("direc_name_pdf","Pdf2Txt Files"));
        // Defaults to checked when the key has never been written.
        welcomeSwitch.setChecked(preferences.preferences.getBoolean("isfirsttimelaunch",true));

        welcomeSwitch.setOnClickListener(view -> {
          // The switch state is written straight away with a synchronous commit, with no save
          // button.
          boolean checked = welcomeSwitch.isChecked();
          preferences.editor = preferences.preferences.edit();
          preferences.editor.putBoolean("isfirsttimelaunch", checked);
          preferences.editor.commit();
        });

        saveButton.setOnClickListener(view -> {
            
            String directoryName = directoryNameInput.getText().toString().trim();

            // The input is trimmed, so a name made only of spaces is rejected here.
            if (directoryName.length() == 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.toast_enter_direc_name), Toast.LENGTH_LONG).show();
            } else {
                try {
                    // The current folder is created first so that renameTo has an existing source;
                    // renaming a missing folder returns false.
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), preferences.getDirectoryName());

                    if (!file.isDirectory()) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            try {
                                Files.createDirectories(Paths.get(file.getAbsolutePath()), new FileAttribute[0]);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            file.mkdirs();
                        }

                    }

                    File replace = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), directoryName);
                    // The preference is saved only when the rename succeeds.
                    if (!file.renameTo(replace)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.folder_rename_fail), Toast.LENGTH_LONG).show();
                        return;
                    }

                    preferences.editor = preferences.preferences.edit();
                    preferences.editor.putString("direc_name", directoryName);
                    preferences.editor.commit();
                    // Runs the scan on the folder under its new name, after the preference has
                    // been committed.
                    new FolderScanTask().execute(replace);

                } catch (Exception e) {
                    // Any other exception is only printed; no toast or preference change follows.
                    e.printStackTrace();
                }
            }
        });

        savePdfButton.setOnClickListener(view -> {


            String dirName = pdfDirectoryNameInput.getText().toString().trim();
            if (dirName.length() == 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.toast_enter_direc_name), Toast.LENGTH_LONG).show();
            } else {
                try {

                    // Same create, rename, save and scan sequence as saveButton, but for the
                    // direc_name_pdf key and its "Pdf2Txt Files" default.
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), preferences.preferences.getString("direc_name_pdf","Pdf2Txt Files"));

                    if (!file.isDirectory()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            try {
                                Files.createDirectories(Paths.get(file.getAbsolutePath()), new FileAttribute[0]);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            file.mkdirs();
                        }
                    }

                    File replace = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), dirName);
                    if (!file.renameTo(replace)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.folder_rename_fail), Toast.LENGTH_LONG).show();
                        return;
                    }

                    preferences.editor = preferences.preferences.edit();
                    preferences.editor.putString("direc_name_pdf", dirName);
                    preferences.editor.commit();
                    new FolderScanTask().execute(replace);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btn_back.setOnClickListener(view -> {
            // Hides the soft keyboard, which may still be open from a name field, before the
            // activity closes.
            View view1 = findViewById(android.R.id.content);
            if (view1 != null) {
                InputMethodManager manager = (InputMethodManager) SettingsAppActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(view1.getWindowToken(), 0);
            }
            finish();
        });

        adManager.initialize();

        // Picks the banner size by screen diagonal; for example, a 6.5-inch screen gets loadBanner
        // and a 5.5-inch screen gets loadSmallBanner.
        if (adManager.getScreenInches() >= 6D) {
            adManager.loadBanner(adFrame);
        } else {
            adManager.loadSmallBanner(adFrame);
        }
        adManager.loadRewarded();


    }

    /**
     * Takes one folder and broadcasts a media scan request for each entry in it.
     */
    public final class FolderScanTask extends AsyncTask<File, Void, String> {
        @Override
        public final String doInBackground(File... params) {

            try {
                // Scan directory files using Media Scanner
                File[] files = params[0].listFiles();
                // If listFiles returns null, the NullPointerException is caught below, and an
                // empty folder sends nothing; in both cases the task still returns success.
                if (files.length > 0) {
                    // One intent is reused, with its data set to the current file before each
                    // broadcast.
                    Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    for (File file : files) {
                        mediaIntent.setData(Uri.fromFile(file));
                        getApplicationContext().sendBroadcast(mediaIntent);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The result is never read; onPostExecute always reports success.
            return "success";
        }

        @Override
        public final void onPreExecute() {

            super.onPreExecute();
            progressDialog = new ProgressDialog(SettingsAppActivity.this);
            progressDialog.setMessage("wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }


        @Override
        public final void onPostExecute(String result) {

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // This success toast is shown even when the scan itself failed.
            Toast.makeText(getApplicationContext(), getString(R.string.toast_success_direc_name), Toast.LENGTH_LONG).show();
            View view1 = findViewById(android.R.id.content);
            if (view1 != null) {
                InputMethodManager manager = (InputMethodManager) SettingsAppActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(view1.getWindowToken(), 0);
            }
        }
    }


    @Override
    public final void onBackPressed() {
        super.onBackPressed();

    }
    @Override
    public final void onDestroy()
    {
        super.onDestroy();
    }
}
