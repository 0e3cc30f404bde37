package free.reverse.Image.search.imagesearch.searchbyimage.imagesearch;

import free.reverse.Image.search.imagesearch.searchbyimage.R;

import java.io.Serializable;

/**
 * The eight filters of the reverse image search. label is the display string resource, param the
 * token sent with the search and selected the constant's position in its list. Each filter starts
 * at its first constant.
 */
public class SearchOptions2 implements Serializable {

    public SizeOption size = SizeOption.ANY;
    public ColorOption color = ColorOption.ANY;
    public TypeOption type = TypeOption.ANY;
    public TimeOption time = TimeOption.ANY;
    public AspectRatioOption aspectRatio = AspectRatioOption.ANY;
    public FileOption file = FileOption.ANY;
    public SafeSearchOption safeSearch = SafeSearchOption.OFF;
    public LicenseOption license = LicenseOption.NotFiltered;

    /**
     * Puts "&tbs=" before the first condition and "," before each later one.
     */
    public static void appendSeparator(StringBuilder conditions) {
        conditions.append(conditions.length() == 0 ? "&tbs=" : ",");
    }

    public enum SizeOption {
        ANY(R.string.any_size, ""),
        LARGE(R.string.large, "isz:l"),
        MEDIUM(R.string.medium, "isz:m"),
        ICON(R.string.icon, "isz:i"),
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

        public final int label;
        public final String param;
        public final int selected;

        SizeOption(int label, String param) {
            this.label = label;
            this.param = param;
            this.selected = ordinal();
        }
    }

    public enum ColorOption {
        ANY(R.string.any_color, ""),
        FULL_COLOR(R.string.full_color, "ic:color"),
        BLACK_AND_WHITE(R.string.black_and_white, "ic:gray"),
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
        BROWN(R.string.brown, "ic:specific,isc:brown"),
        TRANSPARENT(R.string.transparent, "ic:trans");

        public final int label;
        public final String param;
        public final int selected;

        ColorOption(int label, String param) {
            this.label = label;
            this.param = param;
            this.selected = ordinal();
        }
    }

    public enum TypeOption {
        ANY(R.string.any_type, ""),
        FACE(R.string.face, "itp:face"),
        PHOTO(R.string.photo, "itp:photo"),
        CLIPART(R.string.clip_art, "itp:clipart"),
        LINEART(R.string.line_drawing, "itp:lineart"),
        ANIMATED(R.string.animated, "itp:animated");

        public final int label;
        public final String param;
        public final int selected;

        TypeOption(int label, String param) {
            this.label = label;
            this.param = param;
            this.selected = ordinal();
        }
    }

    public enum TimeOption {
        ANY(R.string.any_time, ""),
        DAY(R.string.past_24_hours, "qdr:d"),
        WEEK(R.string.past_week, "qdr:w"),
        MONTH(R.string.past_month, "qdr:m"),
        YEAR(R.string.past_year, "qdr:y");

        public final int label;
        public final String param;
        public final int selected;

        TimeOption(int label, String param) {
            this.label = label;
            this.param = param;
            this.selected = ordinal();
        }
    }

    public enum AspectRatioOption {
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
        NotFiltered(R.string.not_filtered_by_license, ""),
        ReuseWithModification(R.string.labeled_for_reuse_with_modification, "sur:fmc"),
        Reuse(R.string.labeled_for_reuse, "sur:fc"),
        NoncommercialReuseWithModification(R.string.labeled_for_noncommercial_reuse_with_modification, "sur:fm"),
        NoncommercialReuse(R.string.labeled_for_noncommercial_reuse, "sur:f");

        public final int label;
        public final String param;
        public final int selected;

        LicenseOption(int label, String param) {
            this.label = label;
            this.param = param;
            this.selected = ordinal();
        }
    }
}
