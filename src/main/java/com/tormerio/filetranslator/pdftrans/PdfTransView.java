/*
 * Shows a translated local HTML page in a WebView and charges one file against the user's stored
 * quota each time onCreate runs. The page reports its HTML through the HTMLOUT bridge, which
 * writes a cleaned copy to a new hidden temp file. PdfWebViewClient calls that bridge when the
 * page finishes loading, and SaveClickListener calls it again just before scheduling SavePdfTask.
 * htmlContent and htmlFilePath are the state those classes read afterwards. The "ok" bridge only
 * hides the progress layout when the page reports exactly 100.
 */
package com.tormerio.filetranslator.pdftrans;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tormerio.filetranslator.R;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;

import base.BaseActivity;

import helpers.AdManager;
import helpers.DatabaseHelper;
import helpers.PrefsStore;

/**
 * @noinspection ALL
 */
public class PdfTransView extends BaseActivity {

    /**
     * Empty until showHTML first runs; SaveClickListener treats an empty value as "not translated
     * yet" and refuses to save.
     */
    public String htmlContent = "";
    public WebView webView;
    /**
     * htmlFilePath points to the temp file from the latest showHTML call, and SavePdfTask prints
     * that file. fileName and langName form the PDF's name.
     */
    public String fileLink = "", htmlFilePath = "", fileName = "", langName = "";
    public DatabaseHelper database;
    public PrefsStore fileQuotaStore;
    /**
     * Created by SaveClickListener on each save; dismissed by SavePdfTask when the file exists, or
     * by PrintCallback.
     */
    public ProgressDialog progressDialog;
    public LinearLayout progressLayout;

    public AdManager adManager;

    /**
     * Children are deleted first because a directory can only be removed once it is empty. The
     * first failure stops the walk and returns false, leaving the remaining entries in place.
     */
    public static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            for (String child : file.list()) {
                if (!deleteRecursively(new File(file, child))) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdftrans_view);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        fileLink = getIntent().getStringExtra("filelink");
        fileName = getIntent().getStringExtra("fileName");
        langName = getIntent().getStringExtra("langName");

        progressLayout=findViewById(R.id.ll_progress);

        fileQuotaStore = new PrefsStore(this);
        try {
            database = new DatabaseHelper(this);
            database.open();
        } catch (SQLException mSQLException) {
            Log.e("DataBaseError", "open >>" + mSQLException.toString());
        }

        adManager = new AdManager(this);
        adManager.initialize();
        adManager.loadInterstitial();


        // Every run of onCreate counts one more file before the quota is charged.
        database.incrementCount("file_count");
        fileQuotaStore.syncWith(database);
        int fileCount = database.getCount("file_count");
        // From the fourth counted file on, each opening adds one to ad_count. For example, counts
        // 1 to 3 add nothing, and count 4 moves ad_count from 0 to 1.
        if (fileCount >= 4) {
            fileQuotaStore.editor = fileQuotaStore.preferences.edit();
            fileQuotaStore.editor.putInt("ad_count", fileQuotaStore.preferences.getInt("ad_count", 0) + 1);
            fileQuotaStore.editor.commit();
        }

        // use a free file first, else take one file from the first purchased pack that has any left
        if (fileQuotaStore.preferences.getInt("free_file_ad", 0) > 0) {
            // The free-file balance is checked first, so purchased packs are only charged when no
            // free file remains.
            fileQuotaStore.consumeFreeFileAd(0);
        } else {
            SharedPreferences preferences = fileQuotaStore.preferences;
            String packKey = null;
            // Packs are checked in the order one, three, five, ten. For example, with one at 0 and
            // three at 2, three drops to 1. If none is above 0, nothing is charged.
            if (preferences.getInt("s_onefiletranslation", 0) > 0) {
                packKey = "s_onefiletranslation";
            } else if (preferences.getInt("s_threefiletranslation", 0) > 0) {
                packKey = "s_threefiletranslation";
            } else if (preferences.getInt("s_fivefiletranslation", 0) > 0) {
                packKey = "s_fivefiletranslation";
            } else if (preferences.getInt("s_tenfiletranslation", 0) > 0) {
                packKey = "s_tenfiletranslation";
            }
            if (packKey != null) {
                fileQuotaStore.editor = preferences.edit();
                fileQuotaStore.editor.putInt(packKey, preferences.getInt(packKey, 0) - 1);
                fileQuotaStore.editor.commit();
            }
        }

