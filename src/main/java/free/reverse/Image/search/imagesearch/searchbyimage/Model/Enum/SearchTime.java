/*
 * Time-range choices, each pairing a label resource id with a token that getValue returns.
 */
package free.reverse.Image.search.imagesearch.searchbyimage.Model.Enum;

import free.reverse.Image.search.imagesearch.searchbyimage.R;

public enum SearchTime {

    /**
     * The default in SearchOptions; its token is the empty string.
     */
    ANY_TIME(R.string.any_time, ""),
    PAST_24_HOURS(R.string.past_24_hours, "qdr:d"),
    PAST_WEEK(R.string.past_week, "qdr:w"),
    PAST_MONTH(R.string.past_month, "qdr:m"),
    PAST_YEAR(R.string.past_year, "qdr:y");

    public int key;
    public String value;

    SearchTime(int key, String value) {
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
