// Backend replacement for the app's server: the login chain (third-party token -> 302 with a ticket
// -> grant code -> access token -> profiles), profiles, image uploads, device tokens and muted
// push channels.
package backend;

import backend.BackendServer.HttpError;
import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class UserRoutes {

    private UserRoutes() {
    }

    static String uploadPath(long id) {
        return "/uploads/" + id;
    }

    static void register(BackendServer server, Store store) {
        // ticket -> {idp, uid, cookie}; grant code -> user id; WeChat access token -> openid
        Map<String, JsonObject> tickets = new HashMap<>();
        Map<String, Long> grants = new HashMap<>();
        Map<String, String> wechatTokens = new HashMap<>();

        // WeChat's code -> access token exchange; the sign-in code stands for the WeChat user (openid)
        server.route("GET", "/sns/oauth2/access_token", r -> {
            JsonObject answer = new JsonObject();
            // Appid and secret are compared only when the data file has a wechat_app object;
            // without one any pair passes, whereas WeChat itself always rejects a wrong appid or
            // secret.
            JsonObject app = store.data.has("wechat_app") ? store.data.getAsJsonObject("wechat_app") : null;
            String code = r.param("code");
            if (app != null && !(ContentRoutes.str(app, "appid").equals(r.param("appid"))
                    && ContentRoutes.str(app, "secret").equals(r.param("secret")))) {
                answer.addProperty("errcode", 40125);
                answer.addProperty("errmsg", "invalid appid or secret");
            } else if (code == null || code.isEmpty() || !"authorization_code".equals(r.param("grant_type"))) {
                answer.addProperty("errcode", 40029);
                answer.addProperty("errmsg", "invalid code");
            } else {
                // Any non-empty code is accepted and handed back as the openid, and the token
                // stays in wechatTokens with no expiry despite expires_in 7200; WeChat accepts
                // only a code it issued, once, answers with an openid of its own and lets the
                // access token lapse after that time.
                String token = store.newToken();
                wechatTokens.put(token, code);
                answer.addProperty("access_token", token);
                answer.addProperty("expires_in", 7200);
                answer.addProperty("refresh_token", store.newToken());
                answer.addProperty("openid", code);
                answer.addProperty("scope", "snsapi_userinfo");
            }
            return Reply.ok(answer);
        });

        // 1. the third-party token is taken and answered with a redirect that carries a ticket
        server.route("POST", "/api/v1/oauth/third_party/", r -> {
            JsonObject body = r.json();
            JsonObject auth = body.has("auth_response") && body.get("auth_response").isJsonObject()
                    ? body.getAsJsonObject("auth_response") : new JsonObject();
            String idp = ContentRoutes.str(body, "idp");
            String uid = ContentRoutes.str(auth, "user_id");
            if (idp.isEmpty() || uid.isEmpty() || ContentRoutes.str(auth, "access_token").isEmpty()) {
                throw new HttpError(400, "idp, auth_response.user_id and auth_response.access_token are needed");
            }
            // a WeChat token must be one WeChat (above) gave for that openid
            if ("weixin".equals(idp) && !uid.equals(wechatTokens.get(ContentRoutes.str(auth, "access_token")))) {
                throw new HttpError(401, "unknown WeChat access token");
            }
            String ticket = store.newToken();
            String cookie = store.newToken();
            JsonObject t = new JsonObject();
            t.addProperty("idp", idp);
            t.addProperty("uid", uid);
            t.addProperty("cookie", cookie);
            tickets.put(ticket, t);
            return Reply.redirect(r.base() + "/api/v1/oauth/authorize/?ticket=" + ticket)
                    .header("Set-Cookie", "sessionid=" + cookie + "; Path=/; HttpOnly");
        });
        // 2. the ticket, with the cookie of step 1, becomes a one-time grant code
        server.route("GET", "/api/v1/oauth/authorize/", r -> {
            JsonObject t = tickets.get(String.valueOf(r.param("ticket")));
            if (t == null) throw new HttpError(400, "unknown ticket");
            String cookies = r.header("Cookie");
            if (cookies == null || !cookies.contains("sessionid=" + ContentRoutes.str(t, "cookie"))) {
                throw new HttpError(403, "session cookie missing");
            }
            tickets.remove(r.param("ticket"));
            JsonObject user = userOfThirdParty(store, ContentRoutes.str(t, "idp"), ContentRoutes.str(t, "uid"));
            String code = store.newToken();
            grants.put(code, user.get("id").getAsLong());
            JsonObject answer = new JsonObject();
            answer.addProperty("code", code);
            answer.addProperty("expires_in", 600);
            return Reply.ok(answer);
        });
        // 3. grant code + client credentials -> access token
        server.route("POST", "/api/v1/oauth/token/", r -> {
            checkClient(store, r.header("Authorization"));
            Map<String, String> form = r.form();
            if (!"authorization_code".equals(form.get("grant_type"))) throw new HttpError(400, "unsupported grant_type");
            Long userId = grants.remove(String.valueOf(form.get("code")));
            if (userId == null) throw new HttpError(400, "invalid grant code");
            String token = store.newToken();
            store.sessions.put(token, userId);
            JsonObject answer = new JsonObject();
            answer.addProperty("access_token", token);
            answer.addProperty("token_type", "Bearer");
            answer.addProperty("expires_in", 30 * 24 * 3600);
            answer.addProperty("refresh_token", store.newToken());
            return Reply.ok(answer);
        });
        // 4. the caller's profile
        server.route("GET", "/api/v5/user/profile/", r -> {
            JsonObject user = store.get("users", store.needUser(r));
            List<JsonObject> rows = new ArrayList<>();
            rows.add(profile(user));
            return Reply.ok(Store.list(rows));
        });
        server.route("PATCH", "/api/v5/user/profile/{}/", r -> {
            JsonObject user = store.get("users", store.needUser(r));
            if (user.get("profile_id").getAsLong() != r.id(1)) throw new HttpError(403, "not your profile");
            JsonObject body = r.json();
            String nickname = ContentRoutes.str(body, "nickname").trim();
            if (nickname.isEmpty()) throw new HttpError(400, "nickname is needed");
            if (body.has("image_id") && !body.get("image_id").isJsonNull()) {
                long imageId = body.get("image_id").getAsLong();
                if (!store.uploads.containsKey(imageId)) throw new HttpError(400, "no uploaded image " + imageId);
                user.addProperty("image_id", imageId);
                user.addProperty("avatar", uploadPath(imageId));
            }
            user.addProperty("nickname", nickname);
            JsonObject answer = new JsonObject();
            for (String key : new String[]{"id", "profile_id", "nickname", "avatar", "image_id"}) {
                if (user.has(key)) answer.add(key, user.get(key));
            }
            return Reply.ok(answer);
        });
        server.route("GET", "/api/v5/appso/user/{}/meta/", r -> {
            store.needUser(r);
            long id = store.get("users", r.id(1)).get("id").getAsLong();
            int shared = 0;
            for (JsonObject wall : store.table("appwalls")) {
                if (wall.get("user_id").getAsLong() == id) shared++;
            }
            JsonObject meta = new JsonObject();
            // the collections of the "voted" list: liked ones and those of liked walls
            Set<Long> liked = new HashSet<>(store.votedBy("collections", id));
            for (long wallId : store.votedBy("appwalls", id)) {
                JsonObject wall = store.find("appwalls", wallId);
                if (wall != null) liked.add(wall.get("collection_id").getAsLong());
            }
            meta.addProperty("voted_appwall_count", liked.size());
            meta.addProperty("shared_appwall_count", shared);
            meta.addProperty("acquired_vote_count", AppWallRoutes.acquiredVotes(store, id));
            meta.addProperty("voted_article_count", store.votedBy("articles", id).size());
            return Reply.ok(meta);
        });
        // makes the caller's appso profile when it has none yet
        server.route("POST", "/api/v5/appso/user/{}/profile/", r -> {
            JsonObject user = store.get("users", store.needUser(r));
            if (user.get("id").getAsLong() != r.id(1)) throw new HttpError(403, "not your profile");
            boolean made = !user.has("appso_profile") || !user.get("appso_profile").getAsBoolean();
            user.addProperty("appso_profile", true);
            return made ? Reply.created(new JsonObject()) : Reply.ok(new JsonObject());
        });

        // uploads: one multipart part named "image"; the bytes are served back under /uploads/
        server.route("POST", "/api/v5/appso/image/", r -> {
            store.needUser(r);
            String[] part = imagePart(r);
            long id = store.nextId("uploads");
            store.uploads.put(id, part[1].getBytes(StandardCharsets.ISO_8859_1));
            store.uploadTypes.put(id, part[0]);
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "ok");
            answer.addProperty("image_id", id);
            answer.addProperty("image_link", uploadPath(id));
            return Reply.created(answer);
        });
        // stored uploads, and the data file's files by name (also under the app's media path)
        BackendServer.Handler files = r -> {
            String name = r.part(1);
            byte[] bytes = null;
            String type = null;
            if (name.matches("\\d+")) {
                bytes = store.uploads.get(Long.parseLong(name));
                type = store.uploadTypes.get(Long.parseLong(name));
            } else {
                for (JsonObject f : store.table("files")) {
                    if (!name.equals(ContentRoutes.str(f, "name"))) continue;
                    bytes = Base64.getDecoder().decode(ContentRoutes.str(f, "base64"));
                    type = ContentRoutes.str(f, "type");
                }
            }
            if (bytes == null) throw new HttpError(404, "no file " + name);
            Reply reply = new Reply(200, null);
            reply.raw = bytes;
            reply.contentType = type == null || type.isEmpty() ? "application/octet-stream" : type;
            return reply;
        };
        server.route("GET", "/uploads/{s}", files);
        server.route("GET", "/app_media/android/{s}", files);

        // push: device tokens and muted channels of the caller
        server.route("POST", "/api/v5/push/device_token/", r -> {
            long user = store.needUser(r);
            JsonObject body = r.json();
            String token = ContentRoutes.str(body, "device_token");
            if (token.isEmpty()) throw new HttpError(400, "device_token is needed");
            JsonObject device = device(store, token);
            if (device == null) device = store.add("devices", new JsonObject());
            for (Map.Entry<String, JsonElement> e : body.entrySet()) device.add(e.getKey(), e.getValue());
            device.addProperty("user_id", user);
            device.addProperty("is_active", true);
            return Reply.created(device);
        });
        server.route("PATCH", "/api/v5/push/device_token/{s}/", r -> {
            long user = store.needUser(r);
            JsonObject device = device(store, r.part(1));
            if (device == null) throw new HttpError(404, "device token not bound");
            if (device.get("user_id").getAsLong() != user) throw new HttpError(403, "not your device");
            for (Map.Entry<String, JsonElement> e : r.json().entrySet()) device.add(e.getKey(), e.getValue());
            return Reply.ok(device);
        });
        server.route("GET", "/api/v5/push/device_token/{s}/", r -> {
            long user = store.needUser(r);
            JsonObject device = device(store, r.part(1));
            if (device == null || device.get("user_id").getAsLong() != user) throw new HttpError(404, "device token not bound");
            return Reply.ok(device);
        });
        server.route("GET", "/api/v5/push/muted_channel/", r -> {
            long user = store.needUser(r);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : store.table("muted_channels")) {
                if (m.get("user_id").getAsLong() != user || !m.get("mute").getAsBoolean()) continue;
                JsonObject out = new JsonObject();
                out.add("channel", m.get("channel"));
                out.add("provider", m.get("provider"));
                rows.add(out);
            }
            return Reply.ok(Store.list(rows));
        });
        server.route("POST", "/api/v5/push/mute/", r -> {
            long user = store.needUser(r);
            JsonObject body = r.json();
            if (!body.has("inhibitors") || !body.get("inhibitors").isJsonArray()) throw new HttpError(400, "inhibitors are needed");
            for (JsonElement e : body.getAsJsonArray("inhibitors")) {
                JsonObject in = e.getAsJsonObject();
                String channel = ContentRoutes.str(in, "channel");
                if (channel.isEmpty()) throw new HttpError(400, "channel is needed");
                JsonObject row = null;
                for (JsonObject m : store.table("muted_channels")) {
                    if (m.get("user_id").getAsLong() == user && channel.equals(ContentRoutes.str(m, "channel"))) row = m;
                }
                if (row == null) row = store.add("muted_channels", new JsonObject());
                row.addProperty("user_id", user);
                row.addProperty("channel", channel);
                row.addProperty("provider", ContentRoutes.str(in, "provider"));
                row.addProperty("mute", in.has("mute") && in.get("mute").getAsBoolean());
            }
            return Reply.ok(new JsonObject());
        });
    }

    /** One user per third-party account, made on its first login. */
    private static JsonObject userOfThirdParty(Store store, String idp, String uid) {
        long maxProfile = 0;
        for (JsonObject u : store.table("users")) {
            if (idp.equals(ContentRoutes.str(u, "idp")) && uid.equals(ContentRoutes.str(u, "third_party_id"))) return u;
            if (u.has("profile_id")) maxProfile = Math.max(maxProfile, u.get("profile_id").getAsLong());
        }
        JsonObject u = new JsonObject();
        u.addProperty("idp", idp);
        u.addProperty("third_party_id", uid);
        store.add("users", u);
        u.addProperty("profile_id", maxProfile + 1);
        u.addProperty("nickname", idp + "_" + u.get("id").getAsLong());
        u.addProperty("username", idp + "_" + uid);
        return u;
    }

    /** USER_PROFILE: the user without the third-party keys. */
    private static JsonObject profile(JsonObject user) {
        JsonObject p = user.deepCopy();
        String idp = ContentRoutes.str(user, "idp");
        p.remove("idp");
        p.remove("third_party_id");
        p.remove("appso_profile");
        p.addProperty("has_weixin", "weixin".equals(idp));
        p.addProperty("has_weibo", "weibo".equals(idp));
        if ("weibo".equals(idp)) p.add("weibo_uid", user.get("third_party_id"));
        return p;
    }

    /** The app's client id and secret from the data file ("oauth_client"), as HTTP Basic. */
    private static void checkClient(Store store, String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) throw new HttpError(401, "client credentials needed");
        JsonObject client = store.data.has("oauth_client") ? store.data.getAsJsonObject("oauth_client") : null;
        if (client == null) return;
        String expected = ContentRoutes.str(client, "id") + ":" + ContentRoutes.str(client, "secret");
        String sent;
        try {
            sent = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new HttpError(401, "bad client credentials");
        }
        if (!expected.equals(sent)) throw new HttpError(401, "unknown client");
    }

    private static JsonObject device(Store store, String token) {
        for (JsonObject d : store.table("devices")) {
            if (token.equals(ContentRoutes.str(d, "device_token"))) return d;
        }
        return null;
    }

    /** {content type, bytes as ISO-8859-1 text} of the multipart part named "image". */
    private static String[] imagePart(Request r) {
        String type = r.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) throw new HttpError(400, "multipart/form-data is needed");
        String boundary = "--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        String body = new String(r.body(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            if (!head.matches("(?is).*content-disposition:[^\r\n]*name=\"image\".*")) continue;
            String data = part.substring(headEnd + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            if (data.isEmpty()) throw new HttpError(400, "the image is empty");
            String partType = "application/octet-stream";
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-type:")) partType = line.substring(13).trim();
            }
            return new String[]{partType, data};
        }
        throw new HttpError(400, "no part named image");
    }
}
