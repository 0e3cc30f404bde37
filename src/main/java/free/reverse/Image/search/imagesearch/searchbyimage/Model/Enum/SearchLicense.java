/*
 * Each constant pairs a string resource id, for its on-screen label, with a token string that
 * getValue returns. The unfiltered choice carries an empty token.
 */
package free.reverse.Image.search.imagesearch.searchbyimage.Model.Enum;

import free.reverse.Image.search.imagesearch.searchbyimage.R;

public enum SearchLicense {

    /**
     * SearchOptions uses this constant as its default, so a new options object carries an empty
     * license token.
     */
    NOT_FILTERED_BY_LICENSE(R.string.not_filtered_by_license, ""),
    LABELED_FOR_REUSE_WITH_MODIFICATION(R.string.labeled_for_reuse_with_modification, "sur:fmc"),
    LABELED_FOR_REUSE(R.string.labeled_for_reuse, "sur:fc"),
    LABELED_FOR_NONCOMMERCIAL_REUSE_WITH_MODIFICATION(R.string.labeled_for_noncommercial_reuse_with_modification, "sur:fm"),
    LABELED_FOR_NONCOMMERCIAL_REUSE(R.string.labeled_for_noncommercial_reuse, "sur:f");

    public int key;
    public String value;

    SearchLicense(int key, String value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
