package common;

import android.content.DialogInterface;

import com.tormerio.filetranslator.activity.MainActivity;

/**
 * "Watch ad" on the quota dialog shows a rewarded ad; its reward grants one free file
 * (free_file_ad).
 */
public final class WatchAdListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public WatchAdListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.adHelper.showAd(1);
    }
}
