/*
 * Keeps one SQLite file through SQLiteOpenHelper at version 1. On first open, onCreate builds
 * every table and loads the language list. After that each public method re-fetches the writable
 * database through database(), which also stores it in db, and runs a single query or statement.
 * The saved selection and the counters use INSERT OR REPLACE on a fixed key, so each key keeps at
 * most one row.
 */
package helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The app's SQLite database: languages (loaded from assets/languages.txt), the saved spinner pair,
 * named counters, favorites and speak_translate. Every method takes its database from openHelper,
 * because callers close db themselves.
 */
public class DatabaseHelper {
    private static final String DB_NAME = "filetranslator.db";
    /**
     * favorites and speak_translate share this column list. readRecords reads these nine columns
     * by position, so their order matters.
     */
    private static final String RECORD_COLUMNS = "(id INTEGER PRIMARY KEY AUTOINCREMENT, fromLangCode TEXT, toLangCode TEXT,"
            + " fromLang TEXT, toLang TEXT, fromText TEXT, toText TEXT, imageIdFrom INTEGER, imageIdTo INTEGER)";
    public OpenHelper openHelper;
    public SQLiteDatabase db;

    public static class OpenHelper extends SQLiteOpenHelper {
        public Context context;

        public OpenHelper(Context context) {
            // Raising this version would run onUpgrade, which does nothing, so existing files
            // would keep their old tables.
            super(context, DB_NAME, null, 1);
            this.context = context;
        }

        /** Makes sure the database file exists. */
        public void createDatabase() throws IOException {
            // The first open runs onCreate, which creates the tables and fills languages.
            getWritableDatabase();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE favorites" + RECORD_COLUMNS);
            db.execSQL("CREATE TABLE speak_translate" + RECORD_COLUMNS);
            db.execSQL("CREATE TABLE languages(id INTEGER PRIMARY KEY AUTOINCREMENT, code TEXT, name TEXT, imageId INTEGER)");
            db.execSQL("CREATE TABLE selection(id INTEGER PRIMARY KEY, fromPos INTEGER, toPos INTEGER)");
            db.execSQL("CREATE TABLE counters(name TEXT PRIMARY KEY, value INTEGER)");
            // Each line must be a code, a tab and a name. Lines with any other number of
            // tab-separated fields are skipped. Rows get ids 1, 2, 3 and so on in file order, with
            // imageId 0.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("languages.txt"), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] parts = line.split("\t");
                    if (parts.length == 2)
                        db.execSQL("INSERT INTO languages(code, name, imageId) VALUES(?, ?, 0)", new Object[]{parts[0], parts[1]});
                }
            } catch (IOException e) {
                // android.database.SQLException is unchecked, so onCreate aborts. SQLiteOpenHelper
                // runs onCreate in a transaction, so the new tables are rolled back and creation
                // is tried again on the next open.
                throw new SQLException("languages.txt", e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public DatabaseHelper(Context context) {
        openHelper = new OpenHelper(context);
    }

    private SQLiteDatabase database() {
        // The helper returns the same open database while it stays open and reopens it after
        // close.
        return db = openHelper.getWritableDatabase();
    }

    public void open() throws SQLException {
        database();
    }

    /**
     * Does the same as open: both just open the database through database().
     */
    public void prepare() {
        database();
    }

    public void close() {
        // Closes the database that db refers to; any later method call reopens it through
        // database().
        openHelper.close();
    }

    public ArrayList<Language> getLanguages() {
        ArrayList<Language> list = new ArrayList<>();
        // Id order is the file order of languages.txt; callers that need name order sort the list
        // themselves.
        try (Cursor c = database().rawQuery("SELECT id, code, name, imageId FROM languages ORDER BY id", null)) {
            while (c.moveToNext()) {
                Language language = new Language();
                language.id = c.getInt(0);
                language.code = c.getString(1);
                language.name = c.getString(2);
                language.imageId = c.getInt(3);
                list.add(language);
            }
        }
        return list;
    }

    /** The saved from/to spinner positions, 0 and 0 when none are saved. */
    public int[] getSavedPositions() {
        // With no saved row, both slots keep Java's default of 0.
        int[] positions = new int[2];
        try (Cursor c = database().rawQuery("SELECT fromPos, toPos FROM selection WHERE id = 1", null)) {
            if (c.moveToFirst()) {
                positions[0] = c.getInt(0);
                positions[1] = c.getInt(1);
            }
        }
        return positions;
    }

    public void saveSelection(int from, int to) {
        // Only row id 1 is ever written, so a single saved pair exists.
        database().execSQL("INSERT OR REPLACE INTO selection(id, fromPos, toPos) VALUES(1, ?, ?)", new Object[]{from, to});
    }

    public int getCount(String name) {
        try (Cursor c = database().rawQuery("SELECT value FROM counters WHERE name = ?", new String[]{name})) {
            // A name with no row counts as 0.
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    public void incrementCount(String name) {
        // Reads, then writes. Example: a counter at 4 becomes 5, and a new name goes from 0 to 1.
        database().execSQL("INSERT OR REPLACE INTO counters(name, value) VALUES(?, ?)", new Object[]{name, getCount(name) + 1});
    }

    public ArrayList<SpeakRecord> getFavorites() {
        return readRecords("favorites");
    }

    public ArrayList<SpeakRecord> getSpeakRecords() {
        return readRecords("speak_translate");
    }

    /**
     * Matches on names and texts, not codes; returns true if any row matches.
     */
    public boolean isFavorite(String fromName, String fromText, String toName, String toText) {
        try (Cursor c = database().rawQuery("SELECT id FROM favorites WHERE fromLang = ? AND fromText = ? AND toLang = ? AND toText = ?",
                new String[]{fromName, fromText, toName, toText})) {
            return c.moveToFirst();
        }
    }

    /** idFrom and idTo are the languages' ids; they are kept in imageIdFrom and imageIdTo. */
    public void addFavorite(String fromCode, String toCode, String fromName, String toName, String fromText, String toText, int idFrom, int idTo) {
        database().execSQL("INSERT INTO favorites(fromLangCode, toLangCode, fromLang, toLang, fromText, toText, imageIdFrom, imageIdTo)"
                + " VALUES(?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{fromCode, toCode, fromName, toName, fromText, toText, idFrom, idTo});
    }

    public void removeFavorite(String fromName, String fromText, String toName, String toText) {
        // addFavorite does not check isFavorite, so a pair can be stored twice; this delete
        // removes every matching copy.
        database().execSQL("DELETE FROM favorites WHERE fromLang = ? AND fromText = ? AND toLang = ? AND toText = ?",
                new Object[]{fromName, fromText, toName, toText});
    }

    /** All rows of favorites or speak_translate, ordered by id. */
    private ArrayList<SpeakRecord> readRecords(String table) {
        ArrayList<SpeakRecord> list = new ArrayList<>();
        // table is concatenated into the SQL, so only the two fixed names used above belong here.
        // Columns are read by index in RECORD_COLUMNS order.
        try (Cursor c = database().rawQuery("SELECT * FROM " + table + " ORDER BY id", null)) {
            while (c.moveToNext()) {
                SpeakRecord r = new SpeakRecord();
                r.id = c.getInt(0);
                r.fromLangCode = c.getString(1);
                r.toLangCode = c.getString(2);
                r.fromLang = c.getString(3);
                r.toLang = c.getString(4);
                r.fromText = c.getString(5);
                r.toText = c.getString(6);
                r.imageIdFrom = c.getInt(7);
                r.imageIdTo = c.getInt(8);
                list.add(r);
            }
        }
        return list;
    }
}
