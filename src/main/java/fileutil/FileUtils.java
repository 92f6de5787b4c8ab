package fileutil;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Turns a picked Uri (content:// or file://) into a local file path. */
public class FileUtils {

    /** Copies the Uri's content into the cache dir under its display name and returns that path. */
    public static String copyUriToCache(Context context, Uri uri) throws IOException {
        File out = new File(context.getCacheDir(), displayName(context, uri));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                os.write(buffer, 0, n);
        }
        return out.getAbsolutePath();
    }

    /** The file's own path (file://, or MediaStore's _data column when readable); otherwise a cache copy. */
    public static String getPath(Context context, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
            int column = c == null ? -1 : c.getColumnIndex(MediaStore.MediaColumns.DATA);
            if (column >= 0 && c.moveToFirst() && c.getString(column) != null && new File(c.getString(column)).canRead())
                return c.getString(column);
        }
        return copyUriToCache(context, uri);
    }

    private static String displayName(Context context, Uri uri) {
        if ("content".equals(uri.getScheme())) {
            try (Cursor c = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (c != null && c.moveToFirst() && c.getString(0) != null)
                    return new File(c.getString(0)).getName();
            }
        }
        return new File(uri.getLastPathSegment()).getName();
    }
}
