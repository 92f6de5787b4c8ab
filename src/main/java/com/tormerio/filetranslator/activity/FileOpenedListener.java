package com.tormerio.filetranslator.activity;

import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * OK on the "file opened" dialog: the read text is written to a plain-text file in the cache
 * folder, whose path LanguageActivity reads from the "path" extra.
 */
public final class FileOpenedListener implements DialogInterface.OnClickListener {
    public final MainActivity.FileLoadTask task;
    public final String text;

    public FileOpenedListener(MainActivity.FileLoadTask task, String text) {
        this.task = task;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        MainActivity activity = task.activity;
        File file = new File(activity.getCacheDir(), ".text_" + System.currentTimeMillis() + ".txt");
        try (PrintWriter writer = new PrintWriter(file)) {
            writer.print(text);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Intent intent = new Intent(activity, LanguageActivity.class);
        intent.putExtra("path", file.getPath());
        intent.putExtra("fileName", activity.fileName);
        activity.startActivity(intent);
    }
}
