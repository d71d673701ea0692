/*
 * Stand-in for the phone's own contacts (com.android.contacts) and call log (call_log) providers,
 * which only a phone has. It keeps their rows in SQLite tables under ContactsContract's and
 * CallLog's column names and answers the queries that this app makes. Rows are lines such as
 * those of stubs/seed.txt.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhoneProvider extends ContentProvider {

    private static final String[] SCHEMA = {
            "CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, last_time_contacted INTEGER)",
            "CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT,"
                    + " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT)",
            "CREATE TABLE groups (_id INTEGER PRIMARY KEY, title TEXT)",
            "CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, type INTEGER, date INTEGER,"
                    + " geocoded_location TEXT)",
            "CREATE VIEW data_view AS SELECT data.*, display_name FROM data JOIN contacts ON contacts._id = contact_id"};

    private SQLiteDatabase db;

    /** Every cursor handed out since the last register, so that a test can see each one closed. */
    public static final List<Cursor> CURSORS = new ArrayList<>();

    /** Registers a new stand-in for both authorities and fills it with the given rows. */
    public static PhoneProvider register(Iterable<String> rows) {
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY + ";" + CallLog.AUTHORITY;
        CURSORS.clear();
        PhoneProvider provider = Robolectric.buildContentProvider(PhoneProvider.class).create(info).get();
        for (String row : rows) {
            provider.add(row);
        }
        return provider;
    }

    /**
     * Adds one row, "table|value|...", with a value for each of the table's columns; an empty
     * value is NULL (a new _id). A data row names its mimetype without "vnd.android.cursor.item/".
     * Blank lines and lines starting with # are skipped.
     */
    public void add(String row) {
        if (row.trim().isEmpty() || row.startsWith("#")) {
            return;
        }
        String[] parts = row.split("\\|", -1);
        Object[] values = new Object[parts.length - 1];
        for (int i = 1; i < parts.length; i++) {
            values[i - 1] = parts[i].isEmpty() ? null : parts[i];
        }
        if (parts[0].equals("data")) {
            values[2] = "vnd.android.cursor.item/" + values[2];
        }
        String places = new String(new char[values.length]).replace("\0", ",?").substring(1);
        db.execSQL("INSERT INTO " + parts[0] + " VALUES (" + places + ")", values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String statement : SCHEMA) {
            db.execSQL(statement);
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        List<String> args = new ArrayList<>();
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        String table = path.get(0);
        switch (table) {
            case "phone_lookup":
                // The contacts that hold the number, written with or without spaces and dashes.
                table = "contacts";
                selection = "_id IN (SELECT contact_id FROM data WHERE mimetype = ?"
                        + " AND replace(replace(data1, ' ', ''), '-', '') = ?)";
                args = Arrays.asList(Phone.CONTENT_ITEM_TYPE, uri.getLastPathSegment());
                break;
            case "data":
                table = "data_view";
                if (path.size() > 1) {
                    // data/phones: the phone rows alone.
                    selection = (selection == null ? "" : "(" + selection + ") AND ") + "mimetype = ?";
                    args.add(Phone.CONTENT_ITEM_TYPE);
                }
                break;
            case "groups":
            case "calls":
                break;
            default:
                return null;
        }
        Cursor cursor = db.query(table, projection, selection, args.toArray(new String[0]), null, null, sortOrder);
        CURSORS.add(cursor);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, where the real contacts provider returns a MIME type for the
        // URIs it serves.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stores nothing and returns null, where the real contacts and call log providers insert
        // the row and return its URI.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Removes nothing and reports 0 rows, unlike the real providers.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports 0 rows, unlike the real providers.
        return 0;
    }
}
