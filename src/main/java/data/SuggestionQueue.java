package data;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley queue that suggestion requests share; callers create it lazily into instance.
 */
public class SuggestionQueue {
    public static SuggestionQueue instance;
    public final Context context;
    public RequestQueue requestQueue;

    public SuggestionQueue(Context context) {
        this.context = context.getApplicationContext();
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }
}
