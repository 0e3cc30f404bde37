/*
 * Starts the shared search loader and turns each ResultsEvent page of SearchImage records into a
 * list of ImageItem, which it posts as an ImagesLoadedEvent. An ErrorEvent becomes a
 * SearchFailEvent. The task and the subscriber are static and created on the first start, so later
 * starts reuse both.
 */
package controller;

import android.content.Context;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import app.search2.ImageSearchLoader;
import bus.BusProvider;
import event.ImagesLoadedEvent;
import event.SearchFailEvent;
import events.ErrorEvent;
import events.ResultsEvent;
import model.ImageItem;
import model.SearchImage;
import results.ResultProvider;

/**
 * Runs the reverse image search and hands its pages to the screen as ImagesLoadedEvent, or a
 * SearchFailEvent when a page fails.
 */
public class SearchController {
    public static ResultProvider.Loader task;
    private static SearchController listener;

    public static void start(Context context) {
        if (task == null) {
            task = new ImageSearchLoader();
        }
        // The subscriber is registered only once, so each ResultsEvent is converted and posted a
        // single time.
        if (listener == null) {
            listener = new SearchController();
            BusProvider.instance.bus.register(listener);
        }
        task.start(context);
    }

    @Subscribe
    public void onResults(ResultsEvent event) {
        List<ImageItem> items = new ArrayList<ImageItem>();
        for (SearchImage image : event.images) {
            ImageItem item = new ImageItem();
            item.imgUrl = image.imageUrl;
            item.imgRefUrl = image.pageUrl;
            item.src = image.thumbnailUrl;
            item.width = image.width;
            item.height = image.height;
            item.tbnWidth = image.thumbnailWidth;
            item.tbnHeight = image.thumbnailHeight;
            item.size = image.dimensions;
            item.os = image.fileSize;
            item.ity = image.fileType;
            item.title = image.title;
            item.cite = image.sourceSite;
            item.info = image.sourceTitle;
            // The hash is the decimal text of imageUrl.hashCode(); for example, a url hashing to
            // -12345 gives "-12345". This is the value ItemClickEvent carries.
            item.hash = String.valueOf(image.imageUrl.hashCode());
            items.add(item);
        }
        // Posting through BusProvider delivers the event on the main thread, even when the
        // ResultsEvent came from a worker thread.
        BusProvider.instance.post(new ImagesLoadedEvent(items));
    }

    @Subscribe
    public void onError(ErrorEvent event) {
        BusProvider.instance.post(new SearchFailEvent());
    }
}
