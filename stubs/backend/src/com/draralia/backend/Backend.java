package com.draralia.backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The backend stand-in (stubs/backend): a small working replacement of the clinic's server, which
 * cannot be had here. It serves the calls the app makes over HTTPS on localhost with the
 * self-signed certificate in stubs/backend/keystore.p12, keeps its data in memory, starts from
 * stubs/backend/seed.json and computes every answer from what it holds. Not app code.
 * <p>
 * Run alone: {@code java -cp target/test-classes com.draralia.backend.Backend 8443} from the
 * project root; in a test: {@code Backend.start(0)} (a free port), {@code port()}, {@code stop()}.
 * System properties: backend.dir (keystore and seed, default stubs/backend), backend.res (the
 * app's values folder whose strings give the words the app compares, default
 * src/main/res/values).
 */
public class Backend {

    static final String M = "/secure/api/mobile/";
    static final String V = "/secure/api/v1/gabinet/";
    static final String V1 = "/secure/api/v1/";
    static final String E = "/secure/api/erecipe/";

    private final HttpsServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final SecureRandom random = new SecureRandom();

    /** The seed's tables (lists of objects) and its single objects (facility, settings). */
    final Map<String, Object> db;
    final Map<String, String> words = new HashMap<>();
    /** access token → {person, expires (ms)}; refresh token → person id. */
    final Map<String, Map<String, Object>> accessTokens = new HashMap<>();
    final Map<String, Long> refreshTokens = new HashMap<>();
    private long nextId = 10000;

