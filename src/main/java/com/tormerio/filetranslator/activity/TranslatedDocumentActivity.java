/*
 * Shows the files of a named folder under the public Downloads directory as a list. onCreate
 * builds the folder path from the name stored in preferences and creates the folder when it is
 * missing. It then sorts the folder's entries with the default file comparator and hands the list
 * to the adapter, showing a not-found label when the list is empty. A banner ad is loaded into the
 * ad frame last.
 */
package com.tormerio.filetranslator.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormerio.filetranslator.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.FileAttribute;
import java.util.ArrayList;
import java.util.Arrays;

import base.BaseActivity;

import sorting.FileComparators;

import helpers.AdManager;
import helpers.FileListAdapter;
import helpers.PrefsStore;

/**
 * Lists translated files from the save folder and shows them in the RecyclerView.
 */

public class TranslatedDocumentActivity extends BaseActivity {

    // File list the adapter iterates over when rendering rows.
    public final ArrayList<File> translatedFiles;

    public RecyclerView filesView;
    public FrameLayout adFrame;
    public AdManager adHelper;
    public TextView emptyLabel;

    /**
     * The list is created once per activity and filled in onCreate, and the adapter receives this
     * same list object.
     */
    public TranslatedDocumentActivity() {
        this.translatedFiles = new ArrayList<>();
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_translated_file);
        final ImageButton back = (ImageButton) this.findViewById(R.id.button_back);
        this.adFrame = (FrameLayout) this.findViewById(R.id.adFrameTransFile);
        this.filesView = (RecyclerView) this.findViewById(R.id.recyclerView);
        this.emptyLabel = (TextView) this.findViewById(R.id.tv_not_found);
        final String folderName = new PrefsStore(this).getDirectoryName();
        final File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), folderName);
        // A missing folder is created with Files.createDirectories on Android O and later, where
        // that API exists, and with mkdirs before that. A failure is only logged or ignored, and
        // listing a folder that still does not exist yields null.
        if (!root.isDirectory()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    Files.createDirectories(Paths.get(root.getAbsolutePath()), new FileAttribute[0]);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                root.mkdirs();
            }
        }
        final File[] files = root.listFiles();
        // A null listing, from a missing or unreadable folder, is handled like an empty one, so
        // the label below still appears.
        if (files != null && files.length > 0) {
            Arrays.sort(files, FileComparators.DEFAULT);
            Log.d("Files", "Size: " + files.length);
            this.translatedFiles.addAll(Arrays.asList(files));
        }
        if (this.translatedFiles.size() == 0) {
            // The label shows only when no files were found.
            this.emptyLabel.setVisibility(View.VISIBLE);
        }
        final FileListAdapter fileAdapter = new FileListAdapter(this, this.translatedFiles);
        this.filesView.setAdapter(fileAdapter);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                TranslatedDocumentActivity.this.finish();
            }
        });
        this.adHelper = new AdManager(this);
        this.adHelper.initialize();
        this.adHelper.loadBanner(this.adFrame);
    }

}
