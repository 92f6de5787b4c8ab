/*
 * Shows a text file's contents and lets the user save a copy under the public Downloads folder.
 * onCreate reads the intent extras to choose the mode and the file to show. onPostCreate then
 * starts FileReadTask, which reads the file off the main thread while a spinner blocks the screen
 * and then fills the TextView. The save button writes whatever the TextView holds into a
 * mode-dependent folder under a time-stamped name, then tells the media scanner. For translated
 * text, OK on the saved dialog returns result code 1 to the caller and closes the screen.
 */
package com.tormerio.filetranslator.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tormerio.filetranslator.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.FileAttribute;

import base.BaseActivity;

import helpers.AdManager;
import helpers.PrefsStore;

public class ViewFileActivity extends BaseActivity {

    private ProgressDialog progressDialog;
    /**
     * filePath names the file to display, and fileName and langName only build the saved file's
     * name. onCreate starts them empty, so they are non-null when no extras arrive.
     */
    private String filePath, fileName, langName;
    private TextView textView;
    private FrameLayout adFrame;
    private AdManager adHelper;
    private static final int defaultMode = Context.MODE_PRIVATE;
    private PrefsStore prefs;
    /**
     * Mode flag. It is 11 when the intent carried the "save_untranslate_Text" key (PDF-to-text
     * output) and 0 otherwise (translated file). It picks the title, which extras are read, the
     * save folder, the file name, and whether saving closes the screen.
     */
    private int sourceType;

    /**
     * Reads the whole file named by param[0] on a background thread. The shared progressDialog
     * field is created in onPreExecute and dismissed in onPostExecute, both of which run on the
     * main thread.
     */
    private class FileReadTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ViewFileActivity.this);
            progressDialog.setMessage(getApplicationContext().getString(R.string.wait));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... param) {

            StringBuilder text = new StringBuilder();

            try {
                File file = new File(param[0]);
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;

                // Each line is given back a '\n' whatever its original ending, so a non-empty
                // file's text always ends in a newline and can never equal the "FILE_ERROR"
                // marker. An empty file yields "", which blanks the view.
                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
                br.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, from a missing file to an unreadable one, collapses into this
                // marker string, which onPostExecute checks for.
                return "FILE_ERROR";
            }

            return text.toString();
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // On the marker a toast shows and the screen finishes. Any other string, including "",
            // replaces the "wait..." placeholder.
            if ("FILE_ERROR".equals(result)) {
                Toast.makeText(ViewFileActivity.this, getString(R.string.file_not_readable), Toast.LENGTH_LONG).show();
                finish();
            } else if (result != null) {
                textView.setText(result);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_file);

        // Ad container
        adFrame = findViewById(R.id.adFrameViewFile);

        // Back and save buttons
        ImageButton back = findViewById(R.id.button_back);
        ImageButton saveFile = findViewById(R.id.save_File);

        adHelper = new AdManager(this);
        textView = findViewById(R.id.viewText);
        prefs = new PrefsStore(this);
        fileName = "";
        langName = "";

        Bundle extras = getIntent().getExtras();

        sourceType = 0; //0 Translated File, 11 PDF to Text
        if (extras != null) {

            // Only the presence of this key matters here; its value is read below as the path to
            // show.
            for (String savedKeysFromIntent : extras.keySet()) {

                if (savedKeysFromIntent.equals("save_untranslate_Text")) {
                    sourceType = 11;
                    break;
                }

            }

            if (sourceType == 11) {
                this.setTitle(getApplicationContext().getString(R.string.menu_pdf));
                filePath = extras.getString("save_untranslate_Text");
                fileName = extras.getString("fileName");
            } else {
                filePath = extras.getString("translatedText");
                fileName = extras.getString("fileName");
                langName = extras.getString("langName");
            }
        }

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveFile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String direcName = "";
                // The PDF-to-text folder name comes straight from preferences, with "Pdf2Txt
                // Files" as the default. The translated-file folder name comes from
                // PrefsStore.getDirectoryName.
                if (sourceType == 11) {
                    direcName = prefs.preferences.getString("direc_name_pdf", "Pdf2Txt Files");
                } else {
                    direcName = prefs.getDirectoryName();
                }

                File extBaseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), saveDir;
                // The regex drops only the last extension, and the timestamp changes the name on
                // every millisecond. For fileName "doc.v2.pdf" and langName "fr" this gives
                // "doc.v2_<millis>-fr.txt" in translated mode and "doc.v2_<millis>.txt" in PDF
                // mode. A name with no dot, or one ending in a bare dot, is kept whole.
                String filePrefix = fileName.replaceFirst("[.][^.]+$", "") + "_" + System.currentTimeMillis(),
                        saveFileName = sourceType == 11 ? filePrefix + ".txt" : filePrefix + "-" + langName + ".txt";

                saveDir = new File(extBaseDir, direcName);

                // Folder creation failures are not reported here. If the folder is still missing,
                // the PrintWriter below throws FileNotFoundException and the failure toast shows
                // instead.
                if (!saveDir.isDirectory()) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        try {
                            Files.createDirectories(Paths.get(saveDir.getAbsolutePath()), new FileAttribute[0]);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } else {

                        saveDir.mkdirs();
                    }
                }

                File file = new File(saveDir, saveFileName);

                // An existing file is left untouched. The dialog shows only the folder message,
                // and its OK just dismisses it and keeps the screen open.
                if (file.exists()) {

                    new AlertDialog.Builder(ViewFileActivity.this)
                            .setTitle(saveFileName)
                            .setCancelable(false)
                            .setMessage(getApplicationContext().getString(R.string.file_save_msg1) + direcName + getApplicationContext().getString(R.string.file_save_msg2))
                            .setPositiveButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();

                } else {

                    //write the file
                    try {
                        // The text saved is what the TextView currently shows, and println adds
                        // one line separator after it.
                        PrintWriter pw = new PrintWriter(file);
                        pw.println(textView.getText().toString());
                        pw.flush();
                        pw.close();

                        // Asks the media scanner to index the new file so other apps browsing
                        // Downloads can list it.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(file);
                        intent.setData(contentUri);
                        sendBroadcast(intent);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(ViewFileActivity.this, getString(R.string.file_save_fail), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Reached only when the write above succeeded.
                    new AlertDialog.Builder(ViewFileActivity.this)
                            .setTitle(saveFileName)
                            .setCancelable(false)
                            .setMessage(getApplicationContext().getString(R.string.file_save_msg1) + direcName + getApplicationContext().getString(R.string.file_save_msg2))

                            .setPositiveButton(getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {

                                    dialog.dismiss();

                                    // Only translated-file mode hands back result code 1, with
                                    // langName "." as its extra, and closes. In PDF-to-text mode
                                    // OK just dismisses the dialog.
                                    if (sourceType != 11) {
                                        Intent i = new Intent();

                                        i.putExtra("langName", ".");

                                        setResult(1, i);

                                        finish();
                                    }
                                }
                            })
                            .create()
                            .show();
                }
            }

        });

        //Ad working
        adHelper.loadBanner(adFrame);
        adHelper.loadInterstitial();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);

        // This placeholder stays until onPostExecute replaces it with the file contents.
        textView.setText("wait...");

        // Runs after onCreate has read the extras, and again on every recreation of the activity.
        // With no extras the path is null, so a message shows and the screen closes.
        new FileReadTask().execute(filePath);

    }
}
