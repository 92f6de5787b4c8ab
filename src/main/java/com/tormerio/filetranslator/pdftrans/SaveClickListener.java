/*
 * If some HTML has already been captured, a click shows a non-cancellable spinner and asks the
 * page to resend its current HTML through HTMLOUT, so a fresh temp file is written. It then runs
 * SavePdfTask two seconds later; otherwise it shows a toast asking the user to translate first.
 */
package com.tormerio.filetranslator.pdftrans;

import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.tormerio.filetranslator.R;

public final class SaveClickListener implements View.OnClickListener {
    public final PdfTransView activity;

    public SaveClickListener(PdfTransView pdfTransView) {
        this.activity = pdfTransView;
    }

    @Override
    public void onClick(View view) {
        if (!activity.htmlContent.equalsIgnoreCase("")) {
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setMessage(activity.getApplicationContext().getString(R.string.file_saving));
            activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            activity.progressDialog.setCancelable(false);
            activity.progressDialog.show();
            activity.webView.loadUrl("javascript:window.HTMLOUT.showHTML('<html>'"
                    + "+document.getElementsByTagName('html')[0].innerHTML+'</html>');");

            Handler handler = new Handler();
            // The Handler is tied to the UI thread's looper because onClick runs there. The fixed
            // 2000 ms is the only wait for the asynchronous showHTML call to finish writing its
            // file.
            handler.postDelayed(new SavePdfTask(this), 2000);
        } else {
            Toast.makeText(
                    activity,
                    activity.getApplicationContext().getString(R.string.let_translate), Toast.LENGTH_SHORT).show();
        }
    }
}
