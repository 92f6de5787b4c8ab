/*
 * Dismisses the dialog it is attached to, then finishes the PdfTransView reached through the
 * task's click listener, so OK on the "file exists" dialog closes the screen.
 */
package com.tormerio.filetranslator.pdftrans;

import android.content.DialogInterface;

public final class AlertOkListener implements DialogInterface.OnClickListener {
    public final SavePdfTask savePdfTask;

    public AlertOkListener(SavePdfTask savePdfTask) {
        this.savePdfTask = savePdfTask;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        savePdfTask.clickListener.activity.finish();
    }
}
