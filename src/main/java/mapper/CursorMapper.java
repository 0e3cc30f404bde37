package mapper;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import model.ImageItem;

/**
 * Reads result rows of ImgDataProvider back into ImageItems.
 */
public class CursorMapper {

    public static List<ImageItem> map(Cursor cursor) {
        ArrayList<ImageItem> items = new ArrayList<ImageItem>();
        while (cursor.moveToNext()) {
            ImageItem item = new ImageItem();
            item.imgUrl = cursor.getString(cursor.getColumnIndexOrThrow("imgurl"));
            item.imgRefUrl = cursor.getString(cursor.getColumnIndexOrThrow("imgrefurl"));
            item.usg = cursor.getString(cursor.getColumnIndexOrThrow("usg"));
            item.height = cursor.getInt(cursor.getColumnIndexOrThrow("h"));
            item.width = cursor.getInt(cursor.getColumnIndexOrThrow("w"));
            item.size = cursor.getString(cursor.getColumnIndexOrThrow("sz"));
            item.hl = cursor.getString(cursor.getColumnIndexOrThrow("hl"));
            item.start = cursor.getInt(cursor.getColumnIndexOrThrow("start"));
            item.zoom = cursor.getInt(cursor.getColumnIndexOrThrow("zoom"));
            item.tbnId = cursor.getString(cursor.getColumnIndexOrThrow("tbnid"));
            item.tbnHeight = cursor.getInt(cursor.getColumnIndexOrThrow("tbnh"));
            item.tbnWidth = cursor.getInt(cursor.getColumnIndexOrThrow("tbnw"));
            item.ei = cursor.getString(cursor.getColumnIndexOrThrow("ei"));
            item.src = cursor.getString(cursor.getColumnIndexOrThrow("src"));
            item.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            item.info = cursor.getString(cursor.getColumnIndexOrThrow("info"));
            item.cite = cursor.getString(cursor.getColumnIndexOrThrow("cite"));
            item.selected = cursor.getInt(cursor.getColumnIndexOrThrow("selected")) == 1;
            item.visible = cursor.getInt(cursor.getColumnIndexOrThrow("visible")) == 1;
            item.simg = cursor.getString(cursor.getColumnIndexOrThrow("simg"));
            item.os = cursor.getString(cursor.getColumnIndexOrThrow("os"));
            item.ity = cursor.getString(cursor.getColumnIndexOrThrow("ity"));
            item.hash = cursor.getString(cursor.getColumnIndexOrThrow("hash"));
            items.add(item);
        }
        return items;
    }
}
