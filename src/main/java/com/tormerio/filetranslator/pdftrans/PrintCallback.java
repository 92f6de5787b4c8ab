package com.tormerio.filetranslator.pdftrans;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.tormerio.filetranslator.R;
import com.tormerio.filetranslator.activity.DismissListener;

import java.io.File;

import print.PdfPrintJob;

/**
 * Passes the task, the target PDF file and its folder name to the print job, and ends the save
 * once the job is done.
 */
public final class PrintCallback implements PdfPrintJob.Callback {

    public final SavePdfTask savePdfTask;
    public final File pdfFile;
    public final String folderName;

    public PrintCallback(SavePdfTask savePdfTask, File pdfFile, String folderName) {
        this.savePdfTask = savePdfTask;
        this.pdfFile = pdfFile;
        this.folderName = folderName;
    }

    @Override
    public final void onFinish(boolean success) {
        PdfTransView activity = savePdfTask.clickListener.activity;
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        if (!success) {
            return;
        }
        // The media scanner indexes the new file so other apps see it.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(pdfFile)));
        new AlertDialog.Builder(activity)
                .setTitle(pdfFile.getName())
                .setCancelable(false)
                .setMessage(activity.getApplicationContext().getString(R.string.file_save_msg1) + folderName
                        + activity.getApplicationContext().getString(R.string.file_save_msg2))
                .setPositiveButton(activity.getApplicationContext().getString(R.string.ok), new DismissListener())
                .create()
                .show();
    }
}
