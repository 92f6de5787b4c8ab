/*
 * Lets the user pick a PDF, extracts its text page by page with PDFBox in a background task, and
 * hands the text to ViewFileActivity through a hidden file. A tap on the open button goes through
 * the permission check to openFilePicker, which checks connectivity and a free-use limit before
 * launching the system document picker. The picker callback registered in the constructor turns
 * the chosen Uri into a path, stores its name in fileName and starts ConvertTask. ConvertTask
 * repeats the limit check and publishes percent progress to the shared progressDialog. Its
 * onPostExecute maps the result strings to dialogs or, on success, updates the counters that the
 * limit check reads and opens the viewer.
 */
package com.tormerio.filetranslator.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.tormerio.filetranslator.PurchaseActivity;
import com.tormerio.filetranslator.R;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.FileAttribute;

import base.BaseActivity;

import helpers.AdCounter;
import helpers.AdManager;
import helpers.DatabaseHelper;
import helpers.PermissionChecker;
import helpers.PrefsStore;

import fileutil.FileUtils;

public class PdfToTxtActivity extends BaseActivity {

    public static final int initialZero = 0;
    public DatabaseHelper databaseHelper;
    public PrefsStore preferences;
    public PermissionChecker permissionChecker;
    public AdManager adManager;
    /**
     * Shared by ConvertTask: created in onPreExecute, updated in onProgressUpdate and dismissed in
     * onPostExecute.
     */
    public ProgressDialog progressDialog;
    
    /**
     * Set by the picker callback before ConvertTask starts, then used as the progress and error
     * dialog title and passed to the viewer.
     */
    public String fileName;
    
