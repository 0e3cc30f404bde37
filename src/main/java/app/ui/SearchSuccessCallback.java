package app.ui;

import free.reverse.Image.search.imagesearch.searchbyimage.activities.MainActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Implements Response.ErrorListener, not Listener; keeps the activity.
 */
public class SearchSuccessCallback implements Response.ErrorListener {
    public final MainActivity activity;

    public SearchSuccessCallback(MainActivity mainActivity) {
        this.activity=mainActivity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
