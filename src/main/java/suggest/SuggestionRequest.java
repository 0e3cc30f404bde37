package suggest;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * Fetches the suggestion answer for a typed query as a string.
 */
public class SuggestionRequest extends StringRequest {

    public SuggestionRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
