package utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The stored search queries, oldest first, kept as a JSON list in shared preferences.
 */
public class SearchHistory {
    public final SharedPreferences prefs;

    public SearchHistory(Context context) {
        prefs = context.getSharedPreferences("SEARCH_HISTORY", Context.MODE_PRIVATE);
    }

    /**
     * Mode 0 gives the stored list as it is, to be changed and saved back. Any other mode gives a
     * list to show, newest first; mode 1 holds at most five entries.
     */
    public ArrayList<String> load(int mode) {
        ArrayList<String> entries = new Gson().fromJson(prefs.getString("history", "[]"), new TypeToken<ArrayList<String>>() {}.getType());
        if (mode == 0) {
            return entries;
        }
        Collections.reverse(entries);
        return mode == 1 && entries.size() > 5 ? new ArrayList<>(entries.subList(0, 5)) : entries;
    }

    public void save(ArrayList<String> entries) {
        prefs.edit().putString("history", new Gson().toJson(entries)).apply();
    }

    public ArrayList<String> getEntries(int mode) {
        return load(mode);
    }
}
