// Backend replacement for the app's server: comments on articles and collections (threads of
// replies, delete, report) and the notifications a reply makes for the replied user.
package backend;

import backend.BackendServer.HttpError;
import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class CommentRoutes {

    private CommentRoutes() {
    }

    static void register(BackendServer server, Store store) {
        // top-level comments newest first, each with its replies (oldest first) in "children";
        // meta.total_count counts replies too
        server.route("GET", "/api/v5/appso/{s}/{}/comment/", r -> {
            String type = target(store, r);
            long targetId = r.id(2);
            List<JsonObject> top = new ArrayList<>();
            int all = 0;
            for (JsonObject c : newest(store)) {
                if (!of(c, type, targetId)) continue;
                all++;
                if (c.get("root").getAsLong() == 0) top.add(c);
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : top) {
                JsonObject out = comment(store, c, true);
                JsonArray children = new JsonArray();
                List<JsonObject> replies = new ArrayList<>();
                for (JsonObject reply : store.table("comments")) {
                    if (of(reply, type, targetId) && reply.get("root").getAsLong() == c.get("id").getAsLong()) replies.add(reply);
                }
                replies.sort((a, b) -> Long.compare(ContentRoutes.time(a, "created_at"), ContentRoutes.time(b, "created_at")));
                for (JsonObject reply : replies) children.add(comment(store, reply, true));
                out.add("children", children);
                rows.add(out);
            }
            JsonObject page = Store.page(r, rows);
            page.getAsJsonObject("meta").addProperty("total_count", all);
            return Reply.ok(page);
        });
        server.route("POST", "/api/v5/appso/{s}/{}/comment/", r -> {
            String type = target(store, r);
            long user = store.needUser(r);
            JsonObject body = r.json();
            String content = ContentRoutes.str(body, "content").trim();
            JsonArray images = new JsonArray();
            if (body.has("images") && body.get("images").isJsonArray()) {
                for (JsonElement imageId : body.getAsJsonArray("images")) {
                    long id = imageId.getAsLong();
                    if (!store.uploads.containsKey(id)) throw new HttpError(400, "no uploaded image " + id);
                    JsonObject image = new JsonObject();
                    image.addProperty("id", id);
                    image.addProperty("image", UserRoutes.uploadPath(id));
                    images.add(image);
                }
            }
            if (content.isEmpty() && images.size() == 0) throw new HttpError(400, "content is needed");
            long parentId = body.has("parent_id") && !body.get("parent_id").isJsonNull() ? body.get("parent_id").getAsLong() : 0;
            JsonObject parent = null;
            if (parentId != 0) {
                parent = store.find("comments", parentId);
                if (parent == null || !of(parent, type, r.id(2))) throw new HttpError(400, "no comment " + parentId + " here");
            }
            JsonObject c = new JsonObject();
            c.addProperty("target", type);
            c.addProperty("target_id", r.id(2));
            c.addProperty("user_id", user);
            c.addProperty("content", content);
            c.addProperty("created_at", Store.now());
            c.addProperty("parent", parentId);
            c.addProperty("root", parent == null ? 0 : parent.get("root").getAsLong() == 0 ? parentId : parent.get("root").getAsLong());
            c.add("images", images);
            store.add("comments", c);
            if (parent != null && parent.get("user_id").getAsLong() != user) notifyReply(store, parent, c);
            JsonObject out = comment(store, c, true);
            out.add("children", new JsonArray());
            return Reply.created(out);
        });
        // deleting a top comment takes its replies with it
        server.route("DELETE", "/api/v5/appso/{s}/{}/comment/{}/", r -> {
            String type = target(store, r);
            long user = store.needUser(r);
            JsonObject c = store.get("comments", r.id(3));
            if (!of(c, type, r.id(2))) throw new HttpError(404, "comment " + r.id(3) + " not found here");
            if (c.get("user_id").getAsLong() != user) throw new HttpError(403, "not your comment");
            long id = c.get("id").getAsLong();
            store.table("comments").removeIf(o -> o == c || o.get("root").getAsLong() == id);
            return Reply.noContent();
        });
        server.route("POST", "/api/v5/appso/{s}/comment/report/", r -> {
            String type = r.part(1);
            long user = store.needUser(r);
            JsonObject body = r.json();
            if (!body.has("comment")) throw new HttpError(400, "comment is needed");
            JsonObject c = store.get("comments", body.get("comment").getAsLong());
            if (!type.equals(ContentRoutes.str(c, "target"))) throw new HttpError(404, "comment not found");
            JsonObject report = new JsonObject();
            report.add("comment", c.get("id"));
            report.addProperty("reason", ContentRoutes.str(body, "reason"));
            report.addProperty("user_id", user);
            report.addProperty("created_at", Store.now());
            return Reply.created(store.add("reports", report));
        });

        // notifications of the caller, newest first
        server.route("GET", "/api/v5/appso/notification/", r -> Reply.ok(Store.page(r, notifications(store, r, null))));
        server.route("GET", "/api/v5/appso/notification/unread/", r -> Reply.ok(Store.list(notifications(store, r, "read"))));
        server.route("GET", "/api/v5/appso/notification/new/", r -> Reply.ok(Store.list(notifications(store, r, "delivered"))));
    }

    /** The caller's notifications; with a flag, only those without it, which then get it. */
    private static List<JsonObject> notifications(Store store, Request r, String flag) {
        long user = store.needUser(r);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject n : store.table("notifications")) {
            if (n.get("user_id").getAsLong() != user) continue;
            if (flag != null && n.has(flag) && n.get(flag).getAsBoolean()) continue;
            JsonObject out = n.deepCopy();
            out.remove("user_id");
            out.remove("delivered");
            if (!out.has("read")) out.addProperty("read", false);
            rows.add(out);
            if (flag != null) n.addProperty(flag, true);
        }
        rows.sort((a, b) -> ContentRoutes.newer(a, b, "created_at"));
        return rows;
    }

    private static void notifyReply(Store store, JsonObject parent, JsonObject reply) {
        JsonObject author = AppWallRoutes.userOf(store, reply);
        boolean article = "article".equals(ContentRoutes.str(reply, "target"));
        JsonObject n = new JsonObject();
        n.add("user_id", parent.get("user_id"));
        n.addProperty("event_type", article ? "article_comment" : "appwall_comment");
        JsonObject context = new JsonObject();
        context.add("content", parent.get("content"));
        context.add("comment", reply.get("content"));
        context.addProperty("push_message", ContentRoutes.str(author, "nickname") + " 回复了你：" + ContentRoutes.str(reply, "content"));
        n.add("context", context);
        long targetId = reply.get("target_id").getAsLong();
        n.addProperty("article_id", article ? targetId : 0);
        // the app opens the comments of a collection under appwall_id
        n.addProperty("appwall_collection_id", article ? 0 : targetId);
        n.addProperty("appwall_id", article ? 0 : targetId);
        n.add("comment_id", reply.get("id"));
        n.add("avatar_url", author.has("avatar") ? author.get("avatar") : JsonNull.INSTANCE);
        n.add("nickname", author.get("nickname"));
        n.add("created_at", reply.get("created_at"));
        n.add("push_link", JsonNull.INSTANCE);
        n.addProperty("read", false);
        store.add("notifications", n);
    }

    private static String target(Store store, Request r) {
        String type = r.part(1);
        if ("article".equals(type)) {
            store.get("articles", r.id(2));
        } else if ("collection".equals(type)) {
            store.get("collections", r.id(2));
        } else {
            throw new HttpError(404, "no comments on " + type);
        }
        return type;
    }

    private static boolean of(JsonObject c, String type, long targetId) {
        return type.equals(ContentRoutes.str(c, "target")) && c.get("target_id").getAsLong() == targetId;
    }

    private static List<JsonObject> newest(Store store) {
        List<JsonObject> rows = new ArrayList<>(store.table("comments"));
        rows.sort((a, b) -> ContentRoutes.newer(a, b, "created_at"));
        return rows;
    }

    /** COMMENT without children; a reply carries the comment it answers in reply_to. */
    private static JsonObject comment(Store store, JsonObject c, boolean withReplyTo) {
        JsonObject out = new JsonObject();
        JsonObject author = AppWallRoutes.userOf(store, c);
        out.add("id", c.get("id"));
        out.add("author_id", c.get("user_id"));
        out.add("author_name", author.get("nickname"));
        out.add("avatar", author.has("avatar") ? author.get("avatar") : JsonNull.INSTANCE);
        out.add("content", c.get("content"));
        out.add("created_at", c.get("created_at"));
        out.add("parent", c.get("parent"));
        out.add("root", c.get("root"));
        out.add("images", c.has("images") ? c.get("images") : new JsonArray());
        JsonObject parent = c.get("parent").getAsLong() == 0 ? null : store.find("comments", c.get("parent").getAsLong());
        out.add("reply_to", parent == null || !withReplyTo ? JsonNull.INSTANCE : comment(store, parent, false));
        return out;
    }
}
