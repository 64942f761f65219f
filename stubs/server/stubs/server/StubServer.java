// Stand-in for the app's PHP back end (http://live.example/api/), which nobody can reach: a small
// in-memory server for tests and local runs. Written from the app's callers (app/network/*,
// com.dortetro.socplay.models, app/listeners); it is not the real service.
package stubs.server;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

/**
 * Answers the form POSTs of app/network's interfaces under /api/*.php, dispatched by the "method"
 * field, plus GET /media/* (player sources), /img/* (a 1x1 PNG) and /page/NAME.html (the page a
 * non-direct channel server points at, holding the stream links ServerLinkResolveTask extracts).
 * Data comes from /stubs/server/data.json on the class path; "{base}" in it becomes the server's
 * root URL (http://127.0.0.1:PORT/). Lists page by the "index" field as an offset, 15 a page;
 * comments page by the "page" field, counted from 1.
 */
public final class StubServer {
  public static final int PAGE = 15;
  static final String ACTION_LIKE = "ACTION_LIKE";
  static final String ACTION_COMMENT = "ACTION_COMMENT";
  private static final byte[] PNG = Base64.getDecoder().decode(
      "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
  private static final Gson GSON = new GsonBuilder()
      .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
      .disableHtmlEscaping().serializeNulls().create();

  // ---- data as in data.json (field names map to its snake_case keys) ----
  static final class Category { int id; String name; }
  static final class Chan { int id; int categoryId; String title; String desc; String image; }
  static final class Server {
    int id; int channelId; String title; String link; String textGet; String charSplit;
    String charReplace; String charWithReplace; boolean isDirect;
  }
  static final class Idol { int id; String name; String nickname; String avatar; String info; String banner; }
  static final class Post { int id; int idolId; String content; String thumb; String media; boolean isVideo; long date; }
  static final class Data {
    List<Category> categories; List<Chan> channels; List<Server> servers; List<Idol> idols; List<Post> posts;
  }

  // ---- state changed by the calls ----
  static final class User {
    int id; String username; String password; String fullname; String email; String phone;
    String banner; String avatar; boolean gender;
  }
  static final class Comment { int id; int postId; int userId; String content; long date; }
  static final class Action { int id; int userId; String action; int postId; long time; }

  /** A kept report: method is REPORT_IDOL (targetId = idol_id) or REPORT_POST (targetId = post_id). */
  public static final class Report {
    public final String method; public final int userId; public final int targetId; public final String content;
    Report(String method, int userId, int targetId, String content) {
      this.method = method; this.userId = userId; this.targetId = targetId; this.content = content;
    }
    @Override public String toString() { return method + " user=" + userId + " target=" + targetId + " " + content; }
  }

  private final HttpServer http;
  private final ExecutorService pool = Executors.newCachedThreadPool();
  private final String root;
  private final Data data;
  private final Map<Integer, Category> categories = new HashMap<>();
  private final Map<Integer, Idol> idols = new HashMap<>();
  private final Map<Integer, Post> posts = new HashMap<>();
  private final Map<Integer, User> users = new LinkedHashMap<>();
  private final List<Comment> comments = new ArrayList<>();
  private final List<Action> actions = new ArrayList<>();
  private final List<Report> reports = new ArrayList<>();
  private final Set<String> postLikes = new HashSet<>();     // "user:post"
  private final Set<String> commentLikes = new HashSet<>();  // "user:comment"
  private final Set<String> blockedIdols = new HashSet<>();  // "user:idol"
  private final Set<String> blockedPosts = new HashSet<>();  // "user:post"
  private int nextUser = 1, nextComment = 1, nextAction = 1;
  private volatile boolean offline;
  private volatile CountDownLatch held = new CountDownLatch(0);

  private StubServer(int port) throws IOException {
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    root = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    data = GSON.fromJson(readData().replace("{base}", root), Data.class);
    for (Category c : data.categories) categories.put(c.id, c);
    for (Idol i : data.idols) idols.put(i.id, i);
    for (Post p : data.posts) posts.put(p.id, p);
    data.channels.sort((a, b) -> a.categoryId != b.categoryId ? a.categoryId - b.categoryId : a.id - b.id);
    data.posts.sort((a, b) -> Long.compare(b.date, a.date));  // newest first
    http.createContext("/", this::serve);
    http.setExecutor(pool);
    http.start();
  }

  /** Starts on the given port (0 = a free one). */
  public static StubServer start(int port) {
    try {
      return new StubServer(port);
    } catch (IOException e) {
      throw new IllegalStateException("stub server could not start", e);
    }
  }

  /** The base URL for Retrofit: http://127.0.0.1:PORT/api/ */
  public String baseUrl() { return root + "api/"; }

  public void stop() {
    http.stop(0);
    pool.shutdownNow();
  }

  /** While on, each /api/ call is dropped unanswered, as on a lost connection: the app's calls fail. */
  public void offline(boolean on) { offline = on; }

  /** Holds /api/ answers back until release(), so that a test can leave a screen while its call is in flight. */
  public void hold() { held = new CountDownLatch(1); }

  public void release() { held.countDown(); }

  /** The reports kept so far (REPORT_IDOL / REPORT_POST), oldest first. */
  public synchronized List<Report> reports() { return new ArrayList<>(reports); }

  public static void main(String[] args) {
    StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    System.out.println(s.baseUrl());
  }

  private static String readData() throws IOException {
    try (InputStream in = StubServer.class.getResourceAsStream("/stubs/server/data.json")) {
      if (in == null) throw new IOException("/stubs/server/data.json is not on the class path");
      return readAll(in);
    }
  }

  private static String readAll(InputStream in) throws IOException {
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    return new String(out.toByteArray(), StandardCharsets.UTF_8);
  }

  // ---- HTTP ----

  private void serve(HttpExchange ex) throws IOException {
    try {
      String path = ex.getRequestURI().getPath();
      int status = 200;
      String type = "application/json; charset=utf-8";
      byte[] body;
      if (path.startsWith("/api/")) {
        CountDownLatch gate = held;
        try {
          gate.await();
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          return;
        }
        if (offline) return;  // closed with no answer
        Map<String, String> form = parseForm(readAll(ex.getRequestBody()));
        Object[] r = api(path.substring(5), form);
        status = (Integer) r[0];
        body = GSON.toJson((JsonElement) r[1]).getBytes(StandardCharsets.UTF_8);
      } else if (path.startsWith("/img/")) {
        type = "image/png";
        body = PNG;
      } else if (path.startsWith("/media/")) {
        type = path.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "video/mp4";
        body = "#EXTM3U\n#EXT-X-ENDLIST\n".getBytes(StandardCharsets.UTF_8);
      } else if (path.startsWith("/page/")) {
        type = "text/html; charset=utf-8";
        body = page(path.substring(6).replace(".html", "")).getBytes(StandardCharsets.UTF_8);
      } else {
        status = 404;
        type = "text/plain";
        body = "not found".getBytes(StandardCharsets.UTF_8);
      }
      ex.getResponseHeaders().set("Content-Type", type);
      ex.sendResponseHeaders(status, body.length);
      try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    } finally {
      ex.close();
    }
  }

  /**
   * The player page of a non-direct server: one link written with escaped slashes inside double
   * quotes (text_get ".m3u8", char_split "\"", char_replace "\/" -> "/") and one plain link inside
   * single quotes (text_get ".mp4", char_split "'", no replacement). Both sit in a script, which
   * Jsoup's html() keeps as written.
   */
  private String page(String name) {
    String escaped = (root + "media/" + name + ".m3u8").replace("/", "\\/");
    return "<!DOCTYPE html>\n<html><head><title>" + name + "</title></head><body>\n"
        + "<div id=\"player\"></div>\n<script>\n"
        + "var config = {\"file\":\"" + escaped + "\",\"autostart\":true};\n"
        + "var backup = '" + root + "media/" + name + ".mp4';\n"
        + "</script>\n</body></html>\n";
  }

  private static Map<String, String> parseForm(String s) throws IOException {
    Map<String, String> m = new HashMap<>();
    for (String pair : s.split("&")) {
      if (pair.isEmpty()) continue;
      int eq = pair.indexOf('=');
      String k = eq < 0 ? pair : pair.substring(0, eq);
      String v = eq < 0 ? "" : pair.substring(eq + 1);
      m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
    }
    return m;
  }

  private static int num(Map<String, String> f, String key, int def) {
    try {
      return Integer.parseInt(f.getOrDefault(key, "").trim());
    } catch (NumberFormatException e) {
      return def;
    }
  }

  private static String str(Map<String, String> f, String key) { return f.getOrDefault(key, ""); }

  private static long now() { return System.currentTimeMillis() / 1000; }

  private static Object[] ok(JsonElement e) { return new Object[] {200, e}; }

  private static Object[] result(int success, String message) {
    JsonObject o = new JsonObject();
    o.addProperty("success", success);
    o.addProperty("message", message);
    o.addProperty("data", "");
    return new Object[] {200, o};
  }

  /**
   * A JSON string where an object is expected: Gson's converter cannot read it as a User, so
   * Retrofit calls onFailure (LoginCallback shows "username or password not correct").
   */
  private static Object[] notAUser(String message) { return ok(new JsonPrimitive(message)); }

  // ---- API ----

  private synchronized Object[] api(String file, Map<String, String> f) {
    String method = str(f, "method");
    int user = num(f, "user_id", -1);
    int index = Math.max(0, num(f, "index", 0));
    switch (file + " " + method) {
      case "home.php GET_HOME": {
        JsonObject home = new JsonObject();
        home.add("idols", idolList(user, 0, 10));
        List<Chan> few = new ArrayList<>();  // the first three channels of each category
        Map<Integer, Integer> perCategory = new HashMap<>();
        for (Chan c : data.channels) if (perCategory.merge(c.categoryId, 1, Integer::sum) <= 3) few.add(c);
        home.add("channels", channelList(few, 0, few.size()));
        home.add("posts", postList(user, p -> true, 0, 10));
        return ok(home);
      }
      case "home.php GET_CHANNELS":
        return ok(channelList(data.channels, index, PAGE));
      case "home.php GET_CHANNELS_RELATION": {
        int id = num(f, "channel_id", -1);
        Chan current = data.channels.stream().filter(c -> c.id == id).findFirst().orElse(null);
        List<Chan> related = new ArrayList<>();
        if (current != null) for (Chan c : data.channels) if (c.categoryId == current.categoryId && c.id != id) related.add(c);
        return ok(channelList(related, 0, related.size()));
      }
      case "server_channel.php GET_LINKS": {
        int id = num(f, "channel_id", -1);
        JsonArray a = new JsonArray();
        for (Server s : data.servers) if (s.channelId == id) a.add(GSON.toJsonTree(s));
        return ok(a);
      }
      case "idol.php GET_LIST_IDOL":  // the app asks once, with index 0, and has no load-more: all from index
        return ok(idolList(user, index, Integer.MAX_VALUE));
      case "idol.php BLOCK_IDOL": {
        int id = num(f, "idol_id", -1);
        if (!users.containsKey(user) || !idols.containsKey(id)) return result(0, "Không thành công");
        blockedIdols.add(user + ":" + id);
        return result(1, "Đã chặn");
      }
      case "idol.php REPORT_IDOL":
        return report(method, user, num(f, "idol_id", -1), idols.containsKey(num(f, "idol_id", -1)), str(f, "content"));
      case "post.php GET_LIST_POST":
        return ok(postList(user, p -> true, index, PAGE));
      case "post.php GET_LIST_POST_IDOL": {
        int id = num(f, "idol_id", -1);
        return ok(postList(user, p -> p.idolId == id, index, PAGE));
      }
      case "post_action.php LIKE_POST":
      case "post_action.php DISLIKE_POST": {
        int id = num(f, "post_id", -1);
        if (!users.containsKey(user) || !posts.containsKey(id)) return result(0, "Không thành công");
        String key = user + ":" + id;
        if (method.equals("LIKE_POST")) {
          if (postLikes.add(key)) addAction(user, ACTION_LIKE, id);
        } else if (postLikes.remove(key)) {
          actions.removeIf(a -> a.userId == user && a.postId == id && a.action.equals(ACTION_LIKE));
        }
        return result(1, "OK");
      }
      case "post_action.php BLOCK_POST": {
        int id = num(f, "post_id", -1);
        if (!users.containsKey(user) || !posts.containsKey(id)) return result(0, "Không thành công");
        blockedPosts.add(user + ":" + id);
        return result(1, "Đã chặn");
      }
      case "post_action.php REPORT_POST":
        return report(method, user, num(f, "post_id", -1), posts.containsKey(num(f, "post_id", -1)), str(f, "content"));
      case "comment_post.php GET_LIST_COMMENT": {  // newest first; with no "page", page 1
        int id = num(f, "post_id", -1);
        int skip = (Math.max(1, num(f, "page", 1)) - 1) * PAGE;
        JsonArray a = new JsonArray();
        for (int i = comments.size() - 1; i >= 0 && a.size() < PAGE; i--) {
          if (comments.get(i).postId != id || skip-- > 0) continue;
          a.add(commentJson(comments.get(i), user));
        }
        return ok(a);
      }
      case "comment_post.php ADD_COMMENT": {
        int id = num(f, "post_id", -1);
        if (!users.containsKey(user) || !posts.containsKey(id) || str(f, "content").trim().isEmpty()) {
          return new Object[] {400, result(0, "Không thành công")[1]};
        }
        Comment c = new Comment();
        c.id = nextComment++; c.postId = id; c.userId = user; c.content = str(f, "content"); c.date = now();
        comments.add(c);
        addAction(user, ACTION_COMMENT, id);
        return ok(commentJson(c, user));
      }
      case "comment_post_action.php LIKE_COMMENT":
      case "comment_post_action.php DISLIKE_COMMENT": {
        int id = num(f, "comment_id", -1);
        if (!users.containsKey(user) || comments.stream().noneMatch(c -> c.id == id)) return result(0, "Không thành công");
        if (method.equals("LIKE_COMMENT")) commentLikes.add(user + ":" + id); else commentLikes.remove(user + ":" + id);
        return result(1, "OK");
      }
      case "user_action.php GET_LIST_ACTION": {
        JsonArray a = new JsonArray();
        int skipped = 0;
        for (int i = actions.size() - 1; i >= 0 && a.size() < PAGE; i--) {
          Action act = actions.get(i);
          if (act.userId != user || !visible(user, posts.get(act.postId))) continue;
          if (skipped++ < index) continue;
          JsonObject o = new JsonObject();
          o.addProperty("id", act.id);
          o.addProperty("user_id", act.userId);
          o.addProperty("action", act.action);
          o.add("post", postJson(posts.get(act.postId), user));
          o.addProperty("time", act.time);
          a.add(o);
        }
        return ok(a);
      }
      case "user.php REGISTER": {
        String name = str(f, "username").trim();
        if (name.isEmpty() || str(f, "password").isEmpty()) return result(0, "Thiếu tên đăng nhập hoặc mật khẩu");
        if (findUser(name) != null) return result(0, "Tên đăng nhập đã tồn tại");
        User u = new User();
        u.id = nextUser++; u.username = name; u.password = str(f, "password");
        fillProfile(u, f);
        users.put(u.id, u);
        JsonObject o = (JsonObject) result(1, "Đăng ký thành công")[1];
        o.addProperty("data", String.valueOf(u.id));
        return ok(o);
      }
      case "user.php LOGIN": {
        User u = findUser(str(f, "username").trim());
        if (u == null || !u.password.equals(str(f, "password"))) return notAUser("Sai tên đăng nhập hoặc mật khẩu");
        return ok(userJson(u));
      }
      case "user.php UPDATE_INFO": {
        User u = users.get(user);
        if (u == null) return notAUser("Không tìm thấy người dùng");
        if (!str(f, "password").isEmpty()) {
          if (!u.password.equals(str(f, "old_password"))) return notAUser("Mật khẩu cũ không đúng");
          u.password = str(f, "password");
        }
        fillProfile(u, f);
        return ok(userJson(u));
      }
      default:
        return new Object[] {404, result(0, "Unknown call: " + file + " " + method)[1]};
    }
  }

  private Object[] report(String method, int user, int target, boolean known, String content) {
    if (!known) return result(0, "Không thành công");
    reports.add(new Report(method, user, target, content));
    return result(1, "Đã gửi báo cáo");
  }

  private void addAction(int user, String action, int postId) {
    Action a = new Action();
    a.id = nextAction++; a.userId = user; a.action = action; a.postId = postId; a.time = now();
    actions.add(a);
  }

  private User findUser(String username) {
    for (User u : users.values()) if (u.username.equalsIgnoreCase(username)) return u;
    return null;
  }

  private static void fillProfile(User u, Map<String, String> f) {
    u.fullname = str(f, "fullname"); u.email = str(f, "email"); u.phone = str(f, "phone");
    u.banner = str(f, "banner"); u.avatar = str(f, "avatar");
    u.gender = str(f, "gender").equals("1") || str(f, "gender").equalsIgnoreCase("true");
  }

  private boolean visible(int user, Post p) {
    return p != null && !blockedPosts.contains(user + ":" + p.id) && !blockedIdols.contains(user + ":" + p.idolId);
  }

  private JsonArray idolList(int user, int from, int max) {
    JsonArray a = new JsonArray();
    int seen = 0;
    for (Idol i : data.idols) {
      if (blockedIdols.contains(user + ":" + i.id) || seen++ < from) continue;
      if (a.size() >= max) break;
      a.add(GSON.toJsonTree(i));
    }
    return a;
  }

  private JsonArray postList(int user, Predicate<Post> which, int from, int max) {
    JsonArray a = new JsonArray();
    int seen = 0;
    for (Post p : data.posts) {
      if (!which.test(p) || !visible(user, p) || seen++ < from) continue;
      if (a.size() >= max) break;
      a.add(postJson(p, user));
    }
    return a;
  }

  private JsonArray channelList(List<Chan> list, int from, int max) {
    JsonArray a = new JsonArray();
    for (int i = from; i < list.size() && a.size() < max; i++) {
      Chan c = list.get(i);
      JsonObject o = GSON.toJsonTree(c).getAsJsonObject();
      o.add("category", GSON.toJsonTree(categories.get(c.categoryId)));
      o.addProperty("type", 0);
      a.add(o);
    }
    return a;
  }

  private JsonObject postJson(Post p, int user) {
    JsonObject o = GSON.toJsonTree(p).getAsJsonObject();
    o.addProperty("number_comment", comments.stream().filter(c -> c.postId == p.id).count());
    o.addProperty("number_like", postLikes.stream().filter(k -> k.endsWith(":" + p.id)).count());
    o.addProperty("is_like", postLikes.contains(user + ":" + p.id));
    o.add("idol", GSON.toJsonTree(idols.get(p.idolId)));
    return o;
  }

  private JsonObject commentJson(Comment c, int user) {
    JsonObject o = new JsonObject();
    o.addProperty("id", c.id);
    o.addProperty("post_id", c.postId);
    o.addProperty("content", c.content);
    o.addProperty("date", c.date);
    o.add("user", userJson(users.get(c.userId)));
    o.addProperty("number_like", commentLikes.stream().filter(k -> k.endsWith(":" + c.id)).count());
    o.addProperty("is_like", commentLikes.contains(user + ":" + c.id));
    return o;
  }

  private static JsonObject userJson(User u) {
    JsonObject o = GSON.toJsonTree(u).getAsJsonObject();
    o.remove("password");
    return o;
  }
}
