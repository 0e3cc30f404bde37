package app.ui;

import android.database.MatrixCursor;

import free.reverse.Image.search.imagesearch.searchbyimage.activities.MainActivity;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Puts the suggestions of an answer into the activity's suggestion adapter.
 */
public class SuggestionResponseListener implements Response.Listener<String> {

    public final MainActivity activity;

    public SuggestionResponseListener(MainActivity mainActivity) {
        this.activity=mainActivity;
    }

    /**
     * The answer is ["query",["s1","s2",...]]; each suggestion becomes a row whose column 1,
     * "cityName", the adapter shows.
     */
    @Override
    public void onResponse(String response) {
        try {
            JSONArray suggestions = new JSONArray(response).getJSONArray(1);
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "cityName"});
            for (int i = 0; i < suggestions.length(); i++) {
                cursor.addRow(new Object[]{i, suggestions.getString(i)});
            }
            activity.suggestionAdapter.changeCursor(cursor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