    /**
     * Assigned in the constructor because AndroidX requires registerForActivityResult to be called
     * before the activity is started.
     */
    public final ActivityResultLauncher<Intent> filePickerLauncher;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdftotxt_activity);


        ImageButton btn_back = findViewById(R.id.button_back);
        ImageButton btn_open = findViewById(R.id.button_open);
        FrameLayout adFrame = findViewById(R.id.adFrame_converter);

        // A SQLException from open is only logged, and onCreate goes on to set up the rest of the
        // screen.
        try {
            databaseHelper = new DatabaseHelper(this);
            databaseHelper.open();
        } catch (SQLException sqle) {
            Log.e("DataBaseError", "open >>" + sqle);
        }

        preferences = new PrefsStore(this);
        permissionChecker = new PermissionChecker(this);
        adManager = new AdManager(this);
        adManager.initialize();
        adManager.loadInterstitial();
        adManager.loadBanner(adFrame);
        btn_back.setOnClickListener(view -> finish());

        // The picker opens here only if checkPermission returns true; otherwise
        // onRequestPermissionsResult opens it once request code 100 is granted.
        btn_open.setOnClickListener(view -> {
            if (permissionChecker.checkPermission()) {
                openFilePicker();
            }
        });

    }

    
    public final void openFilePicker() {


        // Called before the free_filepdf preference and the file_count_pdf count are read below.
        preferences.syncWith(databaseHelper);
        ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // A null NetworkInfo counts as offline, and a connection that is still being set up counts
        // as online.
        boolean result = networkInfo != null && networkInfo.isConnectedOrConnecting();

        if (!result) {
            Toast.makeText(this, getResources().getString(R.string.connectionfail), Toast.LENGTH_LONG).show();

        } else if(preferences.preferences.getInt("free_filepdf",0) <= 0 &&  databaseHelper.getCount("file_count_pdf") >= 2 && !preferences.isPremium()){
            // Reached when free_filepdf is 0 or less, at least two PDFs have been counted and the
            // user is not premium. For example, free_filepdf 0 with count 2 shows this dialog,
            // while count 1 opens the picker.
            showAdDialog();
        } else {
	    try {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Any file type can be picked; non-PDF files are rejected later by the extension
                // check in ConvertTask.
                intent.setType("*/*");
                filePickerLauncher.launch(intent);
            } catch (Exception e) {
                Toast.makeText(this, "error", Toast.LENGTH_LONG).show();
            }
        }

    }
    /**
     * Not cancelable, so the user must choose to buy or to watch an ad. onPostExecute also shows
     * it when ConvertTask returns LIMIT_FILE_PDF.
     */
    public final void showAdDialog() {

        new AlertDialog.Builder(this).setTitle(getApplicationContext().getString(R.string.ad_msg))
                .setCancelable(false).setMessage(getApplicationContext().getString(R.string.ad_msg_pdf))
                .setPositiveButton(getApplicationContext().getString(R.string.buy_pro), (dialog, arg1) -> {
                    startActivity(new Intent(PdfToTxtActivity.this, PurchaseActivity.class));
                    dialog.dismiss();
                })
                .setNegativeButton(getApplicationContext().getString(R.string.watch_ad), (dialog, which) -> {
                    adManager.showAd(2);
                    dialog.dismiss();
                }).create().show();
    }

    /**
     * Takes one file path and returns either the extracted text or one of the marker strings
     * FILE_ERROR_TYPE, LIMIT_FILE_PDF or FILE_ERROR, which onPostExecute checks for.
     */
    public final class ConvertTask extends AsyncTask<String, String, String> {

        @Override
        public final String doInBackground(String... path) {

            try {

                File file = new File(path[0]);
                String extension = "";
                // With no dot (-1) or only a leading dot (0), the extension stays empty and the
                // file is rejected. For example, "report.PDF" gives i = 6, so the extension is
                // "PDF", which matches case-insensitively.
                int i = file.getName().lastIndexOf('.');

                if(i != -1 && i != 0){
                    extension = file.getName().substring(i + 1);
                }
                if (extension.equalsIgnoreCase("pdf"))
                {
                    StringBuilder convertedtext = new StringBuilder();
                    PDDocument pdfDocument = PDDocument.load(file);

                    // Zero pages give empty text, which onPostExecute reports as not readable.
                    int numberOfPages = pdfDocument.getNumberOfPages();

                    // Same limit test as in openFilePicker, checked again after loading so the
                    // document can be closed before the marker is returned.
                    if(preferences.preferences.getInt("free_filepdf",0) <= 0 &&  databaseHelper.getCount("file_count_pdf") >= 2 && !preferences.isPremium()){
                        pdfDocument.close();
                        return "LIMIT_FILE_PDF";
                    }
                    PDFTextStripper pdfTextExtractor= new PDFTextStripper();
                    int fetchingProgress;
                    // Each getText call covers one page so that progress can be published per
                    // page. With 3 pages, integer division gives 100/3 = 33, then 200/3 = 66, then
                    // 300/3 = 100.
                    for (int page = 1; page <= numberOfPages; page++) {
                        pdfTextExtractor.setStartPage(page);
                        pdfTextExtractor.setEndPage(page);
                        fetchingProgress = (100 * page)/numberOfPages;
                        publishProgress("" + fetchingProgress);
                        convertedtext.append(pdfTextExtractor.getText(pdfDocument));

                        // Separates the text of consecutive pages.
                        convertedtext.append("\n");
                    }
                    // A close failure is rethrown unchecked, caught by the outer catch, and turns
                    // the whole result into FILE_ERROR.
                    try{ pdfDocument.close(); }
                    catch(IOException e){
                        throw new UncheckedIOException(e);
                    }
                    return convertedtext.toString();
                }
                else {
                    return "FILE_ERROR_TYPE";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached after any exception, including a failed load, so onPostExecute shows the
            // not-readable dialog.
            return "FILE_ERROR";
        }


        @Override
        public final void onPreExecute() {


            super.onPreExecute();

            // Runs on the UI thread before doInBackground, when fileName has already been set by
            // the picker callback.
            progressDialog = new ProgressDialog(PdfToTxtActivity.this);
            progressDialog.setTitle(fileName);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("File reading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();

        }


        @Override
        public final void onPostExecute(String contentData) {


            File file = null;
            String path = null;

            // The progress dialog is closed before any result dialog or activity appears.
            if (progressDialog.isShowing()) {

                progressDialog.dismiss();
            }

            if (contentData != null) {


                if (contentData.equals("FILE_ERROR_TYPE")) {

                    new AlertDialog.Builder(PdfToTxtActivity.this).setTitle(getApplicationContext().getString(R.string.file_error))
                            .setCancelable(false).setMessage(getApplicationContext().getString(R.string.file_error_msg_pdf))
                            .setPositiveButton("OK", new DismissListener()).create().show();

                } else if (contentData.equals("FILE_ERROR") || contentData.trim().length() == 0) {

                    // Text that trims to empty is treated the same as FILE_ERROR.
                    new AlertDialog.Builder(PdfToTxtActivity.this).setTitle(fileName)
                            .setCancelable(false).setMessage(getApplicationContext().getString(R.string.file_not_readable))
                            .setPositiveButton(getApplicationContext().getString(R.string.ok), new DismissListener()).create().show();
                }
                else if(contentData.equals("LIMIT_FILE_PDF")){
                    // Covers the case where the limit is reached between opening the picker and
                    // running the conversion.
                    showAdDialog();
                }
                else {

                    // Records the successful conversion: file_count_pdf goes up, usage is added,
                    // and free_filepdf is reset to 0. From then on the limit depends on the count,
                    // so with a count of 2 or more and no premium, the next openFilePicker shows
                    // the ad dialog.
                    databaseHelper.incrementCount("file_count_pdf");
                    preferences.addUsage(1);
                    preferences.editor = preferences.preferences.edit();
                    preferences.editor.putInt("free_filepdf", 0);
                    preferences.editor.commit();

                    Intent intent = new Intent(PdfToTxtActivity.this, ViewFileActivity.class);

                    try {

                        // Extracted text goes to a hidden temp file that the viewer opens
                        String filename = ".tempfile_" + System.currentTimeMillis() + ".html";

                        // The hidden .RecentPDF folder under public Downloads is created if it is
                        // missing, with Files.createDirectories on API 26 and later and mkdirs on
                        // older versions.
                        File checkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), ".RecentPDF");

                        if (!checkFile.isDirectory()) {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                try {
                                    Files.createDirectories(Paths.get(checkFile.getAbsolutePath()), new FileAttribute[0]);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                checkFile.mkdirs();
                            }
                        }

                        file = new File(checkFile, filename);
                        // PrintWriter(File) creates the file or truncates an existing one; the
                        // millisecond timestamp in the name keeps successive temp files apart.
                        PrintWriter printWriter = new PrintWriter(file);

                        printWriter.println(contentData);

                        printWriter.flush();
                        printWriter.close();
                        // Set only after a successful write. Otherwise the viewer is not started.
                        path = file.getPath();

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(PdfToTxtActivity.this, getString(R.string.file_save_fail), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The viewer gets the temp file path under "save_untranslate_Text" and the
                    // original name under "fileName".
                    intent.putExtra("save_untranslate_Text", path);
                    intent.putExtra("fileName", fileName);
                    startActivity(intent);
                }
            }

        }

        @Override
        public final void onProgressUpdate(String[] values)
        {
            // values[0] is the percent string built in doInBackground, from 0 to 100.
            progressDialog.setProgress(Integer.parseInt(values[0]));
        }


    }
    
    /**
     * Handles the picker result. The chosen Uri becomes a file path, either by copying (when
     * AdCounter.copyToCache is set) or by resolving the real path, and conversion then starts.
     */
    public PdfToTxtActivity()
    {
        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        filePickerLauncher = registerForActivityResult(contract, new ActivityResultCallback<ActivityResult>()
        {
            public final void onActivityResult(ActivityResult activityResult)
            {
                if (activityResult.getResultCode() == RESULT_OK)
                {
                    Intent data = activityResult.getData();
                    if (data != null)
                    {

                        try
                        {
                            Uri data_uri = data.getData();
                            String filePath;
                            if (AdCounter.copyToCache) filePath = FileUtils.copyUriToCache(PdfToTxtActivity.this, data_uri);
                            else filePath = FileUtils.getPath(PdfToTxtActivity.this, data_uri);

                            // If the path cannot be resolved and is null, new File throws a
                            // NullPointerException, which is caught below and shown as a
                            // not-readable toast.
                            fileName = new File(filePath).getName();
                            (new ConvertTask()).execute(new String[] { filePath });
                        }
                        catch(java.lang.Exception e)
                        {
                            e.printStackTrace();
                            Toast.makeText(PdfToTxtActivity.this, getString(R.string.file_not_readable), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed(); finish();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, and only for request code 100.
        if (requestCode == 100 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openFilePicker();
            }
        }
    }

}
