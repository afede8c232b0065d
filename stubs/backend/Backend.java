// Stand-in for the app's backend (the server behind R.string.base_url), which can't be had here:
// a small HTTP server on 127.0.0.1 (JDK's com.sun.net.httpserver) with the endpoints the app calls
// (and the privacy policy page api/getPolicyInfo names) and its state in memory. The start run and
// the tests start it. Config answers are plain values that keep the VIP gate in force; billing
// answers unpaid, and only a test's own call (makeVip) makes a user VIP. The auth API's form values
// are RSA-encrypted for the real server and can't be read here: those calls are answered for the
// user signed in on the session cookie.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import app.databinding.ui.list.media.ApiSigner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Backend {
    /** The port R.string.base_url names. */
    public static final int PORT = 18766;
    private static Backend instance;

    /** One request as the server received it. */
    public static class Request {
        public final String path;
        public final Map<String, String> params;

        Request(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }
    }

    private static class Account {
        String id, username, passwordHash, nickName, loginType;
        int isVip;
        String vipType = "", vipDay = "", vipExpire = "";
    }

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private String latestVersion = "2.1.7";
    private String latestNotes = "";
    private int payMethod = 1;
    private int wxPayMethod = 1;
    private int uploads;
    private String policyPage = POLICY_PAGE;
    private boolean adsClosed;
    private boolean couponsOffered = true;
    private boolean uploadsRefused;

    /** The privacy policy page api/getPolicyInfo names, served here under that path. */
    public static final String POLICY_PAGE = "policy/privacy.html";

    private Backend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server once per process and returns it. */
    public static synchronized Backend start() {
        if (instance == null) {
            try {
                instance = new Backend();
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in cannot listen on " + PORT, e);
            }
        }
        return instance;
    }

    /** The requests received so far, oldest first. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Forgets the requests and all accounts. */
    public synchronized void reset() {
        requests.clear();
        accounts.clear();
        sessions.clear();
        latestVersion = "2.1.7";
        latestNotes = "";
        payMethod = 1;
        wxPayMethod = 1;
        uploads = 0;
        policyPage = POLICY_PAGE;
        adsClosed = false;
        couponsOffered = true;
        uploadsRefused = false;
    }

    /** A test's own call: the user becomes a VIP (member type, remaining days). */
    public synchronized void makeVip(String username, String vipType, String vipDay) {
        Account a = accounts.get(username);
        a.isVip = 1;
        a.vipType = vipType;
        a.vipDay = vipDay;
    }

    /** A test's own call: the newest version the version check reports. */
    public synchronized void setLatestVersion(String versionName, String notes) {
        latestVersion = versionName;
        latestNotes = notes;
    }

    /**
     * A test's own call: the pay switches (payMethod 1 both, 2 WeChat, 3 Alipay; wxPayMethod 1 the
     * H5 pay page, 2 WeChat app pay). The switches still say that saving needs VIP.
     */
    public synchronized void setPaySwitches(int payMethod, int wxPayMethod) {
        this.payMethod = payMethod;
        this.wxPayMethod = wxPayMethod;
    }

    /** A test's own call: the page api/getPolicyInfo names, or null to answer it with an error. */
    public synchronized void setPolicyPage(String pageUrl) {
        policyPage = pageUrl;
    }

    /** A test's own call: the ad config answers closeAd 1 (ads off). */
    public synchronized void setAdsClosed(boolean closed) {
        adsClosed = closed;
    }

    /** A test's own call: whether the VIP activity config offers its coupons (one per plan). */
    public synchronized void setCouponsOffered(boolean offered) {
        couponsOffered = offered;
    }

    /** A test's own call: api/uploadImage answers with an error. */
    public synchronized void setUploadsRefused(boolean refused) {
        uploadsRefused = refused;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            params.putAll(parseMultipart(body, type.substring(type.indexOf("boundary=") + 9)));
        } else {
            params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
        }
        requests.add(new Request(path, params));
        if (path.equals(POLICY_PAGE)) {
            send(ex, "text/html; charset=utf-8", POLICY_HTML.getBytes(StandardCharsets.UTF_8));
            return;
        }
        Account session = sessionAccount(ex);
        JsonObject out;
        switch (path) {
            case "wxPayOnConfig/viewNewOnLoading":
                send(ex, "text/html; charset=utf-8", cashierPage(params).getBytes(StandardCharsets.UTF_8));
                return;
            case "api/queryAdIdByPackage":
                out = adConfig();
                break;
            case "api/querySwitchByPackage":
                out = ok();
                JsonObject data = new JsonObject();
                data.addProperty("if_need_vip", true);
                data.addProperty("payMethod", payMethod);
                data.addProperty("wxPayMethod", wxPayMethod);
                data.addProperty("payReferer", "http://127.0.0.1:" + PORT + "/");
                out.add("data", data);
                break;
            case "api/querySupportQq":
                out = ok();
                out.addProperty("obj", "800012345");
                break;
            case "api/getPolicyInfo":
                if (policyPage == null) {
                    out = fail("no policy page");
                } else {
                    out = ok();
                    JsonObject policy = new JsonObject();
                    policy.addProperty("id", 1);
                    policy.addProperty("pageUrl", policyPage);
                    out.add("obj", policy);
                }
                break;
            case "api/appIsRenew":
                JsonObject update = new JsonObject();
                update.addProperty("versionName", latestVersion);
                update.addProperty("renewContent", latestNotes);
                update.addProperty("appName", "铃声制作");
                update.addProperty("apkUrl", "http://127.0.0.1:" + PORT + "/download/app.apk");
                update.addProperty("isRenew", 0);
                out = signed(update);
                break;
            case "api/userIsVip":
                out = session == null ? fail("请先登录") : signed(userJson(session));
                break;
            case "api/doRegister":
                out = register(ex, params);
                break;
            case "api/dologin":
                Account a = accounts.get(params.get("username"));
                if (a == null || !a.passwordHash.equals(params.get("pwd"))) {
                    out = fail("账号或密码错误");
                } else {
                    startSession(ex, a);
                    out = ok();
                    out.add("obj", userJson(a));
                }
                break;
            case "api/doLoginOnNew":
            case "api/updatePswOnNew":
                out = session == null ? fail("账号或密码错误") : signed(userJson(session));
                break;
            case "api/delAccount":
                Account gone = accounts.get(params.get("username"));
                if (gone == null || !gone.passwordHash.equals(params.get("password"))) {
                    out = fail("注销失败");
                } else {
                    accounts.remove(gone.username);
                    sessions.values().remove(gone.username);
                    out = ok();
                }
                break;
            case "api/queryVipPriceByKey":
                out = ok();
                JsonArray plans = new JsonArray();
                plans.add(plan("11", "月度会员", "19.9", "39", "", "1", 0));
                plans.add(plan("12", "季度会员", "39.9", "99", "热销", "2", 0));
                plans.add(plan("14", "年度会员", "88", "199", "超值", "4", 1));
                out.add("obj", plans);
                out.addProperty("isWechatAppPay", wxPayMethod == 2);
                out.addProperty("isAliAppPay", false);
                break;
            case "api/vip/queryActivityConfig":
                out = activityConfig();
                break;
            case "wxPayOnConfig/createOrderOnPackageName":
                out = ok();
                JsonObject pay = new JsonObject();
                pay.addProperty("appId", "wx5a7c3e0f12d4b6a8");
                pay.addProperty("partnerId", "1600000001");
                // The prepay id is derived here from the order code; a real one is issued by
                // WeChat for the order.
                pay.addProperty("prepayId", "wx" + params.get("code"));
                pay.addProperty("packageValue", "Sign=WXPay");
                pay.addProperty("nonceStr", UUID.randomUUID().toString().replace("-", ""));
                pay.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
                // The sign is a fixed "0" here, whereas a real answer carries a signature over
                // these fields for WeChat to check.
                pay.addProperty("sign", "0");
                out.add("data", pay);
                break;
            case "wxPayOnConfig/queryOrderStatusOnPackageName":
                // Billing answers unpaid: no order is ever paid here.
                out = ok();
                JsonObject state = new JsonObject();
                state.addProperty("trade_state", "NOTPAY");
                out.add("data", state);
                break;
            case "orderApi/getOrderStatus":
                // 2 would be paid; billing answers unpaid (1) for every order.
                out = ok();
                out.addProperty("data", 1);
                break;
            case "api/uploadImage":
                if (uploadsRefused) {
                    out = fail("upload refused");
                    break;
                }
                uploads++;
                out = ok();
                out.addProperty("obj", "http://127.0.0.1:" + PORT + "/uploads/" + uploads + "-" + params.get("file"));
                break;
            case "api/saveContact":
                out = ok();
                break;
            default:
                out = fail("unknown endpoint " + path);
        }
        send(ex, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** The cashier page for an order: its name and the link that opens WeChat or Alipay. */
    private String cashierPage(Map<String, String> params) throws IOException {
        String code = params.getOrDefault("code", "");
        String link = "alipay".equals(params.get("type"))
                ? "alipays://platformapi/startapp?appId=20000067&orderCode=" + URLEncoder.encode(code, "UTF-8")
                : "weixin://wap/pay?prepayid=wx" + URLEncoder.encode(code, "UTF-8");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>确认订单</title></head><body>"
                + "<p>" + params.getOrDefault("name", "") + "</p>"
                + "<a id=\"pay\" href=\"" + link + "\">立即支付</a>"
                + "<script>window.AndroidJs && AndroidJs.showH5Loading();location.href=document.getElementById('pay').href;</script>"
                + "</body></html>";
    }

    private static JsonObject plan(String id, String name, String price, String originalPrice, String paperWork,
                                   String productKey, int isSelect) {
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("accName", name);
        p.addProperty("productPrice", price);
        p.addProperty("productOriginalPrice", originalPrice);
        p.addProperty("paperWork", paperWork);
        p.addProperty("productKey", productKey);
        p.addProperty("isSelect", isSelect);
        return p;
    }

    /** The VIP activity: a new-user offer of two hours and, when offered, a coupon for each plan. */
    private JsonObject activityConfig() {
        JsonObject o = ok();
        JsonObject config = new JsonObject();
        config.addProperty("activeType", 1);
        config.addProperty("activeName", "新人专享");
        config.addProperty("newUserTime", 2 * 60 * 60 * 1000);
        o.add("obj", config);
        JsonArray coupons = new JsonArray();
        if (couponsOffered) {
            coupons.add(coupon(31, "1", "5"));
            coupons.add(coupon(32, "2", "10"));
            coupons.add(coupon(34, "4", "20"));
        }
        o.add("couponList", coupons);
        return o;
    }

    private static JsonObject coupon(long id, String vipType, String price) {
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("cDown", 30);
        c.addProperty("price", price);
        c.addProperty("vipType", vipType);
        c.addProperty("retContent", "限时立减" + price + "元");
        return c;
    }

    private static final String POLICY_HTML = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<title>隐私政策</title></head><body><h3>隐私政策</h3>"
            + "<p>铃声制作由本公司提供。我们只在您录音、剪辑和保存作品时申请麦克风和存储权限，"
            + "音频只保存在您的设备上；账号只用于识别会员状态；语音转文字的片段识别后不保留；"
            + "我们不向第三方出售您的信息；您可以在个人中心注销账号。</p></body></html>";

    private JsonObject register(HttpExchange ex, Map<String, String> params) {
        String username = params.get("username");
        if (accounts.containsKey(username)) {
            JsonObject o = fail("账号已存在");
            o.addProperty("code", 1);
            return o;
        }
        Account a = new Account();
        a.id = String.valueOf(accounts.size() + 1000);
        a.username = username;
        a.passwordHash = params.get("pwd");
        a.nickName = params.getOrDefault("nickName", username);
        a.loginType = params.getOrDefault("loginType", "1");
        accounts.put(username, a);
        startSession(ex, a);
        JsonObject o = ok();
        o.add("obj", userJson(a));
        return o;
    }

    private JsonObject adConfig() {
        JsonObject o = ok();
        o.addProperty("status", 1);
        o.addProperty("adAppId", "5001121");
        o.addProperty("splashCodeId", "887382976");
        o.addProperty("videoCodeId", "945000001");
        o.addProperty("dialogCodeId", "945000002");
        o.addProperty("bannerCodeId", "945000003");
        o.addProperty("closeAd", adsClosed ? 1 : 0);
        o.addProperty("vacationNormal", 1);
        o.addProperty("adGeneralMode", 1);
        o.addProperty("isShowSplashAd", 1);
        return o;
    }

    /** An auth API answer: the data as a string and its signature, which the app checks. */
    private JsonObject signed(JsonObject data) {
        JsonObject o = ok();
        String s = data.toString();
        o.addProperty("data", s);
        o.addProperty("objKey", ApiSigner.sign(s));
        return o;
    }

    private JsonObject userJson(Account a) {
        JsonObject u = new JsonObject();
        u.addProperty("id", a.id);
        u.addProperty("username", a.username);
        u.addProperty("nickName", a.nickName);
        u.addProperty("loginType", a.loginType);
        u.addProperty("isVip", a.isVip);
        u.addProperty("vipType", a.vipType);
        u.addProperty("vipDay", a.vipDay);
        u.addProperty("vipExpire", a.vipExpire);
        return u;
    }

    private Account sessionAccount(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies == null) {
            return null;
        }
        for (String header : cookies) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("session") && sessions.containsKey(kv[1])) {
                    return accounts.get(sessions.get(kv[1]));
                }
            }
        }
        return null;
    }

    /** Signs the account in on a new session cookie. */
    private void startSession(HttpExchange ex, Account a) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, a.username);
        ex.getResponseHeaders().add("Set-Cookie", "session=" + token + "; Path=/");
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("msg", "success");
        return o;
    }

    private static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", -1);
        o.addProperty("msg", msg);
        return o;
    }

    private static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            m.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return m;
    }

    /** A multipart form: plain parts by value, a file part by its file name and, as name.size, its length. */
    private static Map<String, String> parseMultipart(byte[] body, String boundary) {
        Map<String, String> m = new LinkedHashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String head = part.substring(0, end);
            String value = part.substring(end + 4, part.length() - 2);
            String name = headerValue(head, "name");
            String file = headerValue(head, "filename");
            if (file != null) {
                m.put(name, new String(file.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                m.put(name + ".size", String.valueOf(value.length()));
            } else {
                m.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static String headerValue(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int start = i + key.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
