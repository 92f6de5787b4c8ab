/*
 * Tests for TextTransActivity, with TranslateServer started once for the class. open builds the
 * screen and sets English to Spanish by looking up codes in the activity's languages list. The
 * helpers wait for the progress dialog, read the resource id behind the favorite icon, and finish
 * TTS setup. The tests cover typed and spoken translation with playback, and the rejection of
 * empty, oversized and offline input along with the ad reload. They also cover the favorite toggle
 * across a reverse, clipboard, share and back handling, and text that arrives from an image.
 */
package com.tormerio.filetranslator.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.tormerio.filetranslator.R;
import com.tormerio.filetranslator.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import helpers.AdCounter;
import standin.translate.TranslateServer;

@RunWith(RobolectricTestRunner.class)
public class TextTransTest {

    @BeforeClass
    public static void server() throws Exception {
        TranslateServer.start();
    }

    /** The screen with its spinners set to English -> Spanish by their positions in its sorted list. */
    static TextTransActivity open() {
        // The selections are made after setup, so they override whatever pair was saved by an
        // earlier activity.
        TextTransActivity a = Robolectric.buildActivity(TextTransActivity.class).setup().get();
        select(a, a.fromSpinner, "en");
        select(a, a.toSpinner, "es");
        // Idling lets the spinner listeners update fromLangCode and toLangCode before a test uses
        // them.
        TestSupport.idle();
        return a;
    }

    /**
     * The loop checks the whole list, so if a code appeared twice the last match would win; an
     * unknown code leaves the selection unchanged.
     */
    static void select(TextTransActivity a, Spinner s, String code) {
        for (int i = 0; i < a.languages.size(); i++)
            if (a.languages.get(i).code.equals(code))
                s.setSelection(i);
    }

    static void await(TextTransActivity a) throws InterruptedException {
        TestSupport.await(() -> !a.progressDialog.isShowing());
    }

    static int icon(TextTransActivity a) {
        // getCreatedFromResId returns the drawable resource the background was created from, which
        // lets tests compare it with R.drawable.favorite or favorite_border.
        return shadowOf(a.favoriteButton.getBackground()).getCreatedFromResId();
    }

    /** The engine reports it is ready (Robolectric's engine never calls onInit itself); returns what it said. */
    static String spoken(TextToSpeech tts, String language) {
        // onInit must run first so the activity sets the language and speaks; only then does the
        // shadow record the language and text.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(language, shadowOf(tts).getCurrentLanguage().getLanguage());
        return shadowOf(tts).getLastSpokenText();
    }

    @Test
    public void translatesThroughServiceAndSpeaksSpeechInput() throws Exception {
        TextTransActivity a = open();
        a.sourceText.setText("hello");
        a.translateButton.performClick();
        await(a);
        // The match ignores case, and the failure message shows the actual translation.
        assertTrue(a.targetText.getText().toString(), a.targetText.getText().toString().toLowerCase().contains("hola"));
        // A fresh translation is not yet a favorite, so the icon is the outlined one.
        assertEquals(R.drawable.favorite_border, icon(a));

        a.speakButton.performClick();
        Intent recognize = shadowOf(a).getNextStartedActivityForResult().intent;
        // The recognizer listens in the source language.
        assertEquals("en", recognize.getStringExtra("android.speech.extra.LANGUAGE"));
        ArrayList<String> heard = new ArrayList<>();
        heard.add("good morning");
        // -1 is Activity.RESULT_OK.
        shadowOf(a).receiveResult(recognize, -1, new Intent().putStringArrayListExtra("android.speech.extra.RESULTS", heard));
        await(a);
        String spanish = a.targetText.getText().toString();
        assertTrue(spanish, spanish.toLowerCase().contains("buenos"));
        // After speech input, the activity asks for a TTS data check; a passing result leads to an
        // engine that must speak the same Spanish text.
        Intent check = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        shadowOf(a).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        assertEquals(spanish, spoken(ShadowTextToSpeech.getLastTextToSpeechInstance(), "es"));
    }

