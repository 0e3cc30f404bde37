/*
 * Holds the filter choices of one reverse image search, with one field for each filter. Each
 * choice is an enum constant that carries a label resource, a url token and its position in its
 * list. Size, color, type, time and license take their label and token from the Model.Enum types.
 * Aspect ratio, file type and safe search define their own. appendSeparator supplies the "&tbs="
 * prefix and the commas that join the tbs conditions.
 */
package free.reverse.Image.search.imagesearch.searchbyimage.imagesearch;

import free.reverse.Image.search.imagesearch.searchbyimage.Model.Enum.SearchColor;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.Enum.SearchLicense;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.Enum.SearchSize;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.Enum.SearchTime;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.Enum.SearchType;
import free.reverse.Image.search.imagesearch.searchbyimage.R;

import java.io.Serializable;

/**
 * The eight filters of the reverse image search. label is the display string resource, param the
 * token sent with the search (the text search's own where both have the filter) and selected the
 * constant's position in its list. Each filter starts at its first constant.
 */
public class SearchOptions2 implements Serializable {

    public SizeOption size = SizeOption.ANY;
    public ColorOption color = ColorOption.ANY;
    public TypeOption type = TypeOption.ANY;
    public TimeOption time = TimeOption.ANY;
    public AspectRatioOption aspectRatio = AspectRatioOption.ANY;
    public FileOption file = FileOption.ANY;
    /**
     * Safe search starts at OFF, whose token "&safe=off" is still sent, unlike MODERATE's empty
     * token.
     */
    public SafeSearchOption safeSearch = SafeSearchOption.OFF;
    public LicenseOption license = LicenseOption.NotFiltered;

    /**
     * Puts "&tbs=" before the first condition and "," before each later one.
     */
    public static void appendSeparator(StringBuilder conditions) {
        // For example, an empty builder gets "&tbs=" and then "ic:gray". A second call adds ",",
        // so a second token gives "&tbs=ic:gray,iar:t". The token itself is not checked, so an
        // empty token added after a separator leaves a bare "&tbs=" or a trailing comma.
        conditions.append(conditions.length() == 0 ? "&tbs=" : ",");
    }

    public enum SizeOption {
        ANY(SearchSize.ANY_SIZE),
        LARGE(SearchSize.LARGE),
        MEDIUM(SearchSize.MEDIUM),
        ICON(SearchSize.ICON),
        LT_QSVGA(SearchSize.LT_QSVGA),
        LT_VGA(SearchSize.LT_VGA),
        LT_SVGA(SearchSize.LT_SVGA),
        LT_XVGA(SearchSize.LT_XVGA),
        LT_2MP(SearchSize.LT_2MP),
        LT_4MP(SearchSize.LT_4MP),
        LT_6MP(SearchSize.LT_6MP),
        LT_8MP(SearchSize.LT_8MP),
        LT_10MP(SearchSize.LT_10MP),
        LT_12MP(SearchSize.LT_12MP),
        LT_15MP(SearchSize.LT_15MP),
        LT_20MP(SearchSize.LT_20MP),
        LT_40MP(SearchSize.LT_40MP),
        LT_70MP(SearchSize.LT_70MP);

        public final int label;
        public final String param;
        public final int selected;

        /**
         * selected equals ordinal(): LARGE is 1 and LT_70MP is 17. Inserting or reordering
         * constants shifts every later selected value.
         */
        SizeOption(SearchSize same) {
            this.label = same.key;
            this.param = same.value;
            this.selected = ordinal();
        }
    }

    /**
     * label and param come from the SearchColor constant, but the order here is different from
     * SearchColor's.
     */
    public enum ColorOption {
        ANY(SearchColor.ANY_COLOR),
        FULL_COLOR(SearchColor.FULL_COLOR),
        BLACK_AND_WHITE(SearchColor.BLACK_AND_WHITE),
        RED(SearchColor.RED),
        ORANGE(SearchColor.ORANGE),
        YELLOW(SearchColor.YELLOW),
        GREEN(SearchColor.GREEN),
        TEAL(SearchColor.TEAL),
        BLUE(SearchColor.BLUE),
        PURPLE(SearchColor.PURPLE),
        PINK(SearchColor.PINK),
        WHITE(SearchColor.WHITE),
        GRAY(SearchColor.GRAY),
        BLACK(SearchColor.BLACK),
        BROWN(SearchColor.BROWN),
        /**
         * TRANSPARENT is last here but fourth in SearchColor. Its selected value is 15, while its
         * SearchColor ordinal is 3, and RED through BROWN are each one lower here than there.
         */
        TRANSPARENT(SearchColor.TRANSPARENT);

