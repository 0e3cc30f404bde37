/*
 * Robolectric tests for ImageSearchLoader that check the request URL it builds and two of its
 * parsing helpers. Each URL test sets fields on Reverse_MainActivity.options and values in the
 * default shared preferences. It then calls request(), which starts a load, reads the URL of the
 * pending static activeCall and cancels it, so no answer is ever read. Because options and
 * activeCall are static, reset() cancels any leftover call and installs fresh options before every
 * test, and stop() cancels again after it. The helper tests call findNextResult and
 * decodeUnicodeEscapes directly on fixed strings.
 */
package app.search2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static support.Jobs.app;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.Reverse_MainActivity;
import free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.SearchOptions2;

import okhttp3.HttpUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageSearchLoaderTest {

    @Before
    public void reset() {
        stop();
        // The options object is a static field, so without this the settings made by one test
        // would carry into the next.
        Reverse_MainActivity.options = new SearchOptions2();
    }

    @After
    public void stop() {
        if (ImageSearchLoader.activeCall != null) {
            ImageSearchLoader.activeCall.cancel();
        }
        ImageSearchLoader.activeCall = null;
    }

    private static SharedPreferences prefs() {
        // The loader's keys are written to the default preferences. That is a different store from
        // Jobs.prefs(), which opens APP_PREF_KEY.
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    private static HttpUrl request() {
        // start() must set activeCall before it returns, since the next line reads it at once.
        // Cancelling the call leaves only its URL to check.
        new ImageSearchLoader().start(app());
        HttpUrl url = ImageSearchLoader.activeCall.request().url();
        ImageSearchLoader.activeCall.cancel();
        return url;
    }

    @Test
    public void pageIndexRoundsStartUpAndEiAddsCsl() {
        // Each pair is a stored search_start and the ijn expected for it. 100 gives page index 1
        // and 101 gives 2, so a start just past a multiple of 100 moves up a page.
        int[][] startToIjn = {{100, 1}, {101, 2}};
        for (int[] pair : startToIjn) {
            prefs().edit().putInt("search_start", pair[0]).commit();
            HttpUrl url = request();
            assertEquals(String.valueOf(pair[0]), url.queryParameter("start"));
            assertEquals("start " + pair[0], String.valueOf(pair[1]), url.queryParameter("ijn"));
            assertNull(url.queryParameter("csl"));
        }
        // Preferences written earlier in this test stay set, so this request still carries
        // search_start 101 as well as the new ei.
        prefs().edit().putString("ei", "E1").commit();
        HttpUrl url = request();
        assertEquals("E1", url.queryParameter("ei"));
        assertEquals("1", url.queryParameter("csl"));
    }

    @Test
    public void safeSearchOffAndStrictAddTheirParameterModerateNone() {
        // Fresh options from reset() produce safe=off.
        assertEquals("off", request().queryParameter("safe"));
        Reverse_MainActivity.options.safeSearch = SearchOptions2.SafeSearchOption.STRICT;
        assertEquals("active", request().queryParameter("safe"));
        Reverse_MainActivity.options.safeSearch = SearchOptions2.SafeSearchOption.MODERATE;
        HttpUrl url = request();
        assertNull(url.queryParameter("safe"));
        // Checking the whole URL also rules out a safe key with an empty value.
        assertFalse(url.toString().contains("safe"));
    }

    @Test
    public void similarImageConditionPrefersPrefixAndIdThenSimgThenRelated() {
        // With no similar-image preference stored, tbs falls back to a fixed token.
        assertEquals("related_image_rimg", request().queryParameter("tbs"));
        prefs().edit().putString("search_by_iamge_simg", "simg:abc").putString("similar_image_prefix", "rimg:").commit();
        // A prefix alone is not enough: without similar_image_id, the stored simg value is used as
        // it stands.
        assertEquals("simg:abc", request().queryParameter("tbs"));
        prefs().edit().putString("similar_image_id", "xyz").commit();
        // Once the id exists, the prefix plus the id takes precedence over simg.
        assertEquals("rimg:xyz", request().queryParameter("tbs"));
    }

    @Test
    public void filtersFollowAFixedOrderBeforeTheSimilarImageToken() {
        SearchOptions2 o = Reverse_MainActivity.options;
        o.license = SearchOptions2.LicenseOption.Reuse;
        o.file = SearchOptions2.FileOption.PNG;
        o.aspectRatio = SearchOptions2.AspectRatioOption.SQUARE;
        o.color = SearchOptions2.ColorOption.RED;
        o.type = SearchOptions2.TypeOption.PHOTO;
        o.size = SearchOptions2.SizeOption.LT_VGA;
        o.time = SearchOptions2.TimeOption.WEEK;
        prefs().edit().putString("search_by_iamge_simg", "simg:abc").putString("search_query", "red car")
                .putString("host", "localhost").commit();
        HttpUrl url = request();
        // The options were set in the reverse of this order, so the loader emits filters in its
        // own fixed sequence: time, size (isz:lt then islt), type, colour (ic:specific then isc),
        // aspect ratio, file type and licence, with the similar-image token last.
        assertEquals("qdr:w,isz:lt,islt:vga,itp:photo,ic:specific,isc:red,iar:s,ift:png,sur:fc,simg:abc",
                url.queryParameter("tbs"));
        // The host preference sets the request host.
        assertEquals("localhost", url.host());
        assertEquals("/search", url.encodedPath());
        assertEquals("red car", url.queryParameter("q"));
        assertEquals("isch", url.queryParameter("tbm"));
        assertTrue(url.queryParameter("async").contains("_pms:qs"));
    }

    @Test
    public void findNextResultSkipsAnchorsWithoutTheResultClass() {
        StringBuilder chunk = new StringBuilder(
                "<div><a href=x>plain</a><a class=\"other\">o</a> rg_l <a class=\"rg_l\" href=y>r</a><a>tail</a>");
        // Only the anchor whose class attribute is exactly rg_l counts. The bare rg_l text and the
        // anchor of another class before it are passed over.
        int result = chunk.indexOf("<a class=\"rg_l\"");
        assertEquals(result, ImageSearchLoader.findNextResult(chunk, 0));
        // The start position is inclusive: starting at the match finds it again. Starting one past
        // it finds nothing, because the last anchor has no class.
        assertEquals(result, ImageSearchLoader.findNextResult(chunk, result));
        assertEquals(-1, ImageSearchLoader.findNextResult(chunk, result + 1));
        assertEquals(-1, ImageSearchLoader.findNextResult(new StringBuilder("<div>none</div>"), 0));
        // An rg_l anchor whose tag never closes is not reported.
        assertEquals(-1, ImageSearchLoader.findNextResult(new StringBuilder("<a class=\"rg_l\" open"), 0));
    }

    @Test
    public void decodeUnicodeEscapesTurnsFourHexDigitsIntoCharacters() {
        assertEquals("plain", ImageSearchLoader.decodeUnicodeEscapes("plain"));
        assertEquals("a<b>&c", ImageSearchLoader.decodeUnicodeEscapes("a\\u003cb\\u003e\\u0026c"));
        // An escape with fewer than four hex digits at the end of the string still decodes, here
        // 41 into A.
        assertEquals("A", ImageSearchLoader.decodeUnicodeEscapes("\\u41"));
    }
}
