/*
 * Pairs each color filter with its display string resource and the token sent with a search.
 * SearchOptions2.ColorOption copies both fields. Most tokens are a single ic: condition. A
 * specific color adds an isc: part after a comma, so its token already contains the separator that
 * joins the tbs conditions.
 */
package free.reverse.Image.search.imagesearch.searchbyimage.Model.Enum;

import free.reverse.Image.search.imagesearch.searchbyimage.R;

/**
 * key is the display string resource and value is the filter token. ANY_COLOR has an empty token
 * and is the SearchOptions default.
 */
public enum SearchColor {

    ANY_COLOR(R.string.any_color, ""),
    FULL_COLOR(R.string.full_color, "ic:color"),
    BLACK_AND_WHITE(R.string.black_and_white, "ic:gray"),
    TRANSPARENT(R.string.transparent, "ic:trans"),
    /**
     * Every specific color shares "ic:specific" and adds its own "isc:" name; for example, BLUE is
     * "ic:specific,isc:blue".
     */
    RED(R.string.red, "ic:specific,isc:red"),
    ORANGE(R.string.orange, "ic:specific,isc:orange"),
    YELLOW(R.string.yellow, "ic:specific,isc:yellow"),
    GREEN(R.string.green, "ic:specific,isc:green"),
    TEAL(R.string.teal, "ic:specific,isc:teal"),
    BLUE(R.string.blue, "ic:specific,isc:blue"),
    PURPLE(R.string.purple, "ic:specific,isc:purple"),
    PINK(R.string.pink, "ic:specific,isc:pink"),
    WHITE(R.string.white, "ic:specific,isc:white"),
    GRAY(R.string.gray, "ic:specific,isc:gray"),
    BLACK(R.string.black, "ic:specific,isc:black"),
    BROWN(R.string.brown, "ic:specific,isc:brown");

    /**
     * SearchOptions2 reads key and value directly, not through the getters, when it builds its
     * option enums.
     */
    public int key;
    public String value;

    SearchColor(int key, String value) {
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
