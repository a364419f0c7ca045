package backend;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in of the app's REST backend (AppConstants.API_BASE_URL), written for this project because the
 * real server can't be had here. It serves the calls the app's API managers make, on 127.0.0.1 on a free
 * port, from its own in-memory state: accounts, OAuth password-grant tokens, DOs (tasks), photos with
 * their uploaded bytes (served back under /images/), likes, comments, follows, flags and the activity
 * events they cause. Lists are computed from that state and paged by meta.pagination (next_page is 0 when
 * there is no next page). The first categories, users, DOs, photos and featured groups come from
 * /backend/seed.json.
 */
public class BackendServer {
    static final int PER_PAGE = 20, ALL = Integer.MAX_VALUE;
    static final String ALL_SETTINGS = "features, likes, comments, mentions, followers, publishes, dotd";
    static final Pattern MENTION = Pattern.compile("@([A-Za-z0-9_.]+)");

    static class U {
        int id;
        String username, password, fullName, firstName, lastName, email, locale, bio, profileImageUrl, bannerImageUrl,
                twitterId, facebookId, facebookToken, settings = ALL_SETTINGS, color;
        List<Integer> follows;
        transient Set<Integer> following = new LinkedHashSet<>();
    }
    static class Cat { int id, position; String name; }
    static class T { int id, category, user; String description, state = "published"; double ageHours; transient String shortcode; transient long at; }
    static class P {
        int id, user, task; String aspect = "1:1", color, caption; boolean published = true, downloadable = true; double ageHours;
        List<Integer> likedBy;
        transient String image, shortcode; transient long at;
        transient Set<Integer> likes = new LinkedHashSet<>(), flags = new LinkedHashSet<>();
    }
    static class C { int id, photo, user; String text; boolean caption; double ageHours; transient long at; }
    static class E { int id, target, actor; String action, subject, message; Integer photo, comment; long at; }
    static class Group { List<Integer> users = new ArrayList<>(), tasks = new ArrayList<>(), photos = new ArrayList<>(); }
    static class Seed { List<U> users; List<Cat> categories; List<T> tasks; List<P> photos; List<C> comments; Group featured, walkthrough; List<Integer> daily; }

    interface H { Object run(Q q) throws Exception; }
    static class R { String method; Pattern path; boolean open; H h; }
    static class Res { final int code; final Object body; Res(int code, Object body) { this.code = code; this.body = body; } }
    static class Fail extends RuntimeException { final int code; Fail(int code, String msg) { super(msg); this.code = code; } }

    /** One request: the route's groups, query, body and the user its token belongs to. */
    class Q {
        final Matcher g; final Map<String, String> query; final byte[] body; final String type; U me;
        Q(Matcher g, String rawQuery, byte[] body, String type) { this.g = g; this.query = decode(rawQuery); this.body = body; this.type = type == null ? "" : type; }
        int id(int i) { return Integer.parseInt(g.group(i)); }
        int page() { try { return Integer.parseInt(query.getOrDefault("page", "1")); } catch (NumberFormatException e) { return 1; } }
        Map<String, String> form() { return decode(new String(body, UTF_8)); }
        Map<String, byte[]> parts() { return multipart(body, type); }
        boolean isMultipart() { return type.toLowerCase(Locale.ROOT).startsWith("multipart/"); }
        JsonObject json() {
            try {
                JsonElement e = new JsonParser().parse(new String(body, UTF_8));
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (JsonParseException e) { throw new Fail(400, "Malformed JSON"); }
        }
    }

    final Map<Integer, U> users = new LinkedHashMap<>();
    final Map<Integer, Cat> cats = new LinkedHashMap<>();
    final Map<Integer, T> tasks = new LinkedHashMap<>();
    final Map<Integer, P> photos = new LinkedHashMap<>();
    final Map<Integer, C> comments = new LinkedHashMap<>();
    final Map<Integer, E> events = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    final List<String> log = new ArrayList<>(), mails = new ArrayList<>();
    final List<R> routes = new ArrayList<>();
    final SecureRandom rnd = new SecureRandom();
    final HttpServer http;
    final ExecutorService pool = Executors.newCachedThreadPool();
    final String host;
    Seed seed;
    int seq = 100000;
    boolean stallUpload;

    final Comparator<P> newest = Comparator.comparingLong((P p) -> p.at).thenComparingInt(p -> p.id).reversed();
    final Comparator<P> trending = Comparator.comparingInt((P p) -> 2 * p.likes.size() + count(comments, c -> c.photo == p.id && !c.caption)).reversed().thenComparing(newest);
    final Comparator<T> newestTask = Comparator.comparingLong((T t) -> t.at).thenComparingInt(t -> t.id).reversed();
    final Comparator<T> popularTask = Comparator.comparingInt((T t) -> photos.values().stream().filter(p -> p.published && p.task == t.id).mapToInt(p -> 1 + p.likes.size()).sum()).reversed().thenComparing(newestTask);
    final Comparator<E> newestEvent = Comparator.comparingLong((E e) -> e.at).thenComparingInt(e -> e.id).reversed();

