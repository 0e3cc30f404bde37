package app.ui;

import free.reverse.Image.search.imagesearch.searchbyimage.activities.MainActivity;

import network.ResponseCallbacks;

/**
 * Implements ResponseCallbacks.Listener<String>, not ErrorListener; keeps the activity.
 */
public class SearchErrorCallback implements ResponseCallbacks.Listener<String> {

    public final MainActivity activity;

    public SearchErrorCallback(MainActivity mainActivity) {
        this.activity=mainActivity;
    }
}
