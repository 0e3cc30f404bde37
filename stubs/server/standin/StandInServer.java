// Stand-in for the servers the app calls and that cannot be reached here: the ad-configuration server
// (https://localhost/Alex/Jordan_PC/Image_Jordan.php), the search engine at https://www.google.com (/search,
// /complete/search, /async/imgrc, /searchbyimage/upload) and the sites the result images come from. One HTTPS
// server on 127.0.0.1:443 with the certificate of tools/test-tls.sh; answers are computed from the files in
// stubs/data/standin (the image corpus and the ad-configuration table).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    static final String[] AD_FIELDS = {"NO_ADS", "IS_ADX", "IS_SPLASH", "IS_APP_OPEN", "IS_BANNER", "IS_NATIVE",
            "IS_INTERSTITIAL", "ADX_BANNER", "ADX_INTERSTITIAL", "ADX_NATIVE", "ADX_OPEN", "IS_CREATE"};
    private static final String STARTED = "stub.server.started";
    private static final Pattern IMAGE_PATH = Pattern.compile("/(img|thumb)/([A-Za-z0-9_-]+)\\.png");

    private static HttpsServer server;

    private final Corpus corpus;
    private final Map<String, Map<String, String>> adConfig;
    private final Map<String, byte[]> pngs = new ConcurrentHashMap<>();
    private final boolean log = Boolean.getBoolean("stub.server.log");

    private StandInServer(Corpus corpus, Map<String, Map<String, String>> adConfig) {
        this.corpus = corpus;
        this.adConfig = adConfig;
    }

    /**
     * Starts the server once per JVM. Robolectric loads this class anew in every sandbox, so the call is handed to
     * the copy the system class loader holds; the System property guards the case where there is none.
     */
    public static void ensureStarted() {
        ClassLoader system = ClassLoader.getSystemClassLoader();
        if (StandInServer.class.getClassLoader() != system) {
            try {
                system.loadClass(StandInServer.class.getName()).getMethod("ensureStarted").invoke(null);
                return;
            } catch (ClassNotFoundException e) {
                // not on the system class path: start from this copy
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("stand-in server failed to start", e.getCause() != null ? e.getCause() : e);
            }
        }
        synchronized (StandInServer.class) {
            if (server != null || System.getProperty(STARTED) != null) {
                return;
            }
            try {
                server = start();
                System.setProperty(STARTED, "127.0.0.1:" + server.getAddress().getPort());
            } catch (BindException e) {
                // the port is taken: a stand-in started by another class loader or process answers there
                System.setProperty(STARTED, "elsewhere");
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server failed to start", e);
            }
        }
    }

    static HttpsServer start() throws Exception {
        Corpus corpus;
        try (InputStream in = open("corpus.tsv")) {
            corpus = new Corpus(in);
        }
        Map<String, Map<String, String>> adConfig;
        try (InputStream in = open("ad-config.txt")) {
            adConfig = readAdConfig(in);
        }
        StandInServer handler = new StandInServer(corpus, adConfig);
        // Unlike the real hosts, which are separate servers, this one server answers every host
        // name: the Host header plays no part in routing and is only logged.
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        s.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        s.createContext("/", handler::handle);
        s.start();
        return s;
    }

    /** TLS with the certificate of tools/test-tls.sh; on Conscrypt when Robolectric has put it first. */
    private static SSLContext sslContext() throws Exception {
        File dir = new File(System.getProperty("stub.tls.dir", "target/tls"));
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(new File(dir, "server.jks"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("PKIX");
        kmf.init(keyStore, password);
        Provider conscrypt = Security.getProvider("Conscrypt");
        SSLContext context = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** A data file: from the class path (stubs/data is a test resource root), else stubs/data/standin. */
    private static InputStream open(String name) throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("/standin/" + name);
        return in != null ? in : new FileInputStream(new File("stubs/data/standin", name));
    }

    private void handle(HttpExchange ex) throws IOException {
        int status;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, List<String>> params = parse(ex.getRequestURI().getRawQuery());
            if (path.equals("/Alex/Jordan_PC/Image_Jordan.php")) {
                status = adConfig(ex);
            } else if (path.equals("/search")) {
                status = search(ex, params);
            } else if (path.equals("/complete/search")) {
                String q = first(params, "q");
                status = send(ex, 200, "application/json; charset=UTF-8", Pages.suggestions(q, corpus.suggest(q, 10)));
            } else if (path.equals("/async/imgrc")) {
                Corpus.Entry e = corpus.byId(first(params, "imgdii"));
                status = e == null || !e.rid().equals(first(params, "docid"))
                        ? send(ex, 404, "text/plain", "no such image\n")
                        : send(ex, 200, "text/html; charset=UTF-8", Pages.similarHint(first(params, "q"), e));
            } else if (path.equals("/searchbyimage/upload")) {
                status = upload(ex);
            } else if (IMAGE_PATH.matcher(path).matches()) {
                status = image(ex, path);
            } else {
                status = send(ex, 404, "text/plain", "not found\n");
            }
        } catch (RuntimeException e) {
            status = send(ex, 500, "text/plain", e + "\n");
        }
        if (log) {
            System.out.println("[stand-in] " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host")
                    + ex.getRequestURI() + " -> " + status);
        }
    }

    /** Looks the posted package name (form field PName) up in ad-config.txt and answers its 12 fields, '%'-separated. */
    private int adConfig(HttpExchange ex) throws IOException {
        String pkg = first(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)), "PName");
        Map<String, Map<String, String>> table = adConfig;
        String file = System.getProperty("stub.adconfig");
        if (file != null) {
            try (InputStream in = new java.io.FileInputStream(file)) {
                table = readAdConfig(in);
            }
        }
        Map<String, String> config = table.get(pkg);
        if (config == null) {
            return send(ex, 404, "text/plain", "unknown package: " + pkg + "\n");
        }
        StringBuilder sb = new StringBuilder();
        for (String field : AD_FIELDS) {
            sb.append(field.equals(AD_FIELDS[0]) ? "" : "%").append(config.containsKey(field) ? field + ':' + config.get(field) : "");
        }
        return send(ex, 200, "text/html; charset=UTF-8", sb.toString());
    }

    /** Matches q, filters by the tbs tokens, pages by start (or ijn) 100 at a time and answers in the client's format. */
    private int search(HttpExchange ex, Map<String, List<String>> params) throws IOException {
        List<String> tbs = new ArrayList<>();
        for (String value : params.getOrDefault("tbs", List.of())) {
            for (String token : value.split(",")) {
                if (!token.isBlank()) {
                    tbs.add(token.trim());
                }
            }
        }
        List<Corpus.Entry> all = corpus.search(first(params, "q"), tbs);
        String startParam = first(params, "start");
        int start = !startParam.isEmpty() ? Integer.parseInt(startParam)
                : first(params, "ijn").isEmpty() ? 0 : Integer.parseInt(first(params, "ijn")) * Pages.PAGE_SIZE;
        List<Corpus.Entry> page = all.subList(Math.min(start, all.size()), Math.min(start + Pages.PAGE_SIZE, all.size()));
        if (first(params, "async").contains("_pms:qs")) {
            return send(ex, 200, "text/plain; charset=UTF-8", Pages.reverseResults(page, start));
        }
        return send(ex, 200, "text/html; charset=UTF-8", Pages.textResults(page));
    }

    /**
     * Reads the "encoded_image" part of the multipart upload, decodes it and takes its dominant colour: the query is
     * that colour's name, the simg token its colour (rrggbbaa).
     */
    private int upload(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!ex.getRequestMethod().equals("POST") || !type.startsWith("multipart/form-data") || !boundary.find()) {
            return send(ex, 400, "text/plain", "multipart/form-data POST expected\n");
        }
        byte[] image = part(ex.getRequestBody().readAllBytes(), boundary.group(1), "encoded_image");
        if (image == null) {
            return send(ex, 400, "text/plain", "no encoded_image part\n");
        }
        BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(image));
        if (decoded == null) {
            return send(ex, 415, "text/plain", "cannot read the image (" + image.length + " bytes)\n");
        }
        // Unlike the real search by image, which judges what the picture shows, the best guess
        // here comes only from the colour family of the dominant colour, and the simg token is
        // just that colour in hex.
        int argb = dominantColour(decoded);
        String token = String.format("%06x%02x", argb & 0xffffff, argb >>> 24);
        return send(ex, 200, "text/html; charset=UTF-8", Pages.searchByImage(Corpus.family(argb), token));
    }

    /** The mean colour of the largest colour family among (up to 40000 sampled) pixels. */
    static int dominantColour(BufferedImage img) {
        int step = Math.max(1, (int) Math.sqrt((double) img.getWidth() * img.getHeight() / 40000));
        Map<String, long[]> sums = new LinkedHashMap<>();
        for (int y = 0; y < img.getHeight(); y += step) {
            for (int x = 0; x < img.getWidth(); x += step) {
                int p = img.getRGB(x, y);
                long[] s = sums.computeIfAbsent(Corpus.family(p), k -> new long[5]);
                s[0]++;
                s[1] += p >>> 24;
                s[2] += p >> 16 & 0xff;
                s[3] += p >> 8 & 0xff;
                s[4] += p & 0xff;
            }
        }
        long[] best = sums.values().stream().max((a, b) -> Long.compare(a[0], b[0])).orElseThrow();
        return (int) (best[1] / best[0]) << 24 | (int) (best[2] / best[0]) << 16 | (int) (best[3] / best[0]) << 8
                | (int) (best[4] / best[0]);
    }

    /** A solid placeholder PNG of the entry's colour: /img/ at the entry's size scaled to 480 px, /thumb/ to 160 px. */
    private int image(HttpExchange ex, String path) throws IOException {
        Matcher m = IMAGE_PATH.matcher(path);
        m.matches();
        Corpus.Entry e = corpus.byId(m.group(2));
        if (e == null) {
            return send(ex, 404, "text/plain", "no such image\n");
        }
        int[] size = Pages.scaled(e, m.group(1).equals("img") ? Pages.FULL_SIDE : Pages.THUMB_SIDE);
        // The real result images are actual pictures; here every full image and thumbnail is one
        // flat colour at the scaled size.
        byte[] png = pngs.computeIfAbsent(path, k -> {
            BufferedImage img = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < size[1]; y++) {
                for (int x = 0; x < size[0]; x++) {
                    img.setRGB(x, y, e.argb());
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException io) {
                throw new IllegalStateException(io);
            }
            return out.toByteArray();
        });
        return send(ex, 200, "image/png", png);
    }

    private static byte[] part(byte[] body, String boundary, String name) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int headersStart = at + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), Math.max(headersEnd, 0));
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            if (headers.matches("(?is).*content-disposition:[^\r\n]*\\bname=\"?" + Pattern.quote(name) + "\"?(;|\r|\n|$).*")) {
                byte[] content = new byte[next - headersEnd - 4];
                System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                return content;
            }
            at = next + 2;
        }
        return null;
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = from; i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** ad-config.txt: a "[package]" line, then "KEY = value" lines for that package. */
    static Map<String, Map<String, String>> readAdConfig(InputStream in) throws IOException {
        Map<String, Map<String, String>> config = new LinkedHashMap<>();
        Map<String, String> current = null;
        for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\r?\n")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                current = config.computeIfAbsent(line.substring(1, line.length() - 1).trim(), k -> new LinkedHashMap<>());
            } else if (current != null && line.contains("=")) {
                current.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
            }
        }
        return config;
    }

    private static Map<String, List<String>> parse(String form) {
        Map<String, List<String>> params = new LinkedHashMap<>();
        if (form == null) {
            return params;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return params;
    }

    private static String first(Map<String, List<String>> params, String key) {
        List<String> values = params.get(key);
        return values == null || values.isEmpty() ? "" : values.get(0);
    }

    private static int send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        return send(ex, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    private static int send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        return status;
    }
}
