/*
 * Stand-in for the app's gateway server (ICApi.CMS_URL), push gateway (ICApi.PUSH_URL) and version
 * server (ICApi.VERSION_URL), which can't be had here. A small HTTP server on 127.0.0.1: it loads
 * users, org lookups, customers, materials, contracts, orders, boards, news and the current app
 * version from one data file (stubs/gateway/data.json) and answers every request from that data
 * and from what the app has sent since it started. Nothing is written back to the file.
 *
 *   POST /gateway/api/gwService              JSON envelope {"ApiName","Body"}, dispatched on ApiName
 *   POST /gw/api.asmx/userPushHistory        form post (also /gw/api.asmx/pushRegistration)
 *   POST /clickRateGW/api/checkVersion/form  form post
 *   GET  /gateway/photo/<id>                 photos posted to the boards
 *
 * Run: java -cp <classes>:gson-2.11.0.jar stub.GatewayServer [port] [data file]
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GatewayServer {

    /** An order notice as sendOrderNotice recorded it. */
    public static class OrderNotice {
        public final String vbeln;
        public final List<String> recipients;

        OrderNotice(String vbeln, List<String> recipients) {
            this.vbeln = vbeln;
            this.recipients = Collections.unmodifiableList(recipients);
        }
    }

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final DateTimeFormatter POST_TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
    private static final String[] CUST_KEYS = {"custID", "kunnr", "name1", "name2", "city1", "stceg", "street",
            "telNumber", "telExtens", "faxNumber", "faxExtens", "loevm", "lzone", "bzirk", "bukrs", "vkorg"};
    private static final String[] GROUP_USER_KEYS = {"userID", "pernr", "nachn", "vorna", "telNumber", "telExtens",
            "faxNumber", "faxExtens", "mobile", "headShot", "email", "gender", "type"};
    private static final String[] NEWS_KEYS = {"newsId", "sourceId", "title", "uploadImage", "content", "type",
            "startDate", "endDate"};
    private static final int PAGE = 20;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject data;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, String> passwordMd5 = new HashMap<>();   // userID -> md5 of the password
    private final Map<String, String> pushTokens = new HashMap<>();    // userID -> token
    private final Map<String, String> vbelnBySeq = new HashMap<>();    // cart orderSeq -> vbeln
    private final Map<String, byte[]> photos = new HashMap<>();
    private final List<OrderNotice> notices = new ArrayList<>();
    private int lastId;

    private GatewayServer(int port, JsonObject data) throws IOException {
        this.data = data;
        for (JsonObject u : list("users")) {
            passwordMd5.put(s(u, "userID"), md5(s(u, "password")));
        }
        for (JsonObject o : list("orders")) {
            if (o.has("daysAgo")) {
                o.addProperty("audat", LocalDate.now().minusDays(o.get("daysAgo").getAsLong()).format(DAY));
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/gateway/api/gwService", new Handler() {
            Map<String, Object> handle(HttpExchange ex, byte[] body) {
                JsonObject envelope;
                try {
                    envelope = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                } catch (RuntimeException e) {
                    return reply("99", "無法解析的請求");
                }
                Map<String, String> p = new HashMap<>();
                JsonElement b = envelope.get("Body");
                if (b != null && b.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : b.getAsJsonObject().entrySet()) {
                        JsonElement v = e.getValue();
                        p.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.isJsonNull() ? "" : v.toString());
                    }
                }
                return dispatch(str(envelope.get("ApiName")), p);
            }
        });
        Handler form = new Handler() {
            Map<String, Object> handle(HttpExchange ex, byte[] body) {
                String path = ex.getRequestURI().getPath();
                String api = path.startsWith("/clickRateGW") ? "checkVersion"
                        : path.substring(path.lastIndexOf('/') + 1);
                return dispatch(api, parseForm(new String(body, StandardCharsets.UTF_8)));
            }
        };
        http.createContext("/gw/api.asmx/", form);
        http.createContext("/clickRateGW/api/checkVersion/form", form);
        http.createContext("/gateway/photo/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                byte[] img;
                synchronized (GatewayServer.this) {
                    img = photos.get(path.substring(path.lastIndexOf('/') + 1));
                }
                if (img == null) {
                    ex.sendResponseHeaders(404, -1);
                } else {
                    ex.getResponseHeaders().set("Content-Type", img[0] == (byte) 0x89 ? "image/png" : "image/jpeg");
                    ex.sendResponseHeaders(200, img.length);
                    ex.getResponseBody().write(img);
                }
                ex.close();
            }
        });
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "gateway-stub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
    }

    public static GatewayServer start(int port, File dataFile) throws IOException {
        JsonObject data;
        try (Reader r = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        GatewayServer server = new GatewayServer(port, data);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The push token the app registered for this user, or null. */
    public synchronized String pushToken(String userId) {
        return pushTokens.get(userId);
    }

    /** The order notices sent since start, oldest first. */
    public synchronized List<OrderNotice> orderNotices() {
        return new ArrayList<>(notices);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File file = new File(args.length > 1 ? args[1] : "stubs/gateway/data.json");
        GatewayServer server = start(port, file);
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    /** Reads the request, answers HTTP 200 with the JSON the subclass gives. */
    private abstract class Handler implements HttpHandler {
        abstract Map<String, Object> handle(HttpExchange ex, byte[] body);

        public void handle(HttpExchange ex) throws IOException {
            Map<String, Object> answer;
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                for (int n; (n = in.read(chunk)) > 0; ) {
                    buf.write(chunk, 0, n);
                }
                synchronized (GatewayServer.this) {
                    answer = handle(ex, buf.toByteArray());
                }
            } catch (RuntimeException e) {
                answer = reply("99", "伺服器錯誤: " + e);
            }
            byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
    }

    private Map<String, Object> dispatch(String api, Map<String, String> p) {
        switch (api) {
            case "login": return login(p);
            case "inco1List": return ok("inco1List", rows(list("inco1"), "inco1", "bezei"));
            case "inco2List": return ok("inco2List", rows(list("inco2"), "inco2", "bezei"));
            case "transportList": return ok("transportList", rows(list("transports"), "transID", "transName"));
            case "orderTypeList": return orderTypeList(p);
            case "getNoticeGroupUserList": return groupUsers(p);
            case "pushRegistration": return pushRegistration(p);
            case "userPushHistory": return userPushHistory(p);
            case "checkVersion": return checkVersion(p);
            case "modAppPwd": return modAppPwd(p);
            case "clientList": return clientList(p);
            case "ZBAPI_GET_CUSTOMER_CREDIT": return customerCredit(p);
            case "ZSD_GET_TVSTZ": return defaultShippingPoint(p);
            case "getTvstzList": return ok("list", rows(where(list("shippingPoints"), "vkorg", p.get("vkorg")),
                    "vkorg", "tvstzId", "tvstzName"));
            case "ZSD_GET_MATNR_PRICE": return materialPrices(p);
            case "ZSD_GET_CUST_CONTRACT2": return contracts(p);
            case "ZSD_GET_CUST_CONTRACT1": return contractLines(p);
            case "ZSD_SALESORDER_CREATE": return createOrder(p);
            case "sendOrderNotice": return sendOrderNotice(p);
            case "ZSD_QUERY_ORDER": return queryOrders(p);
            case "ZSD_GET_SALESORDER": return getOrder(p);
            case "ZSD_SALESORDER_MODIFY": return modifyOrder(p);
            case "getBoardsList": return ok("boardList", rows(list("boards"), "boardID", "boardName"));
            case "getBoardMsgList": return boardMsgList(p);
            case "addBoardMsg": return addPost(p, null);
            case "addBoardReplyMsg": return addPost(p, p.get("msgID"));
            case "getBoardReplyMsgList": return replyList(p);
            case "deleteBoardMsg": return deletePost("boardMsgs", "msgID", p);
            case "deleteBoardReplyMsg": return deletePost("boardReplies", "remsgID", p);
            default: return reply("99", "未知的 ApiName: " + api);
        }
    }

    // ---- sign-in, lookups, push, version, password ----

    private Map<String, Object> login(Map<String, String> p) {
        JsonObject u = first(list("users"), "user_name", p.get("user_name"));
        if (u == null || !passwordMd5.get(s(u, "userID")).equalsIgnoreCase(val(p, "password"))) {
            return reply("01", "帳號或密碼錯誤");
        }
        Map<String, Object> r = reply("00", "登入成功");
        for (String k : new String[] {"bukrs", "bukrsName", "vkorg", "vkorgName"}) {
            r.put(k, s(u, k));
        }
        r.put("appUserInfo", row(u, "userID", "userName", "email"));
        return r;
    }

    private Map<String, Object> orderTypeList(Map<String, String> p) {
        JsonObject u = user(p.get("userID"));
        if (u == null) return noUser();
        return ok("orderTypeList", rows(where(list("orderTypes"), "bukrs", s(u, "bukrs")),
                "otCode", "otName", "orderType", "bukrs"));
    }

    private Map<String, Object> groupUsers(Map<String, String> p) {
        JsonElement g = data.getAsJsonObject("groupUsers").get(val(p, "ngrName"));
        return ok("list", rows(g == null ? new ArrayList<JsonObject>() : objects(g.getAsJsonArray()), GROUP_USER_KEYS));
    }

    private Map<String, Object> pushRegistration(Map<String, String> p) {
        if (user(p.get("userId")) == null) return noUser();
        if (val(p, "token").isEmpty()) return reply("01", "缺少推播代碼");
        pushTokens.put(p.get("userId"), p.get("token"));
        return reply("00", "推播註冊成功");
    }

    private Map<String, Object> userPushHistory(Map<String, String> p) {
        String userId = p.get("userId");
        if (user(userId) == null) return noUser();
        String last = val(p, "lastNewsId");
        List<JsonObject> news = new ArrayList<>();
        for (JsonObject n : list("news")) {
            JsonArray to = n.getAsJsonArray("userIds");
            boolean forUser = to == null || to.contains(new com.google.gson.JsonPrimitive(userId));
            if (forUser && (last.isEmpty() || s(n, "newsId").compareTo(last) > 0)) news.add(n);
        }
        news.sort((a, b) -> {
            int c = s(b, "startDate").compareTo(s(a, "startDate"));
            return c != 0 ? c : s(b, "newsId").compareTo(s(a, "newsId"));
        });
        return ok("pushList", rows(news, NEWS_KEYS));
    }

    private Map<String, Object> checkVersion(Map<String, String> p) {
        JsonObject v = data.getAsJsonObject("version");
        Map<String, Object> versions = row(v, "versionNo", "updateNote", "updateUrl");
        String url = s(v, "updateUrl");
        if (url.startsWith("/")) versions.put("updateUrl", baseUrl() + url);
        boolean newer = compareVersions(s(v, "versionNo"), val(p, "versionNo")) > 0;
        Map<String, Object> r = !newer ? reply("00", "已是最新版本")
                : v.has("forced") && v.get("forced").getAsBoolean()
                ? reply("0023", "請更新至新版本 " + s(v, "versionNo"))
                : reply("0022", "有新版本 " + s(v, "versionNo"));
        r.put("versions", versions);
        return r;
    }

    private Map<String, Object> modAppPwd(Map<String, String> p) {
        String userId = p.get("userID");
        if (user(userId) == null) return noUser();
        if (!passwordMd5.get(userId).equalsIgnoreCase(val(p, "password"))) return reply("01", "舊密碼錯誤");
        if (val(p, "newPassword").isEmpty()) return reply("01", "新密碼不可空白");
        passwordMd5.put(userId, p.get("newPassword").toLowerCase());
        return reply("00", "密碼修改成功");
    }

    // ---- customers, prices, contracts, orders ----

    private Map<String, Object> clientList(Map<String, String> p) {
        JsonObject u = user(p.get("userID"));
        if (u == null) return noUser();
        List<JsonObject> custs = new ArrayList<>();
        for (JsonElement k : u.getAsJsonArray("customers")) {
            JsonObject c = customer(k.getAsString());
            if (c != null) custs.add(c);
        }
        return ok("custList", rows(custs, CUST_KEYS));
    }

    private Map<String, Object> customerCredit(Map<String, String> p) {
        JsonObject c = customer(p.get("pKunnr"));
        if (c == null) return reply("01", "查無客戶 " + val(p, "pKunnr"));
        Map<String, Object> credit = new LinkedHashMap<>();
        credit.put("pOblig", availableCredit(c));
        return ok("custCredit", credit);
    }

    /** The customer's credit limit less price times quantity of its orders. */
    private double availableCredit(JsonObject cust) {
        double used = 0;
        for (JsonObject o : where(list("orders"), "kunnr", s(cust, "kunnr"))) {
            used += d(o, "cmpre") * d(o, "kwmeng");
        }
        return d(cust, "creditLimit") - used;
    }

    private Map<String, Object> defaultShippingPoint(Map<String, String> p) {
        JsonObject c = customer(p.get("pKunnr"));
        if (c == null || !s(c, "vkorg").equals(val(p, "pWerks")) || s(c, "vstel").isEmpty()) {
            return reply("01", "查無出貨點");
        }
        return ok("tvstz", row(c, "vstel", "route"));
    }

    private Map<String, Object> materialPrices(Map<String, String> p) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject m : list("materials")) {
            for (JsonObject price : objects(m.getAsJsonArray("prices"))) {
                if (fits(price, "vkorg", p.get("pVkorg")) && fits(price, "auart", p.get("pAuart"))
                        && fits(price, "inco1", p.get("pInco1"))) {
                    Map<String, Object> r = row(m, "matnr", "maktx");
                    r.put("kbetr", d(price, "kbetr"));
                    out.add(r);
                    break;
                }
            }
        }
        return ok("matnrPriceList", out);
    }

    private Map<String, Object> contracts(Map<String, String> p) {
        String day = digits(val(p, "pGueen"));
        String auart = val(p, "pAuart");
        JsonObject cust = customer(p.get("pKunnr"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject k : where(list("contracts"), "kunnr", p.get("pKunnr"))) {
            boolean valid = digits(s(k, "guebg")).compareTo(day) <= 0 && digits(s(k, "gueen")).compareTo(day) >= 0;
            if (!valid || !(auart.isEmpty() || auart.equals("*") || auart.equals(s(k, "auart")))) continue;
            for (JsonObject item : objects(k.getAsJsonArray("items"))) {
                Map<String, Object> r = row(k, "vbeln", "auart", "auarth", "vkorg", "kunnr");
                r.put("name1", cust == null ? "" : s(cust, "name1"));
                r.put("matnr", s(item, "matnr"));
                r.put("maktx", s(item, "maktx"));
                r.put("guebg", s(k, "guebg"));
                r.put("gueen", s(k, "gueen"));
                r.put("kbetr", d(item, "kbetr"));
                out.add(r);
            }
        }
        return ok("custContract2List", out);
    }

    private Map<String, Object> contractLines(Map<String, String> p) {
        JsonObject k = first(list("contracts"), "vbeln", p.get("pVbeln"));
        if (k == null) return reply("01", "查無合約 " + val(p, "pVbeln"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject item : objects(k.getAsJsonArray("items"))) {
            Map<String, Object> r = row(k, "kunnr");
            r.putAll(row(item, "matnr", "maktx", "zterm", "werks", "vstel", "route", "inco1", "inco2", "bzirk"));
            r.put("zmeng", d(item, "zmeng"));
            r.put("kbetr", d(item, "kbetr"));
            out.add(r);
        }
        return ok("custContract1List", out);
    }

    private Map<String, Object> createOrder(Map<String, String> p) {
        String seq = val(p, "orderSeq");
        if (vbelnBySeq.containsKey(seq)) {  // the same cart line sent again: the order already exists
            return created(vbelnBySeq.get(seq));
        }
        String kunnr = !val(p, "kunag").isEmpty() ? p.get("kunag")
                : !val(p, "kunwe").isEmpty() ? p.get("kunwe") : val(p, "kunnr");
        JsonObject cust = customer(kunnr);
        if (cust == null) return reply("01", "查無客戶 " + kunnr);
        double qty = number(p.get("kwmeng"));
        double price = number(p.get("kbetr"));
        if (!(qty > 0) || !(price >= 0)) return reply("01", "數量或單價錯誤");
        if (val(p, "matnr").isEmpty()) return reply("01", "缺少物料");
        JsonObject line = null;
        if (!val(p, "vgbel").isEmpty()) {
            JsonObject k = first(list("contracts"), "vbeln", p.get("vgbel"));
            line = k == null ? null : first(objects(k.getAsJsonArray("items")), "matnr", p.get("matnr"));
            if (line == null) return reply("01", "合約 " + p.get("vgbel") + " 查無物料 " + p.get("matnr"));
            if (qty > d(line, "zmeng") + 1e-9) {
                return reply("01", "數量超過合約剩餘數量 " + fmt(d(line, "zmeng")));
            }
        }
        double available = availableCredit(cust);
        if (price * qty > available + 1e-6) {
            return reply("01", "超過客戶信用額度，可用額度 " + fmt(available));
        }
        if (line != null) line.addProperty("zmeng", d(line, "zmeng") - qty);

        String vbeln = String.format("%010d", nextId("orders", "vbeln"));
        JsonObject o = new JsonObject();
        LocalDateTime now = LocalDateTime.now();
        o.addProperty("vbeln", vbeln);
        o.addProperty("kunnr", kunnr);
        o.addProperty("name3", val(p, "kunweName"));
        o.addProperty("bukrs", s(cust, "bukrs"));
        o.addProperty("vkorg", val(p, "vkorg").isEmpty() ? s(cust, "vkorg") : p.get("vkorg"));
        o.addProperty("werks", val(p, "plant"));
        o.addProperty("matnr", p.get("matnr"));
        o.addProperty("arktx", val(p, "matnrName"));
        o.addProperty("cmpre", price);
        o.addProperty("kwmeng", qty);
        o.addProperty("fkimg", 0.0);
        o.addProperty("audat", now.format(DAY));
        o.addProperty("erzet", now.format(TIME));
        o.addProperty("auart", val(p, "auart"));
        o.addProperty("vgbel", val(p, "vgbel"));
        o.addProperty("userID", val(p, "userID"));
        data.getAsJsonArray("orders").add(o);
        vbelnBySeq.put(seq, vbeln);
        return created(vbeln);
    }

    private Map<String, Object> created(String vbeln) {
        Map<String, Object> r = reply("00", "訂單 " + vbeln + " 建立成功");
        r.put("vbeln", vbeln);
        return r;
    }

    private Map<String, Object> sendOrderNotice(Map<String, String> p) {
        String vbeln = val(p, "vbeln");
        if (first(list("orders"), "vbeln", vbeln) == null) return reply("01", "查無訂單 " + vbeln);
        List<String> to = new ArrayList<>();
        for (String mail : val(p, "groupusermail").split(",")) {
            if (!mail.trim().isEmpty()) to.add(mail.trim());
        }
        if (to.isEmpty()) return reply("01", "訂單 " + vbeln + " 未選擇通知人員");
        notices.add(new OrderNotice(vbeln, to));
        return reply("00", "訂單 " + vbeln + " 已通知 " + to.size() + " 人");
    }

    private Map<String, Object> queryOrders(Map<String, String> p) {
        String from = digits(val(p, "pBegdat"));
        String to = digits(val(p, "pEnddat"));
        String vbeln = val(p, "pVbeln").trim();
        String kunnr = val(p, "pKunnr").trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : list("orders")) {
            JsonObject cust = customer(s(o, "kunnr"));
            String day = s(o, "audat");
            if ((!from.isEmpty() && day.compareTo(from) < 0) || (!to.isEmpty() && day.compareTo(to) > 0)) continue;
            if (!vbeln.isEmpty() && !s(o, "vbeln").equals(vbeln)) continue;
            if (!kunnr.isEmpty() && !s(o, "kunnr").equals(kunnr)
                    && !(cust != null && s(cust, "name1").contains(kunnr))) continue;
            if (!val(p, "pWerks").isEmpty() && !s(o, "vkorg").equals(p.get("pWerks"))) continue;
            if (!val(p, "pBukrs").isEmpty() && !s(o, "bukrs").equals(p.get("pBukrs"))) continue;
            found.add(o);
        }
        found.sort((a, b) -> (s(b, "audat") + s(b, "erzet") + s(b, "vbeln"))
                .compareTo(s(a, "audat") + s(a, "erzet") + s(a, "vbeln")));  // newest first
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject o : found) {
            JsonObject cust = customer(s(o, "kunnr"));
            Map<String, Object> r = row(o, "bukrs");
            r.put("name1", cust == null ? "" : s(cust, "name1"));
            r.put("werks", s(o, "werks"));
            r.put("name2", cust == null ? "" : s(cust, "name2"));
            r.put("kunnr", s(o, "kunnr"));
            r.put("name3", !s(o, "name3").isEmpty() || cust == null ? s(o, "name3") : s(cust, "name1"));
            r.put("vbeln", s(o, "vbeln"));
            // The app shows new Date(audat + erzet + 8 h): audat is the order day's midnight here,
            // erzet the time of day less those 8 hours, both in ms, so the stored time shows.
            LocalDate day = LocalDate.parse(s(o, "audat"), DAY);
            long midnight = day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            long wall = day.atTime(LocalTime.parse(s(o, "erzet"), TIME)).atZone(ZoneId.systemDefault())
                    .toInstant().toEpochMilli();
            r.put("audat", String.valueOf(midnight));
            r.put("erzet", String.valueOf(wall - midnight - 28800000L));
            r.put("arktx", s(o, "arktx"));
            r.putAll(quantities(o));
            out.add(r);
        }
        return ok("orderList", out);
    }

    private Map<String, Object> quantities(JsonObject o) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("cmpre", d(o, "cmpre"));
        r.put("kwmeng", d(o, "kwmeng"));
        r.put("fkimg", d(o, "fkimg"));
        r.put("fkimg1", d(o, "kwmeng") - d(o, "fkimg"));
        return r;
    }

    private Map<String, Object> getOrder(Map<String, String> p) {
        JsonObject o = first(list("orders"), "vbeln", p.get("pVbeln"));
        if (o == null) return reply("01", "查無訂單 " + val(p, "pVbeln"));
        Map<String, Object> order = row(o, "vbeln");
        order.putAll(quantities(o));
        return ok("order", order);
    }

    private Map<String, Object> modifyOrder(Map<String, String> p) {
        JsonObject o = first(list("orders"), "vbeln", p.get("iVbeln"));
        if (o == null) return reply("01", "查無訂單 " + val(p, "iVbeln"));
        double qty = number(p.get("iLfimg"));
        if (!(qty >= 0)) return reply("01", "數量錯誤");
        if (qty < d(o, "fkimg")) return reply("01", "開單數量不能小於已發數量 " + fmt(d(o, "fkimg")));
        JsonObject k = s(o, "vgbel").isEmpty() ? null : first(list("contracts"), "vbeln", s(o, "vgbel"));
        JsonObject line = k == null ? null : first(objects(k.getAsJsonArray("items")), "matnr", s(o, "matnr"));
        double more = qty - d(o, "kwmeng");
        if (line != null) {  // a contract order gives back or draws the difference from its contract line
            if (more > d(line, "zmeng") + 1e-9) {
                return reply("01", "數量超過合約剩餘數量 " + fmt(d(line, "zmeng")));
            }
            line.addProperty("zmeng", d(line, "zmeng") - more);
        }
        o.addProperty("kwmeng", qty);
        return reply("00", "訂單 " + s(o, "vbeln") + " 數量改為 " + fmt(qty));
    }

    // ---- message boards ----

    private Map<String, Object> boardMsgList(Map<String, String> p) {
        if (first(list("boards"), "boardID", p.get("boardID")) == null) return reply("01", "查無討論區");
        List<JsonObject> posts = where(list("boardMsgs"), "boardID", p.get("boardID"));
        Collections.reverse(posts);  // newest first
        int start = (int) Math.max(0, number(val(p, "startRow").isEmpty() ? "0" : p.get("startRow")));
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = start; i < posts.size() && i < start + PAGE; i++) {
            JsonObject m = posts.get(i);
            Map<String, Object> r = post(m, "msgID");
            r.put("boardID", s(m, "boardID"));
            r.put("row", i + 1);
            List<JsonObject> replies = where(list("boardReplies"), "msgID", s(m, "msgID"));
            Collections.reverse(replies);  // the newest reply first, as the list shows the first one
            List<Map<String, Object>> rs = new ArrayList<>();
            for (JsonObject re : replies) rs.add(post(re, "remsgID"));
            r.put("replyTotal", replies.size());
            r.put("replyList", rs.isEmpty() ? "" : rs);
            out.add(r);
        }
        return ok("boardMsgList", out);
    }

    private Map<String, Object> replyList(Map<String, String> p) {
        if (first(list("boardMsgs"), "msgID", p.get("msgID")) == null) return reply("01", "查無留言");
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject re : where(list("boardReplies"), "msgID", p.get("msgID"))) {
            Map<String, Object> r = post(re, "remsgID");
            r.put("msgID", s(re, "msgID"));
            out.add(r);
        }
        return ok("boardReplyMsgList", out);
    }

    /** A post or reply as the app reads it, with its author's name, gender and headshot. */
    private Map<String, Object> post(JsonObject m, String idKey) {
        JsonObject author = user(s(m, "createUser"));
        Map<String, Object> r = row(m, idKey, "postTime", "postContent", "createUser");
        boolean photo = !s(m, "photoId").isEmpty();
        r.put("postWidth", photo ? (Object) m.get("postWidth").getAsInt() : "");
        r.put("postHeight", photo ? (Object) m.get("postHeight").getAsInt() : "");
        r.put("photoURL", photo ? baseUrl() + "/gateway/photo/" + s(m, "photoId") : "");
        r.put("userName", author == null ? "" : s(author, "userName"));
        r.put("headshot", author == null ? "" : s(author, "headshot"));
        r.put("gender", author == null ? "" : s(author, "gender"));
        return r;
    }

    /** addBoardMsg (parent null) and addBoardReplyMsg (parent = the post's msgID). */
    private Map<String, Object> addPost(Map<String, String> p, String parent) {
        if (user(p.get("userID")) == null) return noUser();
        if (parent == null ? first(list("boards"), "boardID", p.get("boardID")) == null
                : first(list("boardMsgs"), "msgID", parent) == null) {
            return reply("01", parent == null ? "查無討論區" : "查無留言");
        }
        String content = val(p, "postContent");
        String photo = val(p, "postPhoto");
        if (content.trim().isEmpty() && photo.isEmpty()) return reply("01", "內容不可空白");
        String idKey = parent == null ? "msgID" : "remsgID";
        JsonObject m = new JsonObject();
        m.addProperty(idKey, String.valueOf(nextId(parent == null ? "boardMsgs" : "boardReplies", idKey)));
        if (parent == null) m.addProperty("boardID", p.get("boardID")); else m.addProperty("msgID", parent);
        m.addProperty("createUser", p.get("userID"));
        m.addProperty("postTime", LocalDateTime.now().format(POST_TIME));
        m.addProperty("postContent", content);
        if (!photo.isEmpty()) {
            byte[] img;
            BufferedImage image;
            try {
                img = Base64.getMimeDecoder().decode(photo);
                image = ImageIO.read(new ByteArrayInputStream(img));
            } catch (IllegalArgumentException | IOException e) {
                image = null;
                img = null;
            }
            if (image == null) return reply("01", "無法讀取的圖片");
            String id = "p" + (++lastId) + (img[0] == (byte) 0x89 ? ".png" : ".jpg");
            photos.put(id, img);
            m.addProperty("photoId", id);
            m.addProperty("postWidth", image.getWidth());
            m.addProperty("postHeight", image.getHeight());
        }
        data.getAsJsonArray(parent == null ? "boardMsgs" : "boardReplies").add(m);
        Map<String, Object> r = reply("00", "留言成功");
        r.put(idKey, s(m, idKey));
        return r;
    }

    private long nextId(String table, String idKey) {
        long max = 0;
        for (JsonObject m : list(table)) max = Math.max(max, Long.parseLong(s(m, idKey)));
        return max + 1;
    }

    /** deleteBoardMsg (with the post's replies) and deleteBoardReplyMsg: only the author's own. */
    private Map<String, Object> deletePost(String table, String idKey, Map<String, String> p) {
        JsonObject m = first(list(table), idKey, p.get(idKey));
        if (m == null) return reply("01", "查無留言");
        if (!s(m, "createUser").equals(val(p, "userID"))) return reply("01", "只能刪除自己的留言");
        data.getAsJsonArray(table).remove(m);
        if (idKey.equals("msgID")) {
            for (JsonObject re : where(list("boardReplies"), "msgID", s(m, "msgID"))) {
                data.getAsJsonArray("boardReplies").remove(re);
            }
        }
        return reply("00", "刪除成功");
    }

    // ---- helpers ----

    private static Map<String, Object> reply(String code, String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("returnCode", code);
        r.put("returnMsg", msg);
        return r;
    }

    private static Map<String, Object> ok(String key, Object value) {
        Map<String, Object> r = reply("00", "");
        r.put(key, value);
        return r;
    }

    private static Map<String, Object> noUser() {
        return reply("01", "查無使用者");
    }

    private JsonObject user(String userId) {
        return first(list("users"), "userID", userId);
    }

    private JsonObject customer(String kunnr) {
        return first(list("customers"), "kunnr", kunnr);
    }

    private List<JsonObject> list(String key) {
        JsonArray a = data.getAsJsonArray(key);
        return a == null ? new ArrayList<JsonObject>() : objects(a);
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    private static List<JsonObject> where(List<JsonObject> rows, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : rows) {
            if (s(o, key).equals(value)) out.add(o);
        }
        return out;
    }

    private static JsonObject first(List<JsonObject> rows, String key, String value) {
        List<JsonObject> found = where(rows, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** A price row fits when its key is "*" or equals what the app sent. */
    private static boolean fits(JsonObject o, String key, String sent) {
        return s(o, key).equals("*") || s(o, key).equals(sent);
    }

    /** The given keys of a record, each as a string, "" where the data has none. */
    private static Map<String, Object> row(JsonObject o, String... keys) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (String k : keys) r.put(k, s(o, k));
        return r;
    }

    private static List<Map<String, Object>> rows(List<JsonObject> list, String... keys) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject o : list) out.add(row(o, keys));
        return out;
    }

    private static String s(JsonObject o, String key) {
        return str(o.get(key));
    }

    private static String str(JsonElement e) {
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double d(JsonObject o, String key) {
        return number(s(o, key));
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static String val(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static String digits(String date) {
        return date.replaceAll("[^0-9]", "");
    }

    private static String fmt(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(part(x, i), part(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return p;
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
