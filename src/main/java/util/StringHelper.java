package util;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class StringHelper {

    public static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * A byte count as text, e.g. 512 gives "512 B", 2048 gives "2.0 KB"; null gives null.
     */
    public static String formatFileSize(Integer bytes) {
        if (bytes == null) {
            return null;
        }
        if (bytes < 1024) {
            return bytes + " B";
        }
        if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", bytes / 1024f);
        }
        return String.format(Locale.US, "%.1f MB", bytes / (1024f * 1024f));
    }

    /**
     * The host of a url, e.g. "example.com" for "https://example.com/a.jpg".
     */
    public static String parseUrl(String url) {
        return Uri.parse(url).getHost();
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
