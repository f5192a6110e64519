// Backend stand-in: one in-memory server for all the app's hosts (stubs/hosts), seeded from stubs/server/seed.json.
// It speaks the portal XML (/api/api/...), the quick JSON {"Status","Body"} (/whistle/..., /api/employer/...),
// static pages and images. SMS codes are printed to stdout and served at GET /stub/sms?tel=<tel>.
// Start: StubServer.start() (once per JVM) or main; reads stubs/server/ from the working directory (or -Dstub.dir).
// Keystore and truststore, made from stubs/ with:
//   keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 36500 -dname CN=stub -storetype PKCS12 \
//     -keystore server/stub.p12 -storepass changeit -keypass changeit \
//     -ext SAN=$(awk '{printf "%sdns:%s", (NR>1?",":""), $2}' hosts),ip:127.0.0.1
//   keytool -exportcert -alias stub -keystore server/stub.p12 -storepass changeit -file /tmp/stub.cer
//   keytool -importcert -noprompt -alias stub -file /tmp/stub.cer -storetype PKCS12 -keystore trust.p12 -storepass changeit
package stub;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import javax.net.ssl.*;
import static java.nio.charset.StandardCharsets.UTF_8;

@SuppressWarnings({"unchecked", "rawtypes"})
public class StubServer {
  static final String JSON = "application/json; charset=utf-8", XML = "text/xml; charset=utf-8";
  static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mP40KOBFTEMLQkAOS9pAdHr5zAAAAAASUVORK5CYII=");
  static final String[] EE = {"surname", "given_name", "tel", "email", "education", "allow_whatsapp", "careers"};
  static final String[] ER = {"surname", "given_name", "tel", "email", "tel_whatsapp", "br", "company", "address", "industry", "subscription"};
  static final String[] JOB = {"id", "title", "company", "content", "location", "district", "category", "industry", "posting_date",
      "salary_type", "salary_from", "salary_to", "hours", "employment", "tel", "apply_email", "apply_whatsapp", "apply_wechat",
      "pay_by", "address", "address_lat", "address_lng", "status"};
  static final String[] POST = {"title", "content", "category", "district", "location", "employment", "hours", "salary_type",
      "salary_from", "salary_to", "address", "address_lat", "address_lng", "posting_date", "pay_by"};
  static final String[] USER = {"email", "disclosecv", "jobalert", "firstname", "lastname", "tel", "address", "birthdate", "gender",
      "qualification", "studyfield", "totalworkingexp", "salary"};
  static final String[] EDU = {"qualification", "institute", "studyfield", "from", "to"};
  static final String[] WORK = {"title", "jobnature", "from", "to", "present", "company", "joblevel", "role"};
  static Map<String, Object> db;
  static final Map<String, Map<String, Object>> tokens = new HashMap<>(), sessions = new HashMap<>();
  static final Map<String, String> sms = new HashMap<>();
  static final Random rnd = new Random();

  public static void main(String[] args) {
    start();
  }

  /** Starts the server once per JVM. Robolectric may load this class more than once, so the guard is a
   *  System property, and a port already bound (by an earlier copy of this class) counts as started. */
  public static synchronized void start() {
    if (System.getProperty("stub.server") != null) return;
    String dir = System.getProperty("stub.dir", "stubs/server");
    // keep idle connections open, as a real backend's keep-alive does, rather than the JDK's 30 s
    System.setProperty("sun.net.httpserver.idleInterval", "3600");
    try {
      reset(dir);
      char[] pw = "changeit".toCharArray();
      KeyStore ks = KeyStore.getInstance("PKCS12");
      try (InputStream in = new FileInputStream(dir + "/stub.p12")) { ks.load(in, pw); }
      KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
      kmf.init(ks, pw);
      SSLContext ctx = SSLContext.getInstance("TLS");
      ctx.init(kmf.getKeyManagers(), null, null);
      HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
      tls.setHttpsConfigurator(new HttpsConfigurator(ctx));
      for (HttpServer s : new HttpServer[] {tls, HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0)}) {
        s.createContext("/", StubServer::handle);
        s.start();
      }
      System.out.println("[stub] listening on 127.0.0.1:443 (TLS) and 127.0.0.1:80");
    } catch (BindException e) {
      System.out.println("[stub] port in use, taken as already started: " + e.getMessage());
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    System.setProperty("stub.server", "up");
  }

  /** Back to the seed: every session, token and SMS code forgotten. */
  static synchronized void reset(String dir) throws IOException {
    tokens.clear();
    sessions.clear();
    sms.clear();
    db = (Map) new Json(new String(Files.readAllBytes(Paths.get(dir, "seed.json")), UTF_8)).value();
    init();
  }

