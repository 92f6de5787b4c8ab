/*
 * Screen that turns typed, pasted or spoken text into a translation, speaks it aloud, and keeps a
 * history list backed by the speak_translate table. Button clicks and speech results both lead to
 * requestTranslation, which starts a TranslateTask GET request built from fromCode, toCode and the
 * URL-encoded text. The task's onPostExecute joins the returned segments and passes them to
 * saveAndShow, which launches a TTS data check, stores the pair and appends the new row to
 * AdCounter.records for the list. The fields fromCode, toCode, inputText, translatedText and
 * reversed carry state between these steps and must be set before a request starts. Each time
 * either spinner changes, both positions are saved through dbHelper.
 */
package com.tormerio.filetranslator.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerio.filetranslator.R;

import java.io.BufferedReader;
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
import helpers.PrefsStore;
import helpers.ResultAdapter;
import helpers.Language;
import helpers.LanguageAdapter;
import helpers.SpeakRecord;
import helpers.DatabaseHelper;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import org.json.JSONArray;

/**
 * Listens to its own buttons, both spinners and the TTS engine's init callback, so one instance
 * handles all of those events.
 */
public class SpeakAndTranslate1 extends BaseActivity implements View.OnClickListener, TextToSpeech.OnInitListener, AdapterView.OnItemSelectedListener {
    public static final int DEFAULT_INDEX = 0;
    public ResultAdapter resultAdapter;
    public AdManager adsHelper;
    public ImageButton btnDeleteAll;
    public ImageButton btnPaste;
    public ImageButton btnReverse;
    public Button btnTranslate;
    public DatabaseHelper dbHelper;
    public EditText edTextInput;
    public TextView emptyText;
    /**
     * Text of the current request, either the edit box contents or the first speech result;
     * saveAndShow stores it as the source text.
     */
    public String inputText;
    public Spinner fromspinner;
    /**
     * Language code used for recognition and sent as sl; after a personTO tap it holds the second
     * spinner's code.
     */
    public String fromCode;
    public RecyclerView recyclerView;
    public ArrayList<Language> languages;
    public Spinner tospinner;
    public ImageButton personFrom;
    public ImageButton personTO;
    public PrefsStore prefs;
    public ProgressDialog progressDialog;
    public String toCode;
    /**
     * Set just before saveAndShow so that onInit can speak it once the TTS engine has started.
     */
    public String translatedText;
    /**
     * True when the latest request came from speech in the second spinner's language; saveAndShow
     * then stores the language pair swapped.
     */
    public boolean reversed = false;
    public TextToSpeech tts;

    
    /**
     * Counts each microphone tap in the shared AdCounter.clickCount. When a tap brings the count
     * to 3 or more while online, the interstitial is shown instead of recognition and the count
     * resets to 0. Starting from 0, taps one and two launch the recognizer and tap three only
     * shows the ad. Offline taps keep counting, so the first online tap after them shows the ad.
     */
    public final void startSpeechRecognition(){
    	
        AdCounter.clickCount++;
    	
        if (AdCounter.clickCount >= 3 && isNetworkAvailable(this))
        {
            adsHelper.showInterstitial();
            AdCounter.clickCount = 0;
        }
        else
        {
        // Free-form recognition in fromCode; the recognized text arrives later in speechLauncher's
        // callback, not here.
        Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, fromCode);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, fromCode);
        try {
            speechLauncher.launch(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getResources().getString(R.string.sttfail), Toast.LENGTH_SHORT).show();
        }
        
        }
    }

    /**
     * Once the stored launch count reaches 5, a back press stays on this screen: it clears the
     * rating-shown flag and resets the count to 0, so the next back press leaves normally.
     */
    @Override
    public final void onBackPressed() {
        if (prefs.preferences.getInt("launch_count", 0) >= 5) {
            prefs.setRatingShown(false);
            prefs.setLaunchCount(0);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Swaps the two spinner positions, reads both codes again from the new positions and saves
        // the pair.
        if (view == btnReverse) {
            int position = fromspinner.getSelectedItemPosition();
            fromspinner.setSelection(tospinner.getSelectedItemPosition());
            tospinner.setSelection(position);
            fromCode = languages.get(fromspinner.getSelectedItemPosition()).code;
            toCode = languages.get(tospinner.getSelectedItemPosition()).code;
            dbHelper.saveSelection(fromspinner.getSelectedItemPosition(), tospinner.getSelectedItemPosition());
        } else if (view == btnTranslate) {
            // Cleared so that a typed request is stored in spinner order.
            reversed = false;
            fromCode = languages.get(fromspinner.getSelectedItemPosition()).code;
            toCode = languages.get(tospinner.getSelectedItemPosition()).code;
            inputText = edTextInput.getText().toString();
            // The network is checked before emptiness, so an empty box while offline shows the
            // connection toast.
            if (!isNetworkAvailable(this)) {
                Toast.makeText(this, getResources().getString(R.string.connectionfail), Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                if (inputText.length() != 0) {
                    // requestTranslation(true) reads the edit box again and clears it.
                    requestTranslation(true);
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edTextInput.getWindowToken(), 0);
                    return;
                }
                Toast.makeText(this, getResources().getString(R.string.emptytext), Toast.LENGTH_SHORT).show();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (view == btnPaste) {
            ClipboardManager myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Only a first clip item that has text is pasted; an empty clipboard or a clip without
            // text shows the failure toast.
            if (myClipboard.hasPrimaryClip() && myClipboard.getPrimaryClip().getItemAt(0).getText() != null) {
                edTextInput.setText(myClipboard.getPrimaryClip().getItemAt(0).getText().toString());
                Toast.makeText(this, getResources().getString(R.string.paste), Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(this, getResources().getString(R.string.pastefail), Toast.LENGTH_SHORT).show();
        }
        else if (view == personFrom)
        {
        	
            // Speech in the first spinner's language, translated into the second spinner's
            // language.
            reversed = false;
            fromCode = languages.get(fromspinner.getSelectedItemPosition()).code;
            toCode = languages.get(tospinner.getSelectedItemPosition()).code;
            startSpeechRecognition();
        }
        else if (view == personTO)
        {

            // Speech in the second spinner's language. The codes are taken the other way round, so
            // recognition and translation both run from the second spinner to the first.
            reversed = true;
            fromCode = languages.get(tospinner.getSelectedItemPosition()).code;
            toCode = languages.get(fromspinner.getSelectedItemPosition()).code;
            startSpeechRecognition();
        
        }
        else if (view == btnDeleteAll)
        {
            // Reloads the stored rows so the check reflects the table; when there are none, only
            // the empty toast is shown.
            if ((AdCounter.records = dbHelper.getSpeakRecords()).size() > 0) {
                new AlertDialog.Builder(this)
                        .setTitle(getApplicationContext().getString(R.string.delete_speak_item))
                        .setMessage(getApplicationContext().getString(R.string.delete_fav_item_msg))
                        .setPositiveButton(getApplicationContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            @SuppressLint("NotifyDataSetChanged")
                            public final void onClick(DialogInterface dialog, int which) {
                                DatabaseHelper databaseHelper = dbHelper;
                                try {
                                    // Opens a writable handle for this delete only and closes it
                                    // afterwards. setTransactionSuccessful must come before
                                    // endTransaction for the delete to be committed.
                                    databaseHelper.db = databaseHelper.openHelper.getWritableDatabase();
                                    databaseHelper.db.beginTransaction();
                                    databaseHelper.db.execSQL("DELETE FROM 'speak_translate'");
                                    databaseHelper.db.setTransactionSuccessful();
                                    databaseHelper.db.endTransaction();
                                    databaseHelper.db.close();
                                } catch (SQLException e) {
                                    Log.e("DataAdapter", "getTestData >>" + e);
                                }
                                // These run after the try, so the list and the label change
                                // whether or not the delete succeeded.
                                AdCounter.records.clear();
                                emptyText.setVisibility(View.VISIBLE);
                                resultAdapter.notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton(getApplicationContext().getString(R.string.no_1), new DismissListener())
                        .create().show();
                return;
            }
            Toast.makeText(this, getResources().getString(R.string.fav_empty), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Launched by saveAndShow to check for TTS voice data; its callback creates the engine that
     * speaks the translation.
     */
    public final ActivityResultLauncher speechTtsLauncher;
    
    /**
     * Both launchers are registered in the constructor because the activity result API requires
     * registration before the activity starts.
     */
    public SpeakAndTranslate1() {
        this.speechTtsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback() {
            @Override
            public final void onActivityResult(Object obj) {
                SpeakAndTranslate1 speakAndTranslate = SpeakAndTranslate1.this;
                // 1 is the "voice data present" result of the TTS data check. The engine is
                // created here, replacing and shutting down the old one, and its onInit speaks the
                // translation. Any other result opens the engine's install screen instead.
                if (((ActivityResult) obj).getResultCode() == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                    if (speakAndTranslate.tts != null) speakAndTranslate.tts.shutdown();
                    speakAndTranslate.tts = new TextToSpeech(speakAndTranslate, speakAndTranslate);
                } else {
                    Intent installIntent = new Intent();
                    installIntent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
                    speakAndTranslate.startActivity(installIntent);
                }
            }
        });
        // Receives the recognizer's output. Only RESULT_OK with data is handled, and only the
        // first candidate is used.
        this.speechLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback() {
            @Override
            public final void onActivityResult(Object obj) {
                ActivityResult result = (ActivityResult) obj;
                if (result.getResultCode() == RESULT_OK) {
                    Intent intent = result.getData();
                    if (intent != null) {
                        ArrayList<String> stringArrayListExtra = intent.getStringArrayListExtra("android.speech.extra.RESULTS");
                        SpeakAndTranslate1 speakAndTranslate = SpeakAndTranslate1.this;
                        // The spoken text goes into inputText, where requestTranslation(false)
                        // reads it instead of reading the edit box.
                        speakAndTranslate.inputText = stringArrayListExtra.get(0);
                        if (speakAndTranslate.isNetworkAvailable(speakAndTranslate)) {
                            try {
                                if (speakAndTranslate.inputText.length() != 0) {
                                    speakAndTranslate.requestTranslation(false);
                                } else {
                                    Toast.makeText(speakAndTranslate, speakAndTranslate.getResources().getString(R.string.emptytext), Toast.LENGTH_SHORT).show();
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(speakAndTranslate, speakAndTranslate.getResources().getString(R.string.connectionfail), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }
    
    

    /**
     * Binds the views and opens the database, then loads and sorts the languages and restores both
     * spinner positions and the history list. After that it starts banner and interstitial loading
     * and delayed zoom animations on the two mic buttons. Every handler uses dbHelper and
     * languages, so they are set up here before any click can arrive.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speak_translate1);
        ImageButton btnBack = findViewById(R.id.button_back);
        btnDeleteAll = findViewById(R.id.deleteAlls);
        personFrom = findViewById(R.id.btnSpeak1);
        personTO = findViewById(R.id.btnSpeak2);
        btnReverse = findViewById(R.id.btnReverse);
        btnPaste = findViewById(R.id.btnPaste);
        btnTranslate = findViewById(R.id.btnTranslate);
        fromspinner = findViewById(R.id.spinnerFrom);
        tospinner = findViewById(R.id.spinnerTo);
        edTextInput = findViewById(R.id.editText);
        recyclerView = findViewById(R.id.recyclerView);
        emptyText = findViewById(R.id.tv_not_found2);
        btnReverse.setOnClickListener(this);
        btnDeleteAll.setOnClickListener(this);
        btnPaste.setOnClickListener(this);
        btnTranslate.setOnClickListener(this);
        fromspinner.setOnItemSelectedListener(this);
        tospinner.setOnItemSelectedListener(this);
        personFrom.setOnClickListener(this);
        personTO.setOnClickListener(this);
        // An SQLException on open is only logged, and dbHelper is still used below.
        try {
            dbHelper = new DatabaseHelper(this);
            dbHelper.open();
        } catch (SQLException e) {
            Log.e("SQLException", "open >>" + e);
        }
        prefs = new PrefsStore(this);
        adsHelper = new AdManager(this);
        ArrayList arrayList = new ArrayList();
        languages = dbHelper.getLanguages();
        // The list is sorted before any position is used, so saved indexes refer to the sorted
        // order.
        Collections.sort(languages, new LanguageComparator());
        // Two saved positions: index 0 for the from spinner and index 1 for the to spinner.
        int[] savedIndexes = dbHelper.getSavedPositions();
        int englishPosition = 0;
        int devicePosition = 0;
        for (int position = 0; position < languages.size(); position++) {
            Language languageItem = languages.get(position);
            arrayList.add(languageItem);
            // Position of English; it stays 0 if no code equals en.
            if (languageItem.code.equals("en")) {
                englishPosition = position;
            }
            // Matches when the device language string contains the code. A later match in sorted
            // order overwrites an earlier one, and 0 is kept if nothing matches.
            if (Locale.getDefault().getLanguage().contains(languageItem.code)) {
                devicePosition = position;
            }
        }
        // On first launch the saved pair is replaced by English as source and the device language
        // as target, and the launch is marked done so later launches use the saved pair.
        if (prefs.preferences.getBoolean("isfirsttimelaunch1", true)) {
            savedIndexes[0] = englishPosition;
            savedIndexes[1] = devicePosition;
            prefs.setFirstLaunchDone();
        }
        // One adapter over a copy of the sorted list serves both spinners, so a position means the
        // same language in either one.
        LanguageAdapter languageAdapter = new LanguageAdapter(this, arrayList);
        fromspinner.setAdapter(languageAdapter);
        tospinner.setAdapter(languageAdapter);
        fromspinner.setSelection(savedIndexes[0]);
        tospinner.setSelection(savedIndexes[1]);
        fromCode = languages.get(savedIndexes[0]).code;
        toCode = languages.get(savedIndexes[1]).code;
        // The shared records list is replaced by the rows stored in the table.
        AdCounter.records.clear();
        AdCounter.records = dbHelper.getSpeakRecords();
        if (AdCounter.records.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        }
        resultAdapter = new ResultAdapter(this, recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(resultAdapter);
        // Scrolls to the newest entry, which sits at the end of the list.
        recyclerView.scrollToPosition(AdCounter.records.size() - 1);
        adsHelper.loadBanner();
        adsHelper.loadInterstitial();
        // The two mic buttons start their zoom animation 1 s and 1.5 s after creation.
        personFrom.postDelayed(new Runnable() {
            @Override
            public final void run() {
                personFrom.startAnimation(AnimationUtils.loadAnimation(SpeakAndTranslate1.this, R.anim.zooming));
            }
        }, 1000);
        personTO.postDelayed(new Runnable() {
            @Override
            public final void run() {
                personTO.startAnimation(AnimationUtils.loadAnimation(SpeakAndTranslate1.this, R.anim.zooming));
            }
        }, 1500);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edTextInput.getWindowToken(), 0);
                finish();
            }
        });
    }
    
    

    /**
     * Stops any speech and releases the TTS engine, then closes the database helper opened in
     * onCreate.
     */
    @Override
    public final void onDestroy() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        dbHelper.close();
        super.onDestroy();
    }

    /**
     * Updates the code for whichever spinner changed and saves both positions, so the pair
     * survives restarts.
     */
    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long j) {
        if (adapterView == fromspinner) {
            fromCode = languages.get(fromspinner.getSelectedItemPosition()).code;
            dbHelper.saveSelection(fromspinner.getSelectedItemPosition(), tospinner.getSelectedItemPosition());
        }
        if (adapterView == tospinner) {
            toCode = languages.get(tospinner.getSelectedItemPosition()).code;
            dbHelper.saveSelection(fromspinner.getSelectedItemPosition(), tospinner.getSelectedItemPosition());
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Shows a blocking progress dialog, fetches the response on a background thread and parses it
     * back on the main thread. It writes the activity's progressDialog and translatedText.
     */
    @SuppressLint("StaticFieldLeak")
    public final class TranslateTask extends AsyncTask<String, String, String> {
        TranslateTask() {
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SpeakAndTranslate1.this);
            progressDialog.setMessage("Translating...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public final String doInBackground(String... strArr) {
            StringBuilder sb = new StringBuilder();
            try {
                HttpResponse response = new DefaultHttpClient().execute(new HttpGet(strArr[0]));
                // A non-200 status returns the error sentinel, so onPostExecute shows the
                // connection toast.
                if (response.getStatusLine().getStatusCode() == 200) {
                    InputStream inputStream = response.getEntity().getContent();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) {
                            break;
                        }
                        sb.append(readLine);
                    }
                    bufferedReader.close();
                    inputStream.close();
                } else {
                    Log.d("JSON", "Failed");
                    sb.append("[\"ERROR\"]");
                }
            } catch (Exception e) {
                Log.d("readJSONFeed", e.getLocalizedMessage());
                sb.append("[\"ERROR\"]");
            }
            return sb.toString();
        }

        @Override
        public final void onProgressUpdate(String... strArr) {
        }

        @Override
        public final void onPostExecute(String str) {
            if (str.equals("[\"ERROR\"]")) {
                Toast.makeText(SpeakAndTranslate1.this, SpeakAndTranslate1.this.getResources().getString(R.string.connectionfail), Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
                return;
            }
            try {
                // The response is a nested array whose first element lists the translated
                // segments, each with its translated text at index 0, and these are joined in
                // order. For example, a first element of [["Hola ","Hello "],["mundo","world"]]
                // gives "Hola mundo".
                JSONArray jSONArray = new JSONArray(str);
                String result = "";
                for (int i = 0; i < jSONArray.getJSONArray(0).length(); i++) {
                    result = result + jSONArray.getJSONArray(0).getJSONArray(i).getString(0);
                }
                progressDialog.dismiss();
                // translatedText must be set before saveAndShow, because the TTS engine started
                // from there reads it in onInit.
                translatedText = result;
                saveAndShow(SpeakAndTranslate1.this, inputText, result);
            } catch (Exception e) {
                progressDialog.dismiss();
                Log.d("JSONFeedTask", e.getLocalizedMessage());
            }
        }
    }

     /**
      * Static, so it takes the activity as a parameter. With a non-empty translation it launches
      * the TTS data check, inserts the pair into speak_translate, then reads back the row with the
      * highest id and appends it to AdCounter.records, so the list shows it with its stored id.
      * Codes, names and images come from the spinners' current positions, not from fromCode and
      * toCode.
      */
     public static void saveAndShow(SpeakAndTranslate1 speakAndTranslate, String sourceText, String translation) {
    	 
    	 // Hidden before any check, even when nothing ends up stored.
    	 speakAndTranslate.emptyText.setVisibility(View.GONE);
    	 String fromLangCode = speakAndTranslate.languages.get(speakAndTranslate.fromspinner.getSelectedItemPosition()).code;
         String toLangCode = speakAndTranslate.languages.get(speakAndTranslate.tospinner.getSelectedItemPosition()).code;
         String fromLangName = speakAndTranslate.languages.get(speakAndTranslate.fromspinner.getSelectedItemPosition()).name;
         String toLangName = speakAndTranslate.languages.get(speakAndTranslate.tospinner.getSelectedItemPosition()).name;
         int imageFrom = speakAndTranslate.languages.get(speakAndTranslate.fromspinner.getSelectedItemPosition()).imageId;
         int imageTo = speakAndTranslate.languages.get(speakAndTranslate.tospinner.getSelectedItemPosition()).imageId;
         
         
         if (translation.length() != 0) {
        	 
        	 if (translation.length() == 0) {
        		    Toast.makeText(speakAndTranslate, speakAndTranslate.getResources().getString(R.string.sttempty), Toast.LENGTH_SHORT).show();
        		    
        		} else {
        		    Intent checkTTSIntent = new Intent();
        		    checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        		    // The check's result arrives later in speechTtsLauncher's callback, after the
        		    // insert below has run.
        		    speakAndTranslate.speechTtsLauncher.launch(checkTTSIntent);
        		}

             DatabaseHelper databaseHelper = speakAndTranslate.dbHelper;
             // Speech came from the second spinner's language: store the pair the other way round.
             if (speakAndTranslate.reversed) {
                 String code = toLangCode;
                 toLangCode = fromLangCode;
                 fromLangCode = code;
                 String name = toLangName;
                 toLangName = fromLangName;
                 fromLangName = name;
                 int image = imageTo;
                 imageTo = imageFrom;
                 imageFrom = image;
             }
             try {
 				// The values are bound as parameters in the same order as the column list, so
 				// quotes in the texts do not affect the statement.
 				databaseHelper.db = databaseHelper.openHelper.getWritableDatabase();
 				databaseHelper.db.beginTransaction();
 				StringBuilder sb = new StringBuilder("INSERT INTO '");
 				sb.append("speak_translate");
 				sb.append("'");
 				sb.append("(fromLangCode, toLangCode, fromLang, toLang, fromText, toText, imageIdFrom, imageIdTo)");
 				sb.append(" VALUES(?, ?, ?, ?, ?, ?, ?, ?)");
 				databaseHelper.db.execSQL(sb.toString(), new Object[]{
 						fromLangCode, toLangCode, fromLangName, toLangName,
 						sourceText, translation, imageFrom, imageTo});
 				databaseHelper.db.setTransactionSuccessful();
 				databaseHelper.db.endTransaction();
 				databaseHelper.db.close();
             } catch (SQLException e) {
                 Log.e("DataAdapter", "getTestData >>" + e);
                 // When the insert fails, nothing is appended to the list.
                 return;
             }
             
             
         } else {
             // Nothing was stored, so there is no new row to list.
             return;
         }
         
         ArrayList<SpeakRecord> records = AdCounter.records;
         DatabaseHelper dbHelper2 = speakAndTranslate.dbHelper;
         SpeakRecord speakRecord = new SpeakRecord();
         try {
        	 
 			// ORDER BY id with moveToLast picks the row with the highest id, taken as the one just
 			// inserted. After moveToLast, moveToNext returns false, so the loop body runs once.
 			dbHelper2.db = dbHelper2.openHelper.getReadableDatabase();
 			Cursor rawQuery = dbHelper2.db.rawQuery("SELECT * FROM '" + "speak_translate" + "' ORDER BY id", null);
 			if (rawQuery.moveToLast()) {
 				final int i = 0;
 				while (true) {
 					// Columns are read by position: id at 0, then the eight inserted values at 1
 					// to 8.
 					speakRecord.id = rawQuery.getInt(i);
 					speakRecord.fromLangCode = rawQuery.getString(i + 1);
 					speakRecord.toLangCode = rawQuery.getString(i + 2);
 					speakRecord.fromLang = rawQuery.getString(i + 3);
 					speakRecord.toLang = rawQuery.getString(i + 4);
 					speakRecord.fromText = rawQuery.getString(i + 5);
 					speakRecord.toText = rawQuery.getString(i + 6);
 					speakRecord.imageIdFrom = rawQuery.getInt(i + 7);
 					speakRecord.imageIdTo = rawQuery.getInt(i + 8);
 					if (!rawQuery.moveToNext()) {
 						break;
 					}
 				}
 			}
 			rawQuery.close();
 			dbHelper2.db.close();

 		} catch (SQLException e) {
 			Log.e("DataAdapter", "getTestData >>" + e);
 		}
        
        // Adds the new record at the end and scrolls to it.
        records.add(speakRecord);
        speakAndTranslate.resultAdapter.notifyDataSetChanged();
        speakAndTranslate.recyclerView.setAdapter(speakAndTranslate.resultAdapter);
        speakAndTranslate.recyclerView.scrollToPosition(AdCounter.records.size() - 1);
        
     
     }

    /**
     * Called by the engine created in speechTtsLauncher's callback. It speaks translatedText in
     * toCode's language and drops anything already queued; if init fails, nothing is spoken.
     */
    @Override
    public final void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            tts.setLanguage(new Locale(toCode, ""));
            tts.speak(translatedText, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    /**
     * True when there is an active network that is connected or still connecting; no active
     * network counts as offline.
     */
    public final boolean isNetworkAvailable(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Launches the speech recognizer from startSpeechRecognition and is assigned in the
     * constructor.
     */
    public final ActivityResultLauncher speechLauncher;

    /**
     * When fromInput is true, the text comes from the edit box, which is then cleared; when false,
     * inputText from speech is used. The text is URL-encoded as UTF-8 and sent with fromCode as sl
     * and toCode as tl, so both codes must be set first.
     */
    public final void requestTranslation(boolean fromInput) throws UnsupportedEncodingException {
        String str;
        if (fromInput) {
            str = URLEncoder.encode(edTextInput.getText().toString(), "UTF-8");
            edTextInput.setText("");
        } else {
            str = URLEncoder.encode(inputText, "UTF-8");
        }
        new TranslateTask().execute("https://translate.googleapis.com/translate_a/single?client=gtx&sl=" + this.fromCode + "&tl=" + this.toCode + "&dt=t&ie=UTF-8&oe=UTF-8&q=" + str);
    }
}
