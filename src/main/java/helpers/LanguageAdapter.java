/*
 * The closed spinner and its drop-down list both go through showName, so the two show the same
 * text for a row.
 */
package helpers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormerio.filetranslator.R;

import java.util.ArrayList;

/** Spinner adapter showing each language's name in R.layout.spinner_item's R.id.title. */
public class LanguageAdapter extends ArrayAdapter<Language> {

    public LanguageAdapter(Context context, ArrayList<Language> languages) {
        super(context, R.layout.spinner_item, R.id.title, languages);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return showName(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return showName(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * ArrayAdapter fills R.id.title with the item's toString(), which Language does not override,
     * so the name is written over it after the parent has built or recycled the view.
     */
    private View showName(View view, int position) {
        ((TextView) view.findViewById(R.id.title)).setText(getItem(position).name);
        return view;
    }
}
