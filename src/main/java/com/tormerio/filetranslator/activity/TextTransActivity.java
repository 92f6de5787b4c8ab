/*
 * Runs a translation screen: the user types, pastes, dictates or receives text and picks a
 * language pair in two spinners that share one adapter. A background task then sends the text to a
 * web translation endpoint and writes the joined result into the target field. Spinner positions
 * are saved to the database on every change and restored in onCreate. The language codes used by
 * requests and speech live in fields that the spinner callback and the reverse button keep
 * current. Speech output goes through a voice-data check launcher whose callback creates a
 * TextToSpeech engine, and onInit then speaks the field chosen by speakMode. Dictation sets
 * speakMode to 3 so that the finished translation is read aloud too, and the favorite icon is
 * rechecked after each language change and translation.
 */
package com.tormerio.filetranslator.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;

import com.tormerio.filetranslator.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import base.BaseActivity;
import base.LanguageComparator;

import helpers.AdCounter;
import helpers.AdManager;
import helpers.CameraOptionListener;
import helpers.DatabaseHelper;
import helpers.GalleryOptionListener;
import helpers.Language;
import helpers.LanguageAdapter;
import helpers.PickerHelper;
import helpers.PrefsStore;

import org.json.JSONArray;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Text translation screen. Lets the user enter source text, choose source and
 * target languages, translate it through a Google Translate endpoint, and
 * read/copy/share/favorite the result.
 * Also keeps the user's last selected language pair in storage.
 */