    private final SessionApi session;
    private final VisitApi visits;
    private final PatientApi patients;
    private final DocumentApi documents;
    private final RecipeApi recipes;

    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Backend stand-in on " + b.host() + " (Ctrl+C stops it)");
    }

    public static Backend start(int port) throws Exception {
        return new Backend(port);
    }

    @SuppressWarnings("unchecked")
    private Backend(int port) throws Exception {
        File dir = new File(System.getProperty("backend.dir", "stubs/backend"));
        Map<String, Object> seed = (Map<String, Object>) Json.parse(
                new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), StandardCharsets.UTF_8));
        words.putAll((Map<String, String>) (Map<String, ?>) seed.remove("words"));
        readAppWords(new File(System.getProperty("backend.res", "src/main/res/values")));
        db = (Map<String, Object>) resolve(seed);
        session = new SessionApi(this);
        visits = new VisitApi(this);
        patients = new PatientApi(this);
        documents = new DocumentApi(this);
        recipes = new RecipeApi(this);

        char[] pass = "backend".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "keystore.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::exchange);
        server.setExecutor(executor);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** What the app's host setting (-Dclinic.host) must be to reach this server. */
    public String host() {
        return "https://localhost:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- the words the app compares with server data ----------------------------------------

    /** The app's own string resources win over the seed's copy of the words. */
    private void readAppWords(File values) throws IOException {
        File[] files = values.listFiles((d, n) -> n.endsWith(".xml"));
        if (files == null) return;
        Pattern p = Pattern.compile("<string\\s+name=\"(\\w+)\"[^>]*>(.*?)</string>", Pattern.DOTALL);
        for (File f : files) {
            Matcher m = p.matcher(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            while (m.find()) {
                if (!words.containsKey(m.group(1))) continue;
                String v = m.group(2).trim();
                if (v.length() > 1 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                v = v.replace("\\'", "'").replace("\\\"", "\"").replace("\\n", "\n")
                        .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                        .replace("&apos;", "'").replace("&amp;", "&");
                words.put(m.group(1), v);
            }
        }
    }

    String word(String name) {
        String w = words.get(name);
        if (w == null) throw new IllegalStateException("no word " + name);
        return w;
    }

    /** Seed values "@string/x" become the word x, "@today", "@today+N", "@today-N" dates. */
    @SuppressWarnings("unchecked")
    private Object resolve(Object v) {
        if (v instanceof Map) {
            Map<String, Object> m = (Map<String, Object>) v;
            m.replaceAll((k, x) -> resolve(x));
        } else if (v instanceof List) {
            ((List<Object>) v).replaceAll(this::resolve);
        } else if (v instanceof String) {
            String s = (String) v;
            if (s.startsWith("@string/")) return word(s.substring(8));
            if (s.startsWith("@today")) {
                return LocalDate.now().plusDays(s.length() > 6 ? Long.parseLong(s.substring(6).replace("+", "")) : 0).toString();
            }
        }
        return v;
    }

    // ---- the store ---------------------------------------------------------------------------

    /** The rows of a table (public: tests read what the app stored). */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> table(String name) {
        return (List<Map<String, Object>>) db.computeIfAbsent(name, k -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> object(String name) {
        return (Map<String, Object>) db.get(name);
    }

    Map<String, Object> byId(String table, long id) {
        for (Map<String, Object> m : table(table)) {
            if (num(m.get("id")) == id) return m;
        }
        return null;
    }

    /** The row or a 404 reply. */
    Map<String, Object> find(String table, long id) {
        Map<String, Object> m = byId(table, id);
        if (m == null) throw new Reply(404, Json.obj("detail", "Not found.", "status", false, "message", "not found"));
        return m;
    }

    long newId() {
        return nextId++;
    }

    Map<String, Object> insert(String table, Map<String, Object> row) {
        row.put("id", newId());
        table(table).add(row);
        return row;
    }

    String newToken() {
        return String.format("%032x", new java.math.BigInteger(128, random));
    }

    static long num(Object o) {
        if (o == null) return -1;
        if (o instanceof Number) return ((Number) o).longValue();
        String s = o.toString().trim();
        if (s.isEmpty() || s.equals("null")) return -1;
        return Long.parseLong(s);
    }

    static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    static boolean bool(Object o) {
        return o instanceof Boolean ? (Boolean) o : o != null && (o.toString().equalsIgnoreCase("true") || o.toString().equals("1"));
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : null;
    }

    // ---- shared shapes ------------------------------------------------------------------------

    static String patientUri(Object id) {
        return M + "patient/" + num(id) + "/";
    }

    /** A word the app sent back, matched tolerantly: as is, as UTF-8 read as Latin-1, or low bytes only (DataOutputStream.writeBytes). */
    static boolean sameWord(String received, String word) {
        if (received.equals(word)) return true;
        if (received.equals(new String(word.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1))) return true;
        StringBuilder low = new StringBuilder();
        for (char c : word.toCharArray()) low.append((char) (c & 0xFF));
        return received.equals(low.toString());
    }

    /** The word among names that received stands for, or null. */
    String matchWord(String received, String... names) {
        for (String n : names) {
            if (sameWord(received, word(n))) return word(n);
        }
        return null;
    }

    /** A list page as the mobile API gives it: {meta: {limit, offset, next (relative), previous, total_count}, objects}. */
    static Map<String, Object> tastypie(Req r, List<?> rows, int defaultLimit) {
        int limit = r.q("limit").isEmpty() ? defaultLimit : Integer.parseInt(r.q("limit"));
        int offset = r.q("offset").isEmpty() ? 0 : Integer.parseInt(r.q("offset"));
        int end = limit <= 0 ? rows.size() : Math.min(rows.size(), offset + limit);
        String next = end < rows.size() ? link(r, "offset", String.valueOf(end), null, null) : null;
        String previous = offset > 0 ? link(r, "offset", String.valueOf(Math.max(0, offset - limit)), null, null) : null;
        return Json.obj("meta", Json.obj("limit", limit, "offset", offset, "next", next, "previous", previous,
                "total_count", rows.size()), "objects", new ArrayList<>(rows.subList(Math.min(offset, rows.size()), end)));
    }

    /** A list page as the v1 API gives it: {count, next, previous, results}; page_size stays the last parameter. */
    static Map<String, Object> drf(Req r, List<?> rows, boolean absolute) {
        int size = r.q("page_size").isEmpty() ? 20 : Integer.parseInt(r.q("page_size"));
        int page = r.q("page").isEmpty() ? 1 : Integer.parseInt(r.q("page"));
        int from = Math.min(rows.size(), (page - 1) * size);
        int end = Math.min(rows.size(), from + size);
        String host = absolute ? "https://" + r.headers.getFirst("Host") : "";
        String next = end < rows.size() ? host + link(r, "page", String.valueOf(page + 1), "page_size", String.valueOf(size)) : null;
        String previous = page > 1 ? host + link(r, "page", String.valueOf(page - 1), "page_size", String.valueOf(size)) : null;
        return Json.obj("count", rows.size(), "next", next, "previous", previous, "results", new ArrayList<>(rows.subList(from, end)));
    }

    /** The request's own path and query with the given parameters moved to the end with new values. */
    private static String link(Req r, String k1, String v1, String k2, String v2) {
        StringBuilder b = new StringBuilder(r.path).append('?');
        for (Map.Entry<String, String> e : r.query.entrySet()) {
            if (e.getKey().equals(k1) || e.getKey().equals(k2)) continue;
            b.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)).append('&');
        }
        b.append(k1).append('=').append(v1);
        if (k2 != null) b.append('&').append(k2).append('=').append(v2);
        return b.toString();
    }

    // ---- sessions ----------------------------------------------------------------------------

    /** The logged person of a request, or a 401 reply. The token may come in any of the ways the app sends it. */
    Map<String, Object> user(Req r) {
        String t = r.token();
        Map<String, Object> session = t == null ? null : accessTokens.get(t);
        if (session == null || num(session.get("expires")) < System.currentTimeMillis()) {
            throw new Reply(401, Json.obj("status", false, "message", "invalid or expired token",
                    "detail", "Authentication credentials were not provided or are not valid."));
        }
        return find("persons", num(session.get("person")));
    }

    // ---- HTTP --------------------------------------------------------------------------------

    /** A reply; thrown to end a request early (401, 404, 400 ...). */
    static final class Reply extends RuntimeException {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            super(null, null, false, false);
            this.code = code;
            this.type = type;
            this.body = body;
        }

        Reply(int code, Object json) {
            this(code, "application/json", Json.write(json).getBytes(StandardCharsets.UTF_8));
        }
    }

    static Reply ok(Object json) {
        return new Reply(200, json);
    }

    static Reply status(int code, Object json) {
        return new Reply(code, json);
    }

    static Reply noContent() {
        return new Reply(204, "application/json", new byte[0]);
    }

    static Reply file(String type, byte[] bytes) {
        return new Reply(200, type, bytes);
    }

    /** One request: method, path (double slashes folded), query, headers, body and its readings. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, String> query;
        final Headers headers;
        final byte[] body;
        String[] args = new String[0];
        private Map<String, Object> json;
        private Map<String, String> form;
        private Map<String, Multipart.Part> parts;

        Req(String method, String path, String rawQuery, Headers headers, byte[] body) {
            // a client whose HTTP stack has no PATCH (the JDK's) may send POST with this header
            String override = headers.getFirst("X-HTTP-Method-Override");
            this.method = override != null ? override.toUpperCase() : method;
            this.path = path.replaceAll("/{2,}", "/");
            this.query = formDecode(rawQuery);
            this.headers = headers;
            this.body = body;
        }

        /** True if the method is one of methods ("GET|POST") and the path matches; groups go to args. */
        boolean is(String methods, String regex) {
            if (!method.matches(methods)) return false;
            Matcher m = Pattern.compile(regex).matcher(path);
            if (!m.matches()) return false;
            args = new String[m.groupCount() + 1];
            for (int i = 0; i <= m.groupCount(); i++) args[i] = m.group(i);
            return true;
        }

        long arg(int i) {
            return Long.parseLong(args[i]);
        }

        String q(String name) {
            return query.getOrDefault(name, "");
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        String contentType() {
            String t = headers.getFirst("Content-Type");
            return t == null ? "" : t.toLowerCase();
        }

        /** The body as a JSON object; an empty or broken body is a 400 reply. */
        @SuppressWarnings("unchecked")
        Map<String, Object> json() {
            if (json == null) {
                try {
                    Object o = Json.parse(text());
                    if (!(o instanceof Map)) throw new IllegalArgumentException("not an object");
                    json = (Map<String, Object>) o;
                } catch (RuntimeException e) {
                    throw new Reply(400, Json.obj("status", false, "message", "JSON body expected", "detail", "JSON parse error"));
                }
            }
            return json;
        }

        Map<String, String> form() {
            if (form == null) form = formDecode(text());
            return form;
        }

        /** Repeated form fields, e.g. roz[] of closeVisit, in their order. */
        List<String> formList(String name) {
            List<String> l = new ArrayList<>();
            for (String pair : text().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && decode(pair.substring(0, eq)).equals(name)) l.add(decode(pair.substring(eq + 1)));
            }
            return l;
        }

        Map<String, Multipart.Part> parts() {
            if (parts == null) parts = Multipart.parse(contentType(), body);
            return parts;
        }

        /** The access token: Bearer header, query (oauth_consumer_key, access_token), JSON body, form or multipart field. */
        String token() {
            String auth = headers.getFirst("Authorization");
            if (auth != null && auth.startsWith("Bearer ") && auth.length() > 7) return auth.substring(7).trim();
            for (String k : new String[]{"oauth_consumer_key", "access_token"}) {
                if (!q(k).isEmpty()) return q(k);
            }
            String type = contentType();
            if (type.startsWith("multipart/")) {
                for (String k : new String[]{"oauth_consumer_key", "access_token"}) {
                    Multipart.Part p = parts().get(k);
                    if (p != null) return p.text();
                }
            } else if (body.length > 0 && text().trim().startsWith("{")) {
                try {
                    Object t = json().get("oauth_consumer_key");
                    if (t != null) return t.toString();
                } catch (Reply ignored) {
                    // not JSON after all
                }
            } else if (body.length > 0) {
                String t = form().get("oauth_consumer_key");
                if (t != null) return t;
            }
            return null;
        }
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static Map<String, String> formDecode(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                if (eq < 0) m.put(decode(pair), "");
                else m.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            } catch (IllegalArgumentException e) {
                // a raw '%' the app did not encode: keep the text as it came
                m.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        return m;
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                in.transferTo(body);
            }
            Req r = new Req(ex.getRequestMethod(), ex.getRequestURI().getRawPath(), ex.getRequestURI().getRawQuery(),
                    ex.getRequestHeaders(), body.toByteArray());
            synchronized (this) {
                reply = route(r);
            }
        } catch (Reply e) {
            reply = e;
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, Json.obj("status", false, "message", "server error: " + e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(Req r) {
        Reply reply = session.handle(r);
        if (reply == null) reply = visits.handle(r);
        if (reply == null) reply = patients.handle(r);
        if (reply == null) reply = documents.handle(r);
        if (reply == null) reply = recipes.handle(r);
        if (reply == null) reply = new Reply(404, Json.obj("status", false, "message", "no such endpoint", "detail", "Not found."));
        return reply;
    }
}
