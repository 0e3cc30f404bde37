/*
 * Exercises the content provider through the app ContentResolver on three URIs, each paired with
 * one key column and one column to update. Every value is stored as a string, so selections
 * compare against string arguments. For each URI the sequence is insert, bulk insert, query by id,
 * update and delete. Afterwards each URI must still hold exactly three rows, which are then
 * removed.
 */
package free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static support.Jobs.app;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImgDataProviderTest {

    private static ContentValues values(String key, Object value) {
        ContentValues v = new ContentValues();
        v.put(key, String.valueOf(value));
        return v;
    }

    /**
     * Opens and closes a cursor only to count matching rows; a null selection counts every row.
     */
    private static int count(Uri uri, String selection, String... args) {
        try (Cursor c = app().getContentResolver().query(uri, null, selection, args, null)) {
            return c.getCount();
        }
    }

    @Test
    public void insertBulkInsertQueryUpdateDeleteOnEachUri() {
        ContentResolver resolver = app().getContentResolver();
        // For the task URI the key and the updated column are both status, so the update rewrites
        // the very rows it selects.
        String[][] columns = {{"hash", "title"}, {"status", "status"}, {"url", "ity"}};
        Uri[] uris = {ImgDataProvider.CONTENT_URI, ImgDataProvider.TASK_URI, ImgDataProvider.IMAGE_URI};
        for (int i = 0; i < uris.length; i++) {
            Uri uri = uris[i];
            String key = columns[i][0];
            Uri first = resolver.insert(uri, values(key, 7));
            // The returned URI ends with the new row id, which must be positive.
            long id = ContentUris.parseId(first);
            assertEquals(ContentUris.withAppendedId(uri, id), first);
            assertTrue(id > 0);
            // The rows are now one 7, two 8s and one 9, so the selection on 8 finds two.
            assertEquals(3, resolver.bulkInsert(uri, new ContentValues[]{values(key, 8), values(key, 8), values(key, 9)}));
            assertEquals(2, count(uri, key + "=?", "8"));
            try (Cursor c = resolver.query(uri, new String[]{key}, "_id=?", new String[]{String.valueOf(id)}, null)) {
                assertTrue(c.moveToFirst());
                assertEquals("7", c.getString(0));
            }
            assertEquals(2, resolver.update(uri, values(columns[i][1], 5), key + "=?", new String[]{"8"}));
            assertEquals(2, count(uri, columns[i][1] + "=?", "5"));
            // Deleting the 9 leaves the 7 and the two updated rows, three per URI.
            assertEquals(1, resolver.delete(uri, key + "=?", new String[]{"9"}));
        }
        for (Uri uri : uris) {
            // Each URI reports its own three rows, not nine, so the three URIs do not share one
            // table.
            assertEquals(3, count(uri, null));
            assertEquals(3, resolver.delete(uri, null, null));
        }
    }
}
