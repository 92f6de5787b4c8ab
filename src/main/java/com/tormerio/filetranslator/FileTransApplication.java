package com.tormerio.filetranslator;

import android.app.Application;
import android.widget.Toast;

/**
 * The application: connects to the store at start-up so the purchase screen can sell packs.
 */
public class FileTransApplication extends Application {

    /** True once the billing connection is set up; PurchaseActivity sells nothing before that. */
    public boolean ready;
    public BillingHelper billingHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        billingHelper = new BillingHelper(this);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