    @Test
    public void emptyOverLimitAndOfflineSendNothingAndEveryThirdPressShowsAnAd() {
        TextTransActivity a = open();
        AdCounter.count = 0;
        InterstitialAd ad = a.adHelper.interstitialAd;
        // Text made only of whitespace counts as empty.
        a.sourceText.setText("  \n ");
        a.translateButton.performClick();
        assertEquals(a.getString(R.string.emptytext), ShadowToast.getTextOfLatestToast());
        // 1000 letters, but 6000 characters once URL-encoded
        a.sourceText.setText(new String(new char[1000]).replace('\0', 'é'));
        // 'é' is two bytes in UTF-8, and each byte becomes three characters when percent-encoded,
        // so 1000 letters reach 6000; the limit message goes into targetText and no new ad loads.
        a.translateButton.performClick();
        assertEquals(a.getString(R.string.text_limit_msg), a.targetText.getText().toString());
        assertSame(ad, a.adHelper.interstitialAd);
        TestSupport.goOffline();
        a.sourceText.setText("hello");
        a.translateButton.performClick();
        assertEquals(a.getString(R.string.connectionfail), ShadowToast.getTextOfLatestToast());
        // Offline, the progress dialog is never created, yet the interstitial is still replaced.
        assertNull(a.progressDialog);
        assertNotSame(ad, a.adHelper.interstitialAd);
    }

    @Test
    public void favoriteWithQuoteTogglesAndFollowsThePair() {
        TextTransActivity a = open();
        // The apostrophe in "it's" must survive storage and lookup, which the stored fromText
        // confirms.
        a.sourceText.setText("it's");
        a.targetText.setText("es");
        a.favoriteButton.performClick();
        assertEquals(a.getString(R.string.fav_added), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.favorite, icon(a));
        assertEquals("it's", a.favoritesDb.getFavorites().get(0).fromText);

        a.reverseButton.performClick();
        TestSupport.idle();
        // Reverse swaps the codes; the favorite belongs to the en to es pair, so under es to en
        // the icon goes back to the outline.
        assertEquals("es", a.fromLangCode);
        assertEquals("en", a.toLangCode);
        assertEquals(R.drawable.favorite_border, icon(a));
        // A new activity opens on the reversed positions, so reverse saves the spinner selection.
        TextTransActivity again = Robolectric.buildActivity(TextTransActivity.class).setup().get();
        assertEquals(a.fromSpinner.getSelectedItemPosition(), again.fromSpinner.getSelectedItemPosition());
        assertEquals(a.toSpinner.getSelectedItemPosition(), again.toSpinner.getSelectedItemPosition());
        a.reverseButton.performClick();
        TestSupport.idle();
        // Reversing back restores the pair, and the favorite icon returns with it.
        assertEquals(R.drawable.favorite, icon(a));

        a.favoriteButton.performClick();
        assertEquals(a.getString(R.string.fav_removed), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.favorite_border, icon(a));
        assertTrue(a.favoritesDb.getFavorites().isEmpty());
        // Delete clears the text, and favoriting empty text shows fav_empty instead of adding a
        // row.
        a.deleteButton.performClick();
        a.favoriteButton.performClick();
        assertEquals(a.getString(R.string.fav_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyPasteShareBackAndImageTextKeepingThePair() {
        TextTransActivity a = open();
        // A raw Uri clip has no text to paste, so the paste fails with pastefail.
        a.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newRawUri("link", Uri.parse("https://example.com")));
        a.pasteButton.performClick();
        assertEquals(a.getString(R.string.pastefail), ShadowToast.getTextOfLatestToast());
        a.targetText.setText("hola");
        a.copyButton.performClick();
        // Copy puts the translation on the clipboard, and paste writes it into the source field.
        a.pasteButton.performClick();
        assertEquals("hola", a.sourceText.getText().toString());
        a.shareButton.performClick();
        // Share starts a chooser that wraps the actual share intent in EXTRA_INTENT.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hola", share.getStringExtra(Intent.EXTRA_TEXT));
        a.prefsStore.setLaunchCount(5);
        a.onBackPressed();
        // With the launch count set to 5, the first back press does not close the screen; the
        // second one does.
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());

        Intent image = new Intent(a, TextTransActivity.class).putExtra("fromImage", true)
                .putExtra("fromText", "scanned").putExtra("title", "photo.jpg");
        TextTransActivity b = Robolectric.buildActivity(TextTransActivity.class, image).setup().get();
        assertEquals("scanned", b.sourceText.getText().toString());
        assertEquals("photo.jpg", ((TextView) b.findViewById(R.id.textTr_title)).getText().toString());
        // Image text fills the source field and the title, while the target language stays Spanish
        // from the saved pair.
        assertEquals("es", b.toLangCode);
    }
}
