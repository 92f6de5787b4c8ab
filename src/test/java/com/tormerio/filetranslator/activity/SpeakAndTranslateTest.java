/*
 * Tests for SpeakAndTranslate1 with a Spanish device language. TranslateServer is started once for
 * the class, and AdCounter.clickCount is reset before each test so tap counting starts from zero.
 * speak drives one full microphone round trip: recognizer request, stored translation row, TTS
 * data check and engine init. assertRow lays out the RecyclerView and compares the four text views
 * of one row. The tests cover both mics in opposite directions, stored and listed history, the
 * interstitial on a later tap, pasting non-text, and delete all.
 */
package com.tormerio.filetranslator.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.tormerio.filetranslator.R;
import com.tormerio.filetranslator.TestSupport;

import helpers.AdCounter;
import helpers.DatabaseHelper;
import helpers.SpeakRecord;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import standin.translate.TranslateServer;

/** Speak and translate with its history. The device language is Spanish. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class SpeakAndTranslateTest {

    @BeforeClass
    public static void server() throws Exception {
        TranslateServer.start();
    }

    @Before
    public void resetTaps() {
        AdCounter.clickCount = 0;
    }

    /** Taps a mic, answers the recognizer with phrase, waits for the row, answers the TTS data check. */
    private static void speak(SpeakAndTranslate1 a, int mic, String lang, String phrase, int rows) throws Exception {
        // rows is the total number of records expected after this call, not the number added: the
        // first call passes 1 and the second passes 2.
        a.findViewById(mic).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ask.intent.getAction());
        assertEquals(lang, ask.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        Intent data = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(phrase)));
        shadowOf(a).receiveResult(ask.intent, Activity.RESULT_OK, data);
        TestSupport.await(() -> AdCounter.records.size() >= rows);
        // By the time the row exists, the progress dialog must already be gone.
        assertFalse(a.progressDialog.isShowing());
        ShadowActivity.IntentForResult check = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
        // The data check must pass before the activity creates its engine; the test then reports
        // SUCCESS itself, because the Robolectric engine does not call onInit.
        shadowOf(a).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        shadowOf(a.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    private static void assertRow(SpeakAndTranslate1 a, int position, String... shown) {
        // Under Robolectric the list has no size until it is measured; laying it out in a 1000 by
        // 2000 box creates view holders, so findViewHolderForAdapterPosition does not return null.
        a.recyclerView.measure(0, 0);
        a.recyclerView.layout(0, 0, 1000, 2000);
        View row = a.recyclerView.findViewHolderForAdapterPosition(position).itemView;
        // The order here matches the shown arguments: source language name, target language name,
        // source text, translation.
        int[] ids = {R.id.tv_from_lang, R.id.tv_to_lang, R.id.tv_from_text, R.id.tv_to_text};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], ((TextView) row.findViewById(ids[i])).getText().toString());
        }
    }

    @Test
    public void eachMicTranslatesStoresAndListsWithItsPair() throws Exception {
        SpeakAndTranslate1 a = Robolectric.buildActivity(SpeakAndTranslate1.class).setup().get();
        // The empty-list message shows while no records are stored.
        assertEquals(View.VISIBLE, a.emptyText.getVisibility());

        speak(a, R.id.btnSpeak1, "en", "good morning", 1);
        assertEquals("es", shadowOf(a.tts).getCurrentLanguage().getLanguage());
        // Mic 1 listens in English and speaks the Spanish translation aloud.
        assertEquals("buenos días", shadowOf(a.tts).getLastSpokenText());
        TextToSpeech first = a.tts;
        speak(a, R.id.btnSpeak2, "es", "buenos días", 2);
        // The second round shuts down the first engine and creates a new one set to English.
        assertTrue(shadowOf(first).isShutdown());
        assertEquals("en", shadowOf(a.tts).getCurrentLanguage().getLanguage());

        List<SpeakRecord> stored = a.dbHelper.getSpeakRecords();
        assertEquals(2, stored.size());
        // Records come back in insertion order, so index 0 holds the first phrase spoken.
        assertEquals("en es good morning buenos días", line(stored.get(0)));
        assertEquals("es en buenos días good morning", line(stored.get(1)));
        assertEquals(View.GONE, a.emptyText.getVisibility());
        assertEquals(2, a.resultAdapter.getItemCount());
        assertRow(a, 0, "English", "Spanish", "good morning", "buenos días");
        assertRow(a, 1, "Spanish", "English", "buenos días", "good morning");

        // The third tap shows the interstitial and does not listen.
        a.findViewById(R.id.btnSpeak1).performClick();
        // After two counted taps, the third tap starts no recognizer activity.
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        // A clip that holds only a raw Uri has no text, so paste fails with pastefail.
        a.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newRawUri("link", Uri.parse("https://example.com")));
        a.findViewById(R.id.btnPaste).performClick();
        assertEquals(a.getString(R.string.pastefail), ShadowToast.getTextOfLatestToast());
    }

    private static String line(SpeakRecord r) {
        return r.fromLangCode + " " + r.toLangCode + " " + r.fromText + " " + r.toText;
    }

    @Test
    public void deleteAllEmptiesTableAndList() {
        ContentValues row = new ContentValues();
        row.put("fromLangCode", "en");
        row.put("toLangCode", "es");
        row.put("fromLang", "English");
        row.put("toLang", "Spanish");
        row.put("fromText", "good morning");
        row.put("toText", "buenos días");
        DatabaseHelper db = new DatabaseHelper(ApplicationProvider.getApplicationContext());
        // The row is inserted straight into speak_translate, and the helper is closed before the
        // activity is built, so onCreate loads it from storage.
        db.openHelper.getWritableDatabase().insert("speak_translate", null, row);
        db.close();

        SpeakAndTranslate1 a = Robolectric.buildActivity(SpeakAndTranslate1.class).setup().get();
        assertEquals(View.GONE, a.emptyText.getVisibility());
        assertRow(a, 0, "English", "Spanish", "good morning", "buenos días");

        a.findViewById(R.id.deleteAlls).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the delete and the list refresh run after the confirm button.
        TestSupport.idle();
        assertEquals(0, a.dbHelper.getSpeakRecords().size());
        assertEquals(0, a.resultAdapter.getItemCount());
        assertEquals(View.VISIBLE, a.emptyText.getVisibility());

        a.findViewById(R.id.deleteAlls).performClick();
        // With nothing stored, delete all shows fav_empty instead of a confirm dialog.
        assertEquals(a.getString(R.string.fav_empty), ShadowToast.getTextOfLatestToast());
    }
}
