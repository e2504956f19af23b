// Backend replacement for the app's server: app-wall collections (one app each) and the app walls
// users write about them, their votes, and the user's own and liked walls.
package backend;

import backend.BackendServer.HttpError;
import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AppWallRoutes {

    private AppWallRoutes() {
    }

    static void register(BackendServer server, Store store) {
        server.route("GET", "/api/v5/appso/collection/", r -> {
            String tag = r.param("tag");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : newestCollections(store)) {
                JsonObject wall = recommended(store, c);
                if (wall == null || !hasTag(c, tag)) continue;
                rows.add(collection(store, r, c, wall));
            }
            return Reply.ok(Store.page(r, rows));
        });
        server.route("GET", "/api/v5/appso/collection/{}/", r -> {
            JsonObject c = store.get("collections", r.id(1));
            return Reply.ok(collection(store, r, c, recommended(store, c)));
        });
        server.route("GET", "/api/v5/appso/collection/{}/appwall/", r -> {
            long collectionId = store.get("collections", r.id(1)).get("id").getAsLong();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject wall : publicWalls(store, collectionId, store.user(r))) rows.add(wall(store, r, wall));
            return Reply.ok(Store.page(r, rows));
        });
        // the caller's own walls, one collection row each, optionally of one status
        server.route("GET", "/api/v5/appso/user/collection/", r -> {
            long user = store.needUser(r);
            String status = r.param("pub_status");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject wall : newestWalls(store)) {
                if (wall.get("user_id").getAsLong() != user) continue;
                if (status != null && !status.isEmpty() && !status.equals(ContentRoutes.str(wall, "pub_status"))) continue;
                JsonObject c = store.find("collections", wall.get("collection_id").getAsLong());
                if (c != null) rows.add(collection(store, r, c, wall));
            }
            return Reply.ok(Store.page(r, rows));
        });
        // collections the caller liked, or whose wall the caller liked (that wall shown)
        server.route("GET", "/api/v5/appso/user/collection/voted/", r -> {
            long user = store.needUser(r);
            Map<Long, JsonObject> rows = new LinkedHashMap<>();
            for (long wallId : store.votedBy("appwalls", user)) {
                JsonObject wall = store.find("appwalls", wallId);
                JsonObject c = wall == null ? null : store.find("collections", wall.get("collection_id").getAsLong());
                if (c != null && !rows.containsKey(c.get("id").getAsLong())) rows.put(c.get("id").getAsLong(), collection(store, r, c, wall));
            }
            for (long id : store.votedBy("collections", user)) {
                JsonObject c = store.find("collections", id);
                if (c != null && !rows.containsKey(id)) rows.put(id, collection(store, r, c, recommended(store, c)));
            }
            return Reply.ok(Store.page(r, new ArrayList<>(rows.values())));
        });
        // the caller's walls about one package
        server.route("GET", "/api/v5/appso/appwall/", r -> {
            long user = store.needUser(r);
            JsonObject c = collectionOfPackage(store, r.param("package_name"));
            List<JsonObject> rows = new ArrayList<>();
            if (c != null) {
                for (JsonObject wall : newestWalls(store)) {
                    if (wall.get("collection_id").getAsLong() == c.get("id").getAsLong() && wall.get("user_id").getAsLong() == user) {
                        rows.add(wall(store, r, wall));
                    }
                }
            }
            return Reply.ok(Store.list(rows));
        });
        server.route("GET", "/api/v5/appso/appwall/vote/", r -> {
            Long user = store.user(r);
            List<JsonObject> rows = new ArrayList<>();
            for (long id : ContentRoutes.ids(r)) {
                JsonObject meta = new JsonObject();
                meta.addProperty("appwall_id", id);
                meta.addProperty("count", store.count("appwalls", id));
                meta.addProperty("voted", store.voted("appwalls", id, user));
                rows.add(meta);
            }
            return Reply.ok(Store.list(rows));
        });
        server.route("GET", "/api/v5/appso/appwall/voted/", r -> Reply.ok(ContentRoutes.votedMetas(store, r, "appwalls", "appwall_id")));
        server.route("GET", "/api/v5/appso/collection/voted/", r -> Reply.ok(ContentRoutes.votedMetas(store, r, "collections", "collection_id")));

        server.route("POST", "/api/v5/appso/appwall/", r -> {
            long user = store.needUser(r);
            JsonObject body = r.json();
            String content = ContentRoutes.str(body, "content");
            String pkg = ContentRoutes.str(body, "package_name");
            if (content.isEmpty() || pkg.isEmpty()) throw new HttpError(400, "content and package_name are needed");
            JsonObject c = collectionOfPackage(store, pkg);
            if (c == null) c = newCollection(store, pkg, ContentRoutes.str(body, "vendor"));
            JsonObject wall = new JsonObject();
            wall.add("collection_id", c.get("id"));
            wall.addProperty("user_id", user);
            wall.addProperty("content", content);
            wall.addProperty("vendor", ContentRoutes.str(body, "vendor"));
            wall.addProperty("created_at", Store.now());
            wall.addProperty("pub_status", "PND");
            store.add("appwalls", wall);
            return Reply.created(wall(store, r, wall));
        });
        server.route("PATCH", "/api/v5/appso/appwall/{}/", r -> {
            JsonObject wall = ownWall(store, r);
            String content = ContentRoutes.str(r.json(), "content");
            if (content.isEmpty()) throw new HttpError(400, "content is needed");
            wall.addProperty("content", content);
            // a declined wall goes back to review once edited
            if ("DCL".equals(ContentRoutes.str(wall, "pub_status"))) wall.addProperty("pub_status", "PND");
            return Reply.ok(wall(store, r, wall));
        });
        server.route("DELETE", "/api/v5/appso/appwall/{}/", r -> {
            JsonObject wall = ownWall(store, r);
            store.table("appwalls").remove(wall);
            return Reply.ok(new JsonObject());
        });
        server.route("POST", "/api/v5/appso/appwall/{}/share/", r -> ContentRoutes.share(store, "appwalls", r.id(1)));
        server.route("POST", "/api/v5/appso/collection/{}/vote/", r -> ContentRoutes.vote(store, r, "collections", r.id(1), true));
        server.route("DELETE", "/api/v5/appso/collection/{}/vote/", r -> ContentRoutes.vote(store, r, "collections", r.id(1), false));
        server.route("POST", "/api/v5/appso/appwall/vote/", r -> {
            JsonObject body = r.json();
            if (!body.has("appwall_id")) throw new HttpError(400, "appwall_id is needed");
            return ContentRoutes.vote(store, r, "appwalls", body.get("appwall_id").getAsLong(), true);
        });
        server.route("DELETE", "/api/v5/appso/appwall/{}/vote/", r -> ContentRoutes.vote(store, r, "appwalls", r.id(1), false));
    }

    static boolean isPublic(JsonObject wall) {
        String status = ContentRoutes.str(wall, "pub_status");
        return "REC".equals(status) || "PUB".equals(status);
    }

    static List<JsonObject> newestWalls(Store store) {
        List<JsonObject> walls = new ArrayList<>(store.table("appwalls"));
        walls.sort((a, b) -> ContentRoutes.newer(a, b, "created_at"));
        return walls;
    }

    /**
     * Public walls of a collection, and the viewer's own ones in any state (viewer may be null):
     * recommended ones first, then by votes, then newest.
     */
    private static List<JsonObject> publicWalls(Store store, long collectionId, Long viewer) {
        List<JsonObject> walls = new ArrayList<>();
        for (JsonObject wall : newestWalls(store)) {
            boolean own = viewer != null && wall.get("user_id").getAsLong() == viewer;
            if (wall.get("collection_id").getAsLong() == collectionId && (isPublic(wall) || own)) walls.add(wall);
        }
        walls.sort((a, b) -> {
            boolean ra = "REC".equals(ContentRoutes.str(a, "pub_status")), rb = "REC".equals(ContentRoutes.str(b, "pub_status"));
            if (ra != rb) return ra ? -1 : 1;
            return Integer.compare(store.count("appwalls", b.get("id").getAsLong()), store.count("appwalls", a.get("id").getAsLong()));
        });
        return walls;
    }

    private static JsonObject recommended(Store store, JsonObject collection) {
        List<JsonObject> walls = publicWalls(store, collection.get("id").getAsLong(), null);
        return walls.isEmpty() ? null : walls.get(0);
    }

    private static List<JsonObject> newestCollections(Store store) {
        List<JsonObject> rows = new ArrayList<>(store.table("collections"));
        rows.sort((a, b) -> Long.compare(ContentRoutes.time(b, "published_at"), ContentRoutes.time(a, "published_at")));
        return rows;
    }

    private static boolean hasTag(JsonObject collection, String tag) {
        if (tag == null || tag.isEmpty()) return true;
        if (!collection.has("tags")) return false;
        for (JsonElement t : collection.getAsJsonArray("tags")) {
            if (tag.equals(t.getAsString())) return true;
        }
        return false;
    }

    static JsonObject userOf(Store store, JsonObject row) {
        JsonObject user = row.has("user_id") ? store.find("users", row.get("user_id").getAsLong()) : null;
        JsonObject out = new JsonObject();
        if (user == null) return out;
        out.add("id", user.get("id"));
        out.add("nickname", user.get("nickname"));
        out.add("avatar", user.has("avatar") ? user.get("avatar") : JsonNull.INSTANCE);
        return out;
    }

    static JsonObject wall(Store store, Request r, JsonObject wall) {
        JsonObject out = store.withVotes("appwalls", wall, store.user(r));
        out.remove("user_id");
        out.add("created_by", userOf(store, wall));
        return out;
    }

    private static JsonObject collection(Store store, Request r, JsonObject c, JsonObject shownWall) {
        JsonObject out = store.withVotes("collections", c, store.user(r));
        out.add("recommended_appwall", shownWall == null ? JsonNull.INSTANCE : wall(store, r, shownWall));
        return out;
    }

    private static JsonObject ownWall(Store store, Request r) {
        long user = store.needUser(r);
        JsonObject wall = store.get("appwalls", r.id(1));
        if (wall.get("user_id").getAsLong() != user) throw new HttpError(403, "not your app wall");
        return wall;
    }

    private static JsonObject collectionOfPackage(Store store, String pkg) {
        if (pkg == null) return null;
        for (JsonObject c : store.table("collections")) {
            JsonObject app = c.getAsJsonObject("app");
            if (app == null || !app.has("download_links")) continue;
            for (JsonElement link : app.getAsJsonArray("download_links")) {
                if (pkg.equals(ContentRoutes.str(link.getAsJsonObject(), "app_id"))) return c;
            }
        }
        return null;
    }

    /** A package no collection has yet gets one from the app list; an unknown package is a 400. */
    private static JsonObject newCollection(Store store, String pkg, String vendor) {
        JsonObject market = null;
        for (JsonObject app : store.table("market_apps")) {
            if (pkg.equals(ContentRoutes.str(app, "packageName"))) market = app;
        }
        if (market == null) throw new HttpError(400, "package not found in market");
        JsonObject c = new JsonObject();
        long id = store.nextId("collections");
        c.addProperty("id", id);
        JsonObject app = new JsonObject();
        app.addProperty("id", store.nextAppId());
        app.add("name", market.get("title"));
        app.addProperty("collection_id", id);
        JsonObject icon = new JsonObject();
        icon.addProperty("image", market.has("icons") ? ContentRoutes.str(market.getAsJsonObject("icons"), "px256") : "");
        app.add("icon", icon);
        app.add("cover_image", icon);
        app.add("screenshots", new JsonArray());
        JsonArray links = new JsonArray();
        JsonObject link = new JsonObject();
        link.addProperty("app_id", pkg);
        link.addProperty("link", ContentRoutes.str(market, "downloadUrl"));
        link.addProperty("platform", vendor.startsWith("android") ? vendor : "android");
        links.add(link);
        app.add("download_links", links);
        app.addProperty("smart_link", ContentRoutes.str(market, "downloadUrl"));
        c.add("app", app);
        c.addProperty("published_at", Store.now());
        c.add("tags", new JsonArray());
        store.table("collections").add(c);
        return c;
    }

    /** Walls that earned votes for their author. */
    static int acquiredVotes(Store store, long user) {
        int votes = 0;
        for (JsonObject wall : store.table("appwalls")) {
            if (wall.get("user_id").getAsLong() == user) votes += store.count("appwalls", wall.get("id").getAsLong());
        }
        return votes;
    }
}
