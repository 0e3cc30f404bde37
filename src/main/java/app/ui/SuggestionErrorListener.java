/*
 * A Volley error listener for suggestion requests: it prints the failure's stack trace and leaves
 * the current suggestion list as it was.
 */
package app.ui;

import free.reverse.Image.search.imagesearch.searchbyimage.activities.MainActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Logs a failed suggestion request.
 */
public class SuggestionErrorListener implements Response.ErrorListener {
    public final MainActivity activity;

    public SuggestionErrorListener(MainActivity mainActivity) {
        this.activity=mainActivity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
