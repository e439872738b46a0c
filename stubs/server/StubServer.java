package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's own backend, which cannot be had here: a small HTTP server on loopback that
 * answers every endpoint of com.mironex.youlouk.api.RegisterExample (and the photo moderation
 * call), keeping users, likes, visitors, blocks, reports, posts, videos, gifts, gold, spins and
 * rewards in memory. Seed data: seed.json beside this class, and the pictures it names in files/
 * beside it (plain placeholders). Uploads are saved in a temporary folder; both are served under /files/.
 * Run on its own: java -cp ... server.StubServer [port]   (default 8787)
 */
public final class StubServer {
    private static final Gson gson = new Gson();
    private static StubServer running;

    private final HttpServer http;
    private final String base;
    private final JsonObject seed;
    private final Path files;
    private final Random random = new Random();

    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> roots = new LinkedHashMap<>();
    private final Map<String, Integer> devices = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    /** "me>type:id" keys: who likes, skipped, collected and blocked whom. */
    private final Set<String> likes = new HashSet<>();
    private final Set<String> skips = new HashSet<>();
    private final Set<String> collects = new HashSet<>();
    private final Set<String> blocks = new HashSet<>();
    /** [visitor, visited], oldest first. */
    private final List<int[]> visits = new ArrayList<>();
    private final List<JsonObject> videos = new ArrayList<>();
    private final Set<String> videoLikes = new HashSet<>();
    private final List<JsonObject> activities = new ArrayList<>();
    public final List<JsonObject> reports = new ArrayList<>();
    public final List<JsonObject> notifications = new ArrayList<>();
    private final Map<Integer, JsonObject> filters = new HashMap<>();
    private final Map<Integer, Integer> spins = new HashMap<>();
    private final Map<String, JsonObject> pendingRewards = new HashMap<>();
    private final Map<Integer, Long> countdownAt = new HashMap<>();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base);
            seed = JsonParser.parseString(text).getAsJsonObject();
        }
        files = Files.createTempDirectory("youlouk-files");
        for (JsonElement u : seed.getAsJsonArray("users")) users.put(id(u), u.getAsJsonObject());
        for (JsonElement r : seed.getAsJsonArray("roots")) roots.put(id(r), r.getAsJsonObject());
        for (JsonElement v : seed.getAsJsonArray("videos")) videos.add(v.getAsJsonObject());
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** Starts the server on the port once per process; later calls get the same server. */
    public static synchronized StubServer start(int port) throws IOException {
        if (running == null) running = new StubServer(port);
        return running;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
        System.out.println("stand-in backend listening on " + server.base);
    }

    public String baseUrl() {
        return base;
    }

    // ---- plumbing ----

    private static final class Call {
        final String method;
        final String[] path;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;
        final String contentType;
        Integer me;

        Call(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
            body = ex.getRequestBody().readAllBytes();
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
        }

        JsonObject json() {
            JsonElement e = JsonParser.parseReader(new InputStreamReader(new ByteArrayInputStream(body), StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        int intQuery(String key, int fallback) {
            try {
                return Integer.parseInt(query.get(key));
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        boolean is(String method, String... route) {
            if (!this.method.equals(method) || route.length != path.length) return false;
            for (int i = 0; i < route.length; i++) {
                if (!route[i].equals("*") && !route[i].equals(path[i])) return false;
            }
            return true;
        }
    }

    private static final class Reply extends RuntimeException {
        final int status;
        final JsonObject json;

        Reply(int status, JsonObject json) {
            super(null, null, false, false);
            this.status = status;
            this.json = json;
        }
    }

    private static Reply reply(int status, String message, JsonElement data) {
        JsonObject json = new JsonObject();
        json.addProperty("message", message);
        if (data != null) json.add("data", data);
        return new Reply(status, json);
    }

    private static Reply ok(JsonElement data) {
        return reply(200, "Success", data);
    }

    private static Reply fail(int status, String message) {
        return reply(status, message, null);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            Call call = new Call(ex);
            if (call.method.equals("GET") && call.path.length > 1 && call.path[0].equals("files")) {
                String name = String.join("/", Arrays.copyOfRange(call.path, 1, call.path.length));
                Path file = files.resolve(name).normalize();
                if (!file.startsWith(files)) throw fail(404, "Not found");
                if (Files.isRegularFile(file)) throw new FileReply(Files.readAllBytes(file), name);
                // else one of the seed's pictures, in files/ beside this class
                try (InputStream in = StubServer.class.getResourceAsStream("files/" + files.relativize(file))) {
                    if (in == null) throw fail(404, "Not found");
                    throw new FileReply(in.readAllBytes(), name);
                }
            }
            route(call, ex.getRequestHeaders().getFirst("Authorization"));
            throw fail(404, "Not found");
        } catch (FileReply f) {
            status = 200;
            out = f.bytes;
            type = f.type;
        } catch (Reply r) {
            status = r.status;
            out = gson.toJson(r.json).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            out = gson.toJson(fail(400, "Bad request: " + e).json).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static final class FileReply extends RuntimeException {
        final byte[] bytes;
        final String type;

        FileReply(byte[] bytes, String name) {
            super(null, null, false, false);
            this.bytes = bytes;
            String guessed = URLConnection.guessContentTypeFromName(name);
            this.type = guessed == null ? "application/octet-stream" : guessed;
        }
    }

    private static int id(JsonElement e) {
        return e.getAsJsonObject().get("id").getAsInt();
    }

    private static int toInt(JsonElement e) {
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : e.getAsInt();
    }

    private static String key(int me, String type, int id) {
        return me + ">" + type + ":" + id;
    }

    // ---- routes ----

    private synchronized void route(Call c, String authorization) {
        if (c.is("POST", "login")) login(c.json().get("device_id").getAsString());
        if (c.is("POST", "review")) review(c);
        if (c.is("POST", "1.0", "check.json")) moderate(c);
        String token = authorization == null ? "" : authorization.replaceFirst("^Bearer ", "");
        c.me = tokens.get(token);
        if (c.me == null) throw fail(401, "Unauthorized");
        JsonObject me = users.get(c.me);
        if (c.is("POST", "logout")) {
            tokens.remove(token);
            throw ok(null);
        }
        if (c.is("GET", "me")) throw ok(view(c.me, me));
        if (c.is("POST", "me")) updateMe(me, c.json());
        if (c.is("POST", "me", "pictures")) {
            JsonArray pictures = new JsonArray();
            c.json().getAsJsonArray("urls").forEach(pictures::add);
            me.getAsJsonArray("profilePictures").forEach(pictures::add);
            me.add("profilePictures", pictures);
            throw ok(null);
        }
        if (c.is("GET", "me", "activities")) throw ok(list(activitiesOf(c.me, Integer.MAX_VALUE)));
        if (c.is("GET", "tags")) throw ok(seed.get("tags"));
        if (c.is("POST", "filters")) {
            filters.put(c.me, c.json());
            throw ok(null);
        }
        if (c.is("POST", "upload")) throw ok(upload(c));
        if (c.is("GET", "meets")) meets(c);
        if (c.is("GET", "users")) {
            int size = seed.get("users_page_size").getAsInt();
            throw ok(list(page(candidates(c.me, true), c.intQuery("page", 1), size).stream().map(u -> view(c.me, u))));
        }
        if (c.is("GET", "users", "*")) {
            JsonObject user = users.get(Integer.parseInt(c.path[1]));
            if (user == null || blocked(c.me, "user", id(user))) throw fail(404, "No such user");
            if (id(user) != c.me) visits.add(new int[] {c.me, id(user)});
            throw ok(view(c.me, user));
        }
        if (c.is("GET", "roots", "*")) {
            JsonObject root = roots.get(Integer.parseInt(c.path[1]));
            if (root == null) throw fail(404, "No such user");
            throw ok(view(c.me, root));
        }
        if (c.is("GET", "users", "*", "activities")) {
            throw ok(list(activitiesOf(Integer.parseInt(c.path[1]), c.intQuery("per_page", 30))));
        }
        if (c.is("POST", "users", "hx")) {
            Set<String> names = new HashSet<>();
            c.json().getAsJsonArray("hx_usernames").forEach(n -> names.add(n.getAsString()));
            List<JsonObject> found = new ArrayList<>();
            for (Map<Integer, JsonObject> all : List.of(users, roots)) {
                for (JsonObject u : all.values()) {
                    if (names.contains(u.get("hx_username").getAsString())) found.add(view(c.me, u));
                }
            }
            throw ok(list(found.stream()));
        }
        if (c.is("POST", "like") || c.is("POST", "unlike") || c.is("POST", "collect") || c.is("POST", "block")) {
            JsonObject body = c.json();
            String type = body.has("target_type") ? body.get("target_type").getAsString() : "user";
            int target = toInt(body.get("target_id"));
            if (!(type.equals("root") ? roots : users).containsKey(target)) throw fail(404, "No such user");
            String k = key(c.me, type, target);
            switch (c.path[0]) {
                case "like": likes.add(k); skips.remove(k); break;
                case "unlike": likes.remove(k); skips.add(k); break;
                case "collect": collects.add(k); break;
                default: blocks.add(k);
            }
            throw ok(null);
        }
        if (c.is("POST", "roots", "*", "like")) {
            String k = key(c.me, "root", Integer.parseInt(c.path[1]));
            if (!likes.remove(k)) likes.add(k);
            throw ok(null);
        }
        if (c.is("POST", "roots", "*", "block")) {
            blocks.add(key(c.me, "root", Integer.parseInt(c.path[1])));
            throw ok(null);
        }
        if (c.is("POST", "report")) {
            JsonObject report = c.json();
            report.addProperty("reporter", c.me);
            reports.add(report);
            if (report.get("is_block").getAsBoolean()) {
                blocks.add(key(c.me, report.get("target_type").getAsString(), toInt(report.get("target_id"))));
            }
            throw ok(null);
        }
        if (c.is("GET", "likes", "*")) likeLists(c);
        if (c.is("GET", "visitors")) {
            List<Integer> seen = new ArrayList<>();
            for (int i = visits.size() - 1; i >= 0; i--) {
                int[] v = visits.get(i);
                if (v[1] == c.me && !seen.contains(v[0]) && !blocked(c.me, "user", v[0])) seen.add(v[0]);
            }
            throw ok(list(pageOf(seen.stream().map(users::get).collect(Collectors.toList()), c).stream().map(u -> view(c.me, u))));
        }
        if (c.is("POST", "notifications")) {
            JsonObject n = c.json();
            n.addProperty("from", c.me);
            notifications.add(n);
            throw ok(null);
        }
        if (c.is("POST", "activities")) {
            JsonObject post = c.json();
            post.addProperty("user_id", c.me);
            activities.add(post);
            throw ok(null);
        }
        if (c.is("GET", "videos")) videoPage(c);
        if (c.is("POST", "videos")) {
            JsonObject video = c.json();
            video.addProperty("id", videos.size() + 1);
            video.addProperty("user_id", c.me);
            video.addProperty("customize", false);
            video.addProperty("like_count", 0);
            videos.add(0, video);
            throw ok(null);
        }
        if (c.is("POST", "videos", "*", "like") || c.is("POST", "videos", "*", "unlike")) {
            JsonObject video = videos.stream().filter(v -> v.get("id").getAsString().equals(c.path[1])).findFirst()
                    .orElseThrow(() -> fail(404, "No such video"));
            boolean like = c.path[2].equals("like");
            String k = c.me + ":" + c.path[1];
            if (like ? videoLikes.add(k) : videoLikes.remove(k)) {
                video.addProperty("like_count", video.get("like_count").getAsInt() + (like ? 1 : -1));
            }
            throw ok(null);
        }
        rewards(c, me);
    }

    private void rewards(Call c, JsonObject me) {
        if (c.is("GET", "gifts")) throw ok(seed.get("gifts"));
        if (c.is("POST", "gifts", "send")) {
            JsonObject body = c.json();
            JsonObject gift = find(seed.getAsJsonArray("gifts"), toInt(body.get("gift_id")));
            int rootId = toInt(body.get("root_id"));
            JsonObject to = rootId != 0 ? roots.get(rootId) : users.get(toInt(body.get("user_id")));
            if (gift == null || to == null) throw fail(404, "No such gift or user");
            int price = gift.get("price").getAsInt();
            if (gold(me) < price) throw fail(400, "Insufficient gold");
            me.addProperty("gold_balance", gold(me) - price);
            JsonObject received = gift.deepCopy();
            received.remove("price");
            to.getAsJsonArray("gifts").add(received);
            throw ok(null);
        }
        if (c.is("GET", "exchange")) throw ok(seed.get("exchange"));
        if (c.is("POST", "rewards", "chest")) {
            JsonObject chest = seed.getAsJsonObject("chest");
            int min = chest.get("min").getAsInt();
            throw ok(pending(c.me, "chest", min + random.nextInt(chest.get("max").getAsInt() - min + 1), null));
        }
        if (c.is("POST", "rewards", "confirm")) {
            JsonObject body = c.json();
            JsonObject reward = pendingRewards.get(body.get("reward_token").getAsString());
            if (reward == null || reward.get("user").getAsInt() != c.me
                    || !reward.get("source").getAsString().equals(body.get("source").getAsString())) {
                throw fail(400, "Invalid reward");
            }
            int multiple = body.get("multiple").getAsInt();
            if (multiple != 1 && multiple != 2) throw fail(400, "Invalid multiple");
            pendingRewards.remove(body.get("reward_token").getAsString());
            me.addProperty("gold_balance", gold(me) + reward.get("num").getAsInt() * multiple);
            JsonObject data = new JsonObject();
            data.addProperty("gold_balance", gold(me));
            throw ok(data);
        }
        if (c.is("POST", "rewards", "countdown")) {
            JsonObject countdown = seed.getAsJsonObject("countdown");
            long now = System.currentTimeMillis();
            Long last = countdownAt.get(c.me);
            if (last != null && now - last < countdown.get("seconds").getAsLong() * 1000) {
                throw fail(400, "The next reward is not ready yet");
            }
            countdownAt.put(c.me, now);
            int num = countdown.get("num").getAsInt();
            me.addProperty("gold_balance", gold(me) + num);
            JsonObject data = new JsonObject();
            data.addProperty("num", num);
            data.addProperty("type", "gold");
            throw ok(data);
        }
        if (c.is("GET", "wheel", "prizes")) throw ok(seed.get("prizes"));
        int left = spins.computeIfAbsent(c.me, k -> seed.get("spins_per_user").getAsInt());
        if (c.is("GET", "wheel", "spins")) {
            JsonObject data = new JsonObject();
            data.addProperty("spin_num", left);
            throw ok(data);
        }
        if (c.is("POST", "wheel", "spin")) {
            if (left <= 0) throw fail(400, "Insufficient times");
            spins.put(c.me, left - 1);
            JsonArray prizes = seed.getAsJsonArray("prizes");
            int total = 0;
            for (JsonElement p : prizes) total += p.getAsJsonObject().get("weight").getAsInt();
            int pick = random.nextInt(total);
            for (JsonElement p : prizes) {
                pick -= p.getAsJsonObject().get("weight").getAsInt();
                if (pick < 0) throw ok(pending(c.me, "spin", p.getAsJsonObject().get("num").getAsInt(), p.getAsJsonObject()));
            }
        }
        if (c.is("POST", "wheel", "extra-spin")) {
            spins.put(c.me, left + 1);
            throw ok(null);
        }
    }

    /** A reward the user has won and claims later, once, with its token. */
    private JsonObject pending(int me, String source, int num, JsonObject prize) {
        String token = UUID.randomUUID().toString();
        JsonObject reward = new JsonObject();
        reward.addProperty("user", me);
        reward.addProperty("source", source);
        reward.addProperty("num", num);
        pendingRewards.put(token, reward);
        JsonObject data = prize == null ? new JsonObject() : prize.deepCopy();
        data.remove("weight");
        data.addProperty("num", num);
        if (prize == null) data.addProperty("type", "gold");
        data.addProperty("token", token);
        return data;
    }

    // ---- users ----

    private void login(String deviceId) {
        Integer userId = devices.get(deviceId);
        if (userId == null) {
            userId = users.keySet().stream().max(Integer::compare).orElse(0) + 1;
            JsonObject user = seed.getAsJsonObject("new_user").deepCopy();
            user.addProperty("id", userId);
            user.addProperty("hx_username", "user" + userId);
            user.addProperty("username", user.get("username").getAsString() + " " + userId);
            users.put(userId, user);
            devices.put(deviceId, userId);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, userId);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.add("user", view(userId, users.get(userId)));
        throw ok(data);
    }

    private void updateMe(JsonObject me, JsonObject changes) {
        for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
            switch (e.getKey()) {
                case "religion":
                case "ethnicity":
                    JsonArray names = seed.getAsJsonArray(e.getKey().equals("religion") ? "religions" : "ethnicities");
                    int index = e.getValue().getAsInt();
                    if (index < 0 || index >= names.size()) throw fail(400, "No such " + e.getKey());
                    me.add(e.getKey(), names.get(index));
                    break;
                case "i_am_into":
                case "iAm":
                    JsonArray tagNames = new JsonArray();
                    for (JsonElement id : e.getValue().getAsJsonArray()) {
                        JsonObject tag = find(seed.getAsJsonArray("tags"), id.getAsInt());
                        if (tag == null) throw fail(400, "No such tag");
                        tagNames.add(tag.get("name"));
                    }
                    me.add(e.getKey(), tagNames);
                    break;
                case "username":
                case "bio":
                case "age":
                case "country":
                case "province":
                case "city":
                case "i_am_open_to":
                    me.add(e.getKey(), e.getValue());
                    break;
                default:
                    throw fail(400, "Unknown field " + e.getKey());
            }
        }
        throw ok(null);
    }

    /** A profile as the viewer sees it: with "liked" for the viewer's like. */
    private JsonObject view(int viewer, JsonObject profile) {
        JsonObject copy = profile.deepCopy();
        copy.addProperty("liked", likes.contains(key(viewer, roots.containsValue(profile) ? "root" : "user", id(profile))));
        return copy;
    }

    private boolean blocked(int me, String type, int other) {
        return blocks.contains(key(me, type, other)) || (type.equals("user") && blocks.contains(key(other, "user", me)));
    }

    /** Other users the viewer may see, filtered and sorted by the viewer's saved filters. */
    private List<JsonObject> candidates(int me, boolean includeSeen) {
        JsonObject f = filters.getOrDefault(me, new JsonObject());
        Predicate<JsonObject> keep = u -> id(u) != me && !blocked(me, "user", id(u))
                && (includeSeen || !(likes.contains(key(me, "user", id(u))) || skips.contains(key(me, "user", id(u)))));
        if (f.has("age_range") && f.getAsJsonArray("age_range").size() == 2) {
            int min = f.getAsJsonArray("age_range").get(0).getAsInt();
            int max = f.getAsJsonArray("age_range").get(1).getAsInt();
            keep = keep.and(u -> u.get("age").getAsInt() >= min && u.get("age").getAsInt() <= max);
        }
        if (f.has("location")) {
            for (JsonElement place : f.getAsJsonArray("location")) {
                keep = keep.and(u -> List.of(u.get("city").getAsString(), u.get("province").getAsString(),
                        u.get("country").getAsString()).contains(place.getAsString()));
            }
        }
        if (f.has("I_am_into") && f.getAsJsonArray("I_am_into").size() > 0) {
            Set<JsonElement> wanted = new HashSet<>();
            for (JsonElement id : f.getAsJsonArray("I_am_into")) {
                JsonObject tag = find(seed.getAsJsonArray("tags"), id.getAsInt());
                if (tag != null) wanted.add(tag.get("name"));
            }
            keep = keep.and(u -> u.getAsJsonArray("i_am_into").asList().stream().anyMatch(wanted::contains));
        }
        List<JsonObject> list = users.values().stream().filter(keep).collect(Collectors.toList());
        String sort = f.has("sort_by") ? f.get("sort_by").getAsString() : "";
        JsonObject self = users.get(me);
        if (sort.equals("NEWEST")) list.sort(Comparator.comparingInt((JsonObject u) -> id(u)).reversed());
        if (sort.equals("LAST ONLINE")) list.sort(Comparator.comparing((JsonObject u) -> !u.get("online").getAsBoolean()));
        if (sort.equals("DISTANCE")) {
            list.sort(Comparator.comparingInt((JsonObject u) -> u.get("city").equals(self.get("city")) ? 0
                    : u.get("province").equals(self.get("province")) ? 1 : u.get("country").equals(self.get("country")) ? 2 : 3));
        }
        return list;
    }

    /** The meet deck, after last_id: users not liked or skipped yet. */
    private void meets(Call c) {
        String lastId = c.query.getOrDefault("last_id", "");
        int after = lastId.isEmpty() ? 0 : Integer.parseInt(lastId);
        List<JsonObject> page = candidates(c.me, false).stream().filter(u -> id(u) > after)
                .sorted(Comparator.comparingInt(StubServer::id))
                .limit(seed.get("meets_page_size").getAsInt()).collect(Collectors.toList());
        JsonObject data = list(page.stream().map(u -> view(c.me, u)));
        data.addProperty("last_id", page.isEmpty() ? lastId : String.valueOf(id(page.get(page.size() - 1))));
        throw ok(data);
    }

    private void likeLists(Call c) {
        String type = c.query.getOrDefault("type", "user");
        List<JsonObject> all = new ArrayList<>(type.equals("root") ? roots.values() : users.values());
        Predicate<JsonObject> iLike = u -> likes.contains(key(c.me, type, id(u)));
        Predicate<JsonObject> likesMe = u -> type.equals("user") && likes.contains(key(id(u), "user", c.me));
        Predicate<JsonObject> which;
        switch (c.path[1]) {
            case "you-like": which = iLike; break;
            case "like-you": which = likesMe; break;
            case "match": which = iLike.and(likesMe); break;
            case "extra-liked-you": which = likesMe.and(iLike.negate()); break;
            case "you-extra-likes": which = iLike.and(likesMe.negate()); break;
            default: throw fail(404, "Not found");
        }
        List<JsonObject> found = all.stream().filter(which).filter(u -> !blocked(c.me, type, id(u))).collect(Collectors.toList());
        throw ok(list(pageOf(found, c).stream().map(u -> view(c.me, u))));
    }

    private List<JsonObject> activitiesOf(int userId, int count) {
        List<JsonObject> list = new ArrayList<>();
        for (int i = activities.size() - 1; i >= 0 && list.size() < count; i--) {
            JsonObject post = activities.get(i);
            if (post.get("user_id").getAsInt() == userId) {
                JsonObject copy = post.deepCopy();
                copy.add("userinfo", users.get(userId));
                list.add(copy);
            }
        }
        return list;
    }

    private void videoPage(Call c) {
        int page = c.intQuery("page", 1);
        int size = seed.get("videos_page_size").getAsInt();
        JsonArray list = new JsonArray();
        for (JsonObject video : page(videos, page, size)) {
            boolean root = video.get("customize").getAsBoolean();
            int owner = video.get("user_id").getAsInt();
            if (blocked(c.me, root ? "root" : "user", owner)) continue;
            JsonObject copy = video.deepCopy();
            copy.add("user", (root ? roots : users).get(owner));
            copy.addProperty("is_liked", videoLikes.contains(c.me + ":" + video.get("id").getAsString()));
            list.add(copy);
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("current_page", page);
        JsonObject data = new JsonObject();
        data.add("videos", list);
        data.add("meta", meta);
        throw ok(data);
    }

    // ---- files, review and moderation ----

    private JsonObject upload(Call c) {
        Part part = parts(c).get("file");
        if (part == null) throw fail(400, "No file");
        String name = UUID.randomUUID() + part.extension();
        try {
            Files.write(files.resolve(name), part.data);
        } catch (IOException e) {
            throw fail(500, "Cannot save " + e.getMessage());
        }
        JsonObject data = new JsonObject();
        data.addProperty("url", base + "files/" + name);
        return data;
    }

    /** The review of a video before upload: it must look like a video container. */
    private void review(Call c) {
        Part part = parts(c).get("file");
        JsonObject data = new JsonObject();
        boolean video = part != null && isVideo(part.data);
        data.addProperty("approved", video);
        if (!video) data.addProperty("reason", "not a video");
        throw ok(data);
    }

    /** The photo moderation call: an image that decodes passes, anything else fails. */
    private void moderate(Call c) {
        Part part = parts(c).get("media");
        JsonObject json = new JsonObject();
        BufferedImage image = null;
        try {
            if (part != null) image = ImageIO.read(new ByteArrayInputStream(part.data));
        } catch (IOException ignored) {
            // not an image
        }
        if (image != null) {
            json.addProperty("status", "success");
            JsonObject nudity = new JsonObject();
            nudity.addProperty("none", 0.99);
            json.add("nudity", nudity);
        } else {
            json.addProperty("status", "failure");
            JsonObject error = new JsonObject();
            error.addProperty("message", "the media could not be read as an image");
            json.add("error", error);
        }
        throw new Reply(200, json);
    }

    private static boolean isVideo(byte[] d) {
        boolean mp4 = d.length > 12 && d[4] == 'f' && d[5] == 't' && d[6] == 'y' && d[7] == 'p';
        boolean webm = d.length > 4 && (d[0] & 0xff) == 0x1a && (d[1] & 0xff) == 0x45 && (d[2] & 0xff) == 0xdf && (d[3] & 0xff) == 0xa3;
        return mp4 || webm;
    }

    private static final class Part {
        final String fileName;
        final byte[] data;

        Part(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }

        String extension() {
            int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
            return dot < 0 ? "" : fileName.substring(dot).replaceAll("[^.A-Za-z0-9]", "");
        }
    }

    /** The parts of a multipart/form-data body, by name. */
    private static Map<String, Part> parts(Call c) {
        Map<String, Part> parts = new HashMap<>();
        if (c.contentType == null || !c.contentType.contains("boundary=")) return parts;
        byte[] boundary = ("--" + c.contentType.split("boundary=")[1].replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] b = c.body;
        int start = indexOf(b, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int headersEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(b, boundary, headersStart);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(b, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            String name = field(headers, "name");
            if (name != null) {
                byte[] data = java.util.Arrays.copyOfRange(b, headersEnd + 4, next - 2);
                parts.put(name, new Part(field(headers, "filename"), data));
            }
            start = next;
        }
        return parts;
    }

    private static String field(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---- small helpers ----

    private static int gold(JsonObject user) {
        return user.get("gold_balance").getAsInt();
    }

    private static JsonObject find(JsonArray array, int id) {
        for (JsonElement e : array) {
            if (id(e) == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(page - 1, 0) * size;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static <T> List<T> pageOf(List<T> all, Call c) {
        return page(all, c.intQuery("page", 1), c.intQuery("per_page", 15));
    }

    private static JsonObject list(java.util.stream.Stream<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        JsonObject data = new JsonObject();
        data.add("list", array);
        return data;
    }

    private static JsonObject list(List<JsonObject> items) {
        return list(items.stream());
    }
}
