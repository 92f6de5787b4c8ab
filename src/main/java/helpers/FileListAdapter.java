/*
 * Shows files as rows of names and opens a tapped file in another app. Each bound row's click
 * listener passes its own File to open, which turns the file into a FileProvider content URI,
 * guesses a MIME type from the extension and starts a chooser around a view intent.
 */
package helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerio.filetranslator.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/** Rows of files; a tap opens the file in a viewer app. */
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.Holder> {
    public Activity activity;
    /**
     * Held as given, not copied, so the row count always follows this list.
     */
    public ArrayList<File> files;

    public static class Holder extends RecyclerView.ViewHolder {
        public TextView name;

        public Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_file_name);
        }
    }

    public FileListAdapter(Activity activity, ArrayList<File> files) {
        this.activity = activity;
        this.files = files;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_file, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final File file = files.get(position);
        holder.name.setText(file.getName());
        // The lambda captures this row's file, and rebinding a recycled row sets a new listener,
        // so a tap reaches the file now shown.
        holder.itemView.setOnClickListener(v -> open(file));
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public void open(File file) {
        // The authority is the package name, so the manifest's provider must declare the same one.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName(), file);
        String name = file.getName();
        // With no dot, lastIndexOf gives -1 and the whole name is looked up; "Report.PDF" looks up
        // "pdf".
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        // Lets whichever viewer is chosen read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, name));
    }
}
