/*
 * Main screen where the user picks a document and its text is pulled out, from PDF through PDFBox,
 * from .doc through POI, or from plain text, with a progress dialog and a closing result dialog.
 * Control runs from the open button through a permission check into openFilePicker, which checks
 * connectivity and a usage quota before launching the system document picker. The registered
 * result callback resolves the chosen file to a path, applies a size limit and starts
 * FileLoadTask, whose onPostExecute shows an error or success dialog. The callback writes fileName
 * and filePath, and the task then reads them. The stats database opened in onCreate is closed in
 * onDestroy.
 */
package com.tormerio.filetranslator.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.tormerio.filetranslator.PurchaseActivity;
import com.tormerio.filetranslator.R;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import common.BuyProListener;
import common.WatchAdListener;

import helpers.AdCounter;
import helpers.AdManager;
import helpers.PermissionChecker;
import helpers.PrefsStore;

import org.apache.poi.hwpf.extractor.WordExtractor;

import fileutil.FileUtils;

import base.BaseActivity;

import helpers.DatabaseHelper;

public class MainActivity extends BaseActivity {
    /**
     * Created first in onCreate because the layout choice right below depends on isPremium().
     */
    public PrefsStore settings;
    /**
     * Opened in onCreate and closed in onDestroy; openFilePicker and the picker callback read its
     * "file_count" value.
     */
    public DatabaseHelper stats;
    public WebView webView;
    public FrameLayout adFrame;
    public AdManager adHelper;
    public PermissionChecker permissionChecker;
    /**
     * Created in FileLoadTask.onPreExecute and then updated and dismissed by the same task's later
     * callbacks.
     */
    public ProgressDialog progressDialog;
    public static final int initialValue = 0;

    /** Builds the main screen and wires up its buttons. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = new PrefsStore(this);
        if (settings.isPremium())
            setContentView(R.layout.activity_main_pro);
        else
            setContentView(R.layout.activity_main);

        // Keeps the display awake while this window is visible, so the screen does not sleep
        // during a long extraction.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        webView = (WebView) findViewById(R.id.webView_main);

        stats = new DatabaseHelper(this);
        try {
            // If createDatabase throws, the exception is swallowed and open() and prepare() still
            // run.
            stats.openHelper.createDatabase();
        } catch (IOException ioe) {
        }
        stats.open();
        stats.prepare();

        // Cleared on each creation; the picker callback fills it with the chosen file's name.
        fileName = "";

        adHelper = new AdManager(this);
        permissionChecker = new PermissionChecker(this);

        ImageButton backButton = (ImageButton) findViewById(R.id.button_back);
        ImageButton buyButton = (ImageButton) findViewById(R.id.button_buy);
        ImageButton openButton = (ImageButton) findViewById(R.id.button_open);

        adFrame = (FrameLayout) findViewById(R.id.adFrame_main);
        // The ad helper is initialized before the banner is loaded into adFrame and resumed.
        adHelper.initialize();
        adHelper.loadBanner(adFrame);
        adHelper.resume();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent buyIntent = new Intent(MainActivity.this,
                        PurchaseActivity.class);
                startActivity(buyIntent);
            }
        });

        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the permission, the counter is not advanced and the picker stays closed.
                if (!permissionChecker.checkPermission())
                    return;

                // The counter goes up only after the permission check passes and wraps back to 0
                // when it reaches 2, so successive clicks leave it at 1, 0, 1, 0.
                AdCounter.count++;
                if (AdCounter.count >= 2)
                    AdCounter.count = 0;

                openFilePicker();
            }
        });

        // Runs once all views and helpers are set up.
        settings.syncWith(stats);
    }

    public void openFilePicker() {
        // Runs before the quota check below reads from settings and stats.
        settings.syncWith(stats);

        ConnectivityManager connectionManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
        // A null NetworkInfo means no active network, and it counts as not connected.
        boolean connected = networkInfo != null && networkInfo.isConnectedOrConnecting();

        if (!connected) {
            Toast.makeText(this, this.getResources().getString(R.string.connectionfail), Toast.LENGTH_LONG).show();
            return;
        }

        // Any one of these is enough to open the picker: a positive "free_file_ad" count, a
        // positive translation count, fewer than 3 files in stats, or premium. With free_file_ad
        // 0, no translations, file_count 3 and no premium, the buy-or-watch-ad dialog appears
        // instead.
        boolean hasQuota = settings.preferences.getInt("free_file_ad", 0) > 0 || settings.getTranslationCount() > 0
                || stats.getCount("file_count") < 3 || settings.isPremium();

        if (!hasQuota) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(this.getApplicationContext().getString(R.string.ad_msg)).setCancelable(true).setMessage(this.getApplicationContext().getString(R.string.ad_msg_1)).setPositiveButton(this.getApplicationContext().getString(R.string.buy_pro), new BuyProListener(this)).setNegativeButton(this.getApplicationContext().getString(R.string.watch_ad), new WatchAdListener(this)).create();
            alertDialog.show();
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            // The result arrives in the callback registered in the constructor, not here; any
            // exception while launching only shows a toast.
            filePickerLauncher.launch(intent);
        } catch (Exception e) {
            Toast.makeText(this, "error", Toast.LENGTH_LONG).show();
        }
    }

    public final ActivityResultLauncher<Intent> filePickerLauncher;

    /**
     * Returns the text after the last dot, or "" when there is no dot or the only dot leads the
     * name. "report.final.PDF" gives "PDF", while ".bashrc" and "notes" both give "". The activity
     * argument is not used.
     */
    public static String getFileExtension(MainActivity activity, File file) {
        String result = "";
        String fileName = file.getName();
        if (fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0) {
            result = fileName.substring(fileName.lastIndexOf(".") + 1);
        }
        return result;
    }

