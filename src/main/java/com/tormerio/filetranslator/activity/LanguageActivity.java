/*
 * Lets the user pick a source and target language for one file, then writes an HTML copy of that
 * file with a script tail and opens it in PdfTransView. onCreate reads the intent extras to choose
 * between a plain-text file (extra "path") and an existing HTML file (extra "filePath"). It also
 * loads and sorts the languages and restores the saved spinner positions. The spinners and the
 * swap button keep from_lang and to_lang matched to the spinner positions and save those
 * positions. The translate button checks for a network, then either reads and escapes the text
 * file on a background task or rewrites the closing tag of the HTML file. Both routes write a
 * timestamped file under Downloads/.RecentPDF, start PdfTransView with that file's path and
 * finish.
 */
package com.tormerio.filetranslator.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tormerio.filetranslator.R;
import com.tormerio.filetranslator.pdftrans.PdfTransView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.FileAttribute;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import base.BaseActivity;
import base.LanguageComparator;

import helpers.AdCounter;
import helpers.AdManager;
import helpers.PrefsStore;
import helpers.Language;
import helpers.LanguageAdapter;
import helpers.DatabaseHelper;

@SuppressWarnings({"deprecation"})
public class LanguageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    // Opened in onCreate and closed in onDestroy. A SQLException from open is only logged, and
    // onCreate goes on to call getLanguages on this helper anyway.
    public DatabaseHelper db;
    public static final int defaultIndex = 0;
    public Button btnTranslateFile, btnReverseFile;
    public Spinner spinnerFromFile, spinnerToFile;
    // Sorted once in onCreate. Spinner positions index straight into this list, so it must stay in
    // the same order as the adapter's copy.
    public ArrayList<Language> languages;
    // Language codes spliced into the script tail. They are set in onCreate and reset whenever a
    // spinner changes or the swap button runs.
    public String from_lang;
    public String to_lang;
    // Set only when the extras contain the key "filePath". It names an HTML file that
    // openTranslatedFile rewrites.
    public String fileLink = "";
    public String filename = "";
    public String outputpath = "";
    // Chooses which of filePath and fileLink onClick uses. It stays true unless the extras carry
    // the key "filePath".
    public boolean isPathSource = true;
    public String filePath = "";
    public PrefsStore prefsStore;
    public AdManager adManager;
    public FrameLayout adFrameLayout;
    public ImageButton backButton;
    public TextView tvFile;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_activity);

        backButton = findViewById(R.id.button_back);
        btnTranslateFile = (Button) findViewById(R.id.btnTranslateFile);
        btnReverseFile = (Button) findViewById(R.id.btnReverseFile);

        spinnerFromFile = (Spinner) findViewById(R.id.spinnerFromFile);
        spinnerToFile = (Spinner) findViewById(R.id.spinnerToFile);

        tvFile = (TextView) findViewById(R.id.file_name);

        adFrameLayout = (FrameLayout) findViewById(R.id.adFrame_lang);

        backButton.setOnClickListener(this);
        btnReverseFile.setOnClickListener(this);
        btnTranslateFile.setOnClickListener(this);
        spinnerFromFile.setOnItemSelectedListener(this);
        spinnerToFile.setOnItemSelectedListener(this);

        try {
            db = new DatabaseHelper(this);
            db.open();
        } catch (SQLException e){
            Log.e("DataBaseError", "open >>" + e);
        }

        prefsStore = new PrefsStore(this);
        adManager = new AdManager(this);
        adManager.initialize();
        adManager.loadInterstitial();
        adManager.loadBanner(adFrameLayout);

        // The key loop only tests whether "filePath" is present. For example, extras {"filePath",
        // "fileName"} make this a link source and read fileLink, while {"path", "fileName"} keep
        // filePath.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            Set set = b.keySet();
            Iterator itr = set.iterator();
            while (itr.hasNext()) {
                String value = (String) itr.next();
                if (value.equals("filePath")) {
                    isPathSource = false;
                    break;
                }
            }

            if (isPathSource)
                filePath = b.getString("path");
            else
                fileLink = b.getString("filePath");
            filename = b.getString("fileName");
            tvFile.setText(filename);
        }

        // The adapter gets this copy, filled in the same sorted order, so position n means the
        // same Language in the spinners and in languages.
        ArrayList<Language> lang_list1 = new ArrayList<Language>();
        this.languages = db.getLanguages();
        Collections.sort(languages, new LanguageComparator());
        // Index 0 holds the saved "from" position and index 1 holds the saved "to" position.
        int list[] = db.getSavedPositions();
        int defaultPositionForFrom = 0;
        int defaultPositionForTo = 0;
        int countTemp = 0;
        // The "from" default is the index of code "en". The "to" default is the last language
        // whose code is a substring of the device language. If nothing matches, either default
        // stays 0.
        for (Language lang : languages) {
            lang_list1.add(lang);
            if(lang.code.equals("en")) defaultPositionForFrom = countTemp;
            if(Locale.getDefault().getLanguage().contains(lang.code)) defaultPositionForTo = countTemp;
            countTemp ++;
        }

        // Only while the preference is true, which is also its value when absent, the saved
        // positions are replaced by the defaults found above.
        if(prefsStore.preferences.getBoolean("isfirsttimelaunch1", true)){
            list[0] = defaultPositionForFrom;
            list[1] = defaultPositionForTo;
            prefsStore.setFirstLaunchDone();
        }

        // Both spinners share one adapter, so they list the same languages in the same order.
        LanguageAdapter adapter = new LanguageAdapter(this, lang_list1);
        spinnerFromFile.setAdapter(adapter);
        spinnerToFile.setAdapter(adapter);
        spinnerFromFile.setSelection(list[0]);
        spinnerToFile.setSelection(list[1]);
        // The codes are set directly here so they are valid before any selection callback runs.
        from_lang = languages.get(list[0]).code;
        to_lang = languages.get(list[1]).code;
    }

    @Override
    public void onClick(View view) {

        if (view == backButton)
            finish();

        if (view == btnReverseFile) {

            // The "from" position is held in temp before the first setSelection overwrites it. The
            // codes are then reread from the new positions and the swapped pair is saved.
            int temp = spinnerFromFile.getSelectedItemPosition();
            spinnerFromFile.setSelection(spinnerToFile.getSelectedItemPosition());
            spinnerToFile.setSelection(temp);

            from_lang = languages.get(spinnerFromFile.getSelectedItemPosition()).code;
            to_lang = languages.get(spinnerToFile.getSelectedItemPosition()).code;

            db.saveSelection(spinnerFromFile.getSelectedItemPosition(), spinnerToFile.getSelectedItemPosition());
        }

        if (view == btnTranslateFile) {

            // The count is static, so it survives across activity instances. The interstitial
            // shows on every second tap: the count goes 1 with no ad, then 2 with an ad and a
            // reset to 0.
            AdCounter.count += 1;
            if (AdCounter.count >= 2){
                adManager.showInterstitial();
                AdCounter.count = 0;
            }

            ConnectivityManager cmgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cmgr.getActiveNetworkInfo();
            // A null NetworkInfo means there is no active network. In that case only the toast is
            // shown, although the ad counter above has already advanced.
            boolean isInternetConnected = (info != null && info.isConnectedOrConnecting());

            if (isInternetConnected == false) {
                String string = getResources().getString(R.string.connectionfail);
                Toast toast = Toast.makeText(this, string, Toast.LENGTH_LONG);
                toast.show();
                return;
            }

            // A text path is read on a background task. A link goes straight to openTranslatedFile
            // on the UI thread. An empty value for the chosen source only shows a toast.
            if (filePath.length() != 0 && isPathSource)
                new TranslateTask().execute(filePath);
            else if (fileLink.length() != 0 && !isPathSource) {
                openTranslatedFile(new File(fileLink));
            } else {
                String string = getResources().getString(R.string.empty_file);
                Toast toast = Toast.makeText(this, string, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    @Override
    public final void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Both spinners share this listener, and arg0 tells them apart. Every change saves both
        // current positions, not just the one that changed.
        if (arg0 == spinnerFromFile) {
            from_lang = languages.get(spinnerFromFile.getSelectedItemPosition()).code;
            db.saveSelection(spinnerFromFile.getSelectedItemPosition(), spinnerToFile.getSelectedItemPosition());
        }
        if (arg0 == spinnerToFile) {
            to_lang = languages.get(spinnerToFile.getSelectedItemPosition()).code;
            db.saveSelection(spinnerFromFile.getSelectedItemPosition(), spinnerToFile.getSelectedItemPosition());
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> arg0) {
    }

    @Override
    public final void onDestroy() {
        // The helper is closed before the superclass teardown.
        db.close();
        super.onDestroy();
    }

    // The inner class is non-static and reads activity fields such as from_lang, languages and
    // filename.
    @SuppressLint("StaticFieldLeak")
    public final class TranslateTask extends AsyncTask<String, String, String> {

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public final String doInBackground(String... paths) {

            StringBuilder stringBuilder = new StringBuilder();
            try {

                File file = new File(paths[0]);
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;

                while ((line = br.readLine()) != null) {
                    stringBuilder.append(line);
                    stringBuilder.append("\n");
                }

                br.close();
            } catch (Exception e) {
                e.printStackTrace();
                return "FILE_ERROR";
            }

            return stringBuilder.toString();
        }

        @Override
        public final void onProgressUpdate(String... progress) {
        }

        @Override
        public final void onPostExecute(String text) {

            if (text == null) {
                return;
            }
            // A file that contains only the word FILE_ERROR reads back with an added newline, so
            // it never equals the marker.
            if (text.equals("FILE_ERROR")) {
                Toast.makeText(LanguageActivity.this, getString(R.string.file_not_readable), Toast.LENGTH_LONG).show();
                return;
            }

            try {
                // The millisecond timestamp gives each run its own file name. The leading dot
                // keeps the file hidden in file listings.
                String fileName = ".tempfile_" + System.currentTimeMillis() + ".html";
                File sdCard = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), ".RecentPDF");

                // On API 26 and above, Files.createDirectories also makes missing parents, and a
                // failure is only printed. If the folder is still missing, the PrintWriter below
                // throws and the catch shows the save-failure toast.
                if (!sdCard.isDirectory()) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        try {
                            Files.createDirectories(Paths.get(sdCard.getAbsolutePath()), new FileAttribute[0]);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else
                        sdCard.mkdirs();
                }
                // Escape first, then turn newlines into <br>. In the other order the inserted tags
                // would be escaped too. Example: "a<b\nc" becomes "a&lt;b<br>c".
                text = TextUtils.htmlEncode(text).replaceAll("\n", "<br>");
                File file = new File(sdCard, fileName);
                // The path is recorded before writing. If writing throws, no intent is sent.
                outputpath = file.getPath();
                PrintWriter writer = new PrintWriter(file);
                writer.println("<html>\n<body>");
                writer.println(text);
                // Two fixed decoded pieces surround the two codes, each in single quotes and
                // followed by a comma. For example, "en" to "fr" gives piece one, then 'en','fr',
                // then piece two.
                String endTag = decodeBase64("PHNjcmlwdD4KICAgICAgICAgICAgICBmdW5jdGlvbiBndEVsSW5pdCgpIHsKICAgICAgICAgICAgICAgIHZhciBsaWIgPSBuZXcgZ29vZ2xlLnRyYW5zbGF0ZS5UcmFuc2xhdGVTZXJ2aWNlKCk7CiAgICAgICAgICAgICAgICBsaWIuc2V0Q2hlY2tWaXNpYmlsaXR5KGZhbHNlKTsKICAgICAgICAgICAgICAgIGxpYi50cmFuc2xhdGVQYWdlKA==") + "'" + from_lang + "',"+ "'" + to_lang + "',"+ decodeBase64("IGZ1bmN0aW9uIChwcm9ncmVzcywgZG9uZSwgZXJyb3IpIHsKICAgICAgICAgICAgICAgIGlmIChwcm9ncmVzcyA9PSAxMDAgfHwgZG9uZSB8fCBlcnJvcikgewogICAgICAgICAgICAgICAgICAgIG9rLnNob3dQcm9ncmVzcyhwcm9ncmVzcyk7CiAgICAgICAgICAgICAgICAgICAgZG9jdW1lbnQuZ2V0RWxlbWVudEJ5SWQoImd0LWR0LXNwaW5uZXIiKS5zdHlsZS5kaXNwbGF5ID0gIm5vbmUiOwogICAgICAgICAgICAgICAgfQogICAgICAgICAgICB9KTsKICAgICAgICB9CiAgICAgICAgPC9zY3JpcHQ+CiAgICAgICAgICAgIDxzY3JpcHQgc3JjPSJodHRwczovL3RyYW5zbGF0ZS5nb29nbGUuY29tL3RyYW5zbGF0ZV9hL2VsZW1lbnQuanM/YXVzPTAmY2I9Z3RFbEluaXQmY2xpZW50PXd0Ij4KICAgICAgICAgICAgICAgIDwvc2NyaXB0PgogICAgICAgICAgPC9IVE1MPg==");
                // The body is closed first, and the tail is written after it as the page's last
                // content.
                writer.println("</body>\n" + endTag);
                writer.flush();
                writer.close();

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(LanguageActivity.this, getString(R.string.file_save_fail), Toast.LENGTH_LONG).show();
                return;
            }

            // The name comes from the "to" spinner's position when the task finishes, not when it
            // started.
            String langName = languages.get(spinnerToFile.getSelectedItemPosition()).name;
            Intent intent = new Intent(LanguageActivity.this, PdfTransView.class);
            intent.putExtra("filelink", outputpath);
            intent.putExtra("fileName", filename);
            intent.putExtra("langName", langName);
            startActivity(intent);
            // The activity finishes, so Back from the viewer does not return here.
            finish();
        }
    }

    // This inserts the decoded tail in place of every lowercase closing html tag. If the file has
    // no such tag, nothing is added. A read or write error shows a message and opens nothing.
    public final void openTranslatedFile(File file) {
        // The file is read the same way as doInBackground, but on the UI thread, and only an
        // IOException is caught.
        StringBuilder stringBuilder = new StringBuilder();
        try {

            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append("\n");
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.file_not_readable), Toast.LENGTH_LONG).show();
            return;
        }
        String html = stringBuilder.toString();
        // Uppercase closing tags are lowered so the replace below also matches them. Mixed case
        // such as "</Html>" is left alone.
        if (html.contains("</HTML>"))
            html = html.replace("</HTML>", "</html>");
        // The tail is built the same way as in onPostExecute, using the codes current at the time
        // of the tap.
        String endtag = decodeBase64("PHNjcmlwdD4KICAgICAgICAgICAgICBmdW5jdGlvbiBndEVsSW5pdCgpIHsKICAgICAgICAgICAgICAgIHZhciBsaWIgPSBuZXcgZ29vZ2xlLnRyYW5zbGF0ZS5UcmFuc2xhdGVTZXJ2aWNlKCk7CiAgICAgICAgICAgICAgICBsaWIuc2V0Q2hlY2tWaXNpYmlsaXR5KGZhbHNlKTsKICAgICAgICAgICAgICAgIGxpYi50cmFuc2xhdGVQYWdlKA==") + "'" + from_lang + "',"+ "'" + to_lang + "',"+ decodeBase64("IGZ1bmN0aW9uIChwcm9ncmVzcywgZG9uZSwgZXJyb3IpIHsKICAgICAgICAgICAgICAgIGlmIChwcm9ncmVzcyA9PSAxMDAgfHwgZG9uZSB8fCBlcnJvcikgewogICAgICAgICAgICAgICAgICAgIG9rLnNob3dQcm9ncmVzcyhwcm9ncmVzcyk7CiAgICAgICAgICAgICAgICAgICAgZG9jdW1lbnQuZ2V0RWxlbWVudEJ5SWQoImd0LWR0LXNwaW5uZXIiKS5zdHlsZS5kaXNwbGF5ID0gIm5vbmUiOwogICAgICAgICAgICAgICAgfQogICAgICAgICAgICB9KTsKICAgICAgICB9CiAgICAgICAgPC9zY3JpcHQ+CiAgICAgICAgICAgIDxzY3JpcHQgc3JjPSJodHRwczovL3RyYW5zbGF0ZS5nb29nbGUuY29tL3RyYW5zbGF0ZV9hL2VsZW1lbnQuanM/YXVzPTAmY2I9Z3RFbEluaXQmY2xpZW50PXd0Ij4KICAgICAgICAgICAgICAgIDwvc2NyaXB0PgogICAgICAgICAgPC9IVE1MPg==");
        html = html.replace("</html>", endtag);
        File sdCard = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), ".RecentPDF");
        if (!sdCard.isDirectory()) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    Files.createDirectories(Paths.get(sdCard.getAbsolutePath()), new FileAttribute[0]);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else
                sdCard.mkdirs();
        }
        // A new timestamped file is written, so the file named by fileLink is never changed.
        String fileName = ".tempfile_" + System.currentTimeMillis() + ".html";
        File sdFile = new File(sdCard, fileName);
        try {
            // Closing the PrintWriter also closes the stream under it, and the second close on
            // that stream does no harm.
            FileOutputStream fileOStream = new FileOutputStream(sdFile);
            PrintWriter pw = new PrintWriter(fileOStream);
            pw.println(html);
            pw.flush();
            pw.close();
            fileOStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.i("Done", "******* File not found. Did you" +
                    " add a WRITE_EXTERNAL_STORAGE permission to the manifest?");
            Toast.makeText(this, getString(R.string.file_save_fail), Toast.LENGTH_LONG).show();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.file_save_fail), Toast.LENGTH_LONG).show();
            return;
        }

        String langName = languages.get(spinnerToFile.getSelectedItemPosition()).name;
        Intent intent = new Intent(LanguageActivity.this, PdfTransView.class);
        // This passes an absolute path, while onPostExecute passes File.getPath. Both point to the
        // .RecentPDF folder.
        intent.putExtra("filelink", sdFile.getAbsolutePath());
        intent.putExtra("fileName", filename);
        intent.putExtra("langName", langName);
        startActivity(intent);
        finish();
    }

    // The input is decoded with Base64.DEFAULT and the bytes are read as UTF-8. Invalid Base64
    // makes Base64.decode throw IllegalArgumentException.
    public static String decodeBase64(String encoded) {
        String output = new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
        return output;
    }
}
