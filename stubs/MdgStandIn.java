/*
 * MdgStandIn - a STAND-IN for the MDG server, NOT the real thing.
 *
 * The MDG server is a host that can't be had here. This small program speaks the client's wire
 * design (CSV objects over HTTP) on localhost so that the client programs of this project can run
 * against it: the login (/xid/mdg_config.csv), a few objects computed from the made-up data in
 * instruments.csv (with users.csv and formats.csv beside it) and the push side (connect,
 * subscribe, unsubscribe, updates in poll and push mode, bye). It makes the price ticks and the
 * market status changes itself from the data and the clock.
 *
 * Start: java stubs/MdgStandIn.java <port>   (port 0 picks a free port)
 * Optional: -Dexpires.quote=<seconds> sets the expiry time of quotes; -Dclock.offset=<ms> shifts
 * the server clock.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class MdgStandIn {
  static final Charset LATIN1 = StandardCharsets.ISO_8859_1;
  static final long TICK_MS = 500, STATUS_MS = 5000, IDLE_MS = 5000, CLIENT_TIMEOUT_MS = 120000;
  static final int RENEW_TICKS = 20;
  static final long CLOCK_OFFSET = Long.getLong("clock.offset", 0);
  static final ZoneId ZONE = ZoneId.of("Europe/Berlin");
  static final DateTimeFormatter HH_MM_SS = DateTimeFormatter.ofPattern("HH:mm:ss");

  static List<Map<String, String>> instruments, users, formats;
  static final Map<String, Xid> xids = new ConcurrentHashMap<>();
  static final Map<String, Client> clients = new ConcurrentHashMap<>();
  static final AtomicLong counter = new AtomicLong();
  static final Random random = new Random();
  static long ticks;

  record Xid(Map<String, String> user, long expiresMs) {}

  /** A status other than 0 ends the building of an object. */
  static class Status extends RuntimeException {
    final int code;
    Status(int code, String msg) { super(msg); this.code = code; }
  }

  /** One object: status line, row-0 attributes (name, type, format group, value), list part. */
  static class Obj {
    int status; String msg; long expires = now(); String version = "1";
    final List<String[]> head = new ArrayList<>();
    List<String[]> listHead;
    final List<String[]> rows = new ArrayList<>();
    Obj(int status, String msg) { this.status = status; this.msg = msg; }
    Obj() { this(0, "OK"); }
    Obj add(String name, int type, String group, Object value) {
      head.add(new String[] {name, String.valueOf(type), group, value == null ? "" : value.toString()});
      return this;
    }
    /** Declares the list part; each definition is NAME:type[:group]. */
    Obj list(String... defs) {
      listHead = new ArrayList<>();
      for (String d : defs) { String[] s = (d + "::").split(":", -1); listHead.add(new String[] {s[0], s[1], s[2]}); }
      return this;
    }
    String[] col(List<String[]> defs, int i) { return defs.stream().map(a -> a[i]).toArray(String[]::new); }
    String render() {
      StringBuilder b = new StringBuilder();
      line(b, String.valueOf(status), msg, String.valueOf(expires), version);
      if (status != 0) return b.toString();
      for (int i = 0; i < 4; i++) line(b, col(head, i));
      if (listHead != null) {
        for (int i = 0; i < 3; i++) line(b, col(listHead, i));
        for (String[] r : rows) line(b, r);
      }
      return b.toString();
    }
  }

  /** A push client with its subscriptions (by PUSH_OBJECT_ID) and the update lines not yet sent. */
  static class Client {
    final String id; String mode; long delay, lastSeen = now();
    int streamGen; boolean closed;
    final Map<String, Sub> subs = new LinkedHashMap<>();
    final List<String> pending = new ArrayList<>();
    Client(String id) { this.id = id; }
  }

  static class Sub {
    final String name; final Map<String, String> params; Obj last;
    Sub(String name, Map<String, String> params, Obj last) { this.name = name; this.params = params; this.last = last; }
  }

  public static void main(String[] args) throws Exception {
    if (args.length != 1) { System.err.println("usage: java stubs/MdgStandIn.java <port>"); System.exit(1); }
    File dir = new File(System.getProperty("jdk.launcher.sourcefile")).getAbsoluteFile().getParentFile();
    instruments = read(new File(dir, "instruments.csv"));
    users = read(new File(dir, "users.csv"));
    formats = read(new File(dir, "formats.csv"));
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 50);
    server.createContext("/", MdgStandIn::handle);
    server.setExecutor(Executors.newCachedThreadPool());
    server.start();
    Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(MdgStandIn::tick, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
    System.out.println("MDG stand-in listening on http://localhost:" + server.getAddress().getPort());
    System.out.flush();
  }

  /** Reads a `;` separated file with a header line; lines starting with # are comments. */
  static List<Map<String, String>> read(File f) throws IOException {
    List<Map<String, String>> out = new ArrayList<>();
    String[] head = null;
    for (String l : Files.readAllLines(f.toPath(), LATIN1)) {
      if (l.isBlank() || l.startsWith("#")) continue;
      String[] v = l.split(";", -1);
      if (head == null) { head = v; continue; }
      Map<String, String> m = new LinkedHashMap<>();
      for (int i = 0; i < head.length && i < v.length; i++) if (!head[i].isEmpty()) m.put(head[i], v[i].trim());
      out.add(m);
    }
    return out;
  }

  // ---------------------------------------------------------------- HTTP

  static void handle(HttpExchange ex) throws IOException {
    String shown = ex.getRequestMethod() + " " + ex.getRequestURI();
    try {
      String path = ex.getRequestURI().getPath();
      Map<String, String> p = params(ex.getRequestURI().getRawQuery());
      if ("POST".equals(ex.getRequestMethod()) && path.equals("/internal/objects.csv")) {
        // The body holds the full request line; the sticky params of the query stay valid.
        String body = new String(ex.getRequestBody().readAllBytes(), LATIN1).trim();
        if (body.endsWith(";")) body = body.substring(0, body.length() - 1).trim();
        int q = body.indexOf('?');
        path = q < 0 ? body : body.substring(0, q);
        p.putAll(params(q < 0 ? null : body.substring(q + 1)));
        shown += " [" + body + "]";
      }
      String name = path.replaceAll("^/+", "").replaceAll("\\.csv$", "");
      Obj o;
      if (name.equals("xid/mdg_config")) o = login(p);
      else {
        checkXid(p);
        if (name.equals("push/updates")) { updates(ex, p, shown); return; }
        o = object(name, p);
      }
      o.version = p.getOrDefault("VERSION", "1");
      send(ex, o.render(), shown + " -> " + o.status);
    } catch (Status s) {
      send(ex, new Obj(s.code, s.getMessage()).render(), shown + " -> " + s.code);
    } catch (Exception e) {
      System.err.println(shown + " failed: " + e);
      ex.sendResponseHeaders(500, -1);
      ex.close();
    }
  }

  static Map<String, String> params(String query) {
    Map<String, String> p = new LinkedHashMap<>();
    if (query == null || query.isEmpty()) return p;
    for (String kv : query.split("&")) {
      if (kv.isEmpty()) continue;
      int e = kv.indexOf('=');
      p.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8),
          e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
    }
    return p;
  }

  static boolean gzip(HttpExchange ex) {
    String a = ex.getRequestHeaders().getFirst("Accept-Encoding");
    return a != null && a.toLowerCase().contains("gzip");
  }

  static void send(HttpExchange ex, String body, String log) throws IOException {
    byte[] b = body.getBytes(LATIN1);
    ex.getResponseHeaders().set("Content-Type", "text/plain; charset=ISO-8859-1");
    if (gzip(ex)) {
      ByteArrayOutputStream bo = new ByteArrayOutputStream();
      try (GZIPOutputStream g = new GZIPOutputStream(bo)) { g.write(b); }
      b = bo.toByteArray();
      ex.getResponseHeaders().set("Content-Encoding", "gzip");
    }
    ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
    if (b.length > 0) ex.getResponseBody().write(b);
    ex.close();
    System.err.println(log.length() > 300 ? log.substring(0, 300) + "..." : log);
  }

  // ---------------------------------------------------------------- login

  static Obj login(Map<String, String> p) {
    Map<String, String> user = null;
    if (p.containsKey("ZID")) {
      Xid z = xids.get(p.get("ZID"));
      if (z == null || z.expiresMs < now()) throw new Status(4, "login refused: unknown ZID");
      user = z.user;
    } else {
      String app = p.getOrDefault("ID_APPLICATION", p.get("SHORT_NAME_APPLICATION"));
      String idKey = null;
      for (String k : new String[] {"LOGIN_CUSTOMER", "LOGIN_USER", "EMAIL", "CUSTOMER_IDENTIFIER"}) if (idKey == null && p.containsKey(k)) idKey = k;
      String pw = p.get("PASSWORD");
      if (app == null) throw new Status(2, "missing parameter ID_APPLICATION");
      if (idKey == null) throw new Status(2, "missing parameter LOGIN_CUSTOMER");
      if (pw == null && !idKey.equals("CUSTOMER_IDENTIFIER")) throw new Status(2, "missing parameter PASSWORD");
      for (Map<String, String> u : users)
        if ((app.equals(u.get("ID_APPLICATION")) || app.equals(u.get("SHORT_NAME_APPLICATION")))
            && p.get(idKey).equals(u.get("LOGIN")) && (pw == null || pw.equals(u.get("PASSWORD")))) user = u;
      if (user == null) throw new Status(4, "login refused");
    }
    String xid = user.get("ID_APPLICATION") + "." + counter.incrementAndGet() + "." + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    long expires = now() + 3600000;
    xids.put(xid, new Xid(user, expires));
    return new Obj().add("XID", 1, "", xid).add("XID_EXPIRES", 2, "", expires / 1000).add("ID_CUST", 1, "", user.get("ID_CUST"));
  }

  static void checkXid(Map<String, String> p) {
    String id = p.containsKey("XID") ? p.get("XID") : p.get("ZID");
    Xid x = id == null ? null : xids.get(id);
    if (x == null) throw new Status(3, "not authenticated: unknown XID");
    if (x.expiresMs < now()) throw new Status(3, "not authenticated: expired XID");
  }

  // ---------------------------------------------------------------- objects

  /** Push control requests, subscriptions (an object request with PUSH_OBJECT_ID) and plain objects. */
  static Obj object(String name, Map<String, String> p) {
    if (name.equals("push/connect")) {
      Client c = new Client("C" + counter.incrementAndGet());
      c.mode = need(p, "PUSH_MODE");
      c.delay = number(p, "PUSH_SERVER_DELAY");
      clients.put(c.id, c);
      return new Obj().add("PUSH_CLIENT_ID", 1, "", c.id);
    }
    if (name.equals("push/unsubscribe") || name.equals("push/bye") || p.containsKey("PUSH_OBJECT_ID")) {
      Client c = clients.get(need(p, "PUSH_CLIENT_ID"));
      if (c == null) throw new Status(2, "unknown PUSH_CLIENT_ID " + p.get("PUSH_CLIENT_ID"));
      synchronized (c) {
        c.lastSeen = now();
        if (name.equals("push/bye")) {
          clients.remove(c.id);
          c.closed = true;
          c.notifyAll();
          return new Obj().add("PUSH_CLIENT_ID", 1, "", c.id);
        }
        String oid = need(p, "PUSH_OBJECT_ID");
        if (name.equals("push/unsubscribe")) {
          if (c.subs.remove(oid) == null) throw new Status(2, "unknown PUSH_OBJECT_ID " + oid);
          c.pending.removeIf(l -> l.startsWith("U;" + field(oid) + ";"));
          return new Obj().add("PUSH_OBJECT_ID", 1, "", oid);
        }
        Obj o = build(name, p);
        c.subs.put(oid, new Sub(name, p, o));
        return o;
      }
    }
    return build(name, p);
  }

  static Obj build(String name, Map<String, String> p) {
    switch (name) {
      case "general/quote": case "prices/quote": case "prices/price": return quote(p);
      case "general/descriptor": return descriptor(p, true);
      case "general/quote_history_list": return history(p);
      case "general/prices/bidask": return bidask(p);
      case "system/prices/notation_list": return notations(p);
      case "system/server_time": return new Obj().add("TIME", 6, "DATETIME", now());
      case "system/format_list": return formatList(p);
      case "prices/status": return status(p);
    }
    // Tool descriptors: /<tool prefix>/descriptor.csv (the prefix is not checked against the tool).
    if (name.matches("[A-Za-z_]+/descriptor")) return descriptor(p, false);
    throw new Status(1, "unknown object " + name);
  }

  static Obj quote(Map<String, String> p) {
    Map<String, String> in = instrument(p, "ID_NOTATION");
    long t = now(), k = t / TICK_MS;
    LocalDate today = LocalDate.ofInstant(Instant.ofEpochMilli(t), ZONE);
    double price = live(in, k), prev = close(in, prevWeekday(today)), open = open(in, today), spread = spread(in, price);
    long midnight = today.atStartOfDay(ZONE).toInstant().toEpochMilli();
    Obj o = head(new Obj(), in, 1).add("QUALITY", 1, "", p.getOrDefault("QUALITY", "RLT"))
        .add("PRICE", 3, "PRICE", price(in, price)).add("BID", 3, "PRICE", price(in, price - spread))
        .add("ASK", 3, "PRICE", price(in, price + spread)).add("OPEN_PRICE", 3, "PRICE", price(in, open))
        .add("HIGH_PRICE", 3, "PRICE", price(in, Math.max(open, price) * 1.002))
        .add("LOW_PRICE", 3, "PRICE", price(in, Math.min(open, price) * 0.998))
        .add("PREVIOUS_PRICE", 3, "PRICE", price(in, prev)).add("CHANGE", 3, "PRICE", price(in, price - prev))
        .add("CHANGE_PERCENT", 3, "PERCENT", round((price - prev) / prev * 100, 2))
        .add("VOLUME", 2, "VOLUME", (long) (num(in, "VOLUME") * (k * TICK_MS - midnight) / 86400000.0))
        .add("DATETIME_PRICE", 6, "DATETIME", k * TICK_MS)
        .add("TIME_PRICE", 5, "TIME", LocalTime.ofInstant(Instant.ofEpochMilli(k * TICK_MS), ZONE).format(HH_MM_SS));
    o.expires = now() + 1000 * Long.getLong("expires.quote", 10);
    return o;
  }

  static Obj descriptor(Map<String, String> p, boolean general) {
    Map<String, String> in = instrument(p, general ? "ID_NOTATION,WKN" : "ID_NOTATION");
    String quote = "general/quote?ID_NOTATION=" + in.get("ID_NOTATION");
    Obj o = new Obj().add("AMOUNT", 2, "", 1).add("ID_NOTATION", 2, "", in.get("ID_NOTATION"))
        .add("ID_TOOL", 1, "", in.get("ID_TOOL")).add("NAME", 1, "", in.get("NAME"));
    if (general) {
      StringJoiner codes = new StringJoiner(",");
      for (String c : new String[] {"WKN", "ISIN", "SYMBOL"}) if (!in.get(c).isEmpty()) codes.add(in.get(c));
      o.add("WKN", 1, "", in.get("WKN")).add("ISIN", 1, "", in.get("ISIN")).add("SYMBOL", 1, "", in.get("SYMBOL"))
          .add("CODES", 101, "", codes).add("ID_EXCHANGE", 1, "", in.get("ID_EXCHANGE"))
          .add("EXCHANGE", 1, "", in.get("EXCHANGE")).add("CURRENCY", 1, "", in.get("CURRENCY"))
          .add("IS_DERIVATIVE", 8, "", Set.of("WAR", "CER", "OPT", "FUT").contains(in.get("ID_TOOL")))
          .add("QUOTE_REQUEST", 1, "", quote);
    } else {
      o.add("ISSUER", 1, "", in.get("ISSUER")).add("SECTOR", 1, "", in.get("SECTOR"))
          .add("MATURITY", 4, "DATE", in.get("MATURITY")).add("STRIKE", 3, "PRICE", in.get("STRIKE"));
    }
    o.add("QUOTE", 7, "", quote).expires = now() + 3600000;
    return o;
  }

  static final Pattern RANGE = Pattern.compile("(\\d+)M");

  static Obj history(Map<String, String> p) {
    Map<String, String> in = instrument(p, "ID_NOTATION");
    String res = p.getOrDefault("RESOLUTION", "D"), range = p.getOrDefault("RANGE", "1M");
    Matcher m = RANGE.matcher(range);
    if (!res.equals("D")) throw new Status(2, "bad parameter RESOLUTION=" + res);
    if (!m.matches()) throw new Status(2, "bad parameter RANGE=" + range);
    LocalDate end = prevWeekday(LocalDate.ofInstant(Instant.ofEpochMilli(now()), ZONE));
    LocalDate start = end.minusMonths(Integer.parseInt(m.group(1)));
    List<LocalDate> dates = new ArrayList<>();
    for (LocalDate d = end; d.isAfter(start); d = prevWeekday(d)) dates.add(0, d);
    Obj o = head(new Obj(), in, dates.size()).add("RESOLUTION", 1, "", res).add("RANGE", 1, "", range)
        .list("DATE:4:DATE", "OPEN_PRICE:3:PRICE", "HIGH_PRICE:3:PRICE", "LOW_PRICE:3:PRICE", "CLOSE_PRICE:3:PRICE", "VOLUME:2:VOLUME");
    for (LocalDate d : limit(dates, p)) {
      double open = open(in, d), close = close(in, d), f = frac(in.get("ID_NOTATION") + d);
      o.rows.add(new String[] {d.toString(), price(in, open), price(in, Math.max(open, close) * (1.002 + 0.008 * f)),
          price(in, Math.min(open, close) * (0.998 - 0.008 * f)), price(in, close),
          String.valueOf((long) (num(in, "VOLUME") * (0.6 + 0.8 * f)))});
    }
    o.expires = now() + 300000;
    return o;
  }

  static Obj bidask(Map<String, String> p) {
    long k = now() / TICK_MS;
    List<Map<String, String>> hits = select(p);
    Obj o = new Obj().add("AMOUNT", 2, "", hits.size()).add("ID_EXCHANGE", 1, "", p.get("ID_EXCHANGE"))
        .add("ID_CONTRIBUTOR", 1, "", p.get("ID_CONTRIBUTOR")).add("QUALITY", 1, "", p.getOrDefault("QUALITY", "RLT"))
        .list("ID_NOTATION:2", "NAME:1", "BID:3:PRICE", "ASK:3:PRICE", "DATETIME_PRICE:6:DATETIME");
    for (Map<String, String> in : limit(hits, p)) {
      double price = live(in, k), s = spread(in, price);
      o.rows.add(new String[] {in.get("ID_NOTATION"), in.get("NAME"), price(in, price - s), price(in, price + s), String.valueOf(k * TICK_MS)});
    }
    o.expires = now() + 10000;
    return o;
  }

  static Obj notations(Map<String, String> p) {
    List<Map<String, String>> hits = select(p);
    Obj o = new Obj().add("AMOUNT", 2, "", hits.size()).list("ID_NOTATION:2", "ID_TOOL:1");
    for (Map<String, String> in : limit(hits, p)) o.rows.add(new String[] {in.get("ID_NOTATION"), in.get("ID_TOOL")});
    o.expires = now() + 3600000;
    return o;
  }

  static Obj formatList(Map<String, String> p) {
    Obj o = new Obj().add("AMOUNT", 2, "", formats.size()).list("NAME:1", "PARENT:1", "MAX:3", "INCLUDE:8", "NUMBER:8", "PATTERN:1");
    for (Map<String, String> f : formats)
      o.rows.add(new String[] {f.get("NAME"), f.get("PARENT"), f.get("MAX"), f.get("INCLUDE"), f.get("NUMBER"), f.get("PATTERN")});
    o.expires = now() + 600000;
    return o;
  }

  /** Market status per exchange; IS_MARKET_OPEN (0/1) toggles every STATUS_MS. */
  static Obj status(Map<String, String> p) {
    String exchange = p.containsKey("ID_NOTATION") ? instrument(p, "ID_NOTATION").get("ID_EXCHANGE") : p.getOrDefault("ID_EXCHANGE", "ALL");
    long period = now() / STATUS_MS;
    Obj o = new Obj().add("AMOUNT", 2, "", 1).add("ID_EXCHANGE", 1, "", exchange)
        .add("IS_MARKET_OPEN", 2, "", (period + (exchange.hashCode() & 1)) % 2 == 0 ? 1 : 0)
        .add("DATETIME_STATUS", 6, "DATETIME", period * STATUS_MS);
    o.expires = (period + 1) * STATUS_MS;
    return o;
  }

  // ---------------------------------------------------------------- data helpers

  static Obj head(Obj o, Map<String, String> in, int amount) {
    return o.add("AMOUNT", 2, "", amount).add("ID_NOTATION", 2, "", in.get("ID_NOTATION")).add("ID_TOOL", 1, "", in.get("ID_TOOL"))
        .add("NAME", 1, "", in.get("NAME")).add("WKN", 1, "", in.get("WKN")).add("ISIN", 1, "", in.get("ISIN"))
        .add("ID_EXCHANGE", 1, "", in.get("ID_EXCHANGE")).add("CURRENCY", 1, "", in.get("CURRENCY"));
  }

  static String need(Map<String, String> p, String key) {
    String v = p.get(key);
    if (v == null || v.isEmpty()) throw new Status(2, "missing parameter " + key);
    return v;
  }

  static long number(Map<String, String> p, String key) {
    try { return Long.parseLong(p.get(key)); } catch (NumberFormatException e) { throw new Status(2, "bad parameter " + key + "=" + p.get(key)); }
  }

  /** The instrument named by the first of the given keys present in the request. */
  static Map<String, String> instrument(Map<String, String> p, String keys) {
    for (String k : keys.split(","))
      if (p.containsKey(k)) {
        for (Map<String, String> in : instruments) if (p.get(k).equals(in.get(k))) return in;
        throw new Status(1, "unknown instrument " + k + "=" + p.get(k));
      }
    throw new Status(2, "missing parameter " + keys.replace(",", " or "));
  }

  /** Instruments filtered by ID_EXCHANGE and ID_TOOL when given. */
  static List<Map<String, String>> select(Map<String, String> p) {
    List<Map<String, String>> out = new ArrayList<>();
    for (Map<String, String> in : instruments)
      if ((!p.containsKey("ID_EXCHANGE") || p.get("ID_EXCHANGE").equals(in.get("ID_EXCHANGE")))
          && (!p.containsKey("ID_TOOL") || p.get("ID_TOOL").equals(in.get("ID_TOOL")))) out.add(in);
    return out;
  }

  /** The first BLOCKSIZE elements (all for a missing or 0 BLOCKSIZE). */
  static <T> List<T> limit(List<T> l, Map<String, String> p) {
    long n = p.containsKey("BLOCKSIZE") && !p.get("BLOCKSIZE").isEmpty() ? number(p, "BLOCKSIZE") : 0;
    return n == 0 || n >= l.size() ? l : l.subList(0, (int) n);
  }

  static double num(Map<String, String> in, String key) { return Double.parseDouble(in.get(key)); }
  static double phase(Map<String, String> in) { return (in.get("ID_NOTATION").hashCode() & 0xffff) / 65536.0 * 2 * Math.PI; }
  static double frac(String s) { return ((s.hashCode() * 0x9E3779B97F4A7C15L) >>> 40) % 1000 / 1000.0; }

  /** Live price at tick k. */
  static double live(Map<String, String> in, long k) {
    double ph = phase(in);
    return num(in, "PRICE") * (1 + 0.01 * Math.sin(k / 7.0 + ph) + 0.004 * Math.sin(k / 1.3 + 3 * ph));
  }

  static double close(Map<String, String> in, LocalDate d) {
    double ph = phase(in), e = d.toEpochDay();
    return num(in, "PRICE") * (1 + 0.05 * Math.sin(e / 9.0 + ph) + 0.02 * Math.sin(e / 2.3 + 5 * ph));
  }

  static double open(Map<String, String> in, LocalDate d) {
    return close(in, prevWeekday(d)) * (1 + 0.004 * Math.sin(d.toEpochDay() * 1.7 + phase(in)));
  }

  static double spread(Map<String, String> in, double price) { return Math.max(num(in, "PRICE") < 1 ? 0.0001 : 0.01, price * 0.0005); }
  static LocalDate prevWeekday(LocalDate d) { return weekday(d.minusDays(1)); }
  static LocalDate weekday(LocalDate d) { while (d.getDayOfWeek().getValue() > 5) d = d.minusDays(1); return d; }
  static String price(Map<String, String> in, double v) { return round(v, num(in, "PRICE") < 1 ? 4 : 2); }
  static String round(double v, int scale) { return BigDecimal.valueOf(v).setScale(scale, RoundingMode.HALF_UP).toPlainString(); }
  static long now() { return System.currentTimeMillis() + CLOCK_OFFSET; }

  static String field(String s) {
    if (s == null) return "";
    if (s.contains(";") || s.contains("\"") || s.contains("\n") || s.contains("\r") || !s.equals(s.trim()))
      return '"' + s.replace("\"", "\"\"") + '"';
    return s;
  }

  static void line(StringBuilder b, String... fields) {
    for (String f : fields) b.append(field(f)).append(';');
    b.append('\n');
  }

  // ---------------------------------------------------------------- push updates

  /** Every tick: rebuild each subscribed object and queue its changes as update lines. */
  static void tick() {
    try {
      boolean renew = ++ticks % RENEW_TICKS == 0;
      for (Client c : clients.values()) {
        synchronized (c) {
          if (now() - c.lastSeen > CLIENT_TIMEOUT_MS) { clients.remove(c.id); c.closed = true; continue; }
          for (Map.Entry<String, Sub> e : c.subs.entrySet()) {
            Sub s = e.getValue();
            Obj o;
            try { o = build(s.name, s.params); } catch (Status x) { continue; }
            boolean all = renew || o.rows.size() != s.last.rows.size();
            diff(c.pending, e.getKey(), 0, o.col(o.head, 0), o.col(o.head, 3), o.col(s.last.head, 3), all);
            for (int r = 0; r < o.rows.size(); r++)
              diff(c.pending, e.getKey(), r + 1, o.col(o.listHead, 0), o.rows.get(r), all ? null : s.last.rows.get(r), all);
            s.last = o;
          }
          if (!c.pending.isEmpty()) c.notifyAll();
        }
      }
    } catch (RuntimeException e) {
      System.err.println("tick failed: " + e);
    }
  }

  /** U;<PUSH_OBJECT_ID>;<type>;<row>;<prev row>;<attr>;<value>;... : type 2 all attributes, 4 the changed ones. */
  static void diff(List<String> out, String oid, int row, String[] names, String[] now, String[] old, boolean all) {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < names.length; i++)
      if (all || old == null || !now[i].equals(old[i])) b.append(field(names[i])).append(';').append(field(now[i])).append(';');
    if (b.length() > 0) out.add("U;" + field(oid) + ";" + (all ? 2 : 4) + ";" + row + ";-1;" + b);
  }

  /** poll: one message at once or after at most PUSH_SERVER_DELAY ms; push: messages on an open response. */
  static void updates(HttpExchange ex, Map<String, String> p, String shown) throws IOException {
    Client c = clients.get(need(p, "PUSH_CLIENT_ID"));
    if (c == null) throw new Status(2, "unknown PUSH_CLIENT_ID " + p.get("PUSH_CLIENT_ID"));
    if (!c.mode.equals("push")) {
      String msg = message(c, c.delay, -1);
      send(ex, msg == null ? "M;" + now() + ";0;\n" : msg, shown + " -> poll");
      return;
    }
    ex.getResponseHeaders().set("Content-Type", "text/plain; charset=ISO-8859-1");
    ex.sendResponseHeaders(200, 0);
    System.err.println(shown + " -> push stream");
    int gen;
    synchronized (c) { gen = ++c.streamGen; c.notifyAll(); }
    try {
      String msg; // the first message goes at once: it tells the client that the stream runs
      for (long wait = 0; (msg = message(c, wait, gen)) != null; wait = IDLE_MS) { ex.getResponseBody().write(msg.getBytes(LATIN1)); ex.getResponseBody().flush(); }
    } catch (IOException e) {
      // the client went away
    } finally {
      ex.close();
      System.err.println(shown + " -> push stream ended");
    }
  }

  /**
   * Waits up to wait ms for update lines and takes them (maybe none) as one message. Null when the
   * client is gone or, for a stream (gen >= 0), a newer updates request took over.
   */
  static String message(Client c, long wait, int gen) {
    synchronized (c) {
      long end = System.currentTimeMillis() + wait;
      try {
        while (c.pending.isEmpty() && !c.closed && (gen < 0 || gen == c.streamGen) && System.currentTimeMillis() < end)
          c.wait(Math.max(1, end - System.currentTimeMillis()));
      } catch (InterruptedException e) { return null; }
      if (c.closed || (gen >= 0 && gen != c.streamGen)) return null;
      c.lastSeen = now();
      StringBuilder b = new StringBuilder("M;" + now() + ";" + c.pending.size() + ";\n");
      for (String l : c.pending) b.append(l).append('\n');
      c.pending.clear();
      return b.toString();
    }
  }
}
