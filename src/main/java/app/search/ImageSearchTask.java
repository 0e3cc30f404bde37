/*
 * Runs an image search request in the background and turns the HTML result into a list of
 * ImageData_old entries for a callback. doInBackground takes a SearchOptions and a page number.
 * searchImages builds the query URL with paging and filter parameters and fetches it with a shared
 * OkHttpClient. It then collects every element with class rg_meta under the body and parses the
 * text of each element as JSON. onPostExecute hands the list, the page and the query to callback,
 * which must be set before the task executes.
 */
package app.search;

import android.os.AsyncTask;
import android.text.Html;
import android.webkit.MimeTypeMap;

import com.google.gson.Gson;

import free.reverse.Image.search.imagesearch.searchbyimage.Model.ImageData_old;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.SearchOptions;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.SearchResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.helper.Validate;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;
import org.jsoup.select.Evaluator;
import org.jsoup.select.QueryParser;

public class ImageSearchTask extends AsyncTask {
    /**
     * Created on first use by getHttpClient and reused by later calls.
     */
    public static OkHttpClient sharedClient;
    public ImageSearchCallback callback;
    /**
     * Walks the matched elements in searchImages; it is left exhausted after each search.
     */
    public Iterator iterator;
    /**
     * Set from params[1] in doInBackground and read back in onPostExecute to tag the results.
     */
    public int page;
    /**
     * This value is only passed through to the callback; the search terms actually sent come from
     * SearchOptions.query.
     */
    public String query = "";
    /**
     * Holds the latest response so that its body can be closed or read after execute().
     */
    public Response response;

    public interface ImageSearchCallback {
        void onSearchResults(ArrayList<ImageData_old> images, int page, String query);
    }

    public ImageSearchTask() {
    }