  static void init() {
    for (Map.Entry<String, Object> e : db.entrySet()) { // a list led by a row of names is a table: one map per later row
      List<Object> rows = l(e.getValue());
      if (rows.isEmpty() || !(rows.get(0) instanceof List)) continue;
      List<Object> maps = new ArrayList<>();
      for (Object row : rows.subList(1, rows.size())) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (int i = 0; i < l(row).size(); i++) o.put(s(l(rows.get(0)).get(i)), l(row).get(i));
        maps.add(o);
      }
      e.setValue(maps);
    }
    Map<String, Object> refs = m(db.get("refs"));
    for (Map.Entry<String, Object> e : refs.entrySet()) {
      List<Object> items = new ArrayList<>();
      for (Object o : l(e.getValue()))
        items.add(o instanceof Map ? o : o instanceof List ? obj("name", l(o).get(0), "value", l(o).get(1)) : obj("name", o, "value", o));
      e.setValue(items);
    }
    for (Object t : l(refs.get("salaries"))) {
      List<Object> v = new ArrayList<>();
      for (Object a : l(m(t).get("values"))) v.add(obj("name", "$" + a, "value", s(a)));
      m(t).put("values", v);
    }
    for (String kind : new String[] {"employees", "employers"})
      for (Map<String, Object> a : list(kind)) {
        a.put("kind", kind);
        a.putIfAbsent("verified", true);
        if (a.containsKey("token")) tokens.put(s(a.remove("token")), a);
      }
    for (Map<String, Object> u : list("users")) newUser(u);
  }

  // ---- HTTP plumbing

  static final class Fail extends RuntimeException {
    final int code;
    Fail(int code, String msg) { super(msg); this.code = code; }
  }

  static final class Req {
    final HttpExchange x;
    final Map<String, List<String>> q = new HashMap<>();
    Map<String, Object> body = new HashMap<>();
    int code = 200;
    String type = "text/plain; charset=utf-8", cookie;

    Req(HttpExchange x) throws IOException {
      this.x = x;
      String raw = x.getRequestURI().getRawQuery();
      if (raw != null) for (String kv : raw.split("&")) {
        int i = kv.indexOf('=');
        q.computeIfAbsent(dec(i < 0 ? kv : kv.substring(0, i)), k -> new ArrayList<>()).add(i < 0 ? "" : dec(kv.substring(i + 1)));
      }
      String b = new String(x.getRequestBody().readAllBytes(), UTF_8).trim();
      try { if (b.startsWith("{")) body = (Map) new Json(b).value(); } catch (RuntimeException e) { /* not JSON: no body */ }
    }

    static String dec(String s) {
      try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }
    String q(String k) { List<String> v = q.get(k); return v == null ? "" : v.get(0); }
    List<String> all(String k) { return q.getOrDefault(k, List.of()); }
    /** A value from the JSON body, else from the query. */
    String p(String k) { return body.containsKey(k) ? s(body.get(k)) : q(k); }
  }

  static synchronized void handle(HttpExchange x) throws IOException {
    Object out;
    Req r = new Req(x);
    try {
      out = route(r, x.getRequestURI().getPath());
      if (r.type == JSON) out = json(obj("Status", 200, "Body", out));
    } catch (RuntimeException e) {
      if (!(e instanceof Fail)) e.printStackTrace();
      r.code = e instanceof Fail ? ((Fail) e).code : 500;
      String msg = e instanceof Fail ? e.getMessage() : "伺服器錯誤";
      out = r.type == JSON ? json(obj("Status", r.code, "Body", msg)) : r.type == XML ? result("1", msg, null) : msg;
    }
    byte[] b = out instanceof byte[] ? (byte[]) out : s(out).getBytes(UTF_8);
    System.out.println("[stub] " + x.getRequestMethod() + " " + x.getRequestURI() + " -> " + r.code);
    x.getResponseHeaders().set("Content-Type", r.type);
    if (r.cookie != null) x.getResponseHeaders().add("Set-Cookie", r.cookie);
    x.sendResponseHeaders(r.code, b.length);
    x.getResponseBody().write(b);
    x.close();
  }

  static Object route(Req r, String p) {
    if (p.startsWith("/api/api/")) {
      r.type = XML;
      return portal(r, p.substring(9));
    }
    if (p.endsWith(".html")) {
      Object h = m(db.get("pages")).get(p);
      if (h == null) throw new Fail(404, "not found");
      r.type = "text/html; charset=utf-8";
      return "<html><head><meta charset=\"utf-8\"></head><body>" + h + "</body></html>";
    }
    if (p.matches(".*\\.(png|jpe?g|gif)")) {
      r.type = "image/png";
      // Every image path gets this same small PNG, whatever file was asked for, where the real
      // hosts send the named image.
      return PNG;
    }
    if (p.equals("/stub/reset")) {
      try { reset(System.getProperty("stub.dir", "stubs/server")); } catch (IOException e) { throw new Fail(500, e.toString()); }
      return "reset";
    }
    if (p.equals("/stub/sms")) {
      String c = sms.get(r.q("tel"));
      if (c == null) throw new Fail(404, "no code for " + r.q("tel"));
      return c;
    }
    r.type = JSON;
    return quick(r, p.replaceFirst("^/(api|portal)/employer/", "/whistle/employer/"));
  }

  // ---- quick JSON: /whistle/..., /api/employer/... (and the dummy SMS URL)

  static Object quick(Req r, String p) {
    if (p.startsWith("/whistle/refs/")) {
      Object v = m(db.get("refs")).get(p.substring(14));
      if (v == null) throw new Fail(404, "找不到");
      return v;
    }
    if (p.equals("/whistle/jobs")) {
      List<Map<String, Object>> act = new ArrayList<>();
      for (Map<String, Object> j : list("jobs")) if ("Active".equals(j.get("status"))) act.add(j);
      return jobs(r, act);
    }
    if (p.equals("/api/v1/employees")) return "OK";
    String[] seg = p.split("/");
    if (seg.length < 4 || !seg[1].equals("whistle") || !seg[2].matches("employee|employer")) throw new Fail(404, "找不到");
    String kind = seg[2] + "s", op = seg[3], tel = r.p("tel");
    boolean er = kind.equals("employers"), post = r.x.getRequestMethod().equals("POST");
    Map<String, Object> a;
    switch (op) {
      case "register":
        a = find(list(kind), "tel", tel);
        if (a != null && truth(a.get("verified"))) throw new Fail(400, "此手提電話已被登記");
        if (a == null) list(kind).add(a = obj("id", nextId(list(kind)), "kind", kind));
        a.putAll(r.body);
        a.put("verified", false);
        if (er) {
          a.put("industry", refName(r.p("industry")));
          a.put("subscription", obj("start_date", "", "end_date", ""));
        }
        sendCode(tel);
        return a.get("id");
      case "verify":
      case "verify_resend":
        a = find(list(kind), "id", r.p(seg[2] + "_id"));
        if (a == null) throw new Fail(404, "找不到帳戶");
        if (op.equals("verify_resend")) return sendCode(s(a.get("tel")));
        checkCode(s(a.get("tel")), r.p("code"));
        a.put("verified", true);
        return token(a);
      case "login":
        a = find(list(kind), "tel", tel);
        if (a == null || !s(a.get("password")).equals(r.p("password"))) throw new Fail(400, "手提電話或密碼不正確");
        if (!truth(a.get("verified"))) throw new Fail(400, "手提電話未經驗證");
        return token(a);
      case "logout":
        tokens.remove(r.p("token"));
        return "OK";
      case "forget":
      case "forget_verify":
        a = find(list(kind), "tel", tel);
        if (a == null) throw new Fail(404, "此手提電話未有登記");
        if (op.equals("forget")) return sendCode(tel);
        checkCode(tel, r.p("code"));
        a.put("password", r.p("password"));
        a.put("verified", true);
        return "OK";
      case "tel":
        a = acct(r, kind);
        Map<String, Object> other = find(list(kind), "tel", tel);
        if (other != null && other != a) throw new Fail(400, "此手提電話已被登記");
        return sendCode(tel);
      case "tel_verify":
        a = acct(r, kind);
        checkCode(tel, r.p("code"));
        a.put("tel", tel);
        return "OK";
      case "password":
        a = acct(r, kind);
        if (!s(a.get("password")).equals(r.p("old_password"))) throw new Fail(400, "舊密碼不正確");
        a.put("password", r.p("new_password"));
        return "OK";
      case "profile":
        a = acct(r, kind);
        Map<String, Object> o = new LinkedHashMap<>();
        for (String k : er ? ER : EE) {
          if (post && r.body.containsKey(k) && !k.matches("tel|subscription")) a.put(k, r.body.get(k));
          o.put(k, a.getOrDefault(k, ""));
        }
        return post ? "OK" : o;
    }
    a = acct(r, kind);
    Object id = a.get("id");
    List<Map<String, Object>> apps = list("applications");
    switch ((er ? "r:" : "e:") + op) {
      case "e:apply": {
        Map<String, Object> j = find(list("jobs"), "id", r.p("job_id"));
        if (j == null || !"Active".equals(j.get("status"))) throw new Fail(404, "此職位已停止招聘");
        Map<String, Object> ap = app(id, j.get("id"));
        if (ap == null) apps.add(obj("employee_id", id, "job_id", j.get("id"), "apply_date", now(), "is_new", true, "is_match", false));
        else ap.put("hidden", false);
        return "OK";
      }
      case "e:apply_history": {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> ap : apps) if (same(ap.get("employee_id"), id) && !truth(ap.get("hidden"))) mine.add(ap);
        mine.sort(Comparator.comparing((Map<String, Object> ap) -> s(ap.get("apply_date"))).reversed());
        List<Object> res = new ArrayList<>();
        for (Map<String, Object> ap : mine) {
          Map<String, Object> j = find(list("jobs"), "id", ap.get("job_id"));
          if (j == null) continue;
          Map<String, Object> rec = out(j);
          rec.put("is_match", truth(ap.get("is_match")));
          rec.put("apply_date", ap.get("apply_date"));
          res.add(rec);
        }
        return res;
      }
      case "e:delete_apply_history":
        for (Object jid : r.body.get("job_id") instanceof List ? l(r.body.get("job_id")) : List.of(r.p("job_id"))) {
          Map<String, Object> ap = app(id, jid);
          if (ap != null) ap.put("hidden", true);
        }
        return "OK";
      case "e:match": {
        int n = 0;
        for (Map<String, Object> ap : apps) if (same(ap.get("employee_id"), id) && truth(ap.get("is_match"))) n++;
        return n;
      }
      case "r:jobs":
        if (post) return saveJob(r, a, seg.length > 4 ? seg[4] : "");
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> j : list("jobs")) if (same(j.get("employer_id"), id)) mine.add(j);
        return jobs(r, mine);
      case "r:activate":
      case "r:deactivate":
        own(a, r.p("job_id")).put("status", op.equals("activate") ? "Active" : "Disabled");
        return "OK";
      case "r:delete":
        list("jobs").remove(own(a, r.p("job_id")));
        return "OK";
      case "r:applied": {
        Object jid = own(a, r.p("job_id")).get("id");
        List<Object> res = new ArrayList<>();
        for (Map<String, Object> ap : apps) {
          Map<String, Object> e = find(list("employees"), "id", ap.get("employee_id"));
          if (!same(ap.get("job_id"), jid) || e == null) continue;
          Map<String, Object> o = obj("employee_id", e.get("id"), "is_match", truth(ap.get("is_match")), "is_new", truth(ap.get("is_new")));
          for (String k : EE) o.put(k, e.get(k) == null && !k.equals("careers") ? "" : e.get(k));
          res.add(o);
          ap.put("is_new", false);
        }
        return res;
      }
      case "r:match": {
        Map<String, Object> ap = app(r.p("employee_id"), own(a, r.p("job_id")).get("id"));
        if (ap == null) throw new Fail(404, "找不到此申請");
        ap.put("is_match", true);
        return "OK";
      }
    }
    throw new Fail(404, "找不到");
  }

  /** Filters (as /whistle/jobs takes them), newest first, one page: {"total","count","jobs"}. */
  static Object jobs(Req r, List<Map<String, Object>> src) {
    List<Map<String, Object>> hit = new ArrayList<>();
    for (Map<String, Object> j : src) if (matches(r, j)) hit.add(j);
    hit.sort(Comparator.comparing((Map<String, Object> j) -> s(j.get("posting_date"))).thenComparingInt(j -> n(j.get("id"))).reversed());
    if (r.q("random").equals("true") && !hit.isEmpty()) hit = List.of(hit.get(rnd.nextInt(hit.size())));
    int count = r.q("count").isEmpty() ? 20 : n(r.q("count")), from = (Math.max(1, n(r.q("page"))) - 1) * count;
    List<Object> page = new ArrayList<>();
    for (int i = from; i < Math.min(hit.size(), from + count); i++) page.add(out(hit.get(i)));
    return obj("total", hit.size(), "count", page.size(), "jobs", page);
  }

  static boolean matches(Req r, Map<String, Object> j) {
    Map<String, Object> o = out(j);
    String k = r.q("keyword").trim();
    if (!k.isEmpty() && !String.join(" ", s(o.get("title")), s(o.get("content")), s(o.get("company")), s(o.get("category")),
        s(o.get("location")), s(o.get("district"))).contains(k)) return false;
    if (r.q("parttime").equals("true") && !l(o.get("employment")).contains("兼職")) return false;
    for (String f : new String[] {"category", "industry", "district", "location", "salary_type", "pay_by"})
      if (!r.q(f).isEmpty() && !r.q(f).equals(o.get(f))) return false;
    int lo = n(o.get("salary_from")), hi = n(o.get("salary_to"));
    if (!r.q("salary_from").isEmpty() && (n(r.q("salary_from")) == -1 ? lo != -1 : lo < 0 || hi < n(r.q("salary_from")))) return false;
    if (!r.q("salary_to").isEmpty() && n(r.q("salary_to")) >= 0 && (lo < 0 || lo > n(r.q("salary_to")))) return false;
    if (!r.q("salary").isEmpty() && (lo < 0 || hi < n(r.q("salary")))) return false;
    if (!r.all("hours").isEmpty() && Collections.disjoint(r.all("hours"), l(o.get("hours")))) return false;
    if (!r.q("lat").isEmpty()) { // nearby: within 5 km
      double la = dbl(r.q("lat")), dy = (dbl(o.get("address_lat")) - la) * 110.6;
      double dx = (dbl(o.get("address_lng")) - dbl(r.q("lng"))) * 111.3 * Math.cos(Math.toRadians(la));
      if (dbl(o.get("address_lat")) == 0 || dx * dx + dy * dy > 25) return false;
    }
    return true;
  }

  /** A job as the app reads it: contact fields default to the employer's, plus new_apply. */
  static Map<String, Object> out(Map<String, Object> j) {
    Map<String, Object> e = find(list("employers"), "id", j.get("employer_id")), o = new LinkedHashMap<>();
    for (String k : JOB) o.put(k, j.getOrDefault(k, ""));
    String[] from = {"company", "company", "tel", "tel", "apply_email", "email", "apply_whatsapp", "tel_whatsapp", "industry", "industry"};
    for (int i = 0; i < from.length; i += 2) if (!j.containsKey(from[i]) && e != null) o.put(from[i], e.getOrDefault(from[i + 1], ""));
    for (String k : new String[] {"hours", "employment"}) if (!(o.get(k) instanceof List)) o.put(k, List.of());
    for (String k : new String[] {"address_lat", "address_lng"}) o.put(k, dbl(o.get(k)));
    for (String k : new String[] {"salary_from", "salary_to"}) if (!j.containsKey(k)) o.put(k, -1);
    int fresh = 0;
    for (Map<String, Object> ap : list("applications")) if (same(ap.get("job_id"), j.get("id")) && truth(ap.get("is_new"))) fresh++;
    o.put("new_apply", fresh);
    return o;
  }

  /** POST /whistle/employer/jobs/{id} updates that job; with no such id (or /api/employer/jobs) it makes a new one. */
  static Object saveJob(Req r, Map<String, Object> a, String id) {
    Map<String, Object> j = find(list("jobs"), "id", id);
    if (j == null) list("jobs").add(j = obj("id", nextId(list("jobs")), "employer_id", a.get("id"), "status", "Active"));
    else own(a, id);
    for (String k : POST) if (r.body.containsKey(k)) j.put(k, r.body.get(k));
    String d = s(j.get("posting_date"));
    if (d.length() == 10) j.put("posting_date", d + now().substring(10));
    return j.get("id");
  }

  static Map<String, Object> own(Map<String, Object> a, Object jobId) {
    Map<String, Object> j = find(list("jobs"), "id", jobId);
    if (j == null || !same(j.get("employer_id"), a.get("id"))) throw new Fail(404, "找不到此職位");
    return j;
  }

  static Map<String, Object> app(Object employee, Object job) {
    for (Map<String, Object> ap : list("applications"))
      if (same(ap.get("employee_id"), employee) && same(ap.get("job_id"), job)) return ap;
    return null;
  }

  static Map<String, Object> acct(Req r, String kind) {
    Map<String, Object> a = tokens.get(r.p("token"));
    if (a == null || kind != null && !kind.equals(a.get("kind"))) throw new Fail(403, "重新登入");
    return a;
  }

  static String token(Map<String, Object> a) {
    String t = hex();
    tokens.put(t, a);
    return t;
  }

  static String sendCode(String tel) {
    String c = String.format("%06d", rnd.nextInt(1000000));
    sms.put(tel, c);
    System.out.println("[stub] SMS to " + tel + ": " + c);
    return "OK";
  }

  static void checkCode(String tel, String code) {
    if (code.isEmpty() || !code.equals(sms.get(tel))) throw new Fail(400, "驗證碼不正確");
    sms.remove(tel);
  }

  static String refName(String v) {
    for (Object o : l(m(db.get("refs")).get("industries"))) if (s(m(o).get("value")).equals(v)) return s(m(o).get("name"));
    return v;
  }

  // ---- portal XML: /api/api/... (GET; the session rides in the SID cookie set at login)

  static String portal(Req r, String p) {
    Map<String, Object> u = sessions.get(r.x.getRequestHeaders().getFirst("Cookie") == null ? ""
        : r.x.getRequestHeaders().getFirst("Cookie").replaceAll(".*\\bSID=([0-9a-f]+).*", "$1"));
    StringBuilder b = new StringBuilder();
    if (p.startsWith("refs/")) {
      String t = p.substring(5), tag = t.equals("industries") ? "industry" : t.replaceAll("s$", "");
      Object rs = m(db.get("portalRefs")).get(tag);
      if (rs == null) throw new Fail(404, "找不到");
      for (Object o : l(rs))
        if (!tag.equals("subnature") || r.q("jobnature").isEmpty() || r.q("jobnature").equals(l(o).get(2)))
          b.append("<" + tag + ">" + el("name", l(o).get(0)) + el("ref", l(o).get(1)) + "</" + tag + ">");
      return "<refs>" + b + "</refs>";
    }
    List<Map<String, Object>> pj = list("portalJobs");
    switch (p) {
      case "jobs/count":
        return "<jobs>" + el("count", pj.size()) + "</jobs>";
      case "jobs/search": {
        List<Map<String, Object>> hit = new ArrayList<>();
        for (Map<String, Object> j : pj) if (portalMatch(r, j)) hit.add(j);
        hit.sort(Comparator.comparing((Map<String, Object> j) -> s(j.get("date")) + s(j.get("ref"))).reversed());
        int count = r.q("count").isEmpty() ? 20 : n(r.q("count")), from = (Math.max(1, n(r.q("page"))) - 1) * count, shown = 0;
        String sec = null;
        for (int i = from; i < Math.min(hit.size(), from + count); i++, shown++) {
          Map<String, Object> j = hit.get(i);
          if (!s(j.get("date")).equals(sec)) {
            if (sec != null) b.append("</section>");
            sec = s(j.get("date"));
            b.append("<section heading=\"" + sec + "\">");
          }
          boolean saved = u != null && l(u.get("saved")).contains(j.get("ref"));
          b.append("<job ref=\"" + esc(j.get("ref")) + "\" saved=\"" + saved + "\">" + el("title", amp(j.get("title")))
              + "<company ref=\"" + esc(j.get("companyref")) + "\">" + esc(amp(companyName(j))) + "</company></job>");
        }
        return "<result count=\"" + shown + "\" total=\"" + hit.size() + "\">" + b + (sec == null ? "" : "</section>") + "</result>";
      }
      case "jobs/view": {
        Map<String, Object> j = find(pj, "ref", r.q("job"));
        if (j == null) throw new Fail(404, "找不到此職位");
        String exp = pref("workexperience", j.get("exp"));
        return "<job ref=\"" + esc(j.get("ref")) + "\" date=\"" + esc(j.get("date")) + "\">" + el("title", j.get("title"))
            + "<company ref=\"" + esc(j.get("companyref")) + "\">" + esc(companyName(j)) + "</company>"
            + "<description><![CDATA[" + j.get("description") + "]]></description>" + el("relevantworkingexp", exp)
            + el("totalworkingexp", exp) + el("qualification", pref("education", j.get("qualification")))
            + el("jobnature", pref("jobnature", j.get("jobnature"))) + el("jobtype", pref("jobtype", j.get("jobtype")))
            + el("salary", j.get("salary")) + "</job>";
      }
      case "users/login":
        u = find(list("users"), "email", r.q("email"));
        if (u == null || !s(u.get("password")).equals(r.q("password"))) return result("1", "電郵或密碼不正確", null);
        return result("0", "登入成功", session(r, u));
      case "users/externallogin": {
        // Any non-empty access_token counts as a good login and is never checked with the social
        // network, as a real sign-in would be; the account is keyed only by social_type, so all
        // logins of one type share one user.
        if (r.q("access_token").isEmpty()) return result("1", "登入失敗", null);
        String email = r.q("social_type") + "@social.example";
        u = find(list("users"), "email", email);
        if (u == null) list("users").add(u = newUser(obj("email", email, "firstname", r.q("social_type"))));
        return result("0", "登入成功", session(r, u));
      }
      case "users/register":
        if (r.q("email").isEmpty() || find(list("users"), "email", r.q("email")) != null) return result("1", "此電郵已被登記", null);
        u = newUser(new LinkedHashMap<>());
        for (String k : r.q.keySet()) u.put(k, r.q(k));
        list("users").add(u);
        return result("0", "註冊成功", null);
      case "articles/categories":
        for (Map<String, Object> c : list("articleCategories")) b.append("<category id=\"" + c.get("id") + "\">" + esc(c.get("name")) + "</category>");
        return "<categories>" + b + "</categories>";
      case "articles/list": {
        List<Map<String, Object>> as = new ArrayList<>();
        for (Map<String, Object> a : list("articles")) if (r.q("category").isEmpty() || same(a.get("category"), r.q("category"))) as.add(a);
        as.sort(Comparator.comparing((Map<String, Object> a) -> s(a.get("date"))).reversed());
        for (Map<String, Object> a : as)
          b.append("<article id=\"" + a.get("id") + "\" date=\"" + esc(a.get("date")) + "\" image=\"" + esc(a.get("image")) + "\">" + esc(a.get("title")) + "</article>");
        return "<articles>" + b + "</articles>";
      }
      case "articles/view": {
        Map<String, Object> a = find(list("articles"), "id", r.q("article"));
        if (a == null) throw new Fail(404, "找不到此文章");
        return "<article><content><![CDATA[" + a.get("content") + "]]></content>" + el("image", a.get("image")) + "</article>";
      }
      case "events/list":
        for (Map<String, Object> e : list("events"))
          b.append("<event url=\"" + esc(e.get("url")) + "\">" + el("title", e.get("title")) + el("date", e.get("date")) + el("image", e.get("image")) + "</event>");
        return "<events>" + b + "</events>";
    }
    if (u == null) throw new Fail(403, "請先登入");
    String ref = r.q("job"), t = r.q("type");
    List<Object> saved = l(u.get("saved")), applied = l(u.get("applied")), reqs = l(u.get("requests"));
    switch (p) {
      case "jobs/save":
        if (find(pj, "ref", ref) == null) return result("1", "找不到此職位", null);
        if (r.q("delete").equals("true")) {
          saved.remove(ref);
          return result("0", "已刪除", null);
        }
        if (!saved.contains(ref)) saved.add(ref);
        return result("0", "已儲存", null);
      case "jobs/apply":
        if (find(pj, "ref", ref) == null) return result("1", "找不到此職位", null);
        if (applied.contains(ref)) return result("1", "你已申請此職位", null);
        applied.add(ref);
        return result("0", "申請已送出", null);
      case "jobs/list":
        List<Object> refs = new ArrayList<>(t.equals("applied") ? applied : saved);
        Collections.reverse(refs);
        for (Object o : refs) {
          Map<String, Object> j = find(pj, "ref", o);
          if (j != null) b.append("<job ref=\"" + esc(o) + "\">" + el("title", amp(j.get("title"))) + el("company", amp(companyName(j))) + "</job>");
        }
        return "<jobs>" + b + "</jobs>";
      case "users/view":
        if (t.matches("educations|works")) {
          String tag = t.replaceAll("s$", "");
          for (Object o : l(u.get(t))) {
            b.append("<" + tag + " id=\"" + m(o).get("id") + "\">");
            for (String k : t.equals("works") ? WORK : EDU) b.append(el(k, m(o).get(k)));
            b.append("</" + tag + ">");
          }
          return "<" + t + ">" + b + "</" + t + ">";
        }
        for (String k : USER) b.append(el(k, u.get(k)));
        return "<user>" + b + "</user>";
      case "users/update":
        switch (t) {
          case "general":
            for (String k : new String[] {"disclosecv", "jobalert"}) if (r.q.containsKey(k)) u.put(k, r.q(k));
            break;
          case "personal":
            for (String k : USER) if (r.q.containsKey(k) && !k.matches("email|disclosecv|jobalert")) u.put(k, r.q(k));
            break;
          case "password":
            if (!s(u.get("password")).equals(r.q("oldpassword"))) return result("1", "舊密碼不正確", null);
            u.put("password", r.q("newpassword"));
            break;
          case "education":
          case "work": {
            List<Map<String, Object>> es = (List) u.get(t + "s");
            Map<String, Object> e = find(es, "id", r.q("id"));
            if (r.q("delete").equals("true")) {
              if (!es.remove(e)) return result("1", "找不到記錄", null);
              return result("0", "已刪除", null);
            }
            if (e == null) es.add(e = obj("id", nextId(es)));
            // a period month sent as yyyy-mm is kept as its first day: the app reads yyyy-mm-dd back
            for (String k : t.equals("work") ? WORK : EDU)
              if (r.q.containsKey(k)) e.put(k, k.matches("from|to") && r.q(k).matches("\\d{4}-\\d{2}") ? r.q(k) + "-01" : r.q(k));
            if (t.equals("work")) {
              e.put("present", s(r.q("present").equals("true")));
              if (r.q("present").equals("true")) e.put("to", "");
            }
            break;
          }
          default:
            return result("1", "未知類型", null);
        }
        return result("0", "已儲存", null);
      case "resume/view": {
        Map<String, Object> rs = m(u.get("resume"));
        String dis = el("disclosecv", u.get("disclosecv"));
        return rs == null ? "<resume>" + dis + "</resume>" : "<resume date=\"" + esc(rs.get("date")) + "\">" + el("path", rs.get("path")) + dis + "</resume>";
      }
      case "resume/update":
        if (!r.q("delete").equals("true")) return result("1", "請於網站上載履歷表", null);
        u.remove("resume");
        return result("0", "已刪除履歷表", null);
      case "coverLetter/view":
        return "<coverletter>" + el("content", u.get("coverletter")) + "</coverletter>";
      case "coverLetter/update":
        u.put("coverletter", r.q("content"));
        return result("0", "已儲存求職信", null);
      case "requests/list": {
        int unread = 0;
        for (Object o : reqs) if (!truth(m(o).get("read"))) unread++;
        for (Object o : reqs)
          b.append("<request id=\"" + m(o).get("id") + "\" read=\"" + truth(m(o).get("read")) + "\">" + el("title", m(o).get("title")) + el("company", m(o).get("company")) + "</request>");
        return "<requests unread=\"" + unread + "\">" + b + "</requests>";
      }
      case "requests/view": {
        Map<String, Object> q = find((List) reqs, "id", r.q("id"));
        if (q == null) throw new Fail(404, "找不到此查詢");
        q.put("read", true);
        return "<request id=\"" + q.get("id") + "\"><content><![CDATA[" + q.get("content") + "]]></content>" + el("job", q.get("job")) + "</request>";
      }
      case "requests/delete":
        if (!reqs.remove(find((List) reqs, "id", r.q("id")))) return result("1", "找不到此查詢", null);
        return result("0", "已刪除", null);
    }
    throw new Fail(404, "找不到");
  }

  static boolean portalMatch(Req r, Map<String, Object> j) {
    String text = j.get("title") + " " + companyName(j) + " " + j.get("description");
    List<String> kw = new ArrayList<>();
    for (String k : r.all("keyword")) if (!k.trim().isEmpty() && !k.equals("null")) kw.add(k.trim());
    if (!kw.isEmpty() && kw.stream().noneMatch(text::contains)) return false;
    if (!s(j.get("title")).contains(r.q("title")) || !companyName(j).contains(r.q("company"))) return false;
    for (String f : new String[] {"jobnature", "subnature", "industry", "qualification", "jobtype", "companyref"})
      if (!r.q(f).isEmpty() && !r.q(f).equals(j.get(f))) return false;
    return true;
  }

  static String companyName(Map<String, Object> j) { return s(m(db.get("companies")).get(j.get("companyref"))); }

  static String pref(String type, Object ref) {
    for (Object o : l(m(db.get("portalRefs")).get(type))) if (s(l(o).get(1)).equals(s(ref))) return s(l(o).get(0));
    return s(ref);
  }

  static Map<String, Object> newUser(Map<String, Object> u) {
    for (String k : new String[] {"saved", "applied", "educations", "works", "requests"}) u.putIfAbsent(k, new ArrayList<>());
    u.putIfAbsent("disclosecv", "false");
    return u;
  }

  static String session(Req r, Map<String, Object> u) {
    String sid = hex();
    sessions.put(sid, u);
    r.cookie = "SID=" + sid + "; Domain=.example; Path=/";
    return sid;
  }

  static String result(String id, String name, String key) {
    return "<result>" + el("id", id) + el("name", name) + (key == null ? "" : el("description", key)) + "</result>";
  }

  static String el(String tag, Object v) { return "<" + tag + ">" + esc(v) + "</" + tag + ">"; }

  static String esc(Object v) {
    return s(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  /** The app edits "&amp;" away before parsing job lists and turns "#38;" back into "&". */
  static String amp(Object v) { return s(v).replace("&", "#38;"); }

  // ---- small helpers and JSON

  static Map<String, Object> m(Object o) { return (Map<String, Object>) o; }
  static List<Object> l(Object o) { return o instanceof List ? (List<Object>) o : new ArrayList<>(); }
  static List<Map<String, Object>> list(String k) { return (List) db.get(k); }
  static String s(Object o) { return o == null ? "" : String.valueOf(o); }
  static boolean truth(Object o) { return Boolean.TRUE.equals(o) || "true".equals(o); }
  static boolean same(Object a, Object b) { return s(a).equals(s(b)); }
  static String hex() { return String.format("%016x%016x", rnd.nextLong(), rnd.nextLong()); }
  static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }

  static int n(Object o) {
    if (o instanceof Number) return ((Number) o).intValue();
    try { return Integer.parseInt(s(o).trim()); } catch (NumberFormatException e) { return 0; }
  }

  static double dbl(Object o) {
    if (o instanceof Number) return ((Number) o).doubleValue();
    try { return Double.parseDouble(s(o).trim().replace(',', '.')); } catch (NumberFormatException e) { return 0; }
  }

  static Map<String, Object> find(List<Map<String, Object>> from, String key, Object v) {
    for (Map<String, Object> a : from) if (same(a.get(key), v)) return a;
    return null;
  }

  static int nextId(List<Map<String, Object>> from) {
    int max = 0;
    for (Map<String, Object> a : from) max = Math.max(max, n(a.get("id")));
    return max + 1;
  }

  static Map<String, Object> obj(Object... kv) {
    Map<String, Object> o = new LinkedHashMap<>();
    for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
    return o;
  }

  static String json(Object o) {
    if (o instanceof String) {
      StringBuilder b = new StringBuilder("\"");
      for (char c : ((String) o).toCharArray()) b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
      return b.append('"').toString();
    }
    StringJoiner j;
    if (o instanceof Map) {
      j = new StringJoiner(",", "{", "}");
      for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) j.add(json(s(e.getKey())) + ":" + json(e.getValue()));
    } else if (o instanceof List) {
      j = new StringJoiner(",", "[", "]");
      for (Object v : (List<?>) o) j.add(json(v));
    } else return String.valueOf(o); // numbers, booleans, null
    return j.toString();
  }

  /** A small JSON reader: objects to LinkedHashMap, arrays to ArrayList, integers to Long. */
  static final class Json {
    final String t;
    int i;
    Json(String t) { this.t = t; }

    Object value() {
      ws();
      char c = t.charAt(i);
      if (c == '{') {
        Map<String, Object> o = new LinkedHashMap<>();
        if (t.charAt(skip()) == '}') { i++; return o; }
        do { String k = (String) value(); ws(); i++; o.put(k, value()); ws(); } while (t.charAt(i++) == ',');
        return o;
      }
      if (c == '[') {
        List<Object> a = new ArrayList<>();
        if (t.charAt(skip()) == ']') { i++; return a; }
        do { a.add(value()); ws(); } while (t.charAt(i++) == ',');
        return a;
      }
      if (c == '"') {
        StringBuilder b = new StringBuilder();
        for (i++; (c = t.charAt(i++)) != '"'; b.append(c))
          if (c == '\\') {
            c = t.charAt(i++);
            if (c == 'u') { c = (char) Integer.parseInt(t.substring(i, i + 4), 16); i += 4; }
            else c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
          }
        return b.toString();
      }
      int from = i;
      while (i < t.length() && ",}] \t\r\n".indexOf(t.charAt(i)) < 0) i++;
      String w = t.substring(from, i);
      if (w.equals("null")) return null;
      if (w.equals("true") || w.equals("false")) return Boolean.valueOf(w);
      return w.matches("-?\\d+") ? (Object) Long.valueOf(w) : (Object) Double.valueOf(w);
    }

    int skip() { i++; ws(); return i; }
    void ws() { while (i < t.length() && Character.isWhitespace(t.charAt(i))) i++; }
  }
}