    private BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        routes();
        load();
    }

    /** Binds 127.0.0.1 on a free port, loads the seed and starts serving. */
    public static BackendServer start() throws IOException {
        BackendServer s = new BackendServer();
        s.http.start();
        return s;
    }

    /** The base the app's paths are relative to, e.g. "http://127.0.0.1:40123/api/v2/". */
    public String baseUrl() { return host + "api/v2/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Test hook: every request received, as "METHOD /raw/path?query" (double slashes kept), oldest first. */
    public synchronized List<String> requests() { return new ArrayList<>(log); }

    /** Test hook: forgets every token handed out, so the next authorised call answers 401. */
    public synchronized void revokeTokens() { tokens.clear(); }

    /** Test hook: the username reminders and password resets "mailed", as "email: text". */
    public synchronized List<String> mails() { return new ArrayList<>(mails); }

    /** Test hook: usernames of the users who flagged a photo. */
    public synchronized List<String> flaggedBy(int photoId) {
        P p = photos.get(photoId);
        return p == null ? new ArrayList<>() : p.flags.stream().map(i -> users.get(i).username).collect(Collectors.toList());
    }

    /**
     * Test hook: the next photo upload (POST tasks/{id}/photos) is held for 30 s without reading its
     * body and then dropped, so a client writing a body larger than the socket buffers times out.
     */
    public synchronized void stallNextUpload() { stallUpload = true; }

    private synchronized boolean takeStall(String request) {
        boolean stall = stallUpload && request.matches("POST /api/v2/tasks/\\d+/photos");
        if (stall) stallUpload = false;
        return stall;
    }

    // ---------------------------------------------------------------- seed

    private void load() throws IOException {
        try (Reader r = new InputStreamReader(BackendServer.class.getResourceAsStream("/backend/seed.json"), UTF_8)) {
            seed = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create().fromJson(r, Seed.class);
        }
        long now = System.currentTimeMillis();
        for (Cat c : seed.categories) cats.put(c.id, c);
        for (U u : seed.users) {
            users.put(u.id, u);
            if (u.color != null) u.profileImageUrl = url(putImage("u" + u.id, png(u.color, "1:1")));
        }
        for (T t : seed.tasks) {
            t.at = now - (long) (t.ageHours * 3600000);
            t.shortcode = code();
            tasks.put(t.id, t);
        }
        for (P p : seed.photos) {
            p.at = now - (long) (p.ageHours * 3600000);
            p.shortcode = code();
            p.image = putImage("p" + p.id, png(p.color, p.aspect));
            photos.put(p.id, p);
            if (p.caption != null) comment(p, users.get(p.user), p.caption, true, p.at);
        }
        for (U u : seed.users) if (u.follows != null) for (int f : u.follows) follow(u, users.get(f), now - 86400000L);
        for (P p : seed.photos) if (p.likedBy != null) for (int l : p.likedBy) like(p, users.get(l), Math.min(now, p.at + 600000L));
        for (C c : seed.comments) comment(photos.get(c.photo), users.get(c.user), c.text, false, now - (long) (c.ageHours * 3600000));
    }

    static byte[] png(String color, String aspect) throws IOException {
        String[] a = aspect.split(":");
        double w = Double.parseDouble(a[0]), h = Double.parseDouble(a[1]);
        int width = (int) (480 * Math.min(1, w / h)), height = (int) (480 * Math.min(1, h / w));
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[width * height];
        Arrays.fill(px, Integer.decode(color));
        img.setRGB(0, 0, width, height, px, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange x) throws IOException {
        Res res;
        try {
            String path = x.getRequestURI().getPath().replaceAll("/+", "/");
            if (takeStall(x.getRequestMethod() + " " + path)) {
                Thread.sleep(30000);
                x.close();
                return;
            }
            byte[] body = x.getRequestBody().readAllBytes();
            if (path.startsWith("/images/")) {
                byte[] b;
                synchronized (this) {
                    log.add(x.getRequestMethod() + " " + x.getRequestURI().getRawPath());
                    b = images.get(path.substring(8));
                }
                res = b == null ? new Res(404, err("Not found")) : new Res(200, b);
            } else {
                res = dispatch(x.getRequestMethod(), path, x.getRequestURI(), body, x.getRequestHeaders());
            }
        } catch (Exception e) {
            res = new Res(500, err(String.valueOf(e)));
        }
        boolean bytes = res.body instanceof byte[];
        byte[] out = bytes ? (byte[]) res.body : res.body.toString().getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", !bytes ? "application/json; charset=utf-8" : out.length > 0 && out[0] == (byte) 0x89 ? "image/png" : "image/jpeg");
        x.sendResponseHeaders(res.code, out.length == 0 ? -1 : out.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(out);
        }
    }

    private synchronized Res dispatch(String method, String path, URI uri, byte[] body, Headers headers) {
        String rawQuery = uri.getRawQuery();
        log.add(method + " " + uri.getRawPath() + (rawQuery == null ? "" : "?" + rawQuery));
        if (!path.startsWith("/api/v2/")) return new Res(404, err("Not found"));
        String rel = path.substring(8).replaceAll("/$", "");
        for (R r : routes) {
            Matcher m = r.path.matcher(rel);
            if (!r.method.equals(method) || !m.matches()) continue;
            Q q = new Q(m, rawQuery, body, headers.getFirst("Content-Type"));
            try {
                if (!r.open) {
                    String auth = headers.getFirst("Authorization");
                    Integer id = auth != null && auth.startsWith("OAuth") ? tokens.get(auth.substring(5).trim()) : null;
                    q.me = id == null ? null : users.get(id);
                    if (q.me == null) return new Res(401, obj("error", "invalid_token", "error_description", "The access token is missing or invalid."));
                }
                Object o = r.h.run(q);
                return o instanceof Res ? (Res) o : new Res(200, o);
            } catch (Fail f) {
                return new Res(f.code, err(f.getMessage()));
            } catch (Exception e) {
                return new Res(500, err(String.valueOf(e)));
            }
        }
        return new Res(404, err("Not found"));
    }

    private void on(String method, String path, H h) { route(method, path, false, h); }

    private void open(String method, String path, H h) { route(method, path, true, h); }

    private void route(String method, String path, boolean open, H h) {
        R r = new R();
        r.method = method;
        r.path = Pattern.compile(path);
        r.open = open;
        r.h = h;
        routes.add(r);
    }

    // ---------------------------------------------------------------- routes (literal paths before {id})

    private void routes() {
        // accounts
        open("POST", "oauth/access_token", q -> {
            Map<String, String> f = q.form();
            if (!"password".equals(f.get("grant_type")))
                return new Res(400, obj("error", "unsupported_grant_type", "error_description", "Only the password grant is supported."));
            U u = byName(f.get("username"));
            if (u == null || !u.password.equals(f.get("password")))
                return new Res(400, obj("error", "invalid_grant", "error_description", "The username or password you entered is incorrect."));
            String token = new BigInteger(130, rnd).toString(32);
            tokens.put(token, u.id);
            return obj("access_token", token, "token_type", "OAuth");
        });
        on("GET", "account/verify", q -> obj("user", uj(q.me, q.me, true)));
        open("POST", "account/available", q -> {
            String name = str(q.json(), "username");
            if (blank(name)) throw new Fail(422, "Username can't be blank");
            if (byName(name) != null) throw new Fail(422, "Username has already been taken");
            return obj("available", true);
        });
        open("POST", "users", q -> {
            U u = new U();
            u.id = ++seq;
            apply(u, q, true);
            users.put(u.id, u);
            return new Res(201, obj("user", uj(u, u, true)));
        });
        open("PUT", "users/send_username_reminder", q -> mail(q, "your username is %s"));
        open("PUT", "users/send_reset_password", q -> mail(q, "reset the password of %s"));
        on("POST", "users/search", q -> {
            JsonObject j = q.json();
            String name = str(j, "username"), s = str(j, "query");
            return page(q, "users", list(users, u -> name != null ? !name.isEmpty() && lc(u.username).startsWith(lc(name))
                    : !blank(s) && (has(u.username, s) || has(u.fullName, s)), null), u -> uj(u, q.me, false));
        });

        // users
        on("GET", "users/(\\d+)/photos/feed", q -> {
            U u = user(q.id(1));
            return page(q, "photos", list(photos, p -> p.published && (p.user == u.id || u.following.contains(p.user)), newest), p -> pj(p, q.me));
        });
        on("GET", "users/(\\d+)/photos", q -> {
            U u = user(q.id(1));
            return page(q, "photos", list(photos, p -> p.user == u.id && visible(p, q.me), newest), p -> pj(p, q.me));
        });
        on("GET", "users/(\\d+)/tasks/feed", q -> {
            U u = user(q.id(1));
            return page(q, "tasks", list(tasks, t -> listed(t) && (t.user == u.id || u.following.contains(t.user)), newestTask), t -> tj(t, q.me));
        });
        on("GET", "users/(\\d+)/tasks", q -> {
            U u = user(q.id(1));
            return page(q, "tasks", list(tasks, t -> t.user == u.id && visible(t, q.me), newestTask), t -> tj(t, q.me));
        });
        on("GET", "users/(\\d+)/followers", q -> {
            U u = user(q.id(1));
            return page(q, "users", list(users, x -> x.following.contains(u.id), null), x -> uj(x, q.me, false));
        });
        on("GET", "users/(\\d+)/following", q -> {
            U u = user(q.id(1));
            return page(q, "users", list(users, x -> u.following.contains(x.id), null), x -> uj(x, q.me, false));
        });
        on("PUT", "users/(\\d+)/follow", q -> {
            U u = user(q.id(1));
            if (u == q.me) throw new Fail(422, "You can't follow yourself");
            follow(q.me, u, System.currentTimeMillis());
            return obj("user", uj(u, q.me, false));
        });
        on("PUT", "users/(\\d+)/unfollow", q -> {
            U u = user(q.id(1));
            q.me.following.remove(u.id);
            events.values().removeIf(e -> "followed".equals(e.action) && e.actor == q.me.id && e.target == u.id);
            return obj("user", uj(u, q.me, false));
        });
        on("GET", "users/(\\d+)/activity_feed", q -> {
            if (q.id(1) != q.me.id) throw new Fail(403, "You can only read your own activity");
            return page(q, "events", list(events, e -> e.target == q.me.id, newestEvent), e -> ej(e, q.me));
        });
        on("GET", "users/([^/]+)", q -> {
            String key = q.g.group(1);
            U u = key.matches("\\d+") && users.containsKey(Integer.parseInt(key)) ? users.get(Integer.parseInt(key)) : byName(key);
            if (u == null) throw new Fail(404, "User not found");
            return obj("user", uj(u, q.me, true));
        });
        on("PUT", "users/(\\d+)", q -> {
            U u = user(q.id(1));
            if (u != q.me) throw new Fail(403, "You can only edit your own account");
            apply(u, q, false);
            return obj("user", uj(u, u, true));
        });
        on("GET", "events/(\\d+)", q -> {
            E e = events.get(q.id(1));
            if (e == null || e.target != q.me.id) throw new Fail(404, "Event not found");
            return obj("event", ej(e, q.me));
        });

        // photos
        on("GET", "photos", q -> page(q, "photos", list(photos, p -> p.published, newest), p -> pj(p, q.me)));
        on("GET", "photos/trending", q -> page(q, "photos", list(photos, p -> p.published, trending), p -> pj(p, q.me)));
        on("POST", "photos/search", q -> {
            String s = str(q.json(), "query");
            return page(q, "photos", list(photos, p -> p.published && !blank(s) && (has(captionText(p), s) || has(tasks.get(p.task).description, s)
                    || has(users.get(p.user).username, s) || has(users.get(p.user).fullName, s)), newest), p -> pj(p, q.me));
        });
        on("GET", "photos/(\\d+)", q -> obj("photo", pj(photo(q.id(1), q.me), q.me)));
        on("PUT", "photos/(\\d+)", q -> {
            P p = own(photo(q.id(1), q.me), q.me);
            JsonObject j = q.json();
            if (j.get("photo") instanceof JsonObject) j = j.getAsJsonObject("photo");
            if (val(j, "task_id") != null) p.task = task(val(j, "task_id").getAsInt()).id;
            if (val(j, "downloadable") != null) p.downloadable = val(j, "downloadable").getAsBoolean();
            if (val(j, "published") != null) {
                boolean published = val(j, "published").getAsBoolean();
                if (published && !p.published) p.at = System.currentTimeMillis();
                p.published = published;
            }
            if (j.get("comments_attributes") instanceof JsonArray) for (JsonElement e : j.getAsJsonArray("comments_attributes")) {
                JsonObject c = e.getAsJsonObject();
                String text = str(c, "text");
                boolean caption = val(c, "caption") != null && val(c, "caption").getAsBoolean();
                C old = caption ? captionOf(p) : null;
                if (blank(text)) continue;
                if (old != null) old.text = text;
                else comment(p, q.me, text, caption, System.currentTimeMillis());
            }
            return obj("photo", pj(p, q.me));
        });
        on("DELETE", "photos/(\\d+)", q -> {
            P p = own(photo(q.id(1), q.me), q.me);
            JsonObject o = obj("photo", pj(p, q.me));
            photos.remove(p.id);
            images.remove(p.image);
            comments.values().removeIf(c -> c.photo == p.id);
            events.values().removeIf(e -> Objects.equals(e.photo, p.id));
            return o;
        });
        on("GET", "photos/(\\d+)/(like|unlike)", q -> {
            P p = photo(q.id(1), q.me);
            if (q.g.group(2).equals("like")) like(p, q.me, System.currentTimeMillis());
            else {
                p.likes.remove(q.me.id);
                events.values().removeIf(e -> "liked".equals(e.action) && e.actor == q.me.id && Objects.equals(e.photo, p.id));
            }
            return obj("photo", pj(p, q.me));
        });
        on("PUT", "photos/(\\d+)/flag", q -> {
            P p = photo(q.id(1), q.me);
            p.flags.add(q.me.id);
            return obj("photo", pj(p, q.me));
        });
        on("GET", "photos/(\\d+)/liked_by", q -> {
            P p = photo(q.id(1), q.me);
            return page(q, "users", p.likes.stream().map(users::get).collect(Collectors.toList()), u -> uj(u, q.me, false), ALL);
        });
        on("GET", "photos/(\\d+)/comments", q -> {
            P p = photo(q.id(1), q.me);
            return page(q, "comments", list(comments, c -> c.photo == p.id, Comparator.comparingLong((C c) -> c.at).thenComparingInt(c -> c.id)),
                    c -> cj(c, q.me, false), ALL);
        });
        on("POST", "photos/(\\d+)/comments", q -> {
            P p = photo(q.id(1), q.me);
            JsonObject j = q.json();
            String text = j.get("comment") instanceof JsonObject ? str(j.getAsJsonObject("comment"), "text") : str(j, "text");
            if (blank(text)) throw new Fail(422, "Text can't be blank");
            return new Res(201, obj("comment", cj(comment(p, q.me, text.trim(), false, System.currentTimeMillis()), q.me, false)));
        });
        on("DELETE", "photos/(\\d+)/comments/(\\d+)", q -> {
            P p = photo(q.id(1), q.me);
            C c = comments.get(q.id(2));
            if (c == null || c.photo != p.id) throw new Fail(404, "Comment not found");
            if (c.user != q.me.id && p.user != q.me.id) throw new Fail(403, "You can't delete this comment");
            comments.remove(c.id);
            events.values().removeIf(e -> Objects.equals(e.comment, c.id));
            return obj("comment", cj(c, q.me, false));
        });

        // tasks (DOs)
        on("GET", "tasks", q -> page(q, "tasks", list(tasks, this::listed, newestTask), t -> tj(t, q.me)));
        on("GET", "tasks/trending", q -> page(q, "tasks", list(tasks, this::listed, popularTask), t -> tj(t, q.me)));
        on("GET", "tasks/daily", q -> {
            List<T> l = ids(seed.daily, tasks);
            if (l.isEmpty()) throw new Fail(404, "No DO of the day");
            return obj("task", tj(l.get((int) (System.currentTimeMillis() / 86400000L % l.size())), q.me));
        });
        on("POST", "tasks/search", q -> {
            String s = str(q.json(), "query");
            return page(q, "tasks", list(tasks, t -> listed(t) && !blank(s) && (has(t.description, s) || has(cats.get(t.category).name, s)), newestTask), t -> tj(t, q.me));
        });
        on("GET", "tasks/(\\d+)", q -> obj("task", tj(task(q.id(1)), q.me)));
        on("GET", "tasks/(\\d+)/photos", q -> {
            T t = task(q.id(1));
            return page(q, "photos", list(photos, p -> p.published && p.task == t.id, newest), p -> pj(p, q.me));
        });
        on("GET", "tasks/(\\d+)/photos/trending", q -> {
            T t = task(q.id(1));
            return page(q, "photos", list(photos, p -> p.published && p.task == t.id, trending), p -> pj(p, q.me));
        });
        on("POST", "tasks/(\\d+)/photos", q -> {
            T t = task(q.id(1));
            byte[] b = q.isMultipart() ? q.parts().get("photo[image]") : null;
            if (b == null || b.length == 0) throw new Fail(422, "Image can't be blank");
            P p = new P();
            p.id = ++seq;
            p.user = q.me.id;
            p.task = t.id;
            p.published = false;
            p.at = System.currentTimeMillis();
            p.shortcode = code();
            p.aspect = aspect(b);
            p.image = putImage("p" + p.id, b);
            photos.put(p.id, p);
            return new Res(201, obj("photo", pj(p, q.me)));
        });

        // categories
        on("GET", "categories", q -> page(q, "categories", list(cats, c -> true, Comparator.comparingInt((Cat c) -> c.position)), this::catj, ALL));
        on("GET", "categories/(\\d+)/photos", q -> {
            Cat c = cat(q.id(1));
            return page(q, "photos", list(photos, p -> p.published && tasks.get(p.task).category == c.id, newest), p -> pj(p, q.me));
        });
        on("GET", "categories/(\\d+)/popular_tasks", q -> {
            Cat c = cat(q.id(1));
            return page(q, "tasks", list(tasks, t -> listed(t) && t.category == c.id, popularTask), t -> tj(t, q.me));
        });
        on("POST", "categories/(\\d+)/tasks", q -> {
            Cat c = cat(q.id(1));
            JsonObject j = q.json();
            if (j.get("task") instanceof JsonObject) j = j.getAsJsonObject("task");
            String d = str(j, "description");
            if (blank(d)) throw new Fail(422, "Description can't be blank");
            if (d.trim().length() > 140) throw new Fail(422, "Description is too long (maximum is 140 characters)");
            T t = new T();
            t.id = ++seq;
            t.category = c.id;
            t.user = q.me.id;
            t.description = d.trim();
            t.state = "unpublished".equals(str(j, "state")) ? "unpublished" : "published";
            t.at = System.currentTimeMillis();
            t.shortcode = code();
            tasks.put(t.id, t);
            return new Res(201, obj("task", tj(t, q.me)));
        });

        // discover, featured groups, walkthrough
        on("GET", "discover", q -> obj("feature_group", obj("id", 1,
                "tasks", arr(ids(seed.featured.tasks, tasks), t -> tj(t, q.me)),
                "users", arr(ids(seed.featured.users, users), u -> uj(u, q.me, false)),
                "photos", arr(featuredPhotos(q.me), p -> pj(p, q.me)))));
        on("GET", "feature_groups/1/photos", q -> page(q, "photos", featuredPhotos(q.me), p -> pj(p, q.me), ALL));
        on("GET", "feature_groups/1/users", q -> page(q, "users", ids(seed.featured.users, users), u -> uj(u, q.me, false), ALL));
        on("GET", "walkthrough", q -> obj("feature_group", obj("id", 1,
                "users", arr(ids(seed.walkthrough.users, users), u -> uj(u, q.me, false)),
                "tasks", arr(ids(seed.walkthrough.tasks, tasks), t -> tj(t, q.me)))));
    }

    // ---------------------------------------------------------------- actions

    /**
     * Sign-up (create) or account update from flat JSON, {"user":{...}} or multipart user[...] parts. A first or
     * last name that comes without a full_name makes the full name.
     */
    private void apply(U u, Q q, boolean create) {
        Map<String, String> f = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        if (q.isMultipart()) {
            q.parts().forEach((k, v) -> {
                String name = k.replaceAll("^user\\[(.*)]$", "$1");
                if (name.endsWith("_image")) files.put(name, v);
                else f.put(name, new String(v, UTF_8));
            });
        } else {
            JsonObject j = q.json();
            if (j.get("user") instanceof JsonObject) j = j.getAsJsonObject("user");
            for (Map.Entry<String, JsonElement> e : j.entrySet()) if (e.getValue().isJsonPrimitive()) f.put(e.getKey(), e.getValue().getAsString());
            if (j.get("settings") instanceof JsonObject && val(j.getAsJsonObject("settings"), "push_notifications") != null)
                f.put("settings", val(j.getAsJsonObject("settings"), "push_notifications").getAsString());
        }
        String name = f.get("username"), pw = f.get("password");
        if (create || name != null) {
            if (blank(name)) throw new Fail(422, "Username can't be blank");
            U other = byName(name);
            if (other != null && other != u) throw new Fail(422, "Username has already been taken");
        }
        if (create || !blank(pw)) {
            if (pw == null || pw.length() < 8) throw new Fail(422, "Password must be at least 8 characters");
            if (!pw.equals(f.getOrDefault("password_confirmation", pw))) throw new Fail(422, "Password confirmation doesn't match Password");
            u.password = pw;
        }
        if (name != null) u.username = name.trim();
        u.fullName = f.getOrDefault("full_name", u.fullName);
        u.firstName = f.getOrDefault("first_name", u.firstName);
        u.lastName = f.getOrDefault("last_name", u.lastName);
        if (!f.containsKey("full_name") && (f.containsKey("first_name") || f.containsKey("last_name")))
            u.fullName = ((u.firstName == null ? "" : u.firstName) + " " + (u.lastName == null ? "" : u.lastName)).trim();
        u.email = f.getOrDefault("email", u.email);
        u.locale = f.getOrDefault("locale", u.locale);
        u.bio = f.getOrDefault("bio", u.bio);
        u.twitterId = f.getOrDefault("twitter_id", u.twitterId);
        u.facebookId = f.getOrDefault("facebook_id", u.facebookId);
        u.facebookToken = f.getOrDefault("facebook_token", u.facebookToken);
        u.profileImageUrl = f.getOrDefault("profile_image_url", u.profileImageUrl);
        u.bannerImageUrl = f.getOrDefault("banner_image_url", u.bannerImageUrl);
        u.settings = f.getOrDefault("settings", u.settings);
        if (files.containsKey("profile_image")) u.profileImageUrl = url(putImage("u" + u.id, files.get("profile_image")));
        if (files.containsKey("banner_image")) u.bannerImageUrl = url(putImage("b" + u.id, files.get("banner_image")));
    }

    private JsonObject mail(Q q, String text) {
        String email = q.query.get("email");
        U u = email == null ? null : users.values().stream().filter(x -> email.equalsIgnoreCase(x.email)).findFirst().orElse(null);
        if (u == null) throw new Fail(404, "No account uses that email address");
        mails.add(email + ": " + String.format(text, u.username));
        return new JsonObject();
    }

    private void follow(U a, U b, long at) {
        if (a.following.add(b.id)) event(b.id, a, "followed", "user", a.username + " started following you.", null, null, at);
    }

    private void like(P p, U u, long at) {
        if (p.likes.add(u.id)) event(p.user, u, "liked", "photo", u.username + " liked your photo.", p.id, null, at);
    }

    private C comment(P p, U u, String text, boolean caption, long at) {
        C c = new C();
        c.id = ++seq;
        c.photo = p.id;
        c.user = u.id;
        c.text = text;
        c.caption = caption;
        c.at = at;
        comments.put(c.id, c);
        if (!caption) event(p.user, u, "created", "comment", u.username + " commented on your photo.", p.id, c.id, at);
        Set<U> mentioned = new LinkedHashSet<>();
        for (Matcher m = MENTION.matcher(text); m.find(); ) mentioned.add(byName(m.group(1)));
        for (U x : mentioned) if (x != null && (caption || x.id != p.user)) event(x.id, u, "created", "mention", u.username + " mentioned you.", p.id, c.id, at);
        return c;
    }

    private void event(int target, U actor, String action, String subject, String message, Integer photo, Integer comment, long at) {
        if (target == actor.id) return;
        E e = new E();
        e.id = ++seq;
        e.target = target;
        e.actor = actor.id;
        e.action = action;
        e.subject = subject;
        e.message = message;
        e.photo = photo;
        e.comment = comment;
        e.at = at;
        events.put(e.id, e);
    }

    // ---------------------------------------------------------------- JSON shapes as the app reads them

    private JsonObject uj(U u, U viewer, boolean withPhotos) {
        JsonObject o = obj("id", u.id, "username", u.username, "full_name", u.fullName, "first_name", u.firstName, "last_name", u.lastName,
                "locale", u.locale, "bio", u.bio, "profile_image_url", u.profileImageUrl, "banner_image_url", u.bannerImageUrl,
                "done_count", (int) photos.values().stream().filter(p -> p.user == u.id && p.published).map(p -> p.task).distinct().count(),
                "tasks_count", count(tasks, t -> t.user == u.id && visible(t, viewer)),
                "photos_count", count(photos, p -> p.user == u.id && visible(p, viewer)),
                "favorites_count", 0,
                "followers_count", count(users, x -> x.following.contains(u.id)),
                "following_count", u.following.size(),
                "following_them", viewer != null && viewer.following.contains(u.id));
        if (u == viewer) {
            o = merge(o, obj("email", u.email, "twitter_id", u.twitterId, "facebook_id", u.facebookId, "facebook_token", u.facebookToken,
                    "settings", obj("push_notifications", u.settings)));
        }
        if (withPhotos) {
            List<P> l = list(photos, p -> p.user == u.id && visible(p, viewer), newest);
            o.add("photos", arr(l.subList(0, Math.min(PER_PAGE, l.size())), p -> pj(p, viewer)));
        }
        return o;
    }

    private JsonObject pj(P p, U viewer) {
        String caption = captionText(p);
        return obj("id", p.id, "shortcode", p.shortcode, "aspect", p.aspect, "image_url", url(p.image),
                "caption", caption == null ? null : obj("text", caption),
                "comments_count", count(comments, c -> c.photo == p.id),
                "downloadable", p.downloadable,
                "liked", viewer != null && p.likes.contains(viewer.id) ? 1 : 0,
                "liked_by_string", p.likes.stream().map(i -> users.get(i).username).collect(Collectors.joining(",")),
                "likes_count", p.likes.size(),
                "published", p.published,
                "published_at", iso(p.at),
                "task", tj(tasks.get(p.task), viewer),
                "user", uj(users.get(p.user), viewer, false));
    }

    private JsonObject tj(T t, U viewer) {
        List<P> l = list(photos, p -> p.published && p.task == t.id, trending);
        return obj("id", t.id, "category", catj(cats.get(t.category)), "description", t.description, "state", t.state,
                "user", uj(users.get(t.user), viewer, false), "shortcode", t.shortcode,
                "lead_photo_url", l.isEmpty() ? null : url(l.get(0).image),
                "published_at", iso(t.at), "favorited", 0, "photos_count", l.size());
    }

    private JsonObject catj(Cat c) { return obj("id", c.id, "name", c.name, "position", c.position); }

    private JsonObject cj(C c, U viewer, boolean withPhoto) {
        return obj("id", c.id, "text", c.text, "caption", c.caption, "created_at", iso(c.at), "user", uj(users.get(c.user), viewer, false),
                "photo", withPhoto ? pj(photos.get(c.photo), viewer) : null);
    }

    private JsonObject ej(E e, U viewer) {
        C c = e.comment == null ? null : comments.get(e.comment);
        JsonObject commentJson = c == null ? null : cj(c, viewer, true);
        boolean mention = "mention".equals(e.subject);
        return obj("id", e.id, "message", e.message, "subject_type", e.subject, "action", e.action, "created_at", iso(e.at),
                "user", uj(users.get(e.actor), viewer, false),
                "photo", e.photo == null ? null : pj(photos.get(e.photo), viewer),
                "comment", mention ? null : commentJson,
                "mention", mention && c != null ? obj("comment", commentJson) : null);
    }

    /** A list answer: {key:[...], "meta":{"pagination":{...},"total":n}}; next_page is 0 on the last page. */
    private <X> JsonObject page(Q q, String key, List<X> all, Function<X, JsonElement> f) { return page(q, key, all, f, PER_PAGE); }

    private <X> JsonObject page(Q q, String key, List<X> all, Function<X, JsonElement> f, int per) {
        int pg = q.page(), n = all.size();
        int from = (int) Math.min(n, Math.max(0, (long) (pg - 1) * per)), to = (int) Math.min(n, (long) from + per);
        List<X> items = pg < 1 ? new ArrayList<>() : all.subList(from, to);
        return obj(key, arr(items, f), "meta", obj("pagination", obj("current_page", pg, "next_page", pg >= 1 && to < n ? pg + 1 : 0,
                "total_pages", n == 0 ? 1 : (int) ((n + (long) per - 1) / per)), "total", n));
    }

    // ---------------------------------------------------------------- lookups and helpers

    private U user(int id) { return found(users.get(id), "User"); }

    private T task(int id) { return found(tasks.get(id), "DO"); }

    private Cat cat(int id) { return found(cats.get(id), "Category"); }

    private P photo(int id, U viewer) {
        P p = photos.get(id);
        return found(p != null && visible(p, viewer) ? p : null, "Photo");
    }

    private static <X> X found(X x, String what) {
        if (x == null) throw new Fail(404, what + " not found");
        return x;
    }

    private static P own(P p, U me) {
        if (p.user != me.id) throw new Fail(403, "Only the owner can change this photo");
        return p;
    }

    private U byName(String name) {
        return name == null ? null : users.values().stream().filter(u -> u.username.equalsIgnoreCase(name.trim())).findFirst().orElse(null);
    }

    private static boolean visible(P p, U viewer) { return p.published || viewer != null && viewer.id == p.user; }

    private static boolean visible(T t, U viewer) { return "published".equals(t.state) || viewer != null && viewer.id == t.user; }

    /** Published DOs outside hidden categories (position < 0, such as the uncategorised one). */
    private boolean listed(T t) { return "published".equals(t.state) && cats.get(t.category).position >= 0; }

    private C captionOf(P p) {
        return comments.values().stream().filter(c -> c.photo == p.id && c.caption).findFirst().orElse(null);
    }

    private String captionText(P p) {
        C c = captionOf(p);
        return c == null ? null : c.text;
    }

    private List<P> featuredPhotos(U viewer) {
        return ids(seed.featured.photos, photos).stream().filter(p -> visible(p, viewer)).collect(Collectors.toList());
    }

    private static <X> List<X> ids(List<Integer> ids, Map<Integer, X> m) {
        return ids.stream().map(m::get).filter(Objects::nonNull).collect(Collectors.toList());
    }

    private static <X> List<X> list(Map<Integer, X> m, Predicate<X> f, Comparator<X> order) {
        List<X> l = m.values().stream().filter(f).collect(Collectors.toList());
        if (order != null) l.sort(order);
        return l;
    }

    private static <X> int count(Map<Integer, X> m, Predicate<X> f) { return (int) m.values().stream().filter(f).count(); }

    private String putImage(String prefix, byte[] b) {
        String key = prefix + "-" + (++seq) + (b.length > 0 && b[0] == (byte) 0x89 ? ".png" : ".jpg");
        images.put(key, b);
        return key;
    }

    private String url(String imageKey) { return host + "images/" + imageKey; }

    private String code() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 8; i++) b.append("abcdefghijkmnpqrstuvwxyz23456789".charAt(rnd.nextInt(32)));
        return b.toString();
    }