    public ImageSearchTask(String query) {
        this.query = query;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public Object doInBackground(Object[] params) {
        SearchOptions searchOptions = (SearchOptions) params[0];
        // params[1] must be an Integer. An IOException from the search yields an empty list
        // instead of an exception.
        this.page = (Integer) params[1];
        try {
            return searchImages(searchOptions, this.page);
        } catch (IOException e) {
            return new ArrayList<ImageData_old>();
        }
    }

    @Override
    public void onPostExecute(Object images) {
        this.callback.onSearchResults((ArrayList<ImageData_old>) images, this.page, this.query);
        super.onPostExecute(images);
    }

    public static OkHttpClient getHttpClient() {
        OkHttpClient okHttpClient = sharedClient;
        if (okHttpClient != null) {
            return okHttpClient;
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // callTimeout limits the whole call, from connecting through reading the body, to 10
        // seconds.
        builder.callTimeout(10L, TimeUnit.SECONDS);
        sharedClient = new OkHttpClient(builder);
        return sharedClient;
    }

    public ArrayList<ImageData_old> searchImages(SearchOptions searchOptions, int page) throws IOException {
        boolean hasFilters;
        HttpUrl.Builder builder = new HttpUrl.Builder();
        builder.scheme("https");
        builder.host("www.google.com");
        // appends the "search" path segment
        builder.addPathSegments("search");
        builder.addQueryParameter("q", searchOptions.query);
        builder.addQueryParameter("tbm", "isch");
        builder.addQueryParameter("hl", Locale.getDefault().toString());
        // ijn carries the page index and start carries the result offset at 100 per page, so page
        // 2 sends ijn=2 and start=200.
        builder.addQueryParameter("ijn", String.valueOf(page));
        builder.addQueryParameter("start", String.valueOf(page * 100));
        builder.addQueryParameter("asearch", "ichunk");
        builder.addQueryParameter("yv", "3");
        // Added in encoded form so the colons and commas reach the server as written.
        builder.addEncodedQueryParameter("async", "_id:rg_s,_pms:s,_fmt:pc");
        builder.addQueryParameter("safe", "active");
        // Filters are joined with commas into a single tbs value. hasFilters decides whether a
        // comma goes before the next filter and whether tbs is sent at all. For example, a hint h
        // plus a size value s give tbs=rimg followed by h, a comma, then s.
        StringBuilder sb = new StringBuilder();
        if (!searchOptions.similiarSearchHint.isEmpty()) {
            sb.append("rimg");
            sb.append(searchOptions.similiarSearchHint);
            hasFilters = true;
        } else {
            hasFilters = false;
        }
        if (!searchOptions.searchType.getValue().isEmpty()) {
            if (hasFilters) {
                sb.append(",");
            }
            sb.append(searchOptions.searchType.getValue());
            hasFilters = true;
        }
        if (!searchOptions.searchColor.getValue().isEmpty()) {
            if (hasFilters) {
                sb.append(",");
            }
            sb.append(searchOptions.searchColor.getValue());
            hasFilters = true;
        }
        if (!searchOptions.searchSize.getValue().isEmpty()) {
            if (hasFilters) {
                sb.append(",");
            }
            sb.append(searchOptions.searchSize.getValue());
            hasFilters = true;
        }
        if (!searchOptions.searchTime.getValue().isEmpty()) {
            if (hasFilters) {
                sb.append(",");
            }
            sb.append(searchOptions.searchTime.getValue());
            hasFilters = true;
        }
        if (!searchOptions.searchLicense.getValue().isEmpty()) {
            if (hasFilters) {
                sb.append(",");
            }
            sb.append(searchOptions.searchLicense.getValue());
            hasFilters = true;
        }
        if (hasFilters) {
            builder.addEncodedQueryParameter("tbs", sb.toString());
        }
        OkHttpClient client = getHttpClient();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(builder.build());
        requestBuilder.get();
        requestBuilder.header("User-Agent", "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/66.0.3359.181 Mobile Safari/537.36");
        requestBuilder.header("Referer", "https://www.google.com");
        // execute() blocks, which is allowed here because searchImages runs on the task's
        // background thread. An IOException it throws propagates to doInBackground.
        this.response = client.newCall(requestBuilder.build()).execute();
        // When isSuccessful() is false, the body is closed before returning null, releasing the
        // response.
        if (!this.response.isSuccessful()) {
            this.response.body().close();
            return null;
        }
        ArrayList<ImageData_old> arrayList = new ArrayList<>();
        // string() reads the whole body into memory, and OkHttp closes the body once it has been
        // read.
        Elements bodies = Jsoup.parse(this.response.body().string()).getElementsByTag("body");
        Validate.notEmpty(".rg_meta");
        Validate.notNull(bodies);
        // The .rg_meta selector is validated and compiled once, then applied to each body element.
        Evaluator evaluator = QueryParser.parse(".rg_meta");
        ArrayList<Element> matches = new ArrayList<>();
        // Keyed by object identity, so an element reached from two body roots is kept only once,
        // in first-seen order.
        IdentityHashMap seen = new IdentityHashMap<>();
        for (Element root : bodies) {
            Validate.notNull(evaluator);
            Validate.notNull(root);
            ArrayList<Element> found = new Elements();
            // depth-first walk below root collecting elements that match the evaluator
            Node node = root;
            int depth = 0;
            while (node != null) {
                if (node instanceof Element) {
                    Element element = (Element) node;
                    // Every element in the subtree, root included, is tested against the selector
                    // relative to root.
                    if (evaluator.matches(root, element)) {
                        found.add(element);
                    }
                }
                // The walk descends to the first child first, counting depth so that the climb
                // below never leaves root's subtree.
                if (node.childNodeSize() > 0) {
                    node = node.childNodes().get(0);
                    depth++;
                    continue;
                }
                // With no next sibling, the walk climbs until it reaches an ancestor that has one,
                // or until depth returns to 0 at root.
                for (; node.nextSibling() == null && depth > 0; node = node.parentNode(), depth--) {
                }
                // Being back at root means the whole subtree has been visited; root's own siblings
                // are not walked.
                if (node == root) {
                    break;
                }
                node = node.nextSibling();
            }
            for (Element element : found) {
                if (!seen.containsKey(element)) {
                    matches.add(element);
                    seen.put(element, Boolean.TRUE);
                }
            }
        }
        this.iterator = new Elements(matches).iterator();
        while (this.iterator.hasNext()) {
            // The text of each match is parsed as JSON into a SearchResponse.
            SearchResponse searchResponse = new Gson().fromJson(((Element) this.iterator.next()).text(), SearchResponse.class);
            ImageData_old imageData = new ImageData_old();
            imageData.id = searchResponse.id;
            imageData.rid = searchResponse.rid;
            imageData.imageUrl = searchResponse.tu;
            imageData.oImageUrl = searchResponse.ou;
            // fromHtml reduces markup and entities in pt to plain text.
            imageData.title = Html.fromHtml(searchResponse.pt).toString();
            String mimetype = searchResponse.ity;
            // The type falls back to the extension of the full image URL, and then to "jpg" when
            // the URL has none (an empty extension).
            if (mimetype == null && (mimetype = MimeTypeMap.getFileExtensionFromUrl(imageData.oImageUrl)).isEmpty()) {
                mimetype = "jpg";
            }
            imageData.mimetype = mimetype;
            // A missing or empty oh or ow becomes 0. Any other non-numeric value throws
            // NumberFormatException, which is not an IOException and so is not caught by
            // doInBackground.
            imageData.height = (searchResponse.oh == null || searchResponse.oh.isEmpty()) ? 0 : Integer.parseInt(searchResponse.oh);
            imageData.width = (searchResponse.ow == null || searchResponse.ow.isEmpty()) ? 0 : Integer.parseInt(searchResponse.ow);
            imageData.openUrl = searchResponse.ru;
            arrayList.add(imageData);
        }
        // An empty result is replaced by one entry whose id is the string "null", so a successful
        // search with no matches still returns a one-element list.
        if (arrayList.size() <= 0) {
            ImageData_old imageData2 = new ImageData_old();
            imageData2.id = "null";
            arrayList.add(imageData2);
        }
        return arrayList;
    }
}
