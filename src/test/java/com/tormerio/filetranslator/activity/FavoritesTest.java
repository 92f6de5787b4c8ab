/*
 * Walks one favorite through its whole life. It is saved from TextTransActivity, listed in
 * FavoritesActivity and spoken, then reopened in TextTransActivity with its languages and texts
 * restored. Finally it is deleted, leaving the list and database empty.
 */
package com.tormerio.filetranslator.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tormerio.filetranslator.R;
import com.tormerio.filetranslator.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void savedFavoriteIsListedSpokenReopenedAndDeleted() {
        TextTransActivity t = TextTransTest.open();
        // The spinner positions are kept so the test can check later that reopening restores them.
        int from = t.fromSpinner.getSelectedItemPosition(), to = t.toSpinner.getSelectedItemPosition();
        t.sourceText.setText("it's me");
        t.targetText.setText("soy yo");
        t.favoriteButton.performClick();
        t.reverseButton.performClick(); // the saved pair is now Spanish -> English

        FavoritesActivity f = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        TestSupport.idle();
        assertEquals(View.GONE, f.emptyText.getVisibility());
        // The row shows English to Spanish, the order at saving, even though the screen was
        // reversed afterwards.
        View row = f.favoritesList.getChildAt(0);
        assertEquals("English", text(row, R.id.tv_from_lang));
        assertEquals("Spanish", text(row, R.id.tv_to_lang));
        assertEquals("it's me", text(row, R.id.tv_from_text));
        assertEquals("soy yo", text(row, R.id.tv_to_text));

        row.findViewById(R.id.btn_speak_to).performClick();
        // Speaking first starts an activity for a result; answering it with result code 1 lets the
        // Spanish text be spoken.
        Intent check = shadowOf(f).getNextStartedActivityForResult().intent;
        shadowOf(f).receiveResult(check, 1, null);
        assertEquals("soy yo", TextTransTest.spoken(f.tts, "es"));

        row.findViewById(R.id.btn_open_fav).performClick();
        TextTransActivity back = Robolectric.buildActivity(TextTransActivity.class,
                shadowOf(f).getNextStartedActivity()).setup().get();
        TestSupport.idle();
        assertEquals(from, back.fromSpinner.getSelectedItemPosition());
        assertEquals(to, back.toSpinner.getSelectedItemPosition());
        assertEquals("it's me", back.sourceText.getText().toString());
        assertEquals("soy yo", back.targetText.getText().toString());
        // The reopened pair shows the favorite icon, since it is already saved.
        assertEquals(R.drawable.favorite, TextTransTest.icon(back));

        f.deleteAllButton.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(0, f.favoritesList.getChildCount());
        assertEquals(View.VISIBLE, f.emptyText.getVisibility());
        assertTrue(f.database.getFavorites().isEmpty());
        // With nothing left, the button shows the fav_empty toast.
        f.deleteAllButton.performClick();
        assertEquals(f.getString(R.string.fav_empty), ShadowToast.getTextOfLatestToast());
    }
}