    public final class FileLoadTask extends AsyncTask<String, String, String> {
        public final MainActivity activity = MainActivity.this;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable and horizontal, so the 0–100 values sent by onProgressUpdate show as
            // a bar until onPostExecute dismisses it.
            MainActivity.this.progressDialog = new ProgressDialog(MainActivity.this);
            MainActivity.this.progressDialog.setTitle(MainActivity.this.fileName);
            MainActivity.this.progressDialog.setMessage(MainActivity.this.getApplicationContext().getString(R.string.file_reading));
            MainActivity.this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            MainActivity.this.progressDialog.setCancelable(false);
            MainActivity.this.progressDialog.show();
        }

        @Override
        public String doInBackground(String... args) {
            StringBuilder out = new StringBuilder();
            try {
                // args[0] is the resolved path passed to execute() by the picker callback.
                File file = new File(args[0]);
                String extension = MainActivity.getFileExtension(MainActivity.this, file);
                if (extension.equalsIgnoreCase("pdf")) {
                    PDDocument doc = PDDocument.load(file);
                    long pageCount = doc.getNumberOfPages();
                    PDFTextStripper extractor = new PDFTextStripper();
                    // PDFBox pages are 1-based, and each page is extracted alone by setting start
                    // and end to p. For 3 pages the progress goes 33, 66, 100.
                    for (int p = 1; p <= pageCount; ++p) {
                        extractor.setStartPage(p);
                        extractor.setEndPage(p);
                        // Progress is published before the page's text is extracted, so the bar
                        // moves ahead of the work.
                        publishProgress("" + (int) (p * 100 / pageCount));
                        out.append(extractor.getText(doc)).append("\n");
                    }
                    try {
                        doc.close();
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                } else if (extension.equalsIgnoreCase("doc")) {
                    FileInputStream stream = new FileInputStream(file.getAbsolutePath());
                    WordExtractor reader = new WordExtractor(stream);
                    String[] paragraphs;
                    try {
                        paragraphs = reader.getParagraphText();
                    } catch (Exception e) {
                        // Fall back to the raw document text with normalized line breaks
                        String docText = reader.getTextFromPieces().replaceAll("\r\r\r", "\r\n\r\n\r\n").replaceAll("\r\r", "\r\n\r\n");
                        // A trailing lone "\r" gets a "\n" so the text ends on a full line break.
                        if (docText.endsWith("\r")) docText += "\n";
                        paragraphs = new String[]{docText};
                    }
                    // Progress is counted in paragraphs; with no paragraphs the loop body never
                    // runs, so the division is never reached.
                    long total = paragraphs.length;
                    long done = 0;
                    for (String p : paragraphs) {
                        ++done;
                        publishProgress("" + (int) (100 * done / total));
                        out.append(p.toString());
                    }
                    stream.close();
                } else if (extension.equalsIgnoreCase("txt")) {
                    FileInputStream stream = new FileInputStream(file);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                    long total = file.length();
                    long done = 0;
                    String line;
                    boolean first = true;
                    while ((line = reader.readLine()) != null) {
                        // Line lengths count characters without terminators, while total is bytes,
                        // so the bar can finish below 100. A 9-byte file "abc\ndefg\n" reports 33
                        // and then 77.
                        done += line.length();
                        publishProgress("" + (int) (100 * done / total));
                        // Lines are joined with "\n" between them only, so the result has no
                        // trailing newline.
                        if (first) {
                            out.append(line);
                            first = false;
                        } else {
                            out.append("\n").append(line);
                        }

                    }
                    reader.close();
                    stream.close();
                } else {
                    // Returned before any stream is opened; onPostExecute shows the wrong-type
                    // dialog for this value.
                    return "FILE_ERROR_TYPE";
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception during extraction becomes this value, which onPostExecute shows as
                // an unreadable-file dialog.
                return "FILE_ERROR";
            }
            return out.toString();
        }

        @Override
        public void onProgressUpdate(String... args) {
            // Progress travels as a string, so it is parsed back to an int here.
            MainActivity.this.progressDialog.setProgress(Integer.parseInt(args[0]));
        }

        @Override
        public void onPostExecute(String result) {
            MainActivity self = MainActivity.this;
            // The progress dialog is closed before any result dialog is shown.
            if (self.progressDialog.isShowing()) self.progressDialog.dismiss();
            if (result == null) return;
            if (AdCounter.copyToCache) {
                // When the picker result was copied into the cache, that copy at filePath is
                // deleted once reading has finished.
                new File(self.filePath).delete();
            }

            AlertDialog alertDialog = null;
            if (result.equals("FILE_ERROR_TYPE")) {
                alertDialog = new AlertDialog.Builder(self).setTitle(self.getApplicationContext().getString(R.string.file_error)).setCancelable(false).setMessage(self.getApplicationContext().getString(R.string.file_error_msg)).setPositiveButton(self.getApplicationContext().getString(R.string.ok), new DismissListener()).create();
            } else if (result.equals("FILE_ERROR") || result.trim().length() == 0) {
                alertDialog = new AlertDialog.Builder(self).setTitle(self.fileName).setCancelable(false).setMessage(self.getApplicationContext().getString(R.string.file_not_readable)).setPositiveButton(self.getApplicationContext().getString(R.string.ok), new DismissListener()).create();
            } else {
                // Only a successful result gets FileOpenedListener, which receives this task and
                // the extracted text.
                alertDialog = new AlertDialog.Builder(self).setTitle(self.fileName).setCancelable(false).setMessage(self.getApplicationContext().getString(R.string.file_opened)).setPositiveButton(self.getApplicationContext().getString(R.string.ok), new FileOpenedListener(this, result)).create();
            }
            alertDialog.show();
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }
    }

    public String fileName = "";
    public String filePath = "";

    /**
     * Registering in the constructor gives the final launcher a value before the activity starts,
     * which the activity result API requires.
     */
    public MainActivity() {
        final ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        filePickerLauncher = registerForActivityResult(contract, new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // A cancelled pick or a result with no data ends here without any message.
                if (result.getResultCode() != RESULT_OK) return;
                Intent data = result.getData();
                if (data == null) return;
                try {
                    Uri uri = data.getData();
                    String resolvedPath;
                    // AdCounter.copyToCache decides between a cached copy and a path resolved from
                    // the URI; onPostExecute deletes the cached copy later.
                    if (AdCounter.copyToCache)
                        resolvedPath = FileUtils.copyUriToCache(MainActivity.this, uri);
                    else
                        resolvedPath = FileUtils.getPath(MainActivity.this, uri);
                    MainActivity.this.filePath = resolvedPath;

                    File file = new File(resolvedPath);
                    MainActivity.this.fileName = file.getName();

                    // The size is recorded before the limit check, so files rejected below are
                    // recorded as well.
                    MainActivity.this.settings.recordFileSize(file.length());

                    // Files over 2 MB need purchased translations unless still within the free file count or pro
                    if (file.length() > 2 * 1024 * 1024) {
                        SharedPreferences prefs = MainActivity.this.settings.preferences;
                        // The four stored counts are added up, and any positive total lets a large
                        // file through.
                        int freeTranslationCount = prefs.getInt("s_onefiletranslation", 0);
                        freeTranslationCount += prefs.getInt("s_threefiletranslation", 0);
                        freeTranslationCount += prefs.getInt("s_fivefiletranslation", 0);
                        freeTranslationCount += prefs.getInt("s_tenfiletranslation", 0);
                        boolean hasQuota = freeTranslationCount > 0 || MainActivity.this.stats.getCount("file_count") < 3
                                || MainActivity.this.settings.isPremium();

                        if (!hasQuota) {
                            AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).setTitle(MainActivity.this.fileName).setCancelable(false).setMessage(MainActivity.this.getApplicationContext().getString(R.string.file_size_msg_limit)).setPositiveButton(MainActivity.this.getApplicationContext().getString(R.string.ok), new DismissListener()).create();
                            alertDialog.show();
                            return;
                        }
                    }

                    // Reading happens off the main thread; fileName and filePath set above are
                    // read by the task's callbacks.
                    new FileLoadTask().execute(resolvedPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MainActivity.this, getString(R.string.file_not_readable), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Closes the database opened in onCreate before the activity is torn down.
        stats.close();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 100 with the first permission granted reopens the picker; a denial or
        // any other code does nothing more.
        if (requestCode == 100 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openFilePicker();
        }
    }
}
