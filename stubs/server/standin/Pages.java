// Stand-in for the search engine's answer formats: the image-results markup of text search (async _pms:s, read
// with jsoup through `.rg_meta`), the chunked results of reverse search (async _pms:qs, read by stream.ChunkReader
// and ImageSearchLoader), the suggestion list, the similar-image hint and the search-by-image answer page.
package standin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

final class Pages {

    static final int PAGE_SIZE = 100;
    static final int CHUNK_SIZE = 25;
    static final int FULL_SIDE = 480;
    static final int THUMB_SIDE = 160;
    /** Thumbnails come from the search engine's own host, full images from the source site (this machine). */
    static final String THUMB_HOST = "https://www.google.com";
    static final String SOURCE_HOST = "https://localhost";

    private Pages() {
    }

    /** One page of text-search results: an rg_meta div with the image's JSON per result. */
    static String textResults(List<Corpus.Entry> page) {
        StringBuilder sb = new StringBuilder();
        sb.append("<div id=\"rg_s\">\n");
        for (Corpus.Entry e : page) {
            sb.append("<div class=\"rg_bx rg_di\">")
                    .append("<div class=\"rg_meta notranslate\">")
                    .append(new Json().put("id", e.id()).put("ity", e.fileType()).put("oh", e.height())
                            .put("ou", fullUrl(e)).put("ow", e.width()).put("pt", e.title()).put("rid", e.rid())
                            .put("ru", e.page()).put("tu", thumbUrl(e)).end())
                    .append("</div></div>\n");
        }
        return sb.append("</div>\n").toString();
    }

    /**
     * One page of reverse-search results as chunks, each "<length>;<text>", CHUNK_SIZE results per chunk, every
     * chunk opening with a div (the reader skips an anchor at index 0). No result still gives one empty chunk.
     */
    static String reverseResults(List<Corpus.Entry> page, int start) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        do {
            StringBuilder chunk = new StringBuilder("<div class=\"rg_add_chunk\" data-ri=\"").append(start + i).append("\">");
            for (Corpus.Entry e : page.subList(i, Math.min(page.size(), i + CHUNK_SIZE))) {
                int[] thumb = scaled(e, THUMB_SIDE);
                chunk.append("<div class=\"rg_bx rg_di\">").append(anchor(e, thumb))
                        .append("<div class=\"rg_meta notranslate\">")
                        .append(new Json().put("is", e.width() + "x" + e.height())
                                .put("ow", e.width()).put("oh", e.height()).put("ity", e.fileType()).put("os", e.bytes())
                                .put("pt", e.title()).put("isu", e.site()).put("tu", thumbUrl(e)).put("th", thumb[1])
                                .put("tw", thumb[0]).put("ou", fullUrl(e)).put("ru", e.page())
                                .put("st", siteTitle(e.site())).end())
                        .append("</div></div>");
            }
            chunk.append("</div>");
            out.append(chunk.length()).append(';').append(chunk);
            i += CHUNK_SIZE;
        } while (i < page.size());
        return out.toString();
    }

    static String suggestions(String q, List<String> titles) {
        StringBuilder sb = new StringBuilder("[").append(Json.quote(q)).append(",[");
        for (int i = 0; i < titles.size(); i++) {
            sb.append(i == 0 ? "" : ",").append(Json.quote(titles.get(i)));
        }
        return sb.append("]]").toString();
    }

    /** The related-images block of an image's detail panel, linking a search restricted by the image's hint. */
    static String similarHint(String q, Corpus.Entry e) {
        return "<div class=\"irc_rimask\"><a class=\"irc_rit\" href=\"/search?q="
                + enc(q) + "&amp;tbm=isch&amp;tbs=rimg:" + e.hint() + "&amp;sa=X\"></a></div>\n";
    }

    /** The answer to an uploaded image: its best guess as the query box value and a link to visually similar images. */
    static String searchByImage(String query, String token) {
        return "<!doctype html><html><body>\n"
                + "<form action=\"/search\" method=\"get\"><input type=\"text\" name=\"q\" value=\"" + query + "\"></form>\n"
                + "<a href=\"/search?q=" + enc(query) + "&amp;tbm=isch&amp;tbs=simg:" + token
                + "&amp;sa=X\">Visually similar images</a>\n</body></html>\n";
    }

    static String fullUrl(Corpus.Entry e) {
        return SOURCE_HOST + "/img/" + e.id() + ".png";
    }

    static String thumbUrl(Corpus.Entry e) {
        return THUMB_HOST + "/thumb/" + e.id() + ".png";
    }

    /** The pixel size of the placeholder served for an entry: its own size scaled down to at most maxSide. */
    static int[] scaled(Corpus.Entry e, int maxSide) {
        int side = Math.max(e.width(), e.height());
        if (side <= maxSide) {
            return new int[]{e.width(), e.height()};
        }
        return new int[]{Math.max(1, Math.round(e.width() * (float) maxSide / side)),
                Math.max(1, Math.round(e.height() * (float) maxSide / side))};
    }

    private static String anchor(Corpus.Entry e, int[] thumb) {
        return "<a class=\"rg_l\" href=\"/imgres?imgurl=" + enc(fullUrl(e)) + "&amp;imgrefurl=" + enc(e.page())
                + "&amp;docid=" + e.rid() + "&amp;tbnid=" + e.id() + "\"><img class=\"rg_ic rg_i\" src=\""
                + thumbUrl(e) + "\" width=\"" + thumb[0] + "\" height=\"" + thumb[1] + "\" alt=\"\"></a>";
    }

    private static String siteTitle(String site) {
        String name = site.substring(0, site.indexOf('.'));
        return Character.toUpperCase(name.charAt(0)) + name.substring(1) + " | " + site.substring(site.indexOf('.') + 1);
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** A flat JSON object; strings keep to ASCII and never hold markup characters, so it sits unescaped in a div. */
    static final class Json {
        private final StringBuilder sb = new StringBuilder("{");

        Json put(String key, Object value) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(quote(key)).append(':').append(value instanceof Number ? value.toString() : quote(String.valueOf(value)));
            return this;
        }

        String end() {
            return sb.append('}').toString();
        }

        static String quote(String s) {
            StringBuilder sb = new StringBuilder("\"");
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20 || c > 0x7e || c == '<' || c == '>' || c == '&') {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            return sb.append('"').toString();
        }
    }
}
