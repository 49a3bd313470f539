/*
 * Stand-in for the app's server (https://transit.example/GGCX/), for tests and local runs.
 * It runs on loopback (127.0.0.1) only and keeps its data in memory, loaded from a seed file;
 * nothing is saved. Endpoints: POST /GGCX/app/<name>.ap?<params>, answering
 * {"code":"00","data":...,"message":""} or {"code":"01","data":"","message":"<reason>"}.
 *
 * Seed file (JSON object):
 *   drivers:  [{phone, password, plate, busId, busTypeName, owner, lineId, lineName, runState, runStateName, seats}]
 *   lines:    [{lineId, lineName, stops: [{siteId, siteName, siteOrder, lat, lon}]}]
 *   shifts:   [{shiftId, lineId, busId, date: "yyyy-MM-dd" or "today" (day the server starts), time: "HH:mm", fare}]
 *   orders:   [{orderId, shiftId, origin, destination, peopleNum, phone, publisher, totalPay, state, type,
 *               publishTime (optional, "yyyy-MM-dd HH:mm:ss"; default the shift's begin time)}]
 *   imageUrl: "http://.../showImage.ap?imagePath="
 *   version:  {versionCode, versionName, versionDesc, versionUrl, isMustUpgrade}
 */
package stub.server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.*;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;
import java.util.stream.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {
    private static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Gson GSON = new Gson();

    // Seed records (filled by Gson; fields named as in the seed file).
    static final class Driver { String phone, password, plate, busId, busTypeName, owner, lineId, lineName, runState, runStateName; int seats; }
    static final class Stop { String siteId, siteName; int siteOrder; double lat, lon; }
    static final class Line { String lineId, lineName; List<Stop> stops = new ArrayList<>(); }
    static final class Shift { String shiftId, lineId, busId, date, time; double fare; transient LocalDateTime begin; }
    static final class Order {
        String orderId, shiftId, origin, destination, phone = "", publisher = "", state = "1", publishTime;
        int peopleNum, type = 1;
        double totalPay;
        transient long millis;
    }
    static final class Seed {
        List<Driver> drivers = List.of();
        List<Line> lines = List.of();
        List<Shift> shifts = List.of();
        List<Order> orders = List.of();
        String imageUrl = "";
        JsonObject version = new JsonObject();
    }

    /** A refusal: answered with code "01" and this message. */
    static final class Refusal extends RuntimeException { Refusal(String m) { super(m); } }

    private final HttpServer http;
    private Seed db; // not final: the api lambdas below read it
    private final Map<String, Line> lines = new HashMap<>();
    private final Map<String, Shift> shifts = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private int nextOrder = 1;
    private final Map<String, Function<Map<String, String>, JsonElement>> api = Map.of(
            "dValidPassByPhone.ap", q -> login(q.get("ownerPhone"), q.get("ownerPassword"), q.get("busPlate")),
            "findUrl.ap", q -> new JsonPrimitive(db.imageUrl),
            "getVersionInfo.ap", q -> db.version.deepCopy(),
            "getLineSite.ap", q -> lineSite(q.get("busId"), q.get("lineId"), q.get("time")),
            "getOrderList.ap", q -> orderList(q.get("busId"), q.get("shiftId")),
            "updateOrderState.ap", q -> board(q.get("orderId")),
            "insertPeopel.ap", this::insert,
            "getBusOrderTotel.ap", this::monthTotals,
            "getOrderListByShiftId.ap", q -> shiftOrders(q.get("shiftId")));

    private StubServer(HttpServer http, Seed db) {
        this.http = http;
        this.db = db;
        for (Line l : db.lines) { l.stops.sort(Comparator.comparingInt(t -> t.siteOrder)); lines.put(l.lineId, l); }
        for (Shift t : db.shifts) {
            t.begin = LocalDateTime.of("today".equals(t.date) ? LocalDate.now() : LocalDate.parse(t.date), LocalTime.parse(t.time));
            shifts.put(t.shiftId, t);
        }
        for (Order r : db.orders) {
            Shift t = shifts.get(r.shiftId);
            r.millis = r.publishTime != null ? parseTime(r.publishTime) : t != null ? millis(t.begin) : System.currentTimeMillis();
            orders.put(r.orderId, r);
        }
    }

    /** Binds 127.0.0.1:port (0 = any free port), loads the seed and starts serving. */
    public static StubServer start(int port, Path seed) throws IOException {
        Seed db = GSON.fromJson(Files.readString(seed, UTF_8), Seed.class);
        StubServer s = new StubServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0), db);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/GGCX/"; }

    public void stop() { http.stop(0); }

    /** args: [seed path (default seed.json or stubs/server/seed.json)] [port (default 8088)]. */
    public static void main(String[] args) throws IOException {
        Path seed = Paths.get(args.length > 0 ? args[0] : Files.exists(Paths.get("seed.json")) ? "seed.json" : "stubs/server/seed.json");
        System.out.println(start(args.length > 1 ? Integer.parseInt(args[1]) : 8088, seed).baseUrl());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), name = path.startsWith("/GGCX/app/") ? path.substring(10) : "";
            Function<Map<String, String>, JsonElement> f = api.get(name);
            if (f == null) { send(ex, 404, "not found"); return; }
            if (!"POST".equals(ex.getRequestMethod())) { send(ex, 405, "POST only"); return; }
            ex.getRequestBody().readAllBytes();
            Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
            JsonObject out;
            try {
                synchronized (this) { out = obj("code", "00", "data", f.apply(q), "message", ""); }
            } catch (Refusal r) {
                out = obj("code", "01", "data", "", "message", r.getMessage());
            }
            send(ex, 200, out.toString());
        } catch (RuntimeException e) {
            send(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] b = text.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", (status == 200 ? "application/json" : "text/plain") + ";charset=UTF-8");
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
    }

    private static Map<String, String> parse(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null && !raw.isEmpty()) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return m;
    }

    // ---- endpoints (called holding the lock) ----

    private JsonElement login(String phone, String password, String plate) {
        for (Driver d : db.drivers) {
            if (!Objects.equals(d.phone, phone) || !Objects.equals(d.password, password) || !Objects.equals(d.plate, plate)) continue;
            Shift s = shiftOn(d.busId, null, LocalDate.now());
            return obj("ownerPhone", d.phone, "ownerPassword", d.password, "lineId", d.lineId, "lineName", d.lineName,
                    "owner", d.owner, "busPlate", d.plate, "busTypeName", d.busTypeName, "busId", d.busId,
                    "shiftId", s == null ? "" : s.shiftId, "runState", d.runState, "runStateName", d.runStateName);
        }
        throw new Refusal("手机号、密码或车牌号错误");
    }

    private JsonElement lineSite(String busId, String lineId, String time) {
        LocalDate day;
        try { day = LocalDate.parse(time.trim()); } catch (RuntimeException e) { throw new Refusal("日期格式错误"); }
        Shift s = shiftOn(busId, lineId, day);
        JsonArray a = new JsonArray();
        if (s != null) for (Stop st : line(s.lineId).stops)
            a.add(obj("lineId", s.lineId, "relId", s.lineId + "_" + st.siteId, "siteId", st.siteId, "siteName", st.siteName,
                    "siteOrder", st.siteOrder, "sitelat", st.lat, "sitelon", st.lon, "upordown", "0", "shiftId", s.shiftId,
                    "pay", money(s.fare), "beginTime", DT.format(s.begin)));
        return a;
    }

    private JsonArray orderList(String busId, String shiftId) {
        JsonArray a = new JsonArray();
        for (Order r : orders.values()) {
            Shift s = shifts.get(r.shiftId);
            if (s != null && is(busId, s.busId) && is(shiftId, s.shiftId)) a.add(json(r));
        }
        return a;
    }

    private JsonElement board(String orderId) {
        Order r = orders.get(String.valueOf(orderId));
        if (r == null) throw new Refusal("订单不存在");
        r.state = "2";
        return json(r);
    }

    private JsonElement insert(Map<String, String> q) {
        Shift s = shifts.get(String.valueOf(q.get("shiftId")));
        if (s == null) throw new Refusal("班次不存在");
        if (!s.busId.equals(q.get("orderBus"))) throw new Refusal("该班次不属于此车辆");
        if (!is(q.get("lineId"), s.lineId)) throw new Refusal("该班次不属于此线路");
        int from = stopOrder(s.lineId, q.get("origin")), to = stopOrder(s.lineId, q.get("destination"));
        if (from < 0 || to < 0) throw new Refusal("上车或下车站点不在该线路上");
        if (from >= to) throw new Refusal("上车站点须在下车站点之前");
        Order r = new Order();
        if ((r.peopleNum = intParam(q.get("peopleNum"), 0)) < 1) throw new Refusal("乘车人数至少为1");
        try {
            r.totalPay = blank(q.get("totalPay")) ? s.fare * r.peopleNum : Double.parseDouble(q.get("totalPay").trim());
            r.millis = blank(q.get("publishTime")) ? System.currentTimeMillis() : parseTime(q.get("publishTime"));
        } catch (RuntimeException e) { throw new Refusal("金额或时间格式错误"); }
        do { r.orderId = "order" + nextOrder++; } while (orders.containsKey(r.orderId));
        r.shiftId = s.shiftId;
        r.origin = q.get("origin");
        r.destination = q.get("destination");
        r.phone = q.getOrDefault("contactPhone", "");
        r.publisher = q.getOrDefault("contact", "");
        orders.put(r.orderId, r);
        return json(r);
    }

    private JsonElement monthTotals(Map<String, String> q) {
        YearMonth month;
        try { month = YearMonth.parse(q.getOrDefault("beginTime", "").trim()); } catch (RuntimeException e) { throw new Refusal("日期格式错误"); }
        int page = Math.max(1, intParam(q.get("page"), 1)), row = Math.max(1, intParam(q.get("row"), 10));
        String busId = q.get("busId"), lineId = q.get("lineId");
        List<Shift> list = shifts.values().stream()
                .filter(s -> YearMonth.from(s.begin).equals(month) && is(busId, s.busId) && is(lineId, s.lineId))
                .sorted(Comparator.comparing((Shift s) -> s.begin).reversed()).collect(Collectors.toList());
        JsonArray shown = new JsonArray();
        for (Shift s : list.subList(Math.min(list.size(), (page - 1) * row), Math.min(list.size(), page * row))) {
            int people = people(s);
            shown.add(obj("shiftId", s.shiftId, "shiftName", line(s.lineId).lineName + " " + s.begin.toLocalTime().toString().substring(0, 5), "beginTime", millis(s.begin),
                    "publishTime", millis(s.begin), "isDel", "0", "peopleNumCount", people, "remainSites", bus(s.busId).seats - people,
                    "shift_time", 0, "totalShiftCount", money(pay(s)), "type", "1"));
        }
        JsonArray rows = new JsonArray();
        rows.add(obj("shift", shown, "totalCount", money(list.stream().map(this::pay).reduce(BigDecimal.ZERO, BigDecimal::add))));
        return obj("rows", rows, "total", list.size());
    }

    private JsonElement shiftOrders(String shiftId) {
        Shift s = shifts.get(String.valueOf(shiftId));
        if (s == null) throw new Refusal("班次不存在");
        return obj("orderList", orderList(null, s.shiftId), "peopleNumCount", String.valueOf(people(s)), "totalShiftCount", money(pay(s)));
    }

    // ---- helpers ----

    private JsonObject json(Order r) {
        Shift s = shifts.get(r.shiftId);
        String line = s == null ? "" : line(s.lineId).lineName;
        return obj("orderId", r.orderId, "shiftId", r.shiftId, "origin", r.origin, "destination", r.destination,
                "peopleNum", r.peopleNum, "phone", r.phone, "publishTime", r.millis, "publisher", r.publisher,
                "orderBus", s == null ? "" : s.busId, "busType", s == null ? "" : bus(s.busId).busTypeName, "iconPath", "",
                "shift_name", line, "shiftName", line, "state", r.state, "totalPay", r.totalPay, "type", r.type);
    }

    /** A JSON object from key/value pairs (values turned to JSON by Gson; null becomes ""). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] == null ? new JsonPrimitive("") : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private Shift shiftOn(String busId, String lineId, LocalDate day) {
        return shifts.values().stream()
                .filter(s -> s.begin.toLocalDate().equals(day) && s.busId.equals(busId) && is(lineId, s.lineId))
                .min(Comparator.comparing(s -> s.begin)).orElse(null);
    }

    private Line line(String lineId) { return lines.getOrDefault(lineId, new Line()); }

    private Driver bus(String busId) {
        return db.drivers.stream().filter(d -> Objects.equals(d.busId, busId)).findFirst().orElseGet(Driver::new);
    }

    /** siteOrder of the stop with this name (or id) on the line, or -1. */
    private int stopOrder(String lineId, String stop) {
        for (Stop st : line(lineId).stops) if (Objects.equals(st.siteName, stop) || Objects.equals(st.siteId, stop)) return st.siteOrder;
        return -1;
    }

    private int people(Shift s) { return of(s).mapToInt(r -> r.peopleNum).sum(); }

    private BigDecimal pay(Shift s) { return of(s).map(r -> BigDecimal.valueOf(r.totalPay)).reduce(BigDecimal.ZERO, BigDecimal::add); }

    private Stream<Order> of(Shift s) { return orders.values().stream().filter(r -> r.shiftId.equals(s.shiftId)); }

    private static String money(Object x) { return new BigDecimal(x.toString()).stripTrailingZeros().toPlainString(); }

    private static long parseTime(String t) {
        return millis((t = t.trim()).length() <= 10 ? LocalDate.parse(t).atStartOfDay() : LocalDateTime.parse(t, DT));
    }

    private static long millis(LocalDateTime d) { return d.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(); }

    private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    /** True if the wanted value is not given, or matches. */
    private static boolean is(String want, String have) { return blank(want) || want.equals(have); }

    private static int intParam(String s, int def) {
        try { return blank(s) ? def : Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return def; }
    }
}
