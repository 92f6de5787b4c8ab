/*
 * Dialog button listener that only dismisses the clicked dialog.
 */
package com.tormerio.filetranslator.activity;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

}