        public final int label;
        public final String param;
        public final int selected;

        ColorOption(SearchColor same) {
            this.label = same.key;
            this.param = same.value;
            this.selected = ordinal();
        }
    }

    /**
     * Several names differ from their SearchType source, for example CLIPART uses CLIP_ART and
     * LINEART uses LINE_DRAWING.
     */
    public enum TypeOption {
        ANY(SearchType.ANY_TYPE),
        FACE(SearchType.FACE),
        PHOTO(SearchType.PHOTO),
        CLIPART(SearchType.CLIP_ART),
        LINEART(SearchType.LINE_DRAWING),
        ANIMATED(SearchType.ANIMATED);

        public final int label;
        public final String param;
        public final int selected;

        TypeOption(SearchType same) {
            this.label = same.key;
            this.param = same.value;
            this.selected = ordinal();
        }
    }

    /**
     * DAY, WEEK, MONTH and YEAR take the SearchTime tokens for the past 24 hours, week, month and
     * year.
     */
    public enum TimeOption {
        ANY(SearchTime.ANY_TIME),
        DAY(SearchTime.PAST_24_HOURS),
        WEEK(SearchTime.PAST_WEEK),
        MONTH(SearchTime.PAST_MONTH),
        YEAR(SearchTime.PAST_YEAR);

        public final int label;
        public final String param;
        public final int selected;

        TimeOption(SearchTime same) {
            this.label = same.key;
            this.param = same.value;
            this.selected = ordinal();
        }
    }

    public enum AspectRatioOption {
        /**
         * Aspect ratio has no Model.Enum type, so its labels and tokens are given here. ANY's
         * token is empty, and the others are single iar: conditions.
         */
        ANY(R.string.rev_any_aspect_ratio, ""),
        TALL(R.string.rev_tall, "iar:t"),
        SQUARE(R.string.rev_square, "iar:s"),
        WIDE(R.string.rev_wide, "iar:w"),
        PANORAMIC(R.string.rev_panoramic, "iar:xw");

        public final int label;
        public final String param;
        public final int selected;

        AspectRatioOption(int label, String param) {
            this.label = label;
            this.param = param;
            this.selected = ordinal();
        }
    }

    public enum FileOption {
        /**
         * File type also defines its own values. ANY has an empty token, and each format is one
         * ift: condition.
         */
        ANY(R.string.rev_any_format, ""),
        JPG(R.string.rev_jpg, "ift:jpg"),
        GIF(R.string.rev_gif, "ift:gif"),
        PNG(R.string.rev_png, "ift:png"),
        BMP(R.string.rev_bmp, "ift:bmp"),
        SVG(R.string.rev_svg, "ift:svg"),
        WEBP(R.string.rev_webp, "ift:webp"),
        ICO(R.string.rev_ico, "ift:ico");

        public final int label;
        public final String param;
        public final int selected;

        FileOption(int label, String param) {
            this.label = label;
            this.param = param;
            this.selected = ordinal();
        }
    }

    /**
     * param is appended to the search url as is. MODERATE has none.
     */
    public enum SafeSearchOption {
        /**
         * Unlike the tbs tokens, each non-empty value here is a full query parameter that already
         * starts with "&".
         */
        OFF(R.string.rev_safe_off, "&safe=off"),
        MODERATE(R.string.rev_safe_moderate, ""),
        STRICT(R.string.rev_safe_strict, "&safe=active");

        public final int label;
        public final String param;
        public final int selected;

        SafeSearchOption(int label, String param) {
            this.label = label;
            this.param = param;
            this.selected = ordinal();
        }
    }

    public enum LicenseOption {
        /**
         * These names are camel case, unlike the other enums. NotFiltered is the default the
         * license field starts with.
         */
        NotFiltered(SearchLicense.NOT_FILTERED_BY_LICENSE),
        ReuseWithModification(SearchLicense.LABELED_FOR_REUSE_WITH_MODIFICATION),
        Reuse(SearchLicense.LABELED_FOR_REUSE),
        NoncommercialReuseWithModification(SearchLicense.LABELED_FOR_NONCOMMERCIAL_REUSE_WITH_MODIFICATION),
        NoncommercialReuse(SearchLicense.LABELED_FOR_NONCOMMERCIAL_REUSE);

        public final int label;
        public final String param;
        public final int selected;

        LicenseOption(SearchLicense same) {
            this.label = same.key;
            this.param = same.value;
            this.selected = ordinal();
        }
    }
}
