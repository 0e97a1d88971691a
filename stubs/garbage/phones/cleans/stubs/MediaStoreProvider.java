/*
 * Imitates the media provider with an in-memory SQLite table that every query resyncs from
 * external storage.
 */
package garbage.phones.cleans.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A stand-in for the phone's media store (the provider of the authority "media"), used because
 * Robolectric, the host, has none. Each query indexes the files under external storage into an
 * in-memory table (a path keeps its _id; vanished files lose their rows) and answers from it by the
 * uri's kind: external/images/media, external/video/media, external/audio/media or external/file.
 * delete removes the matching rows; the app deletes the files itself.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final String TABLE = "files";
    private SQLiteDatabase mDatabase;

    @Override
    public boolean onCreate() {
        mDatabase = SQLiteDatabase.create(null);
        mDatabase.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, "
                + "_size INTEGER, date_modified INTEGER, _display_name TEXT, mime_type TEXT)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Set<String> paths = new HashSet<>();
        index(Environment.getExternalStorageDirectory(), paths);
        List<String> vanished = new ArrayList<>();
        try (Cursor cursor = mDatabase.query(TABLE, new String[]{"_data"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                if (!paths.contains(cursor.getString(0))) {
                    vanished.add(cursor.getString(0));
                }
            }
        }
        for (String path : vanished) {
            mDatabase.delete(TABLE, "_data=?", new String[]{path});
        }
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        return mDatabase.query(TABLE, projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        return mDatabase.delete(TABLE, where, args.toArray(new String[0]));
    }

    /**
     * Adds a row for each file under the folder, or refreshes the row its path already has.
     */
    private void index(File folder, Set<String> paths) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                index(file, paths);
                continue;
            }
            String path = file.getAbsolutePath();
            String name = file.getName();
            String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            ContentValues values = new ContentValues();
            values.put("_data", path);
            values.put("_size", file.length());
            values.put("date_modified", file.lastModified() / 1000);
            values.put("_display_name", name);
            values.put("mime_type", MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
            if (mDatabase.update(TABLE, values, "_data=?", new String[]{path}) == 0) {
                mDatabase.insert(TABLE, null, values);
            }
            paths.add(path);
        }
    }

    /**
     * The uri's kind joined with the caller's selection; the arguments go into args in order.
     */
    private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        String kind = uri.getPathSegments().get(1);
        String where = selection;
        if (!"file".equals(kind)) {
            args.add(("images".equals(kind) ? "image" : kind) + "/%");
            where = "mime_type LIKE ?" + (selection == null ? "" : " AND (" + selection + ")");
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return where;
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, whereas Android's media provider reports the MIME type of the item a
        // uri names.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stores nothing and returns null, unlike the real provider, which adds a row and returns
        // its uri.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes no row and reports 0, whereas the real provider updates the matching rows.
        return 0;
    }
}
