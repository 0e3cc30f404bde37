// Stand-in for the search engine's image index: the images described in stubs/data/standin/corpus.tsv, the
// matching of query words and the filters the app sends in tbs (type, colour, size, time, licence, aspect,
// file type, and the similar-image tokens rimg / simg).
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Corpus {

    record Entry(String id, String title, String page, int width, int height, long bytes, String type,
                 String fileType, String colour, int argb, String licence, Instant date, Set<String> tags,
                 Set<String> words) {

        String rid() {
            return "d" + hex(sha256(id)).substring(0, 12);
        }

        /** The similar-image hint /async/imgrc hands out for this image: the id and a check derived from id and rid. */
        String hint() {
            return id + "-" + hex(sha256(id + "/" + rid())).substring(0, 8);
        }

        String site() {
            return page.replaceFirst("^https?://", "").replaceFirst("/.*", "");
        }
    }

    static final Map<String, int[]> PALETTE = new LinkedHashMap<>();
    static {
        PALETTE.put("red", new int[]{220, 30, 30});
        PALETTE.put("orange", new int[]{245, 140, 20});
        PALETTE.put("yellow", new int[]{245, 220, 40});
        PALETTE.put("green", new int[]{40, 160, 60});
        PALETTE.put("teal", new int[]{0, 128, 128});
        PALETTE.put("blue", new int[]{30, 80, 220});
        PALETTE.put("purple", new int[]{130, 50, 170});
        PALETTE.put("pink", new int[]{240, 120, 180});
        PALETTE.put("white", new int[]{250, 250, 250});
        PALETTE.put("gray", new int[]{128, 128, 128});
        PALETTE.put("black", new int[]{15, 15, 15});
        PALETTE.put("brown", new int[]{120, 70, 30});
    }
    static final Set<String> GRAYS = Set.of("white", "gray", "black");
    static final String TRANSPARENT = "transparent";

    private static final Set<String> STOP_WORDS = Set.of("a", "an", "the", "of", "in", "at", "on", "and", "with", "for");
    private static final Map<String, Long> LARGER_THAN = Map.of("qsvga", 400L * 300, "vga", 640L * 480,
            "svga", 800L * 600, "xga", 1024L * 768);
    private static final Map<String, String> LICENCE_RIGHTS = Map.of("all-rights-reserved", "",
            "noncommercial-reuse", "f", "noncommercial-reuse-with-modification", "fm", "reuse", "fc",
            "reuse-with-modification", "fmc");
    private static final Pattern SIMG = Pattern.compile("(?:simg:)?([0-9a-f]{8})");
    private static final Pattern RIMG = Pattern.compile("rimg:?(.+)");

    final List<Entry> entries = new ArrayList<>();
    final Instant crawled;

    Corpus(InputStream in) throws IOException {
        Instant crawledAt = null;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String[] header = null;
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("# crawled\t")) {
                    crawledAt = Instant.parse(line.substring(10).trim());
                }
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                String[] cells = line.split("\t", -1);
                if (header == null) {
                    header = cells;
                    continue;
                }
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < header.length; i++) {
                    row.put(header[i], i < cells.length ? cells[i] : "");
                }
                String rgb = row.get("rgb");
                int argb = (int) Long.parseLong(rgb.length() == 8 ? rgb.substring(6) + rgb.substring(0, 6) : "ff" + rgb, 16);
                Set<String> tags = new HashSet<>(words(row.get("tags")));
                Set<String> words = new HashSet<>(tags);
                words.addAll(words(row.get("title")));
                words.add(row.get("colour"));
                words.add(row.get("type"));
                entries.add(new Entry(row.get("id"), row.get("title"), row.get("page"),
                        Integer.parseInt(row.get("width")), Integer.parseInt(row.get("height")),
                        Long.parseLong(row.get("bytes")), row.get("type"), row.get("filetype"), row.get("colour"),
                        argb, row.get("licence"), Instant.parse(row.get("date")), tags, words));
            }
        }
        crawled = crawledAt != null ? crawledAt : Instant.now();
    }

    Entry byId(String id) {
        for (Entry e : entries) {
            if (e.id.equals(id)) {
                return e;
            }
        }
        return null;
    }

    /** Titles that start with the typed text, shortest first. */
    List<String> suggest(String typed, int max) {
        String prefix = typed.toLowerCase(Locale.ROOT).trim();
        List<String> titles = new ArrayList<>();
        if (prefix.isEmpty()) {
            return titles;
        }
        for (Entry e : entries) {
            String title = e.title.toLowerCase(Locale.ROOT);
            if (title.startsWith(prefix) && !titles.contains(title)) {
                titles.add(title);
            }
        }
        titles.sort(Comparator.comparingInt(String::length).thenComparing(Comparator.naturalOrder()));
        return titles.subList(0, Math.min(max, titles.size()));
    }

    /**
     * The entries matching every word of q and passing every tbs token. Ordered by closeness when a similar-image
     * token is given, else by how many query words the title holds.
     */
    List<Entry> search(String q, List<String> tbs) {
        List<String> queryWords = new ArrayList<>(words(q));
        queryWords.removeAll(STOP_WORDS);
        List<Predicate<Entry>> filters = new ArrayList<>();
        Comparator<Entry> order = Comparator.comparingInt(e -> -titleHits(e, queryWords));
        for (String token : tbs) {
            Matcher simg = SIMG.matcher(token);
            Matcher rimg = RIMG.matcher(token);
            if (simg.matches()) {
                int argb = (int) Long.parseLong(simg.group(1).substring(6) + simg.group(1).substring(0, 6), 16);
                String family = family(argb);
                filters.add(e -> e.colour.equals(family));
                order = Comparator.comparingInt(e -> distance(e.argb, argb));
            } else if (rimg.matches()) {
                Entry ref = fromHint(rimg.group(1));
                if (ref == null) {
                    filters.add(e -> false);
                    continue;
                }
                filters.add(e -> e != ref && e.colour.equals(ref.colour) && sharedTags(e, ref) > 0);
                order = Comparator.<Entry>comparingInt(e -> -sharedTags(e, ref)).thenComparingInt(e -> distance(e.argb, ref.argb));
            } else {
                Predicate<Entry> filter = filter(token);
                if (filter != null) {
                    filters.add(filter);
                }
            }
        }
        List<Entry> matches = new ArrayList<>();
        for (Entry e : entries) {
            if (queryWords.stream().allMatch(w -> hasWord(e, w)) && filters.stream().allMatch(f -> f.test(e))) {
                matches.add(e);
            }
        }
        matches.sort(order.thenComparing(Entry::id));
        return matches;
    }

    /** One tbs token as a test on an entry; null for a token that names no filter; "ic:specific" and "isz:lt" only announce isc: and islt:. */
    private Predicate<Entry> filter(String token) {
        int colon = token.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String key = token.substring(0, colon);
        String value = token.substring(colon + 1).toLowerCase(Locale.ROOT);
        switch (key) {
            case "itp":
                return e -> e.type.equals(value);
            case "ic":
                switch (value) {
                    case "color":
                        return e -> !GRAYS.contains(e.colour) && !e.colour.equals(TRANSPARENT);
                    case "gray":
                        return e -> GRAYS.contains(e.colour);
                    case "trans":
                        return e -> e.colour.equals(TRANSPARENT);
                    case "specific":
                        return e -> true;
                    default:
                        return null;
                }
            case "isc":
                return e -> e.colour.equals(value);
            case "isz":
                switch (value) {
                    case "i":
                        return e -> Math.max(e.width, e.height) <= 256;
                    case "m":
                        return e -> Math.max(e.width, e.height) > 256 && Math.max(e.width, e.height) < 1200;
                    case "l":
                        return e -> Math.max(e.width, e.height) >= 1200;
                    case "lt":
                        return e -> true;
                    default:
                        return null;
                }
            case "islt": {
                Long pixels = value.endsWith("mp") ? Long.valueOf(Long.parseLong(value.substring(0, value.length() - 2)) * 1_000_000L)
                        : LARGER_THAN.get(value);
                return pixels == null ? null : e -> (long) e.width * e.height >= pixels;
            }
            case "qdr": {
                ZonedDateTime at = crawled.atZone(ZoneOffset.UTC);
                Instant since = switch (value) {
                    case "d" -> at.minusDays(1).toInstant();
                    case "w" -> at.minusWeeks(1).toInstant();
                    case "m" -> at.minusMonths(1).toInstant();
                    case "y" -> at.minusYears(1).toInstant();
                    default -> null;
                };
                return since == null ? null : e -> !e.date.isBefore(since);
            }
            case "sur":
                return e -> {
                    String rights = LICENCE_RIGHTS.getOrDefault(e.licence, "");
                    return value.chars().allMatch(c -> rights.indexOf(c) >= 0);
                };
            case "iar":
                return switch (value) {
                    case "t" -> e -> e.width < e.height * 0.9;
                    case "s" -> e -> e.width >= e.height * 0.9 && e.width <= e.height * 1.1;
                    case "w" -> e -> e.width > e.height * 1.1 && e.width < e.height * 2;
                    case "xw" -> e -> e.width >= e.height * 2;
                    default -> null;
                };
            case "ift":
                return e -> e.fileType.equals(value);
            default:
                return null;
        }
    }

    /** The entry a hint from /async/imgrc names, when its check holds. */
    Entry fromHint(String hint) {
        int dash = hint.lastIndexOf('-');
        Entry e = dash < 0 ? null : byId(hint.substring(0, dash));
        return e != null && e.hint().equals(hint) ? e : null;
    }

    /** The colour family of a colour: transparent when mostly see-through, else the nearest palette colour. */
    static String family(int argb) {
        if ((argb >>> 24) < 128) {
            return TRANSPARENT;
        }
        String best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (Map.Entry<String, int[]> p : PALETTE.entrySet()) {
            int[] c = p.getValue();
            int d = distance(argb, 0xff000000 | c[0] << 16 | c[1] << 8 | c[2]);
            if (d < bestDistance) {
                best = p.getKey();
                bestDistance = d;
            }
        }
        return best;
    }

    static int distance(int a, int b) {
        int dr = (a >> 16 & 0xff) - (b >> 16 & 0xff);
        int dg = (a >> 8 & 0xff) - (b >> 8 & 0xff);
        int db = (a & 0xff) - (b & 0xff);
        int da = (a >>> 24) - (b >>> 24);
        return dr * dr + dg * dg + db * db + da * da;
    }

    private static int sharedTags(Entry a, Entry b) {
        int n = 0;
        for (String t : a.tags) {
            if (b.tags.contains(t)) {
                n++;
            }
        }
        return n;
    }

    private static boolean hasWord(Entry e, String word) {
        return e.words.contains(word) || word.endsWith("s") && e.words.contains(word.substring(0, word.length() - 1));
    }

    private static int titleHits(Entry e, List<String> queryWords) {
        List<String> title = words(e.title);
        return (int) queryWords.stream().filter(title::contains).count();
    }

    static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String w : (text == null ? "" : text).toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!w.isEmpty()) {
                words.add(w);
            }
        }
        return words;
    }

    static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        return HexFormat.of().formatHex(bytes);
    }
}
