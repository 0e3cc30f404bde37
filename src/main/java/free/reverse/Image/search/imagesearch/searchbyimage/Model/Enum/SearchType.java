/*
 * Image-type choices, each pairing a label resource id with a token string.
 */
package free.reverse.Image.search.imagesearch.searchbyimage.Model.Enum;

import free.reverse.Image.search.imagesearch.searchbyimage.R;

public enum SearchType {

    /**
     * The default in SearchOptions. Its token is empty, unlike the "itp:" tokens of the other
     * constants.
     */
    ANY_TYPE(R.string.any_type, ""),
    FACE(R.string.face, "itp:face"),
    PHOTO(R.string.photo, "itp:photo"),
    CLIP_ART(R.string.clip_art, "itp:clipart"),
    LINE_DRAWING(R.string.line_drawing, "itp:lineart"),
    ANIMATED(R.string.animated, "itp:animated");

    public int key;
    public String value;

    SearchType(int key, String value) {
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
