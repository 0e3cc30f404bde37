/*
 * Size choices, each pairing a label resource id with a token string. The first constant has an
 * empty token, and every "LT_" constant shares the "isz:lt," prefix, followed by an "islt:" part.
 */
package free.reverse.Image.search.imagesearch.searchbyimage.Model.Enum;

import free.reverse.Image.search.imagesearch.searchbyimage.R;

public enum SearchSize {

    /**
     * SearchOptions uses this constant as its default, so its empty token is what a new options
     * object carries.
     */
    ANY_SIZE(R.string.any_size, ""),
    LARGE(R.string.large, "isz:l"),
    MEDIUM(R.string.medium, "isz:m"),
    ICON(R.string.icon, "isz:i"),
    /**
     * The constant name and the token suffix differ in some entries, such as LT_XVGA with "xga",
     * so compare tokens through getValue, not through names.
     */
    LT_QSVGA(R.string.qsvga, "isz:lt,islt:qsvga"),
    LT_VGA(R.string.vga, "isz:lt,islt:vga"),
    LT_SVGA(R.string.svga, "isz:lt,islt:svga"),
    LT_XVGA(R.string.xvga, "isz:lt,islt:xga"),
    LT_2MP(R.string.two_mp, "isz:lt,islt:2mp"),
    LT_4MP(R.string.four_mp, "isz:lt,islt:4mp"),
    LT_6MP(R.string.six_mp, "isz:lt,islt:6mp"),
    LT_8MP(R.string.eight_mp, "isz:lt,islt:8mp"),
    LT_10MP(R.string.ten_mp, "isz:lt,islt:10mp"),
    LT_12MP(R.string.twelve_mp, "isz:lt,islt:12mp"),
    LT_15MP(R.string.fifteen_mp, "isz:lt,islt:15mp"),
    LT_20MP(R.string.twenty_mp, "isz:lt,islt:20mp"),
    LT_40MP(R.string.forty_mp, "isz:lt,islt:40mp"),
    LT_70MP(R.string.seventy_mp, "isz:lt,islt:70mp");

    public int key;
    public String value;

    SearchSize(int key, String value) {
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
