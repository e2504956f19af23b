// Backend replacement for the app's server: articles, banners, columns, related articles, the
// version check, the search index (hits), the app search and the ad server.
package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class ContentRoutes {

    private ContentRoutes() {
    }

    static void register(BackendServer server, Store store) {
        // articles
        server.route("GET", "/api/v5/appso/article/", r -> Reply.ok(Store.page(r, articles(store, r, newest(store.table("articles"))))));
        server.route("GET", "/api/v5/appso/article/{}/", r -> Reply.ok(store.withVotes("articles", store.get("articles", r.id(1)), store.user(r))));
        server.route("POST", "/api/v5/appso/article/{}/share/", r -> share(store, "articles", r.id(1)));
        server.route("GET", "/api/v5/appso/article/voted/", r -> Reply.ok(votedMetas(store, r, "articles", "article_id")));
        server.route("GET", "/api/v5/appso/user/article/voted/", r -> {
            long user = store.needUser(r);
            List<JsonObject> rows = new ArrayList<>();
            for (long id : store.votedBy("articles", user)) {
                JsonObject a = store.find("articles", id);
                if (a != null) rows.add(a);
            }
            return Reply.ok(Store.page(r, articles(store, r, rows)));
        });
        server.route("POST", "/api/v5/appso/article/{}/vote/", r -> vote(store, r, "articles", r.id(1), true));
        server.route("DELETE", "/api/v5/appso/article/{}/vote/", r -> vote(store, r, "articles", r.id(1), false));
        server.route("GET", "/api/v5/appso/banner/", r -> {
            String platform = r.param("platform");
            List<JsonObject> banners = new ArrayList<>(store.table("banners"));
            banners.sort(Comparator.comparingInt(b -> b.has("position") ? b.get("position").getAsInt() : 0));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject b : banners) {
                if (platform != null && b.has("platform") && !platform.equals(b.get("platform").getAsString())) continue;
                JsonObject banner = b.deepCopy();
                banner.remove("article_id");
                JsonObject article = b.has("article_id") ? store.find("articles", b.get("article_id").getAsLong()) : null;
                banner.add("article", article == null ? JsonNull.INSTANCE : listArticle(store, r, article));
                rows.add(banner);
            }
            return Reply.ok(Store.page(r, rows));
        });

        // columns
        server.route("GET", "/api/v5/media/article/column/", r -> Reply.ok(Store.page(r, store.table("columns"))));
        server.route("GET", "/api/v5/appso/article/column/{}", r -> {
            long columnId = store.get("columns", r.id(1)).get("id").getAsLong();
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject a : newest(store.table("articles"))) {
                if (!a.has("column_id") || a.get("column_id").getAsLong() != columnId) continue;
                JsonObject item = new JsonObject();
                item.add("article", listArticle(store, r, a));
                items.add(item);
            }
            // the whole list in one answer unless limit asks for less (the app counts its first
            // answer); offset and meta as in the lists, the rows under "items"
            JsonObject page = Store.page(r, items, items.size());
            JsonObject detail = new JsonObject();
            detail.add("items", page.get("objects"));
            detail.add("meta", page.get("meta"));
            return Reply.ok(detail);
        });

        // articles about an app (APP.id)
        server.route("GET", "/api/v5/appso/app/{}/related_article/", r -> {
            long appId = r.id(1);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject a : newest(store.table("articles"))) {
                if (!a.has("related_android_apps")) continue;
                for (JsonElement app : a.getAsJsonArray("related_android_apps")) {
                    if (app.getAsJsonObject().get("id").getAsLong() != appId) continue;
                    JsonObject related = new JsonObject();
                    related.add("id", a.get("id"));
                    related.add("title", a.get("title"));
                    related.add("cover_image", a.get("cover_image"));
                    related.add("published_at", a.get("published_at"));
                    JsonObject author = new JsonObject();
                    author.add("nickname", a.get("author_name"));
                    related.add("created_by", author);
                    rows.add(related);
                    break;
                }
            }
            // the whole list in one answer: the app asks once and counts what it gets
            return Reply.ok(Store.page(r, rows, rows.size()));
        });

        // version check: the entries of the platform newer than the version the app runs
        server.route("GET", "/api/v5/appso/version/", r -> {
            String platform = r.param("platform");
            String current = r.param("version");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject v : store.table("versions")) {
                if (platform != null && !platform.equals(str(v, "platform"))) continue;
                if (current == null || compareVersions(str(v, "version"), current) > 0) rows.add(v);
            }
            rows.sort((a, b) -> compareVersions(str(b, "version"), str(a, "version")));
            return Reply.ok(Store.list(rows));
        });

        // search index: the "hits" answer of BmobAppQuery; type 0 articles, 1 app walls, 2 columns
        server.route("GET", "/api/v5/appso/search/", r -> search(store, r, Store.intParam(r, "type", -1)));

        // app search over the stored app list (WandoujiaApi)
        server.route("GET", "/wandoujia/v1/search/{s}", r -> {
            String q = lower(r.part(1));
            int start = Store.intParam(r, "start", 0);
            int max = Store.intParam(r, "max", 10);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject app : store.table("market_apps")) {
                if (!q.isEmpty() && (lower(str(app, "title")).contains(q) || lower(str(app, "packageName")).contains(q))) {
                    found.add(app);
                }
            }
            JsonArray page = new JsonArray();
            for (int i = start; i < found.size() && i < start + max; i++) {
                JsonObject app = found.get(i).deepCopy();
                app.addProperty("title", highlight(str(app, "title"), q));
                page.add(app);
            }
            JsonObject answer = new JsonObject();
            answer.add("appList", page);
            answer.addProperty("total", found.size());
            return Reply.ok(answer);
        });

        // ad server: one stored ad per position, and the impression/click pings
        server.route("GET", "/ads", r -> {
            JsonObject answer = new JsonObject();
            for (JsonObject ad : store.table("ads")) {
                if (!ad.has("position") || !ad.get("position").getAsString().equals(r.param("unit"))) continue;
                JsonObject out = new JsonObject();
                for (String key : new String[]{"title", "txt", "desc", "button", "tp"}) {
                    if (ad.has(key)) out.add(key, ad.get(key));
                }
                out.addProperty("img", absolute(r, str(ad, "img")));
                out.addProperty("link", absolute(r, str(ad, "link")));
                out.add("mon_links", absolute(r, ad.getAsJsonArray("mon_links")));
                out.add("mon_click_links", absolute(r, ad.getAsJsonArray("mon_click_links")));
                answer.addProperty("code", 1);
                answer.add("ad", out);
                return Reply.ok(answer);
            }
            answer.addProperty("code", 0);
            return Reply.ok(answer);
        });
        server.route("GET", "/ads/monitor", r -> {
            String ad = r.param("ad");
            String event = r.param("event");
            if (ad == null || event == null) throw new BackendServer.HttpError(400, "ad and event are needed");
            Map<String, Integer> counts = store.adHits.get(ad);
            if (counts == null) store.adHits.put(ad, counts = new TreeMap<>());
            counts.put(event, counts.containsKey(event) ? counts.get(event) + 1 : 1);
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 1);
            return Reply.ok(answer);
        });
        server.route("GET", "/ads/monitor/counts", r -> Reply.ok(BackendServer.GSON.toJsonTree(store.adHits)));
    }

    static List<JsonObject> newest(List<JsonObject> rows) {
        List<JsonObject> sorted = new ArrayList<>(rows);
        sorted.sort((a, b) -> Long.compare(time(b, "published_at"), time(a, "published_at")));
        return sorted;
    }

    /** Newest first by the given time; of rows in the same second, the one added later first. */
    static int newer(JsonObject a, JsonObject b, String key) {
        int c = Long.compare(time(b, key), time(a, key));
        return c != 0 ? c : Long.compare(time(b, "id"), time(a, "id"));
    }

    static long time(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
    }

    /** An article as lists show it: no html body, the caller's vote and the current count. */
    static JsonObject listArticle(Store store, Request r, JsonObject article) {
        JsonObject a = store.withVotes("articles", article, store.user(r));
        a.remove("content");
        return a;
    }

    private static List<JsonObject> articles(Store store, Request r, List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : rows) out.add(listArticle(store, r, a));
        return out;
    }

    static Reply share(Store store, String kind, long id) {
        JsonObject o = store.get(kind, id);
        o.addProperty("share_count", (o.has("share_count") ? o.get("share_count").getAsInt() : 0) + 1);
        return Reply.ok(new JsonObject());
    }

    static Reply vote(Store store, Request r, String kind, long id, boolean on) {
        long user = store.needUser(r);
        store.get(kind, id);
        store.vote(kind, id, user, on);
        JsonObject answer = new JsonObject();
        answer.addProperty("vote_count", store.count(kind, id));
        answer.addProperty("voted", on);
        return Reply.ok(answer);
    }

    /** ?ids=1,2,3 -> one {idKey: id, "voted": ..} per id for the caller. */
    static JsonObject votedMetas(Store store, Request r, String kind, String idKey) {
        long user = store.needUser(r);
        List<JsonObject> rows = new ArrayList<>();
        for (long id : ids(r)) {
            JsonObject meta = new JsonObject();
            meta.addProperty(idKey, id);
            meta.addProperty("voted", store.voted(kind, id, user));
            rows.add(meta);
        }
        return Store.list(rows);
    }

    static List<Long> ids(Request r) {
        List<Long> ids = new ArrayList<>();
        String csv = r.param("ids");
        if (csv == null) return ids;
        for (String s : csv.split(",")) {
            if (s.trim().isEmpty()) continue;
            try {
                ids.add(Long.parseLong(s.trim()));
            } catch (NumberFormatException e) {
                throw new BackendServer.HttpError(400, "ids must be numbers");
            }
        }
        return ids;
    }

    /** Algolia-like answer: hits (objectID = id as text), page, nbPages, nbHits, hitsPerPage. */
    private static Reply search(Store store, Request r, int type) {
        String q = lower(r.param("query"));
        int page = Store.intParam(r, "page", 0);
        int perPage = Store.intParam(r, "hitsPerPage", Store.PAGE_SIZE);
        List<JsonObject> hits = new ArrayList<>();
        if (type == 0) {
            for (JsonObject a : newest(store.table("articles"))) {
                if (matches(q, a, "title", "author_name", "digest", "content")) {
                    JsonObject hit = a.deepCopy();
                    hit.remove("content");
                    hits.add(hit);
                }
            }
        } else if (type == 1) {
            for (JsonObject wall : AppWallRoutes.newestWalls(store)) {
                if (!AppWallRoutes.isPublic(wall)) continue;
                JsonObject collection = store.find("collections", wall.get("collection_id").getAsLong());
                if (collection == null) continue;
                JsonObject app = collection.getAsJsonObject("app");
                if (matches(q, wall, "content") || matches(q, app, "name")) {
                    JsonObject hit = new JsonObject();
                    hit.add("content", wall.get("content"));
                    hit.add("created_by", AppWallRoutes.userOf(store, wall));
                    hit.add("app", app);
                    hits.add(hit);
                    hit.addProperty("objectID", wall.get("id").getAsString());
                }
            }
        } else if (type == 2) {
            for (JsonObject c : store.table("columns")) {
                if (matches(q, c, "title", "content")) hits.add(c.deepCopy());
            }
        } else {
            throw new BackendServer.HttpError(400, "type must be 0, 1 or 2");
        }
        JsonArray pageHits = new JsonArray();
        for (int i = page * perPage; i < hits.size() && i < (page + 1) * perPage; i++) {
            JsonObject hit = hits.get(i);
            if (!hit.has("objectID")) hit.addProperty("objectID", hit.get("id").getAsString());
            pageHits.add(hit);
        }
        // The answer holds only hits, page, nbHits, nbPages, hitsPerPage and query; Algolia's
        // search answers also carry fields such as processingTimeMS.
        JsonObject answer = new JsonObject();
        answer.add("hits", pageHits);
        answer.addProperty("page", page);
        answer.addProperty("nbHits", hits.size());
        answer.addProperty("nbPages", (hits.size() + perPage - 1) / perPage);
        answer.addProperty("hitsPerPage", perPage);
        answer.addProperty("query", r.param("query"));
        return Reply.ok(answer);
    }

    private static boolean matches(String q, JsonObject o, String... keys) {
        // A blank or empty query matches nothing, so every search type then answers zero hits,
        // unlike Algolia, where an empty query returns every record of the index.
        if (q.isEmpty()) return false;
        for (String key : keys) {
            if (lower(str(o, key)).contains(q)) return true;
        }
        return false;
    }

    private static String highlight(String title, String q) {
        int at = lower(title).indexOf(q);
        if (q.isEmpty() || at < 0) return title;
        return title.substring(0, at) + "<em>" + title.substring(at, at + q.length()) + "</em>" + title.substring(at + q.length());
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String lower(String s) {
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int num(String s) {
        String digits = s.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** Paths from the data file become links to the address the client used. */
    static String absolute(Request r, String link) {
        return link.startsWith("/") ? r.base() + link : link;
    }

    private static JsonArray absolute(Request r, JsonArray links) {
        JsonArray out = new JsonArray();
        if (links != null) {
            for (JsonElement l : links) out.add(absolute(r, l.getAsString()));
        }
        return out;
    }
}