        webView = (WebView) findViewById(R.id.webview);
        webView.clearHistory();
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.setWebChromeClient(new WebChromeClient());

        /**
         * for getting javascript values on processing
         */
        webView.addJavascriptInterface(new Object() {

            // Called from the page as window.ok.showProgress on the bridge thread; only exactly 100
            // hides the progress layout, on the UI thread, other values are only logged.
            @JavascriptInterface
            public void showProgress(int progress) {
                if (progress == 100) {
                    runOnUiThread(() -> progressLayout.setVisibility(View.GONE));
                }
                Log.e("progress", progress + " percent");
            }

        }, "ok");

        /**
         * to get save html file content through javascript from webView
         */
        webView.addJavascriptInterface(new HtmlBridge(), "HTMLOUT");

        webView.loadUrl("file:///" + fileLink);
        webView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public final boolean onPreDraw() {
                // Returning false cancels the current draw pass. The listener keeps blocking
                // frames while the view has no measured height, then removes itself after
                // cancelling one last frame.
                if (webView.getMeasuredHeight() == 0) {
                    return false;

                } else {
                    webView.getViewTreeObserver().removeOnPreDrawListener(this);
                    return false;
                }
            }
        });
        // This client blocks every navigation and calls HTMLOUT with the page's HTML once loading
        // finishes.
        webView.setWebViewClient(new PdfWebViewClient());
        /**
         * the save button prints the translated html page to a pdf file
         */
        ((ImageView) findViewById(R.id.iv_save1)).setOnClickListener(new SaveClickListener(this));
    }


    /**
     * Registered as HTMLOUT. showHTML is called from the page on the WebView's bridge thread, not
     * the UI thread. Each call writes a new hidden temp file under Downloads/.RecentPDF and moves
     * htmlFilePath to it; older temp files are left in place.
     */
    public final class HtmlBridge {
        HtmlBridge() {
        }

        @android.webkit.JavascriptInterface
        public void showHTML(String html) {
            htmlContent = html;
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), ".RecentPDF");

            // java.nio.file is only available from Android O, so mkdirs is used below it. A
            // failure is only logged, and the PrintWriter below then fails inside the catch.
            if (!folder.isDirectory()) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        Files.createDirectories(Paths.get(folder.getAbsolutePath()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    folder.mkdirs();
                }
            }

            // The leading dot hides the file, and the millisecond timestamp gives each call its
            // own name.
            String htmlFileName = ".tempfile_" + System.currentTimeMillis() + ".html";
            File file = new File(folder, htmlFileName);
            htmlFilePath = file.getPath();

            try {
              // A run of empty font-plus-break pairs becomes a double break. For example, two such
              // pairs in a row become "<br><br>".
              htmlContent= htmlContent.replaceAll("(<font style=\"vertical-align: inherit;\"></font><br>)+","<br><br>");

              // Any run of breaks collapses to one, so "<br><br><br>" becomes "<br>".
              htmlContent=  htmlContent.replaceAll("(<br>)+","<br>");

              // For example, "<br> <br> " becomes a single "<br>".
              htmlContent= htmlContent.replaceAll("(<br> )+","<br>");

                // PrintWriter(File) creates or truncates the file and writes in the platform
                // default charset.
                PrintWriter printWriter = new PrintWriter(file);
                printWriter.println(htmlContent);
                printWriter.flush();
                printWriter.close();
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("Done", "******* File not found. Did you" + " add a WRITE_EXTERNAL_STORAGE permission to the manifest?");
            }

        }
    }

}
