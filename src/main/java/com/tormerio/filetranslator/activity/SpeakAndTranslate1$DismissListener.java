package com.tormerio.filetranslator.activity;

import android.content.DialogInterface;

public final class SpeakAndTranslate1$DismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The "no" choice only closes the dialog and deletes nothing.
        dialog.dismiss();
    }
}
