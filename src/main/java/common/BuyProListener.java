package common;

import android.app.Activity;
import android.content.DialogInterface;

import helpers.PrefsStore;

/**
 * "Buy pro" on the quota dialog opens the purchase screen.
 */
public final class BuyProListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public BuyProListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        new PrefsStore(activity).openPurchase();
    }
}
