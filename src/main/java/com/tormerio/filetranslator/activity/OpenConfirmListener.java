/*
 * On a click of the confirm button it shows a dialog titled with the owner's file name. Because
 * setCancelable(false) stops the back key from closing it, OK is the only way out, and
 * DialogConfirmListener turns that press into the activity's result.
 */
package com.tormerio.filetranslator.activity;

import android.app.AlertDialog;
import android.view.View;

final class OpenConfirmListener implements View.OnClickListener {

    final ViewFileOpenActivity owner;

    public void onClick(final View view) {

        new AlertDialog.Builder(owner)
                .setTitle(owner.fileName)
                .setCancelable(false)
                .setMessage("File has been opened. Now translate.")
                .setPositiveButton("OK", new DialogConfirmListener(OpenConfirmListener.this))
                .create()
                .show();

    }

    OpenConfirmListener(ViewFileOpenActivity owner) {
        this.owner = owner;
    }

}
