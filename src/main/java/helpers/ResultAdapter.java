/*
 * Lists speak-and-translate results as rows of source and target language and text. The adapter
 * keeps no data of its own: the row count and each bound row come from the static
 * AdCounter.records list at call time. That list must not change between a count and a bind unless
 * the adapter is notified.
 */
package helpers;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormerio.filetranslator.R;

/** Rows of AdCounter.records (the speak_translate history). */
public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.Holder> {
    public Activity activity;
    public RecyclerView recyclerView;

    public static class Holder extends RecyclerView.ViewHolder {
        public TextView fromLang, toLang, fromText, toText;

        public Holder(View view) {
            super(view);
            fromLang = view.findViewById(R.id.tv_from_lang);
            toLang = view.findViewById(R.id.tv_to_lang);
            fromText = view.findViewById(R.id.tv_from_text);
            toText = view.findViewById(R.id.tv_to_text);
        }

        /**
         * All four views are set on every bind, so a recycled row keeps nothing of its previous
         * record.
         */
        public void bind(SpeakRecord record) {
            fromLang.setText(record.fromLang);
            toLang.setText(record.toLang);
            fromText.setText(record.fromText);
            toText.setText(record.toText);
        }
    }

    public ResultAdapter(Activity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_speak, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The position indexes records directly, with row 0 being the list's first entry.
        holder.bind(AdCounter.records.get(position));
    }

    @Override
    public int getItemCount() {
        return AdCounter.records.size();
    }
}
