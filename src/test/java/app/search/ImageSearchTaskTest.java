package app.search;

import static org.junit.Assert.*;
import static support.Jobs.app;

import free.reverse.Image.search.imagesearch.searchbyimage.Model.Enum.SearchColor;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.Enum.SearchLicense;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.Enum.SearchSize;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.Enum.SearchTime;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.Enum.SearchType;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.SearchOptions;

import okhttp3.HttpUrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageSearchTaskTest {
    @Before
    public void reset() {
        app();
        ImageSearchTask.sharedClient = null;
    }

    private static HttpUrl sent(SearchOptions options, int page) throws Exception {
        ImageSearchTask task = new ImageSearchTask();
        task.searchImages(options, page);
        return task.response.request().url();
    }

    @Test
    public void theFiltersBecomeTbsTokensInAFixedOrder() throws Exception {
        SearchOptions options = new SearchOptions();
        options.query = "flower";
        HttpUrl plain = sent(options, 2);
        assertNull(plain.queryParameter("tbs"));
        assertEquals("200", plain.queryParameter("start"));
        assertEquals("2", plain.queryParameter("ijn"));

        options.searchColor = SearchColor.RED;
        options.searchSize = SearchSize.LARGE;
        assertEquals("ic:specific,isc:red,isz:l", sent(options, 0).queryParameter("tbs"));

        options.similiarSearchHint = "img001-x";
        options.searchType = SearchType.PHOTO;
        options.searchTime = SearchTime.PAST_WEEK;
        options.searchLicense = SearchLicense.LABELED_FOR_REUSE;
        assertEquals("rimgimg001-x,itp:photo,ic:specific,isc:red,isz:l,qdr:w,sur:fc",
                sent(options, 0).queryParameter("tbs"));
    }
}