public class TextTransActivity extends BaseActivity implements
        TextToSpeech.OnInitListener, View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    /** 11 when the screen was opened with text from an image, otherwise 0. */
    public int inputMode = 0;
    /** Which button started the last speak/translate: 1 target, 2 source, 3 speech input. */
    public int speakMode = 0;
    public ImageButton copyButton;
    public Button translateButton;
    public ImageButton pasteButton;
    public ImageButton deleteButton;
    public ImageButton playTargetButton;
    public ImageButton playSourceButton;
    public ImageButton speakButton; // speech-to-text
    public ImageButton shareButton;
    public ImageButton reverseButton;
    public ImageButton cameraButton;
    public ImageButton favoriteButton;
    public PrefsStore prefsStore;

    public EditText sourceText;
    public EditText targetText;

    public Spinner fromSpinner;
    public Spinner toSpinner;

    public TextToSpeech tts;
    public ProgressDialog progressDialog;
    public String fromLangCode;
    public String toLangCode;

    public DatabaseHelper favoritesDb;

    public PickerHelper pickerHelper;

    public AdManager adHelper;
    public ArrayList<Language> languages; // Language model

    public static final int NO_MODE = 0;

    public final ActivityResultLauncher<Intent> ttsLauncher;
    public final ActivityResultLauncher<Intent> speechLauncher;

    public TextTransActivity() {
        // Registered during construction, since result launchers must be registered before the
        // activity starts. Result code 1 means the engine reports its voice data is present, so a
        // new engine replaces the old one, which is shut down, and onInit speaks according to
        // speakMode. Any other result opens the engine's data installer instead of speaking.
        this.ttsLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), activityResult -> {
            if (activityResult.getResultCode() == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                if (tts != null) tts.shutdown();
                tts = new TextToSpeech(this, this);
            } else {
                final Intent intent = new Intent();
                intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
                this.startActivity(intent);
            }
        });
        // The recognizer returns candidate transcriptions, and only the first is used. It replaces
        // the source text, and translation starts at once, without the network check or ad
        // counting that the translate button does. speakMode is still 3 from the speak button, so
        // onPostExecute then reads the result aloud. A cancelled or failed recognition leaves the
        // source field empty, as the speak button cleared it.
        this.speechLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), activityResult -> {
            if (activityResult.getResultCode() == RESULT_OK) {
                final Intent data = activityResult.getData();
                if (data != null) {
                    sourceText.setText(data.getStringArrayListExtra("android.speech.extra.RESULTS").get(0));
                    this.sourceText.setSelection(this.sourceText.getText().length());
                    try {
                        this.translate();
                        return;
                    } catch (UnsupportedEncodingException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public final void onBackPressed() {
        // Once the stored launch count reaches 5, a back press only clears the rating flag and
        // resets the count to 0, and the screen stays open. The next back press sees a count of 0
        // and runs the default handling.
        if (prefsStore.preferences.getInt("launch_count", 0) >= 5) {
            this.prefsStore.setRatingShown(false);
            this.prefsStore.setLaunchCount(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.text_translator1);
        // The display stays on while this screen is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        final ImageButton back = (ImageButton) this.findViewById(R.id.button_back);
        final TextView title = (TextView) this.findViewById(R.id.textTr_title);
        this.copyButton = this.findViewById(R.id.btnCopy);
        this.pasteButton = this.findViewById(R.id.btnPaste);
        this.deleteButton = this.findViewById(R.id.btnDelete);
        this.playTargetButton = this.findViewById(R.id.btnPlay2);
        this.playSourceButton = this.findViewById(R.id.btnPlay1);
        this.speakButton = this.findViewById(R.id.btnSpeak);
        this.shareButton = this.findViewById(R.id.btnShare_text);
        this.favoriteButton = this.findViewById(R.id.btnFav_text);
        this.translateButton = this.findViewById(R.id.btnTranslateText);
        this.reverseButton = this.findViewById(R.id.btnReverseText);
        this.cameraButton = this.findViewById(R.id.btnCamera);
        this.fromSpinner = this.findViewById(R.id.spinnerFromText);
        this.toSpinner = this.findViewById(R.id.spinnerToText);
        this.sourceText = this.findViewById(R.id.srcText);
        this.targetText = this.findViewById(R.id.dstText);
        this.copyButton.setOnClickListener(this);
        this.pasteButton.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
        this.playTargetButton.setOnClickListener(this);
        this.playSourceButton.setOnClickListener(this);
        this.speakButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        this.favoriteButton.setOnClickListener(this);
        this.translateButton.setOnClickListener(this);
        this.reverseButton.setOnClickListener(this);
        this.cameraButton.setOnClickListener(this);
        this.fromSpinner.setOnItemSelectedListener(this);
        this.toSpinner.setOnItemSelectedListener(this);
        this.pickerHelper = new PickerHelper(this, 0);
        // If opening fails, the error is only logged and setup continues, reading languages and
        // saved positions from the same helper.
        try {
            this.favoritesDb = new DatabaseHelper(this);
            this.favoritesDb.open();
        } catch (SQLException ex) {
            Log.e("DataBaseError", "open >>" + ex);
        }
        this.prefsStore = new PrefsStore(this);
        this.adHelper = new AdManager(this);
        this.adHelper.initialize();
        this.adHelper.loadInterstitial();
        final ArrayList items = new ArrayList();
        this.languages = this.favoritesDb.getLanguages();
        // The list is sorted before any position is used, so every stored or computed spinner
        // position is an index into this sorted order. A different order would make saved
        // positions point at other languages.
        Collections.sort(this.languages, new LanguageComparator());
        final int[] spinnerData = this.favoritesDb.getSavedPositions();
        // The loop finds defaults for a first launch. fromLang is the index of code "en". toLang
        // is the index of the last language whose code occurs inside the device language code,
        // because a later match overwrites an earlier one. Either stays 0, the first sorted
        // language, when nothing matches. Example: with device language "pt" and code "pt" at
        // index 30, toLang ends as 30 unless a later code also occurs inside "pt".
        int counter = 0;
        int fromLang = 0;
        int toLang = 0;
        for (final Language c : this.languages) {
            items.add(c);
            if (c.code.equals("en")) {
                fromLang = counter;
            }
            if (Locale.getDefault().getLanguage().contains(c.code)) {
                toLang = counter;
            }
            ++counter;
        }
        // Only on the first launch are the restored positions replaced by these defaults. The flag
        // is then cleared, so later launches use the stored positions.
        if (this.prefsStore.preferences.getBoolean("isfirsttimelaunch1", true)) {
            spinnerData[0] = fromLang;
            spinnerData[1] = toLang;
            this.prefsStore.setFirstLaunchDone();
        }
        // Both spinners use one adapter over the same sorted list, so a position means the same
        // language in either spinner. The reverse button relies on this when it swaps positions.
        final LanguageAdapter adapter = new LanguageAdapter(this, items);
        this.fromSpinner.setAdapter(adapter);
        this.toSpinner.setAdapter(adapter);
        this.fromSpinner.setSelection(spinnerData[0]);
        this.toSpinner.setSelection(spinnerData[1]);
        // The codes are read here from the restored positions. Later changes reach them through
        // onItemSelected and the reverse button.
        this.fromLangCode = this.languages.get(spinnerData[0]).code;
        this.toLangCode = this.languages.get(spinnerData[1]).code;
        this.inputMode = 0;
        // The mere presence of a "fromImage" key switches to image mode, and its value is not
        // read. In that mode the source text and the screen title come from the extras, and the
        // languages stay as restored. Any other extras bundle is treated as a saved pair: it
        // supplies the spinner positions (0 when missing), both texts and the filled favorite
        // icon.
        final Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            for (final String key : extras.keySet()) {
                if (key.equals("fromImage")) {
                    this.inputMode = 11;
                    break;
                }
            }
            if (this.inputMode == 11) {
                sourceText.setText(extras.getString("fromText"));
                title.setText(extras.getString("title"));
            } else {
                fromSpinner.setSelection(extras.getInt("fromLangId"));
                toSpinner.setSelection(extras.getInt("toLangId"));
                sourceText.setText(extras.getString("fromText"));
                targetText.setText(extras.getString("toText"));
                favoriteButton.setBackgroundResource(R.drawable.favorite);
            }
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                TextTransActivity.this.hideKeyboard();
                TextTransActivity.this.finish();
            }
        });
    }

    @Override
    public final void onDestroy() {
        // The engine exists only after a voice-data check has passed, so it can still be null
        // here.
        if (tts != null) {
            this.tts.stop();
            this.tts.shutdown();
        }
        this.favoritesDb.close();
        super.onDestroy();
    }

    /**
     * Serves both spinners, and parent tells them apart. The selected row's title is recolored
     * white. Then the changed spinner's code is refreshed and both current positions are saved
     * together, so the stored pair matches what the spinners show. The favorite icon is rechecked
     * because the favorite lookup depends on the language names.
     */
    @Override
    public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        ((TextView) parent.findViewById(R.id.title))
                .setTextColor(this.getResources().getColor(R.color.colorWhite));
        if (parent == this.fromSpinner) {
            fromLangCode = languages.get(this.fromSpinner.getSelectedItemPosition()).code;
            this.favoritesDb.saveSelection(this.fromSpinner.getSelectedItemPosition(),
                    this.toSpinner.getSelectedItemPosition());
            updateFavoriteIcon();
            hideKeyboard();
        }
        if (parent == this.toSpinner) {
            toLangCode = languages.get(this.toSpinner.getSelectedItemPosition()).code;
            this.favoritesDb.saveSelection(this.fromSpinner.getSelectedItemPosition(),
                    this.toSpinner.getSelectedItemPosition());
            updateFavoriteIcon();
            hideKeyboard();
        }
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 101 is the request code the camera button uses. Only the first result is checked, since
        // only the camera permission is requested, and a denial does nothing. On a grant the cache
        // directory is emptied first. Any failure there, including a null listing, is swallowed,
        // so the picker dialog still opens.
        if (requestCode == 101 && grantResults.length > 0) {
            int index = 0;
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                final PickerHelper helper = this.pickerHelper;
                final Activity activity = helper.activity;
                // Clear old cached images before picking a new one
                try {
                    final File[] cachedFiles = activity.getCacheDir().listFiles();
                    final int length = cachedFiles.length;
                    for (; index < length; index++) {
                        cachedFiles[index].delete();
                    }
                } catch (Exception ex) {
                }
                // The dialog is created before the listeners, so each option listener receives
                // this same dialog instance together with the picker helper.
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                final View dialogView = activity.getLayoutInflater().inflate(R.layout.camera_dialog, null);
                builder.setView(dialogView);
                final AlertDialog dialog = builder.create();
                final TextView fromCamera = (TextView) dialogView.findViewById(R.id.pick_from_camera);
                final TextView fromGallery = (TextView) dialogView.findViewById(R.id.pick_from_gallery);
                fromCamera.setOnClickListener(new CameraOptionListener(helper, dialog));
                fromGallery.setOnClickListener(new GalleryOptionListener(helper, dialog));
                dialog.show();
            }
        }
    }

    @Override
    public final void onNothingSelected(final AdapterView<?> parent) {
    }

    @Override
    public final void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        new Handler().postDelayed(new DelayedNoopTask(), 3000L);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Releasing the engine here means speech after the screen returns needs a new voice-data
        // check. Each play button launches one, and a passing result builds a fresh engine.
        if (this.tts != null) {
            this.tts.stop();
            this.tts.shutdown();
        }
    }

    @Override
    public final void onInit(final int status) {
        // speakMode picks the field: 1 reads the translation in toLangCode, and 2 reads the source
        // in fromLangCode. Any other mode initializes without speaking. QUEUE_FLUSH drops anything
        // still queued. The locale has an empty country, so only the language code is given.
        if (status == TextToSpeech.SUCCESS) {
            if (this.speakMode == 1) {
                this.tts.setLanguage(new Locale(this.toLangCode, ""));
                this.tts.speak(this.targetText.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
            }
            if (this.speakMode == 2) {
                this.tts.setLanguage(new Locale(this.fromLangCode, ""));
                this.tts.speak(this.sourceText.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // The branches are independent checks on v, and a click matches at most one button.
        if (v == this.translateButton) { // Translate button clicked
            // AdCounter.count is static, so the count survives leaving and reopening this screen.
            // It rises on every press, even when the text is empty or there is no network.
            // Example: presses 1 and 2 leave it at 1 and 2, and press 3 reaches 3, shows the
            // interstitial and resets it to 0.
            AdCounter.count++;
            // every 3rd translation show interstitial Ad
            if (AdCounter.count >= 3) {
                this.adHelper.showInterstitial();
                AdCounter.count = 0;
            }
            // Whitespace-only text counts as empty. The network check only needs an active network
            // that is connected or connecting. It does not prove the endpoint is reachable; the
            // task reports that failure on its own.
            if (this.sourceText.getText().toString().trim().length() != 0) {
                final ConnectivityManager cm = (ConnectivityManager) this.getSystemService(
                        "connectivity");
                final NetworkInfo info = cm.getActiveNetworkInfo();
                boolean hasInternet = false;
                if (info != null && info.isConnectedOrConnecting()) {
                    hasInternet = true;
                }
                if (hasInternet) {
                    try {
                        this.translate();
                    } catch (UnsupportedEncodingException ex) {
                        ex.printStackTrace();
                    }
                    // The keyboard is hidden right after the request starts, not when the result
                    // arrives.
                    this.hideKeyboard();
                } else {
                    Toast.makeText(this,
                            this.getResources().getString(R.string.connectionfail), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this,
                        this.getResources().getString(R.string.emptytext), Toast.LENGTH_SHORT).show();
            }
        }
        // The two positions are swapped and both codes are read back at once rather than waiting
        // for onItemSelected, so a translation started right after reversing uses the new pair.
        // Example: from at position 10 and to at 12 become from 12 and to 10, and that pair is
        // saved.
        if (v == this.reverseButton) { // Reverse button clicked
            final int temp = this.fromSpinner.getSelectedItemPosition();
            this.fromSpinner.setSelection(this.toSpinner.getSelectedItemPosition());
            this.toSpinner.setSelection(temp);
            fromLangCode = languages.get(this.fromSpinner.getSelectedItemPosition()).code;
            toLangCode = languages.get(this.toSpinner.getSelectedItemPosition()).code;
            this.favoritesDb.saveSelection(this.fromSpinner.getSelectedItemPosition(),
                    this.toSpinner.getSelectedItemPosition());
            updateFavoriteIcon();
            hideKeyboard();
        }
        // Only the translation is copied, as a plain-text clip labeled "Copy". An empty target
        // field gives the failure toast instead.
        if (v == this.copyButton) { // Copy button clicked
            if (this.targetText.getText().toString().length() != 0) {
                final ClipboardManager clipboard = (ClipboardManager) this.getSystemService(
                        "clipboard");
                final ClipData clipData = ClipData.newPlainText((CharSequence) "Copy",
                        (CharSequence) this.targetText.getText().toString());
                clipboard.setPrimaryClip(clipData);
                Toast.makeText(this,
                        this.getResources().getString(R.string.copy), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this,
                        this.getResources().getString(R.string.copyfail), Toast.LENGTH_SHORT).show();
            }
        }
        if (v == this.pasteButton) { // Paste button clicked
            final ClipboardManager clipboard = (ClipboardManager) this.getSystemService(
                    "clipboard");
            // Only the first clip item is pasted, replacing the source text. An item without text
            // counts as empty. The cursor moves to the end in both branches.
            if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemAt(0).getText() != null) {
                final ClipData clipData = clipboard.getPrimaryClip();
                final ClipData.Item item = clipData.getItemAt(0);
                final String text = item.getText().toString();
                this.sourceText.setText((CharSequence) text);
                Toast.makeText(this,
                        this.getResources().getString(R.string.paste), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this,
                        this.getResources().getString(R.string.pastefail), Toast.LENGTH_SHORT).show();
            }
            this.sourceText.setSelection(this.sourceText.getText().length());
        }
        // Both fields are cleared, and the icon is set to the border state directly, without a
        // database lookup.
        if (v == this.deleteButton) { // Delete button clicked
            this.sourceText.setText((CharSequence) "");
            this.targetText.setText((CharSequence) "");
            this.favoriteButton.setBackgroundResource(R.drawable.favorite_border);
            Toast.makeText(this,
                    this.getResources().getString(R.string.erase), Toast.LENGTH_SHORT).show();
        }
        // speakMode is set before the empty check, so even a refused press changes it. A non-empty
        // field starts the voice-data check; the ttsLauncher callback builds the engine, and
        // onInit reads the target text.
        if (v == this.playTargetButton) { // Play target text button clicked
            this.speakMode = 1;
            if (this.targetText.getText().toString().isEmpty()) {
                Toast.makeText(this,
                        this.getResources().getString(R.string.sttempty), Toast.LENGTH_SHORT).show();
                return;
            }
            final Intent checkIntent = new Intent();
            checkIntent.setAction("android.speech.tts.engine.CHECK_TTS_DATA");
            this.ttsLauncher.launch(checkIntent);
        }
        // Same sequence as the target button, with mode 2, so onInit reads the source text in
        // fromLangCode.
        if (v == this.playSourceButton) { // Play source text button clicked
            this.speakMode = 2;
            if (this.sourceText.getText().toString().isEmpty()) {
                Toast.makeText(this,
                        this.getResources().getString(R.string.sttempty), Toast.LENGTH_SHORT).show();
                return;
            }
            final Intent checkIntent = new Intent();
            checkIntent.setAction("android.speech.tts.engine.CHECK_TTS_DATA");
            this.ttsLauncher.launch(checkIntent);
        }
        // Mode 3 marks dictation, so the translation that follows is spoken. The recognizer gets
        // fromLangCode as both language and preference. The source field is cleared only after the
        // launch succeeds. With no recognizer available, the launch throws
        // ActivityNotFoundException, the toast shows and the text stays.
        if (v == this.speakButton) { // Speak button (speech-to-text) clicked
            this.speakMode = 3;
            final Intent speechIntent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
            speechIntent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
            speechIntent.putExtra("android.speech.extra.LANGUAGE", this.fromLangCode);
            speechIntent.putExtra("android.speech.extra.LANGUAGE_PREFERENCE", this.fromLangCode);
            try {
                this.speechLauncher.launch(speechIntent);
                sourceText.setText("");
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this,
                        this.getResources().getString(R.string.sttfail), Toast.LENGTH_SHORT).show();
            }
        }
        if (v == this.cameraButton) { // Camera button clicked: onRequestPermissionsResult opens the picker
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 101);
        }
        // The translation goes out as a plain-text send with an empty subject, through a chooser
        // titled "Share with". An empty translation only shows a toast.
        if (v == this.shareButton) { // Share button clicked
            final String msg = this.targetText.getText().toString();
            if (msg.length() != 0) {
                final Intent sendIntent = new Intent("android.intent.action.SEND");
                sendIntent.setType("text/plain");
                sendIntent.putExtra("android.intent.extra.SUBJECT", "");
                sendIntent.putExtra("android.intent.extra.TEXT", msg);
                this.startActivity(Intent.createChooser(sendIntent, "Share with"));
            } else {
                Toast.makeText(this,
                        this.getResources().getString(R.string.sharefail), Toast.LENGTH_SHORT).show();
            }
        }
        // Toggles the favorite. The lookup and removal use the language names and the two texts,
        // while a new row also stores the codes and language ids. A translation is required, but
        // the source text may be empty. The icon follows the toggle directly, without a second
        // lookup.
        if (v == this.favoriteButton) { // Favorite button clicked
            final String fromLang = languages.get(this.fromSpinner.getSelectedItemPosition()).code;
            final String toLang = languages.get(this.toSpinner.getSelectedItemPosition()).code;
            final String langFullFrom = languages.get(this.fromSpinner.getSelectedItemPosition()).name;
            final String langFullTo = languages.get(this.toSpinner.getSelectedItemPosition()).name;
            final int langIdFrom = languages.get(this.fromSpinner.getSelectedItemPosition()).id;
            final int langIdTo = languages.get(this.toSpinner.getSelectedItemPosition()).id;
            // The texts go to the database as bound values, so quotes are stored as typed.
            // updateFavoriteIcon reads them the same way, so lookup, add and remove match the
            // same row.
            final String textFrom = this.sourceText.getText().toString();
            final String textTo = this.targetText.getText().toString();
            if (textTo.length() != 0) {
                if (!this.favoritesDb.isFavorite(langFullFrom, textFrom, langFullTo, textTo)) {
                    this.favoritesDb.addFavorite(fromLang, toLang, langFullFrom, langFullTo,
                            textFrom, textTo, langIdFrom, langIdTo);
                    this.favoriteButton.setBackgroundResource(R.drawable.favorite);
                    Toast.makeText(this,
                            this.getResources().getString(R.string.fav_added), Toast.LENGTH_SHORT).show();
                } else {
                    this.favoritesDb.removeFavorite(langFullFrom, textFrom, langFullTo, textTo);
                    this.favoriteButton.setBackgroundResource(R.drawable.favorite_border);
                    Toast.makeText(this,
                            this.getResources().getString(R.string.fav_removed), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this,
                        this.getResources().getString(R.string.fav_empty), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Encodes the source text, then kicks off the translation request.
     * Encoded text longer than 5000 characters is not sent; a limit message is shown in the target field.
     */
    public final void translate() throws UnsupportedEncodingException {
        // The limit applies to the encoded text, not to what the user typed, so characters that
        // encode to several bytes use up the 5000 faster. Example: "é" becomes "%C3%A9", six
        // characters, so 900 of them encode to 5400 and are refused, while 900 ASCII letters pass.
        final String encodedText = URLEncoder.encode(this.sourceText.getText().toString(), "UTF-8");
        if (encodedText.length() > 5000L) {
            this.targetText.setText((CharSequence) this.getResources().getString(R.string.text_limit_msg));
            return;
        }
        // The request names source and target by code, asks for translated text through dt=t and
        // carries the encoded text last as q. fromLangCode and toLangCode must already hold the
        // spinners' current codes.
        final StringBuilder sb = new StringBuilder()
                .append("https://translate.googleapis.com/translate_a/single?client=gtx&sl=")
                .append(this.fromLangCode).append("&tl=").append(this.toLangCode)
                .append("&dt=t&ie=UTF-8&oe=UTF-8&q=").append(encodedText);
        // The request runs on a background task, so translate returns before any result arrives,
        // and the task fills the target field later.
        new JSONFeedTask().execute(new String[]{sb.toString()});
    }

    /**
     * Uses the source field's window token. Both text fields and the spinners share this
     * activity's window, so the call does not depend on which of them has focus.
     */
    public final void hideKeyboard() {
        final InputMethodManager manager = (InputMethodManager) this.getSystemService("input_method");
        manager.hideSoftInputFromWindow(this.sourceText.getWindowToken(), 0);
    }

    /** Sets the favorite icon according to whether the current texts and languages are saved. */
    public final void updateFavoriteIcon() {
        // Must use the same language names and texts as the favorite button, or a saved entry
        // never shows the filled icon.
        final String langFullFrom = languages.get(this.fromSpinner.getSelectedItemPosition()).name;
        final String langFullTo = languages.get(this.toSpinner.getSelectedItemPosition()).name;
        final String textFrom = this.sourceText.getText().toString();
        final String textTo = this.targetText.getText().toString();
        // Called after spinner changes, a reverse and each successfully parsed translation, so the
        // icon reflects the current texts and languages.
        if (this.favoritesDb.isFavorite(langFullFrom, textFrom, langFullTo, textTo)) {
            this.favoriteButton.setBackgroundResource(R.drawable.favorite);
        } else {
            this.favoriteButton.setBackgroundResource(R.drawable.favorite_border);
        }
    }

    /**
     * The inner task writes its result into this activity's fields and dialog. onPreExecute shows
     * a non-cancelable progress dialog, doInBackground fetches the body on a worker thread, and
     * onPostExecute parses it. Each path in onPostExecute dismisses the dialog.
     */
    @SuppressLint("StaticFieldLeak")
    public final class JSONFeedTask extends AsyncTask {

        @Override
        public final void onProgressUpdate(final Object[] values) {
            super.onProgressUpdate((String[])values);
        }

        @Override
        public final Object doInBackground(final Object[] params) {
            final String[] val = (String[])params;
            final StringBuilder builder = new StringBuilder();
            try {
                final HttpResponse response;
                // Only a 200 status reads the body. Any other status gives the error sentinel, as a
                // failed connection does.
                if ((response = new DefaultHttpClient().execute(new HttpGet(val[0]))).getStatusLine().getStatusCode() == 200) {
                    final InputStream inputStream = response.getEntity().getContent();
                    final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    // Body lines are joined with no separator, which keeps the JSON intact. The
                    // ["ERROR"] literal used below is the failure sentinel that onPostExecute
                    // compares exactly.
                    while (true) {
                        final String nextReadLine;
                        if ((nextReadLine = bufferedReader.readLine()) == null) {
                            break;
                        }
                        builder.append(nextReadLine);
                    }
                    bufferedReader.close();
                    inputStream.close();
                } else {
                    Log.d("JSON", "Failed to download ic_file_black_48dp");
                    builder.append("[\"ERROR\"]");
                }
            } catch (Exception ex) {
                Log.d("readJSONFeed", ex.getLocalizedMessage());
                builder.append("[\"ERROR\"]");
            }
            return builder.toString();
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            (progressDialog = new ProgressDialog(TextTransActivity.this)).setMessage((CharSequence)getApplicationContext().getString(R.string.translating));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public final void onPostExecute(final Object o) {
            final String s;
            // The sentinel shows a connection toast and leaves the target text unchanged.
            if ((s = (String)o).equals("[\"ERROR\"]")) {
                Toast.makeText(TextTransActivity.this, TextTransActivity.this.getResources().getString(R.string.connectionfail), Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            } else {
                try {
                    // The reply's first element is a list of segments, and each segment's first
                    // entry is a translated piece. The pieces are concatenated in order. Example:
                    // [[["Hola ","Hello "],["mundo","world"]]] yields "Hola mundo". A reply of
                    // another shape throws, and the catch only dismisses the dialog and logs,
                    // leaving the target text as it was.
                    final JSONArray json = new JSONArray(s);
                    String jsonStr = "";
                    for (int j = 0; j < json.getJSONArray(0).length(); ++j) {
                        jsonStr += json.getJSONArray(0).getJSONArray(j).getString(0);
                    }
                    progressDialog.dismiss();
                    targetText.setText((CharSequence)jsonStr);
                    updateFavoriteIcon();
                    // After dictation, the translation is read aloud by simulating a press of the
                    // target play button. That press switches speakMode to 1 and starts the
                    // voice-data check.
                    if (speakMode == 3) {
                        playTargetButton.performClick();
                    }
                } catch (Exception ex) {
                    progressDialog.dismiss();
                    Log.d("JSONFeedTask", ex.getLocalizedMessage());
                }
            }
        }
    }
}
