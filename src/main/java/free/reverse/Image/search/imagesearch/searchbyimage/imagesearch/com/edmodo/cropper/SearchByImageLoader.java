/*
 * Reads the image behind a content Uri fully into memory and posts it as a multipart form to the
 * upload url with OkHttp. It then scans the returned HTML for two strings. The upload runs
 * asynchronously on the client shared through ImageSearchTask. A read failure or network failure
 * posts an Event with both fields null. An answer posts whatever the two searches found, and
 * BusProvider delivers it on the main thread.
 */
package free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.com.edmodo.cropper;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.search.ImageSearchTask;
import bus.BusProvider;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a picked image to the search-by-image endpoint and posts an Event with the similar-image
 * token and the guessed query of the answer page.
 */
public class SearchByImageLoader {
    public static final String UPLOAD_URL = "https://www.google.com/searchbyimage/upload";

    /**
     * mSimg is "simg:TOKEN", or null when the upload failed or the answer holds no token.
     */
    public static class Event {
        public String mSimg;
        public String mQuery;

        public Event(String simg, String query) {
            mSimg = simg;
            mQuery = query;
        }
    }

    public static void load(Context context, Uri uri) {
        byte[] image;
        // try-with-resources closes the stream even when a read fails. The whole image is held in
        // memory, so memory use grows with file size.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 8 KB chunks until read returns -1. A 20 KB image takes reads of 8192, 8192
            // and 4096 bytes before the end marker.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            image = out.toByteArray();
        } catch (IOException e) {
            // An Event with both fields null is the same signal a failed upload gives, so
            // subscribers handle one failure case.
            BusProvider.instance.post(new Event(null, null));
            return;
        }
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("encoded_image", "image.jpg", RequestBody.create(image, MediaType.parse("image/*")))
                .build();
        Request request = new Request.Builder().url(UPLOAD_URL).post(body).build();
        ImageSearchTask.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                BusProvider.instance.post(new Event(null, null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body into memory, and the response is closed once that
                // is done.
                String html = response.body().string();
                response.close();
                // Both searches run on OkHttp's callback thread, and BusProvider moves the post to
                // the main thread.
                BusProvider.instance.post(new Event(findSimg(html), findQuery(html)));
            }
        });
    }

    private static String findSimg(String html) {
        int start = html.indexOf("tbs=simg:");
        if (start < 0) {
            return null;
        }
        // This skips "tbs=" but keeps "simg:", so the result runs from "simg:" to the next '&',
        // the next quote or the end of the html. For example, "tbs=simg:AB12&x" gives "simg:AB12".
        start += "tbs=".length();
        int end = start;
        while (end < html.length() && html.charAt(end) != '&' && html.charAt(end) != '"') {
            end++;
        }
        return html.substring(start, end);
    }

    private static String findQuery(String html) {
        String marker = "name=\"q\" value=\"";
        int start = html.indexOf(marker);
        if (start < 0) {
            return null;
        }
        start += marker.length();
        // Takes the text up to the next quote, so name="q" value="red car" gives "red car". HTML
        // entities stay as they are. With no closing quote, it returns null.
        int end = html.indexOf('"', start);
        return end < 0 ? null : html.substring(start, end);
    }
}
