/*
 * Runs on the UI thread two seconds after a save click. It builds a PDF name from the source file
 * name, the current time and the language, inside a Downloads subfolder named by the quota store.
 * If that file already exists, it shows a message whose OK finishes the screen. Otherwise it fills
 * a PdfPrintJob with the latest temp HTML path, A4 size, the output folder and a PrintCallback. It
 * then loads that HTML into a new offscreen WebView driven by PrintWebViewClient.
 */
package com.tormerio.filetranslator.pdftrans;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Environment;
import android.print.PrintAttributes;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tormerio.filetranslator.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import print.PdfPrintJob;
import print.PrintWebViewClient;

import util.FileNameUtils;

public final class SavePdfTask implements Runnable {

    public final SaveClickListener clickListener;

    public SavePdfTask(SaveClickListener saveClickListener) {
        this.clickListener = saveClickListener;
    }

    @Override
    public final void run() {
        String folderName = clickListener.activity.fileQuotaStore.getDirectoryName();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), folderName);
        if (!folder.isDirectory()) {
                         // Directory creation uses java.nio.file from Android O on and mkdirs
                         // before; a failure is only logged.
                         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                             try {
                                 Files.createDirectories(Paths.get(folder.getAbsolutePath()));
                             } catch (IOException e) {
                                 e.printStackTrace();
                             }
                         } else {
                             folder.mkdirs();
                         }
        }

       File file;
        String fname,cuttext;
        PdfTransView activity = clickListener.activity;

        // Only the last extension is removed. For example, fileName "report.docx" at time 123 with
        // langName "fr" gives cuttext "report_123", fname "report_123-fr.pdf" and finally cuttext
        // "report_123-fr".
        cuttext = activity.fileName.replaceFirst("[.][^.]+$", "") + "_" + System.currentTimeMillis();
        fname = cuttext + "-" + activity.langName+".pdf";
        cuttext = cuttext + "-" + activity.langName;

        // Use the same folder to output the PDF
        file = new File(folder, fname);
        // The existing-file branch closes the spinner and shows the usual save message; its OK
        // button finishes the activity through AlertOkListener.
        if (file.exists()) {
            if (activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }

            AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
            builder1.setTitle(fname);
            builder1.setCancelable(false);
            builder1.setMessage(activity.getApplicationContext().getString(R.string.file_save_msg1)+folderName+
                    activity.getApplicationContext().getString(R.string.file_save_msg2));
            builder1.setPositiveButton(
               activity.getApplicationContext().getString(R.string.ok),
                    new AlertOkListener(this));

            AlertDialog alert11 = builder1.create();
            alert11.show();
        } else {
            PdfPrintJob job = new PdfPrintJob(activity);
            job.fileName = FileNameUtils.concat(cuttext, ".pdf");
            job.openAfterPrint = false;
            // This is the path from the most recent showHTML call. If the refresh requested by the
            // click has not written its file within two seconds, the previous temp file is
            // printed.
            job.htmlPath = activity.htmlFilePath;
            job.mediaSize = PrintAttributes.MediaSize.ISO_A4;
            job.outputDir = folder.getAbsolutePath();
            // PrintCallback gets the File built from fname, and that is the file it hands to the
            // media scanner.
            job.callback = new PrintCallback(this, file, folderName);
            // This new WebView is never added to a layout and uses the same settings as the
            // viewer's WebView.
            WebView mWebView = new WebView(activity);
            job.webView = mWebView;
            mWebView.clearHistory();
            mWebView.clearCache(true);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setDomStorageEnabled(true);
            mWebView.getSettings().setSupportZoom(true);
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.getSettings().setDisplayZoomControls(false);
            mWebView.getSettings().setUseWideViewPort(false);
            mWebView.getSettings().setLoadWithOverviewMode(false);
            mWebView.getSettings().setAllowFileAccess(true);
            mWebView.getSettings().setAllowContentAccess(true);
            mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            mWebView.setWebChromeClient(new WebChromeClient());
            mWebView.loadUrl("file:///" + job.htmlPath);
            mWebView.setWebViewClient(new PrintWebViewClient(job));
        }
    }
}
