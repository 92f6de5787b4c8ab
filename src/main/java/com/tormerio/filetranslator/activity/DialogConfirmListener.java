/*
 * Handles the OK press of the confirm dialog: it closes the dialog, then hands result code 1 with
 * the extra "confirmDone" back to the owning ViewFileOpenActivity and finishes that activity.
 */
package com.tormerio.filetranslator.activity;

import android.content.DialogInterface;
import android.content.Intent;

final class DialogConfirmListener implements DialogInterface.OnClickListener {

    public final OpenConfirmListener confirmListener;

    public DialogConfirmListener(OpenConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public final void onClick(final DialogInterface dialog, int which) {
        dialog.dismiss();

        Intent i = new Intent();

        i.putExtra("confirmDone", "DONE");

        confirmListener.owner.setResult(1, i);

        confirmListener.owner.finish();

    }
}
