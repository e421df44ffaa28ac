// Stand-in for the forum server (not part of the app): a JDK HttpServer on 127.0.0.1, in memory, seeded from forum.json.
package com.dalvonix.stub;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.alibaba.fastjson.*;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.*;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ForumServer {
  public static class User {
    public String name, passwd, email, code, reset;
    public boolean verified;
    public final Set<String> follows = new LinkedHashSet<>(), favs = new LinkedHashSet<>();
    public final Map<String, String> rates = new HashMap<>();
    public final JSONObject info = new JSONObject(true);

    User(String name, String passwd, String email) {
      this.name = name;
      this.passwd = passwd;
      this.email = email;
    }
  }

  static final Set<String> NEEDS_USER = Set.of("/comment", "/fav", "/unfav", "/rate", "/submit",
      "/update_password", "/update_info", "/delete", "/follow", "/unfollow");
  static final Comparator<JSONObject> NEWEST = Comparator.<JSONObject>comparingLong(
      s -> -s.getLongValue("created_utc")).thenComparingLong(s -> -s.getLongValue("id"));
  static final Map<String, Long> SPANS = Map.of("hour", 3600L, "day", 86400L, "week", 7 * 86400L,
      "month", 30 * 86400L, "year", 365 * 86400L);
  static final SecureRandom RND = new SecureRandom();

  // State, guarded by this; public so tests can look in.
  public final Map<String, User> users = new LinkedHashMap<>(); // lower-case name -> user
  public final List<JSONObject> stories = new ArrayList<>(), comments = new ArrayList<>();
  public final Map<String, Map<String, Integer>> votes = new HashMap<>(); // story name -> voter -> dir
  public final Map<String, Integer> reports = new HashMap<>();
  final Map<String, String> sessions = new HashMap<>(); // uh -> lower-case name
  final Map<String, byte[]> uploads = new HashMap<>();
  final JSONObject seed;
  final HttpServer http;
  final HttpsServer https; // the config, over TLS only
  final ServerSocket proxy; // the HTTPS proxy: a CONNECT tunnel to https
  final ExecutorService pool = Executors.newCachedThreadPool();
  int confs, nextId, nextComment;

  ForumServer() throws IOException {
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    try (InputStream in = ForumServer.class.getResourceAsStream("forum.json")) {
      seed = JSON.parseObject(new String(in.readAllBytes(), UTF_8));
    }
    for (Object o : seed.getJSONArray("users")) {
      JSONObject j = (JSONObject) o;
      User u = new User(j.getString("name"), j.getString("passwd"), j.getString("email"));
      u.verified = u.email != null;
      if (j.containsKey("follows")) u.follows.addAll(j.getJSONArray("follows").toJavaList(String.class));
      users.put(u.name.toLowerCase(), u);
    }
    for (Object o : seed.getJSONArray("stories")) {
      JSONObject j = (JSONObject) o;
      JSONObject s = story(j.getString("id"), j.getString("sr"), j.getString("title"), j.getString("author"),
          j.getString("pic"), j.getString("text"), now() - j.getLongValue("age"));
      s.put("num_comments", j.getIntValue("num_comments"));
      // seed counts become anonymous votes, so later votes count on top of them
      Map<String, Integer> v = votes.get(s.getString("name"));
      for (int i = 0; i < j.getIntValue("ups"); i++) v.put("~up" + i, 1);
      for (int i = 0; i < j.getIntValue("downs"); i++) v.put("~down" + i, -1);
      recount(s);
      nextId = Math.max(nextId, j.getIntValue("id"));
    }
    http.createContext("/", this::handle);
    http.createContext("/conf", ex -> { ex.sendResponseHeaders(404, -1); ex.close(); });
    http.setExecutor(pool);
    https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    https.setHttpsConfigurator(new HttpsConfigurator(tls()));
    https.createContext("/conf", this::handle);
    https.setExecutor(pool);
    proxy = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
  }

  public static ForumServer start() {
    System.setProperty("java.awt.headless", "true");
    try {
      ForumServer s = new ForumServer();
      s.http.start();
      s.https.start();
      s.pool.execute(s::tunnel);
      return s;
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public String base() { return "http://127.0.0.1:" + port(); }
  public int port() { return http.getAddress().getPort(); }
  public int proxyPort() { return proxy.getLocalPort(); }
  public synchronized int confRequests() { return confs; }

  public void stop() {
    http.stop(0);
    https.stop(0);
    try { proxy.close(); } catch (IOException ignored) { }
    pool.shutdownNow();
  }

  /** The key pair that the build makes and that the JVM's trust store (the same file) holds. */
  static SSLContext tls() throws IOException {
    try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
      char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
      KeyStore keys = KeyStore.getInstance("PKCS12");
      keys.load(in, pass);
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(keys, pass);
      SSLContext tls = SSLContext.getInstance("TLS");
      tls.init(kmf.getKeyManagers(), null, null);
      return tls;
    } catch (GeneralSecurityException e) {
      throw new IOException(e);
    }
  }

  /** Answers each CONNECT, whatever its host, and then joins the client to the TLS server. */
  void tunnel() {
    try {
      while (true) {
        Socket client = proxy.accept();
        pool.execute(() -> {
          try (client; Socket server = new Socket("127.0.0.1", https.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            for (int n = 0, b; n < 4 && (b = in.read()) != -1; ) n = b == '\r' || b == '\n' ? n + 1 : 0;
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF_8));
            Future<Long> back = pool.submit(() -> server.getInputStream().transferTo(client.getOutputStream()));
            in.transferTo(server.getOutputStream());
            server.shutdownOutput();
            back.get();
          } catch (Exception closed) {
          }
        });
      }
    } catch (IOException stopped) {
    }
  }

  void handle(HttpExchange ex) throws IOException {
    try (ex) {
      URI uri = ex.getRequestURI(); // absolute in proxy form; getPath() works for both
      byte[] body = ex.getRequestBody().readAllBytes();
      Map<String, String> p = new LinkedHashMap<>();
      parse(uri.getRawQuery(), p);
      String ct = ex.getRequestHeaders().getFirst("Content-Type");
      if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) parse(new String(body, UTF_8), p);
      Object o;
      int status = 200;
      String type = "application/json; charset=utf-8";
      synchronized (this) {
        try {
          o = route(uri.getPath(), p, body);
        } catch (RuntimeException e) {
          e.printStackTrace();
          o = err("SERVER");
          status = 500;
        }
        if (o == null) {
          o = err("NOT_FOUND");
          status = 404;
        }
        if (!(o instanceof byte[])) o = JSON.toJSONString(o, SerializerFeature.WriteMapNullValue).getBytes(UTF_8);
        else type = uri.getPath().endsWith(".ico") ? "image/x-icon" : "image/png";
      }
      byte[] data = (byte[]) o;
      ex.getResponseHeaders().set("Content-Type", type);
      ex.sendResponseHeaders(status, data.length);
      ex.getResponseBody().write(data);
    }
  }

  Object route(String path, Map<String, String> p, byte[] body) throws IOException {
    User me = users.get(sessions.get(p.get("uh")));
    if (me == null && NEEDS_USER.contains(path)) return err("USER_REQUIRED");
    switch (path) {
    case "/conf" -> {
      confs++;
      String h = "127.0.0.1:" + port(), hosts = h + ",127.0.0.1:1", up = base() + "/upload";
      return obj("gfw_hosts", "", "hosts_en", hosts, "hosts_zh", hosts, "rewrite_img_hosts", h,
          "image_upload_url_en", up, "image_upload_url_zh", up, "baddit_new_ips_en", h,
          "baddit_new_ips_zh", h, "isallow_checkupdate", 0, "body_text_limit", "10000");
    }
    case "/dashboard/speedtest_speedtest.ico" -> { return "ok".getBytes(UTF_8); }
    case "/login" -> {
      User u = user(arg(p, "user"));
      if (u == null || !u.passwd.equals(arg(p, "passwd"))) return err("WRONG_PASSWORD");
      String uh = token();
      sessions.put(uh, u.name.toLowerCase());
      return obj("name", u.name, "uh", uh);
    }
    case "/logout" -> { sessions.remove(arg(p, "uh")); return obj(); }
    case "/boards" -> {
      JSONArray a = new JSONArray();
      for (Object o : seed.getJSONArray("boards")) {
        JSONObject b = new JSONObject((JSONObject) o);
        for (String k : List.of("icon_30", "icon_75"))
          if (b.getString(k) != null && b.getString(k).startsWith("/")) b.put(k, base() + b.getString(k));
        a.add(b);
      }
      return obj("boards", a);
    }
    case "/upload" -> {
      String n = "up" + (uploads.size() + 1);
      uploads.put(n, body);
      return obj("url", base() + "/img/" + n);
    }
    case "/stories" -> {
      Set<String> srs = new HashSet<>(List.of(arg(p, "sr").split("[+ ]"))); // '+' may arrive decoded as a space
      long span = SPANS.getOrDefault(arg(p, "t"), now());
      List<JSONObject> l = select(s -> srs.contains(s.getString("subreddit"))
          && s.getLongValue("created_utc") >= now() - span);
      switch (arg(p, "sort")) {
      case "new" -> l.sort(NEWEST);
      case "topcommented" -> l.sort(most(s -> s.getLongValue("num_comments")));
      case "controversial" -> l.sort(most(s -> s.getLongValue("ups") + s.getLongValue("downs")));
      case "random" -> Collections.shuffle(l);
      default -> l.sort(most(s -> s.getLongValue("score"))); // hot, top
      }
      return page(l, arg(p, "after"));
    }
    case "/user" -> {
      User u = user(arg(p, "name"));
      Set<String> who = u == null ? Set.of() : arg(p, "type").equals("friends") ? u.follows : Set.of(u.name);
      List<JSONObject> l = select(s -> who.contains(s.getString("author")));
      l.sort(NEWEST);
      return page(l, arg(p, "after"));
    }
    case "/topfollowers" -> {
      List<JSONObject> l = new ArrayList<>();
      for (User u : users.values()) l.add(obj("name", u.name, "followers", followers(u)));
      l.sort(Comparator.comparingInt(o -> -o.getIntValue("followers")));
      return obj("users", l);
    }
    case "/follow", "/unfollow" -> {
      User u = user(arg(p, "name"));
      if (u == null) return err("BAD_USERNAME");
      if (path.equals("/follow")) me.follows.add(u.name);
      else me.follows.remove(u.name);
      return obj();
    }
    case "/comment" -> {
      JSONObject s = find("name", arg(p, "parent"));
      if (s == null) return err("NOT_FOUND");
      s.put("num_comments", s.getIntValue("num_comments") + 1);
      String name = "t1_" + ++nextComment;
      comments.add(obj("name", name, "parent", s.getString("name"), "author", me.name, "text", arg(p, "text"),
          "lat", p.get("lat"), "lng", p.get("lng")));
      return obj("name", name);
    }
    case "/vote" -> {
      String voter = !arg(p, "user").isEmpty() ? arg(p, "user") : me != null ? me.name : null;
      if (voter == null) return err("USER_REQUIRED");
      JSONObject s = find("url", arg(p, "url"));
      if (s == null) return err("NOT_FOUND");
      int dir = arg(p, "dir").equals("1") ? 1 : arg(p, "dir").equals("-1") ? -1 : 0;
      if (dir == 0) votes.get(s.getString("name")).remove(voter);
      else votes.get(s.getString("name")).put(voter, dir);
      recount(s);
      return obj("score", s.getIntValue("score"));
    }
    case "/fav" -> { me.favs.add(arg(p, "id")); return obj(); }
    case "/unfav" -> { me.favs.remove(arg(p, "id")); return obj(); }
    case "/rate" -> {
      me.rates.put(arg(p, "url"), arg(p, "score"));
      return obj("score", arg(p, "score"));
    }
    case "/submit" -> {
      String pics = arg(p, "pics");
      JSONObject s = story(String.valueOf(++nextId), arg(p, "sr"), arg(p, "title"), me.name,
          pics.isEmpty() ? null : pics.split(",")[0], arg(p, "text"), now());
      return obj("name", s.getString("name"));
    }
    case "/register" -> {
      String n = arg(p, "user"), pw = arg(p, "passwd"), em = arg(p, "email");
      if (user(n) != null) return err("USERNAME_TAKEN");
      if (!n.matches("[A-Za-z0-9_-]{3,20}")) return err("BAD_USERNAME");
      if (!em.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return err("BAD_EMAILS");
      if (byEmail(em) != null) return err("EMAIL_TAKEN");
      if (pw.length() < 6) return err("TOO_SHORT");
      User u = new User(n, pw, em);
      u.code = digits();
      users.put(n.toLowerCase(), u);
      return obj();
    }
    case "/verify_email" -> {
      User u = byEmail(arg(p, "email"));
      if (u == null || !arg(p, "code").equals(u.code)) return err("BAD_CODE");
      u.verified = true;
      return obj();
    }
    case "/find_password" -> {
      String code = arg(p, "code");
      if (!code.isEmpty()) {
        for (User u : users.values())
          if (code.equals(u.reset)) {
            u.passwd = token();
            u.reset = null;
            return obj("passwd", u.passwd);
          }
        return err("BAD_CODE");
      }
      User u = !arg(p, "name").isEmpty() ? user(arg(p, "name")) : byEmail(arg(p, "email"));
      if (u == null || u.email == null) return err("NO_EMAIL_FOR_USER");
      u.reset = digits();
      return obj();
    }
    case "/update_password" -> {
      if (!me.passwd.equals(arg(p, "old"))) return err("WRONG_PASSWORD");
      if (arg(p, "new").length() < 6) return err("TOO_SHORT");
      me.passwd = arg(p, "new");
      return obj();
    }
    case "/public_info" -> {
      User u = user(arg(p, "name"));
      return u == null ? err("BAD_USERNAME") : obj("name", u.name, "followers", followers(u), "info", u.info);
    }
    case "/update_info" -> {
      p.forEach((k, v) -> { if (!k.equals("uh")) me.info.put(k, v); });
      return obj();
    }
    case "/delete" -> {
      JSONObject s = find("url", arg(p, "url"));
      if (s == null || !me.name.equals(s.getString("author"))) return err("NOT_ALLOWED");
      stories.remove(s);
      return obj();
    }
    case "/report" -> {
      JSONObject s = find("url", arg(p, "url"));
      if (s == null) return err("NOT_FOUND");
      reports.merge(s.getString("name"), 1, Integer::sum);
      return obj();
    }
    case "/bind3rd" -> {
      JSONObject acc = seed.getJSONObject("accounts3rd");
      return arg(p, "password").equals(acc.getString(arg(p, "account"))) ? obj() : err("WRONG_PASSWORD");
    }
    default -> {
      return path.startsWith("/img/") ? image(path.substring(5)) : null;
    }
    }
  }

  byte[] image(String name) throws IOException {
    if (uploads.containsKey(name)) return uploads.get(name);
    BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < 30; y++)
      for (int x = 0; x < 40; x++) img.setRGB(x, y, name.hashCode() & 0xffffff);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(img, "png", out);
    return out.toByteArray();
  }

  JSONObject story(String id, String sr, String title, String author, String pic, String text, long created) {
    JSONObject s = obj("name", "t3_" + id, "id", id, "title", title, "author", author,
        "url", "/r/" + sr + "/comments/" + id + "/", "pic", pic != null && pic.startsWith("/") ? base() + pic : pic,
        "text", text, "score", 0, "ups", 0, "downs", 0, "num_comments", 0, "created_utc", created, "subreddit", sr);
    stories.add(s);
    votes.put("t3_" + id, new HashMap<>());
    return s;
  }

  void recount(JSONObject s) {
    Collection<Integer> v = votes.get(s.getString("name")).values();
    int ups = Collections.frequency(v, 1), downs = v.size() - ups;
    s.put("ups", ups);
    s.put("downs", downs);
    s.put("score", ups - downs);
  }

  List<JSONObject> select(Predicate<JSONObject> f) {
    List<JSONObject> l = new ArrayList<>();
    for (JSONObject s : stories) if (f.test(s)) l.add(s);
    return l;
  }

  JSONObject page(List<JSONObject> l, String after) {
    int from = 0;
    for (int i = 0; i < l.size(); i++) if (l.get(i).getString("name").equals(after)) from = i + 1;
    int to = Math.min(from + 3, l.size());
    List<JSONObject> pg = new ArrayList<>(l.subList(from, to));
    return obj("stories", pg, "after", to < l.size() ? pg.get(pg.size() - 1).getString("name") : null);
  }

  JSONObject find(String key, String value) {
    for (JSONObject s : stories) if (s.getString(key).equals(value)) return s;
    return null;
  }

  User user(String name) { return users.get(name.toLowerCase()); }

  User byEmail(String email) {
    for (User u : users.values()) if (email.equalsIgnoreCase(u.email)) return u;
    return null;
  }

  int followers(User u) {
    int n = 0;
    for (User v : users.values()) if (v.follows.contains(u.name)) n++;
    return n;
  }

  static Comparator<JSONObject> most(ToLongFunction<JSONObject> f) {
    return Comparator.<JSONObject>comparingLong(s -> -f.applyAsLong(s)).thenComparing(NEWEST);
  }

  static void parse(String q, Map<String, String> p) {
    if (q != null) for (String kv : q.split("&")) {
      int i = kv.indexOf('=');
      if (!kv.isEmpty()) p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8),
          i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
    }
  }

  static String arg(Map<String, String> p, String k) { return p.getOrDefault(k, ""); }

  static JSONObject obj(Object... kv) {
    JSONObject o = new JSONObject(true);
    for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
    return o;
  }

  static JSONObject err(String code) { return obj("error", code); }
  static long now() { return System.currentTimeMillis() / 1000; }
  static String token() { return new BigInteger(128, RND).toString(36); }
  static String digits() { return String.format("%06d", RND.nextInt(1_000_000)); }
}
