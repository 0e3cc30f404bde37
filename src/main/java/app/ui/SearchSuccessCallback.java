package app.ui;

import free.reverse.Image.search.imagesearch.searchbyimage.activities.MainActivity;

import network.ResponseCallbacks;

/**
 * Implements ResponseCallbacks.ErrorListener, not Listener; keeps the activity.
 */
public class SearchSuccessCallback implements ResponseCallbacks.ErrorListener {
    public final MainActivity activity;

    public SearchSuccessCallback(MainActivity mainActivity) {
        this.activity=mainActivity;
    }
}
