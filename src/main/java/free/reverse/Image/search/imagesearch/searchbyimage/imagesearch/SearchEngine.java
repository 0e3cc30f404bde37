/*
 * Lists the selectable search engines, each with a numeric index. all() returns them in index
 * order.
 */
package free.reverse.Image.search.imagesearch.searchbyimage.imagesearch;

public enum SearchEngine {
    GOOGLE(0, "free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.models.loader.GoogleImageSearchExLoader"),
    BING(1, "free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.models.loader.BingImageSearchLoader"),
    YANDEX(2, "free.reverse.Image.search.imagesearch.searchbyimage.imagesearch.models.loader.GoogleImageSearchLegacyLoader");

    public int index = 0;

    SearchEngine(int index, String className) {
        this.index = index;
    }

    /**
     * Builds a new array on every call, in declaration order.
     */
    public static SearchEngine[] all() {
        return new SearchEngine[]{GOOGLE, BING,YANDEX};
    }
}
