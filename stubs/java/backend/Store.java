// Backend replacement for the app's server: the in-memory data, loaded from the data file at start,
// with ids, per-user votes, sessions and the paging every list answer uses.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class Store {

    final JsonObject data;
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, Long> nextIds = new HashMap<>();
    /** kind -> item id -> users who voted; the data file's vote_count is the count before them. */
    private final Map<String, Map<Long, Set<Long>>> votes = new HashMap<>();
    private final Map<String, Map<Long, Integer>> baseVotes = new HashMap<>();
    /** kind -> user -> items in the order voted */
    private final Map<String, Map<Long, LinkedHashSet<Long>>> userVotes = new HashMap<>();
    /** access token -> user id */
    final Map<String, Long> sessions = new HashMap<>();
    final Map<Long, byte[]> uploads = new HashMap<>();
    final Map<Long, String> uploadTypes = new HashMap<>();
    /** ad id -> event -> pings */
    final Map<String, Map<String, Integer>> adHits = new TreeMap<>();
    private final SecureRandom random = new SecureRandom();

    private Store(JsonObject data) {
        this.data = data;
        for (Map.Entry<String, JsonElement> e : data.entrySet()) {
            if (!e.getValue().isJsonArray()) continue;
            List<JsonObject> rows = new ArrayList<>();
            long max = 0;
            for (JsonElement row : e.getValue().getAsJsonArray()) {
                if (!row.isJsonObject()) continue;
                JsonObject o = row.getAsJsonObject();
                rows.add(o);
                if (o.has("id")) max = Math.max(max, o.get("id").getAsLong());
            }
            tables.put(e.getKey(), rows);
            nextIds.put(e.getKey(), max + 1);
        }
    }

    static Store load(String file) throws IOException {
        try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(file)), StandardCharsets.UTF_8)) {
            return new Store(new JsonParser().parse(in).getAsJsonObject());
        }
    }

    List<JsonObject> table(String kind) {
        List<JsonObject> rows = tables.get(kind);
        if (rows == null) tables.put(kind, rows = new ArrayList<>());
        return rows;
    }

    JsonObject find(String kind, long id) {
        for (JsonObject o : table(kind)) {
            if (o.has("id") && o.get("id").getAsLong() == id) return o;
        }
        return null;
    }

    JsonObject get(String kind, long id) {
        JsonObject o = find(kind, id);
        if (o == null) throw new BackendServer.HttpError(404, kind + " " + id + " not found");
        return o;
    }

    JsonObject add(String kind, JsonObject o) {
        long id = nextId(kind);
        o.addProperty("id", id);
        table(kind).add(o);
        return o;
    }

    long nextId(String kind) {
        Long id = nextIds.get(kind);
        if (id == null) id = 1L;
        nextIds.put(kind, id + 1);
        return id;
    }

    /** A new APP id above those of the collections and of the articles' related apps. */
    long nextAppId() {
        long max = 0;
        for (JsonObject c : table("collections")) {
            if (c.has("app") && c.getAsJsonObject("app").has("id")) max = Math.max(max, c.getAsJsonObject("app").get("id").getAsLong());
        }
        for (JsonObject a : table("articles")) {
            if (!a.has("related_android_apps")) continue;
            for (JsonElement app : a.getAsJsonArray("related_android_apps")) {
                max = Math.max(max, app.getAsJsonObject().get("id").getAsLong());
            }
        }
        return max + 1;
    }

    String newToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) sb.append(Integer.toHexString(random.nextInt(256) | 0x100).substring(1));
        return sb.toString();
    }

    // ---- callers

    /** The user of the request's "Authorization: Bearer <token>", or null. */
    Long user(BackendServer.Request request) {
        String auth = request.header("Authorization");
        if (auth == null) return null;
        if (auth.startsWith("Bearer ")) auth = auth.substring(7);
        Long id = sessions.get(auth.trim());
        return id != null && find("users", id) != null ? id : null;
    }

    long needUser(BackendServer.Request request) {
        Long id = user(request);
        if (id == null) throw new BackendServer.HttpError(401, "login needed");
        return id;
    }

    // ---- votes

    private Set<Long> voters(String kind, long id) {
        Map<Long, Set<Long>> byId = votes.get(kind);
        if (byId == null) votes.put(kind, byId = new HashMap<>());
        Set<Long> users = byId.get(id);
        if (users == null) byId.put(id, users = new LinkedHashSet<>());
        return users;
    }

    /** Returns false when the user had already voted (or, for unvote, had not). */
    boolean vote(String kind, long id, long userId, boolean on) {
        baseCount(kind, id);
        Map<Long, LinkedHashSet<Long>> byUser = userVotes.get(kind);
        if (byUser == null) userVotes.put(kind, byUser = new HashMap<>());
        LinkedHashSet<Long> items = byUser.get(userId);
        if (items == null) byUser.put(userId, items = new LinkedHashSet<>());
        items.remove(id);
        if (on) items.add(id);
        return on ? voters(kind, id).add(userId) : voters(kind, id).remove(userId);
    }

    boolean voted(String kind, long id, Long userId) {
        return userId != null && voters(kind, id).contains(userId);
    }

    int count(String kind, long id) {
        return baseCount(kind, id) + voters(kind, id).size();
    }

    private int baseCount(String kind, long id) {
        Map<Long, Integer> byId = baseVotes.get(kind);
        if (byId == null) baseVotes.put(kind, byId = new HashMap<>());
        Integer base = byId.get(id);
        if (base == null) {
            JsonObject o = find(kind, id);
            base = o != null && o.has("vote_count") ? o.get("vote_count").getAsInt() : 0;
            byId.put(id, base);
        }
        return base;
    }

    /** Ids of the items of one kind a user voted for, latest vote first. */
    List<Long> votedBy(String kind, long userId) {
        List<Long> ids = new ArrayList<>();
        Map<Long, LinkedHashSet<Long>> byUser = userVotes.get(kind);
        if (byUser == null || !byUser.containsKey(userId)) return ids;
        for (long id : byUser.get(userId)) ids.add(0, id);
        return ids;
    }

    /** A copy of the item with its current count and the caller's vote. */
    JsonObject withVotes(String kind, JsonObject o, Long userId) {
        JsonObject copy = o.deepCopy();
        long id = o.get("id").getAsLong();
        copy.addProperty("vote_count", count(kind, id));
        copy.addProperty("voted", voted(kind, id, userId));
        return copy;
    }

    // ---- paging

    static final int PAGE_SIZE = 10;

    /**
     * One page of rows as {"meta": {limit, offset, total_count, next, previous}, "objects": [...]}.
     * next and previous are paths with the same query and a moved offset.
     */
    static JsonObject page(BackendServer.Request request, List<? extends JsonElement> rows) {
        return page(request, rows, PAGE_SIZE);
    }

    /** The same with another page size where the request gives no limit. */
    static JsonObject page(BackendServer.Request request, List<? extends JsonElement> rows, int pageSize) {
        int limit = intParam(request, "limit", pageSize);
        int offset = intParam(request, "offset", 0);
        if (limit <= 0) limit = PAGE_SIZE;
        JsonArray objects = new JsonArray();
        for (int i = offset; i < rows.size() && i < offset + limit; i++) objects.add(rows.get(i));
        JsonObject meta = new JsonObject();
        meta.addProperty("limit", limit);
        meta.addProperty("offset", offset);
        meta.addProperty("total_count", rows.size());
        meta.add("next", offset + limit < rows.size() ? link(request, limit, offset + limit) : JsonNull.INSTANCE);
        meta.add("previous", offset > 0 ? link(request, limit, Math.max(0, offset - limit)) : JsonNull.INSTANCE);
        JsonObject page = new JsonObject();
        page.add("meta", meta);
        page.add("objects", objects);
        return page;
    }

    static JsonObject list(Collection<? extends JsonElement> rows) {
        JsonArray objects = new JsonArray();
        for (JsonElement e : rows) objects.add(e);
        JsonObject meta = new JsonObject();
        meta.addProperty("limit", rows.size());
        meta.addProperty("offset", 0);
        meta.addProperty("total_count", rows.size());
        meta.add("next", JsonNull.INSTANCE);
        meta.add("previous", JsonNull.INSTANCE);
        JsonObject page = new JsonObject();
        page.add("meta", meta);
        page.add("objects", objects);
        return page;
    }

    private static JsonElement link(BackendServer.Request request, int limit, int offset) {
        Map<String, String> query = new LinkedHashMap<>(request.query);
        query.put("limit", String.valueOf(limit));
        query.put("offset", String.valueOf(offset));
        StringBuilder sb = new StringBuilder(request.path());
        char sep = '?';
        for (Map.Entry<String, String> e : query.entrySet()) {
            sb.append(sep).append(enc(e.getKey())).append('=').append(enc(e.getValue()));
            sep = '&';
        }
        return new com.google.gson.JsonPrimitive(sb.toString());
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static int intParam(BackendServer.Request request, String name, int fallback) {
        String v = request.param(name);
        if (v == null || v.isEmpty()) return fallback;
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new BackendServer.HttpError(400, name + " must be a number");
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
