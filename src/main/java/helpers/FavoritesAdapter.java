/*
 * Binds rows straight from the static AdCounter.favorites list, so changes to that list appear
 * only after a notify call on this adapter. The speak buttons pass text and language code to
 * FavoritesActivity and start the TTS data check. The open button turns the stored language ids
 * into positions in the name-sorted language list and opens TextTransActivity with them.
 */
package helpers;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.tormerio.filetranslator.R;
import com.tormerio.filetranslator.activity.FavoritesActivity;
import com.tormerio.filetranslator.activity.TextTransActivity;

import java.util.ArrayList;
import java.util.Collections;

import base.LanguageComparator;

/** Rows of AdCounter.favorites: both languages and texts, a speak button for each text and an open button. */
public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.Holder> {
    public FavoritesActivity activity;
    public RecyclerView recyclerView;

    /**
     * Extends ResultAdapter.Holder for bind(record) and adds the three buttons of a favorite row.
     */
    public static class Holder extends ResultAdapter.Holder {
        public ImageButton speakFrom, speakTo, open;

        public Holder(View view) {
            super(view);
            speakFrom = view.findViewById(R.id.btn_speak_from);
            speakTo = view.findViewById(R.id.btn_speak_to);
            open = view.findViewById(R.id.btn_open_fav);
        }
    }

    public FavoritesAdapter(FavoritesActivity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_favorite, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The listeners capture the record of this bind and are set again whenever the holder is
        // rebound.
        final SpeakRecord record = AdCounter.favorites.get(position);
        holder.bind(record);
        holder.speakFrom.setOnClickListener(v -> speak(record.fromText, record.fromLangCode));
        holder.speakTo.setOnClickListener(v -> speak(record.toText, record.toLangCode));
        holder.open.setOnClickListener(v -> open(record));
    }

    @Override
    public int getItemCount() {
        return AdCounter.favorites.size();
    }

    /** FavoritesActivity speaks textToSpeak in language once the voice-data check passes. */
    public void speak(String text, String languageCode) {
        activity.textToSpeak = text;
        activity.language = languageCode;
        activity.ttsLauncher.launch(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA));
    }

    /** Opens the favorite in TextTransActivity; its spinners take positions in the name-sorted list. */
    public void open(SpeakRecord record) {
        ArrayList<Language> languages = activity.database.getLanguages();
        Collections.sort(languages, new LanguageComparator());
        Intent intent = new Intent(activity, TextTransActivity.class);
        // The extras carry list positions. Example: if stored id 12 sits at index 3 after sorting,
        // fromLangId is 3.
        intent.putExtra("fromLangId", position(languages, record.imageIdFrom));
        intent.putExtra("toLangId", position(languages, record.imageIdTo));
        intent.putExtra("fromText", record.fromText);
        intent.putExtra("toText", record.toText);
        activity.startActivity(intent);
    }

    private static int position(ArrayList<Language> languages, int id) {
        for (int i = 0; i < languages.size(); i++)
            if (languages.get(i).id == id)
                return i;
        // An id that is not found falls back to position 0, the first language by name.
        return 0;
    }
}