    static String aspect(byte[] b) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(b));
            if (img != null) return img.getWidth() + ":" + img.getHeight();
        } catch (IOException e) {
            // not an image ImageIO reads: square
        }
        return "1:1";
    }

    static String iso(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    static String lc(String s) { return s == null ? "" : s.trim().toLowerCase(Locale.ROOT); }

    static boolean has(String text, String query) { return text != null && lc(text).contains(lc(query)); }

    static JsonElement val(JsonObject j, String key) {
        JsonElement e = j.get(key);
        return e == null || e.isJsonNull() ? null : e;
    }

    static String str(JsonObject j, String key) {
        JsonElement e = val(j, key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    static JsonObject err(String message) { return obj("error", message); }

    /** Builds a JSON object from key/value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v == null) continue;
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static JsonObject merge(JsonObject a, JsonObject b) {
        for (Map.Entry<String, JsonElement> e : b.entrySet()) a.add(e.getKey(), e.getValue());
        return a;
    }

    static <X> JsonArray arr(Collection<X> items, Function<X, JsonElement> f) {
        JsonArray a = new JsonArray();
        for (X x : items) a.add(f.apply(x));
        return a;
    }

    static Map<String, String> decode(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            m.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return m;
    }

    /** multipart/form-data body → part name → bytes. */
    static Map<String, byte[]> multipart(byte[] b, String type) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!bm.find()) return parts;
        byte[] dash = ("--" + bm.group(1)).getBytes(ISO_8859_1), next = ("\r\n--" + bm.group(1)).getBytes(ISO_8859_1);
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
        int i = indexOf(b, dash, 0);
        while (i >= 0) {
            int start = i + dash.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            int head = indexOf(b, "\r\n\r\n".getBytes(ISO_8859_1), start), end = head < 0 ? -1 : indexOf(b, next, head + 4);
            if (end < 0) break;
            Matcher n = name.matcher(new String(b, start, head - start, ISO_8859_1));
            if (n.find()) parts.put(n.group(1), Arrays.copyOfRange(b, head + 4, end));
            i = end + 2;
        }
        return parts;
    }

    static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }
}
