/*
 * Builds an image search request from the filter indices held in the static
 * Reverse_MainActivity.options and from values saved in the default SharedPreferences, runs it on
 * the shared OkHttp client, and turns the streamed response into SearchImage objects. start() maps
 * each selected index to a SearchOptions2 enum and appends the query string, then enqueues a
 * callback. The callback reads the body chunk by chunk with ChunkReader, finds result anchors with
 * findNextResult, parses the JSON block after each anchor, and posts a ResultsEvent or ErrorEvent
 * on BusProvider. The static fields activeCall, running and complete are shared by every instance,
 * and cancel(), isRunning() and isComplete() report them.
 */
package app.search2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.content.SharedPreferencesCompat;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import app.search.ImageSearchTask;
import bus.BusProvider;
import events.ErrorEvent;
import events.ResultsEvent;
import model.SearchImage;
import results.ResultProvider;
import stream.ChunkReader;
import util.StringHelper;

import free.reverse.Image.search.imagesearch.searchbyimage.R;
import free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.Reverse_MainActivity;
import free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.SearchOptions2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Image search loader that fetches result chunks from Google image search.
 */
@Deprecated
public class ImageSearchLoader implements ResultProvider.Loader {
    /**
     * Builds an image search URL from the selected filter indices in Reverse_MainActivity.options
     * and from stored preferences, then fetches it asynchronously. Results or errors are posted
     * through BusProvider.
     */
    @Override
    public void start(final Context context) {
        // Cancelling the previous call first keeps one search in flight; that call's callback then
        // sees isCanceled() and posts nothing.
        if(activeCall != null) {
            activeCall.cancel();
            running = false;
        }

        // complete is reset so a page finished by an earlier run does not mark this new run as
        // finished.
        running = true;
        complete = false;
        OkHttpClient client = ImageSearchTask.getHttpClient();

        Request.Builder builder = new Request.Builder();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SearchOptions2.SizeOption size = null;
        // Each index is a position in the size list, so the case order must match that list: index
        // 0 gives ANY, index 3 gives ICON and index 17 gives LT_70MP.
        switch (Reverse_MainActivity.options.size.selected) {
            case 0:
                size = SearchOptions2.SizeOption.ANY;
                break;
            case 1:
                size = SearchOptions2.SizeOption.LARGE;
                break;
            case 2:
                size = SearchOptions2.SizeOption.MEDIUM;
                break;
            case 3:
                size = SearchOptions2.SizeOption.ICON;
                break;
            case 4:
                size = SearchOptions2.SizeOption.LT_QSVGA;
                break;
            case 5:
                size = SearchOptions2.SizeOption.LT_VGA;
                break;
            case 6:
                size = SearchOptions2.SizeOption.LT_SVGA;
                break;
            case 7:
                size = SearchOptions2.SizeOption.LT_XVGA;
                break;
            case 8:
                size = SearchOptions2.SizeOption.LT_2MP;
                break;
            case 9:
                size = SearchOptions2.SizeOption.LT_4MP;
                break;
            case 10:
                size = SearchOptions2.SizeOption.LT_6MP;
                break;
            case 11:
                size = SearchOptions2.SizeOption.LT_8MP;
                break;
            case 12:
                size = SearchOptions2.SizeOption.LT_10MP;
                break;
            case 13:
                size = SearchOptions2.SizeOption.LT_12MP;
                break;
            case 14:
                size = SearchOptions2.SizeOption.LT_15MP;
                break;
            case 15:
                size = SearchOptions2.SizeOption.LT_20MP;
                break;
            case 16:
                size = SearchOptions2.SizeOption.LT_40MP;
                break;
            case 17:
                size = SearchOptions2.SizeOption.LT_70MP;
                break;
        }
        SearchOptions2.ColorOption color = null;
        // Same index-to-enum mapping for colour, with sixteen positions from ANY at 0 to
        // TRANSPARENT at 15.
        switch (Reverse_MainActivity.options.color.selected) {
            case 0:
                color = SearchOptions2.ColorOption.ANY;
                break;
            case 1:
                color = SearchOptions2.ColorOption.FULL_COLOR;
                break;
            case 2:
                color = SearchOptions2.ColorOption.BLACK_AND_WHITE;
                break;
            case 3:
                color = SearchOptions2.ColorOption.RED;
                break;
            case 4:
                color = SearchOptions2.ColorOption.ORANGE;
                break;
            case 5:
                color = SearchOptions2.ColorOption.YELLOW;
                break;
            case 6:
                color = SearchOptions2.ColorOption.GREEN;
                break;
            case 7:
                color = SearchOptions2.ColorOption.TEAL;
                break;
            case 8:
                color = SearchOptions2.ColorOption.BLUE;
                break;
            case 9:
                color = SearchOptions2.ColorOption.PURPLE;
                break;
            case 10:
                color = SearchOptions2.ColorOption.PINK;
                break;
            case 11:
                color = SearchOptions2.ColorOption.WHITE;
                break;
            case 12:
                color = SearchOptions2.ColorOption.GRAY;
                break;
            case 13:
                color = SearchOptions2.ColorOption.BLACK;
                break;
            case 14:
                color = SearchOptions2.ColorOption.BROWN;
                break;
            case 15:
                color = SearchOptions2.ColorOption.TRANSPARENT;
                break;
        }
        SearchOptions2.TypeOption type = null;
        // Type positions run from 0 (ANY) to 5 (ANIMATED), in the same order as the type list.
        if(Reverse_MainActivity.options.type.selected == 0) {
            type = SearchOptions2.TypeOption.ANY;
        }else if(Reverse_MainActivity.options.type.selected == 1) {
            type = SearchOptions2.TypeOption.FACE;
        }else if(Reverse_MainActivity.options.type.selected == 2) {
            type = SearchOptions2.TypeOption.PHOTO;
        }else if(Reverse_MainActivity.options.type.selected == 3) {
            type = SearchOptions2.TypeOption.CLIPART;
        }else if(Reverse_MainActivity.options.type.selected == 4) {
            type = SearchOptions2.TypeOption.LINEART;
        }else if(Reverse_MainActivity.options.type.selected == 5) {
            type = SearchOptions2.TypeOption.ANIMATED;
        }

        SearchOptions2.TimeOption time=null;
        // Time positions run from 0 (ANY) to 4 (YEAR).
        if(Reverse_MainActivity.options.time.selected == 0) {
            time = SearchOptions2.TimeOption.ANY;
        }else if(Reverse_MainActivity.options.time.selected == 1) {
            time = SearchOptions2.TimeOption.DAY;
        }else if(Reverse_MainActivity.options.time.selected == 2) {
            time = SearchOptions2.TimeOption.WEEK;
        }else if(Reverse_MainActivity.options.time.selected == 3) {
            time = SearchOptions2.TimeOption.MONTH;
        }else if(Reverse_MainActivity.options.time.selected == 4) {
            time = SearchOptions2.TimeOption.YEAR;
        }
        SearchOptions2.AspectRatioOption aspectRatio = null;
        // Aspect ratio positions run from 0 (ANY) to 4 (PANORAMIC).
        if(Reverse_MainActivity.options.aspectRatio.selected == 0) {
            aspectRatio = SearchOptions2.AspectRatioOption.ANY;
        }else if(Reverse_MainActivity.options.aspectRatio.selected == 1) {
            aspectRatio = SearchOptions2.AspectRatioOption.TALL;
        }else if(Reverse_MainActivity.options.aspectRatio.selected == 2) {
            aspectRatio = SearchOptions2.AspectRatioOption.SQUARE;
        }else if(Reverse_MainActivity.options.aspectRatio.selected == 3) {
            aspectRatio = SearchOptions2.AspectRatioOption.WIDE;
        }else if(Reverse_MainActivity.options.aspectRatio.selected == 4) {
            aspectRatio = SearchOptions2.AspectRatioOption.PANORAMIC;
        }

        SearchOptions2.FileOption file = null;
        // File format positions run from 0 (ANY) to 7 (ICO).
        switch (Reverse_MainActivity.options.file.selected) {
            case 0:
                file = SearchOptions2.FileOption.ANY;
                break;
            case 1:
                file = SearchOptions2.FileOption.JPG;
                break;
            case 2:
                file = SearchOptions2.FileOption.GIF;
                break;
            case 3:
                file = SearchOptions2.FileOption.PNG;
                break;
            case 4:
                file = SearchOptions2.FileOption.BMP;
                break;
            case 5:
                file = SearchOptions2.FileOption.SVG;
                break;
            case 6:
                file = SearchOptions2.FileOption.WEBP;
                break;
            case 7:
                file = SearchOptions2.FileOption.ICO;
                break;
        }

        // Because of the OFF default, an index outside 0..2 still leaves safeSearch with a value.
        SearchOptions2.SafeSearchOption safeSearch = SearchOptions2.SafeSearchOption.OFF;
        if(Reverse_MainActivity.options.safeSearch.selected == 0) {
            safeSearch = SearchOptions2.SafeSearchOption.OFF;
        }else if(Reverse_MainActivity.options.safeSearch.selected == 1) {
            safeSearch = SearchOptions2.SafeSearchOption.MODERATE;
        }else if(Reverse_MainActivity.options.safeSearch.selected == 2) {
            safeSearch = SearchOptions2.SafeSearchOption.STRICT;
        }

        SearchOptions2.LicenseOption license = null;
        if(Reverse_MainActivity.options.license.selected == 0) {
            license = SearchOptions2.LicenseOption.NotFiltered;
        }else if(Reverse_MainActivity.options.license.selected == 1) {
            license = SearchOptions2.LicenseOption.ReuseWithModification;
        }else if(Reverse_MainActivity.options.license.selected == 2) {
            license = SearchOptions2.LicenseOption.Reuse;
        }else if(Reverse_MainActivity.options.license.selected == 3) {
            license = SearchOptions2.LicenseOption.NoncommercialReuseWithModification;
        }else if(Reverse_MainActivity.options.license.selected == 4) {
            license = SearchOptions2.LicenseOption.NoncommercialReuse;
        }

        // A missing key gives null here, and each null value leaves its part out of the URL.
        String searchQuery = sharedPreferences.getString("search_query", null);
        String similarImagePrefix = sharedPreferences.getString("similar_image_prefix", null);
        String similarImageId = sharedPreferences.getString("similar_image_id", null);
        // The key is read exactly as spelled, so whatever stores this value must use the same
        // string.
        String similarImageSimg = sharedPreferences.getString("search_by_iamge_simg", null);
        // search_start is the result offset for paging and is 0 when it was never stored.
        int start = sharedPreferences.getInt("search_start", 0);
        String ei = sharedPreferences.getString("ei", null);
        String host = sharedPreferences.getString("host", null);
        String language = Locale.getDefault().getLanguage();

        StringBuilder urlBuilder = new StringBuilder();
        // With no stored host the default search host is used; after the first response,
        // onResponse stores the host that answered.
        if (host == null) {
            urlBuilder.append("https://www.google.com/search?tbm=isch");
        } else {
            urlBuilder.append("https://");
            urlBuilder.append(host);
            urlBuilder.append("/search?tbm=isch");
        }

        if (searchQuery != null) {
            urlBuilder.append("&q=");
            // The query is URL-encoded so spaces and symbols cannot break the query string.
            urlBuilder.append(StringHelper.urlEncode(searchQuery));
        }

        if (language != null) {
            urlBuilder.append("&hl=");
            urlBuilder.append(language);
        }

        // These fixed parameters request the chunked asynchronous result format that the callback
        // below parses.
        urlBuilder.append("&asearch=ichunk&async=_id:rg_s,_pms:qs,_fmt:pc");

        // MODERATE adds nothing to the URL; OFF and STRICT append their param string directly.
        if (safeSearch != SearchOptions2.SafeSearchOption.MODERATE) {
            urlBuilder.append(safeSearch.param);
        }

        // Filters collect here, and appendSeparator is called before each one so that entries stay
        // separated.
        StringBuilder condBuilder = new StringBuilder();

        if (time != SearchOptions2.TimeOption.ANY) {
            SearchOptions2.appendSeparator(condBuilder);
            condBuilder.append(time.param);
        }

        if (size != SearchOptions2.SizeOption.ANY) {
            SearchOptions2.appendSeparator(condBuilder);
            condBuilder.append(size.param);
        }

        if (type != SearchOptions2.TypeOption.ANY) {
            SearchOptions2.appendSeparator(condBuilder);
            condBuilder.append(type.param);
        }

        if (color != SearchOptions2.ColorOption.ANY) {
            SearchOptions2.appendSeparator(condBuilder);
            condBuilder.append(color.param);
        }

        if (aspectRatio != SearchOptions2.AspectRatioOption.ANY) {
            SearchOptions2.appendSeparator(condBuilder);
            condBuilder.append(aspectRatio.param);
        }

        if (file != SearchOptions2.FileOption.ANY) {
            SearchOptions2.appendSeparator(condBuilder);
            condBuilder.append(file.param);
        }

        if (license != SearchOptions2.LicenseOption.NotFiltered) {
            SearchOptions2.appendSeparator(condBuilder);
            condBuilder.append(license.param);
        }

        // The similar-image part prefers prefix plus id when both are stored. Otherwise it uses
        // the stored simg value, and with neither it falls back to the literal
        // "related_image_rimg".
        if (similarImagePrefix != null && similarImageId != null) {
            SearchOptions2.appendSeparator(condBuilder);
            condBuilder.append(similarImagePrefix + similarImageId);
        } else {
            SearchOptions2.appendSeparator(condBuilder);
            if (similarImageSimg != null) {
                condBuilder.append(similarImageSimg);
            } else {
                condBuilder.append("related_image_rimg");
            }
        }

        if (condBuilder.length() > 0) {
            urlBuilder.append(condBuilder);
        }

        urlBuilder.append("&start=");
        urlBuilder.append(String.valueOf(start));
        urlBuilder.append("&ijn=");
        // ijn is start divided by 100 and rounded up: start 0 gives 0, start 1 or 100 gives 1, and
        // start 101 gives 2.
        urlBuilder.append(String.valueOf((start + 99) / 100));
        // ei is sent together with csl=1, and only when a value was saved.
        if (ei != null) {
            urlBuilder.append("&ei=");
            urlBuilder.append(ei);
            urlBuilder.append("&csl=1");
        }
        urlBuilder.append("&site=imghp");

        Request request = builder.url(urlBuilder.toString()).get()
                .build();
        // activeCall is static, so cancel() acts on the most recently started call. The callback
        // checks the call it was given, so a canceled earlier call reports nothing.
        Call call = activeCall = client.newCall(request);

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A canceled call was replaced or stopped on purpose, so only a real network
                // failure ends the run and posts an error event.
                if (call.isCanceled()) {
                    return;
                }
                running = false;
                BusProvider.instance.post(new ErrorEvent(R.string.message_network_error));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // response.request() is the request that finally answered, after any redirects.
                // Its host is saved with apply() before the cancel check, so even a canceled call
                // updates the host used by the next start().
                String newHost = response.request().url().host();
                SharedPreferencesCompat.EditorCompat.getInstance()
                        .apply(PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putString("host", newHost));

                // images collects every parsed result, while event.images receives only the
                // results kept further down.
                List<SearchImage> images = new ArrayList<SearchImage>();
                if (call.isCanceled()) {
                    // Closing the unread response frees its connection before leaving.
                    response.close();
                    return;
                }

                // ChunkReader splits the body into chunks, and the outer loop ends when
                // readChunk() returns null.
                ChunkReader reader = new ChunkReader(response.body().byteStream());
                int count = 0;
                ResultsEvent event = new ResultsEvent();
                try {
                    StringBuilder searchResult = reader.readChunk();
                    // A first chunk that is a full HTML page holds no result chunks, so the empty
                    // ResultsEvent is posted straight away.
                    if (searchResult.toString().startsWith("<!doctype html>")) {
                        BusProvider.instance.post(event);
                        return;
                    }
                    while (searchResult != null) {
                        // findNextResult gives the start of the next anchor with the result class,
                        // or a negative value, which ends the inner loop.
                        int nextResult = ImageSearchLoader.findNextResult(searchResult, 0);
                        while (nextResult > 0) {
                            int nextResultEnd = searchResult.indexOf("</a>", nextResult);
                            SearchImage image = new SearchImage();
                            // Adding 1 skips the '>' so the substring starts at '{', and the +1 on
                            // the end index keeps the closing '}'. For example
                            // ...>{"ow":"640"}</div> yields {"ow":"640"}.
                            int optionsStart = searchResult.indexOf(">{\"", nextResultEnd) + 1;
                            JSONObject options = new JSONObject(searchResult.substring(optionsStart, searchResult.indexOf("}</div>", optionsStart) + 1));
                            // "is" is used as the dimension text when present; otherwise ow and oh
                            // give text such as "640x480".
                            if (!options.has("is")) {
                                if (options.has("ow") && options.has("oh")) {
                                    image.dimensions = options.getString("ow") + "x" + options.getString("oh");
                                }
                            } else {
                                image.dimensions = options.getString("is");
                            }

                            if (options.has("ow")) {
                                // Numbers arrive as strings and are parsed here. A non-numeric
                                // value throws NumberFormatException, which the catch below turns
                                // into an ErrorEvent.
                                image.width = Integer.valueOf(options.getString("ow"));
                            }
                            if (options.has("oh")) {
                                image.height = Integer.valueOf(options.getString("oh"));
                            }
                            image.fileType = options.has("ity") ? options.getString("ity") : null;
                            // When "os" is absent, formatFileSize receives null.
                            image.fileSize = StringHelper.formatFileSize(options.has("os") ? Integer.valueOf(options.getString("os")) : null);

                            // "pt" is the preferred title, with "s" as the fallback.
                            String title = null;
                            if (options.has("pt")) {
                                title = options.getString("pt");
                            } else if (options.has("s")) {
                                title = options.getString("s");
                            }
                            if (title != null) {
                                // Titles and source sites may carry backslash-u escapes, and these
                                // are turned back into characters here.
                                image.title = ImageSearchLoader.decodeUnicodeEscapes(title);
                            }

                            String sourceSite = options.has("isu") ? options.getString("isu") : null;
                            if (sourceSite != null) {
                                image.sourceSite = ImageSearchLoader.decodeUnicodeEscapes(sourceSite);
                            }

                            if (options.has("tu")) {
                                image.thumbnailUrl = options.getString("tu");
                            }
                            if (options.has("th")) {
                                image.thumbnailHeight = Integer.valueOf(options.getString("th"));
                            }
                            if (options.has("tw")) {
                                image.thumbnailWidth = Integer.valueOf(options.getString("tw"));
                            }

                            if (options.has("ou")) {
                                image.imageUrl = options.getString("ou");
                                // parsedUrl is derived from imageUrl, so the two are only set
                                // together.
                                image.parsedUrl = StringHelper.parseUrl(image.imageUrl);
                            }

                            if (options.has("ru")) {
                                image.pageUrl = options.getString("ru");
                            }

                            if (options.has("st")) {
                                image.sourceTitle = options.getString("st");
                            }

                            images.add(image);
                            // count includes results that the next check drops, so the page-size
                            // test below counts raw results.
                            count += 1;
                            if (image.imageUrl != null && !image.imageUrl.startsWith("x-raw-image://")) {
                                event.images.add(image);
                            }

                            // The search resumes just past "</a>", which is four characters long.
                            nextResult = ImageSearchLoader.findNextResult(searchResult, nextResultEnd + 4);
                        }

                        searchResult = reader.readChunk();
                    }

                    // Once the whole body is read, a call canceled meanwhile ends without changing
                    // state or posting.
                    if (call.isCanceled()) {
                        return;
                    } else {
                        running = false;
                        // complete is set only when this page held exactly 100 results, the same
                        // number that count() reports.
                        if (count == 100) {
                            complete = true;
                        }
                    }

                    BusProvider.instance.post(event);
                } catch (Exception e) {
                    reader.close();
                    // A read broken off by cancel() is no error.
                    if (call.isCanceled()) {
                        return;
                    }
                    running = false;
                    BusProvider.instance.post(new ErrorEvent(R.string.message_other_error));
                } finally {
                    reader.close();
                }
            }
        };

        call.enqueue(callback);
    }

    /**
     * Returns the index of the next anchor carrying the result class, or a negative value if there is none.
     */
    public static int findNextResult(StringBuilder searchResult, int startFrom) {
        // An anchor qualifies only if both "class" and "rg_l" appear after its "<a" and before its
        // "</a>".
        int anchor = searchResult.indexOf("<a", startFrom);
        if (anchor < 0) {
            return anchor;
        }

        int anchorEnd = searchResult.indexOf("</a>", anchor);
        if (anchorEnd < 0) {
            return anchorEnd;
        }

        int anchorClass = searchResult.indexOf("class", anchor);
        int anchorRgl = searchResult.indexOf("rg_l", anchor);
        // If either text appears nowhere after the anchor, no later anchor can qualify, so -1 is
        // returned.
        if (anchorClass > 0 && anchorRgl > 0) {
            if (anchorClass < anchorEnd && anchorRgl < anchorEnd) {
                return anchor;
            } else {
                // A non-matching anchor makes the search recurse from just past its "</a>", so the
                // depth grows with the number of skipped anchors.
                return ImageSearchLoader.findNextResult(searchResult, anchorEnd + 4);
            }
        }

        return -1;
    }

    /**
     * Replaces backslash-u escape sequences (four hex digits) with the characters they encode.
     */
    public static String decodeUnicodeEscapes(String src) {
        String[] parts = src.split("\\\\u");
        List<Integer> lst = new ArrayList();

        for (int i=0; i<parts.length; i++) {
            String part = parts[i];
            if (i==0) {
                if (!StringHelper.isEmpty(part)) {
                    for (int ci=0; ci<part.length(); ci++) {
                        lst.add((int)part.charAt(ci));
                    }
                }
            } else {
                String convert = part;
                String remain = null;
                if (part.length() > 4) {
                    remain = part.substring(4);
                    convert = part.substring(0,4);
                }
                // A part shorter than four characters is parsed whole, and non-hex text throws
                // NumberFormatException.
                lst.add(Integer.parseInt(convert, 16));
                if (remain != null) {
                    for (int ci=0; ci<remain.length(); ci++) {
                        lst.add((int)remain.charAt(ci));
                    }
                }
            }
        }

        int[] codePoints = new int[lst.size()];
        for (int ci=0; ci<lst.size(); ci++) {
            codePoints[ci] = lst.get(ci);
        }

        // Each collected value is treated as a Unicode code point when the String is built.
        return new String(codePoints, 0, codePoints.length);
    }

    @Override
    public int count() {
        // Fixed page size, matched by the count == 100 test that sets complete.
        return 100;
    }

    @Override
    public boolean isComplete() {
        // Reads the static flag, so every instance reports the same state.
        return ImageSearchLoader.complete;
    }
    @Override
    public boolean isRunning() {
        return ImageSearchLoader.running;
    }

    @Override
    public void cancel() {
        // activeCall is not cleared, so a later cancel() acts on the same call again, and complete
        // is left unchanged.
        if (ImageSearchLoader.activeCall != null) {
            ImageSearchLoader.activeCall.cancel();
            ImageSearchLoader.running = false;
        }
    }

    /**
     * Holds the most recent call from start(), shared across instances.
     */
    public static Call activeCall;
    /**
     * true from start() until the callback finishes, fails with a real error, or cancel() runs.
     */
    public static boolean running;
    /**
     * Reset by each start() and set true only when a response yields exactly 100 parsed results.
     */
    public static boolean complete;
}
