/*
 * A ContentProvider over one SQLite database with three tables, results, tasks and images, each
 * reached by the uri path of the same name. Each data operation maps its uri to a table through
 * the UriMatcher. It then passes selection, arguments and values straight to SQLiteDatabase, so
 * callers write the conditions themselves. The helper is created in onCreate, and the database
 * file is opened on first use.
 */
package free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores the reverse search results (CONTENT_URI), the download tasks (TASK_URI) and the images of
 * each task (IMAGE_URI) in one SQLite database.
 */
public class ImgDataProvider extends ContentProvider {
    public static final String AUTHORITY = "free.reverse.Image.search.imagesearch.searchbyimage.provider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/results");
    public static final Uri TASK_URI = Uri.parse("content://" + AUTHORITY + "/tasks");
    public static final Uri IMAGE_URI = Uri.parse("content://" + AUTHORITY + "/images");

    /**
     * The order matters: each name's index is the match code registered below, and table() indexes
     * back into this array with it.
     */
    private static final String[] TABLES = {"results", "tasks", "images"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < TABLES.length; i++) {
            // Only the bare table path matches. A uri with an appended id, such as .../results/5,
            // gives NO_MATCH and table() rejects it.
            MATCHER.addURI(AUTHORITY, TABLES[i], i);
        }
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DbHelper(getContext());
        return true;
    }

    private static String table(Uri uri) {
        int match = MATCHER.match(uri);
        // NO_MATCH is -1, so any path not registered above, including an id uri, ends here and
        // throws.
        if (match < 0) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return TABLES[match];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Every table reports a directory type; for example, TASK_URI gives
        // "vnd.android.cursor.dir/" plus the authority plus ".tasks".
        return "vnd.android.cursor.dir/" + AUTHORITY + "." + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 when the row is rejected, and that value is still
        // appended, giving a uri ending in /-1.
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String table = table(uri);
        int count = 0;
        // One transaction around all the inserts makes the batch a single commit, and it rolls
        // back everything if an exception escapes. Rows SQLite rejects return -1 and are not
        // counted, so 10 values with 2 rejected return 8 and commit 8.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (db.insert(table, null, value) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            // Raising this version runs onUpgrade, which leaves the existing tables as they are.
            // Schema changes in onCreate therefore reach only new databases.
            super(context, "img_data.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // selected defaults to 0 and visible to 1, so inserted rows start unselected and
            // visible unless their values say otherwise.
            db.execSQL("CREATE TABLE results (_id INTEGER PRIMARY KEY AUTOINCREMENT, imgurl TEXT, imgrefurl TEXT,"
                    + " usg TEXT, h INTEGER, w INTEGER, sz TEXT, hl TEXT, start INTEGER, zoom INTEGER, tbnid TEXT,"
                    + " tbnh INTEGER, tbnw INTEGER, ei TEXT, src TEXT, title TEXT, info TEXT, cite TEXT,"
                    + " selected INTEGER DEFAULT 0, visible INTEGER DEFAULT 1, simg TEXT, os TEXT, ity TEXT, hash TEXT)");
            db.execSQL("CREATE TABLE tasks (_id INTEGER PRIMARY KEY AUTOINCREMENT, status INTEGER DEFAULT 0)");
            // images.task_id holds a tasks _id by value only. No foreign key is declared, so
            // deleting a task leaves its image rows in place.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, task_id INTEGER, url TEXT,"
                    + " base_url TEXT, image_id TEXT, status INTEGER DEFAULT 0, ity TEXT, uri TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
