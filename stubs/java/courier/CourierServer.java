// Stand-in for the courier backend (HTTP at Dom.ALL_Path, WebSocket at Dom.Socket_Path), which
// can't be had. It answers what the rider app sends and reads, from state kept in memory: users,
// SMS codes (sent to this server's log, its stand-in SMS gateway), tokens, uploads and orders.
// Orders and verified riders come from a data file; the customer side posts new orders to
// /customer/postorder, and they are pushed to every rider listening on the socket.
package courier;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class CourierServer {
    static final String OPEN = "Waiting";
    static final Map<String, String> STATUS_TEXT = new HashMap<>();

    static {
        STATUS_TEXT.put(OPEN, "待接单");
        STATUS_TEXT.put("Picking", "待取货");
        STATUS_TEXT.put("Delivereding", "送货中");
        STATUS_TEXT.put("Delivereded", "已送达");
        STATUS_TEXT.put("Settled", "已结算");
        STATUS_TEXT.put("Safeguarding", "未完成");
    }

    static class User {
        String uid, phone, pwd, nickname = "", face = "", thirdid = "", hasauth = "0", authed = "0";
        String paypwd, easeName, easePwd, realname, idcard;
        List<String> authImages;
        double withdrawn;
    }

    static class Order {
        final Map<String, String> fields = new LinkedHashMap<>();
        String status = OPEN;
        User rider;
        long needpick, fnpick;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String[]> sms = new HashMap<>();       // smsid -> phone, code
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<WebSocket, String> riders = new HashMap<>();   // socket -> user id
    private final HttpServer http;
    private final WebSocketServer socket;
    private final CountDownLatch socketStarted = new CountDownLatch(1);
    private int counter;

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int wsPort = args.length > 1 ? Integer.parseInt(args[1]) : 8081;
        String data = args.length > 2 ? args[2] : "stubs/orders.json";
        CourierServer server = new CourierServer(httpPort, wsPort, new FileInputStream(data));
        System.out.println("courier stand-in: http://127.0.0.1:" + server.getHttpPort()
                + "  ws://127.0.0.1:" + server.getWsPort());
    }

    /**
     * Starts both servers on 127.0.0.1 (port 0 picks a free port) with the riders and orders of
     * the data file.
     */
    public CourierServer(int httpPort, int wsPort, InputStream data) throws Exception {
        JSONObject file = new JSONObject(new String(data.readAllBytes(), StandardCharsets.UTF_8));
        JSONArray riderList = file.getJSONArray("riders");
        for (int i = 0; i < riderList.length(); i++) {
            JSONObject r = riderList.getJSONObject(i);
            User u = newUser(r.getString("phone"), r.getString("pwd"));
            u.nickname = r.optString("nickname", u.phone);
            u.hasauth = r.optString("hasauth", "0");
            u.authed = r.optString("authed", "0");
            u.thirdid = r.optString("thirdid", "");
        }
        JSONArray orderList = file.getJSONArray("orders");
        for (int i = 0; i < orderList.length(); i++) {
            JSONObject o = orderList.getJSONObject(i);
            Map<String, String> form = new HashMap<>();
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                form.put(key, o.getString(key));
            }
            Order order = addOrder(form);
            if (form.containsKey("rider")) {
                order.rider = userByPhone(form.get("rider"));
                order.status = form.get("status");
                // deadlines in minutes from the server's start; negative ones have passed
                order.needpick = now() + 60 * Long.parseLong(form.getOrDefault("pickmin", "30"));
                order.fnpick = now() + 60 * Long.parseLong(form.getOrDefault("finishmin", "90"));
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::handle);
        http.start();
        socket = new OrderSocket(new InetSocketAddress("127.0.0.1", wsPort));
        socket.setReuseAddr(true);
        socket.start();
        socketStarted.await();
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getWsPort() {
        return socket.getPort();
    }

    public void stop() throws InterruptedException {
        http.stop(0);
        socket.stop(1000);
    }

    /**
     * The last code the stand-in SMS gateway sent to this phone, as its log shows it.
     */
    public synchronized String lastCodeSentTo(String phone) {
        String code = null;
        for (String[] entry : sms.values()) {
            if (entry[0].equals(phone)) {
                code = entry[1];
            }
        }
        return code;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        JSONObject reply;
        try {
            if (path.startsWith("/upload/")) {
                byte[] image;
                synchronized (this) {
                    image = uploads.get(path.substring(8));
                }
                if (image != null) {
                    send(ex, 200, "image/jpeg", image);
                    return;
                }
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> form = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), form, files);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), form);
            }
            synchronized (this) {
                reply = answer(path, form, files, "http://" + ex.getRequestHeaders().getFirst("Host"));
            }
        } catch (Exception e) {
            reply = fail("服务器错误：" + e);
        }
        if (reply == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/json;charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, Map<String, String> f, Map<String, byte[]> files, String base)
            throws JSONException {
        switch (path) {
            case "/user/sendsms": return sendSms(f);
            case "/user/register": return register(f);
            case "/user/login": return login(f);
            case "/customer/postorder": return postOrder(f);
        }
        if (!path.startsWith("/user/") && !path.startsWith("/order/") && !path.startsWith("/comm/")
                && !path.startsWith("/auth/")) {
            return null;
        }
        User u = tokens.get(f.get("logintoken"));
        if (u == null) {
            return fail("登录已失效，请重新登录");
        }
        switch (path) {
            case "/user/updatenickname":
                if (empty(f.get("nickname"))) return fail("昵称不能为空");
                u.nickname = f.get("nickname");
                return ok("修改成功", "");
            case "/user/updateface":
                if (empty(f.get("face"))) return fail("头像不能为空");
                u.face = f.get("face");
                return ok("修改成功", "");
            case "/user/setpaypwd":
            case "/user/resetpwd": {
                if (!codeMatches(f.get("smsid"), f.get("code"), u.phone)) return fail("验证码错误");
                if (empty(f.get("pwd"))) return fail("密码不能为空");
                if (path.endsWith("setpaypwd")) u.paypwd = f.get("pwd"); else u.pwd = f.get("pwd");
                return ok("修改成功", "");
            }
            case "/user/updatephone": {
                String phone = f.get("phone");
                if (empty(phone)) return fail("手机号不能为空");
                if (!codeMatches(f.get("smsid"), f.get("code"), phone)) return fail("验证码错误");
                User other = userByPhone(phone);
                if (other != null && other != u) return fail("该手机号已注册");
                u.phone = phone;
                return ok("修改成功", "");
            }
            case "/user/bindtxinfo": {
                String openid = f.get("openid");
                if (empty(openid)) return fail("微信授权失败");
                User other = userByThirdId(openid);
                if (other != null && other != u) return fail("该微信已绑定其他账号");
                u.thirdid = openid;
                return ok("绑定成功", "");
            }
            case "/user/postmycash": return withdraw(u, f.get("total"));
            case "/comm/supload": {
                byte[] file = files.get("file");
                if (file == null || file.length == 0) return fail("没有上传文件");
                String name = (++counter) + ".jpg";
                uploads.put(name, file);
                return ok("上传成功", base + "/upload/" + name);
            }
            case "/auth/rider": return authRider(u, f);
            case "/order/getorderlist": {
                JSONArray list = new JSONArray();
                for (Order o : orders.values()) {
                    if (o.rider == u && o.status.equals(f.get("status"))) list.put(detail(o));
                }
                return ok("", list);
            }
            case "/order/graborder": return grab(u, orders.get(f.get("orderid")));
            case "/order/getorderinfo": {
                Order o = orders.get(f.get("orderid"));
                if (o == null) return fail("订单不存在");
                if (o.rider != null && o.rider != u) return fail("该订单已被其他骑手接单");
                return ok("", detail(o));
            }
            case "/order/pickorder":
            case "/order/finishorder": {
                Order o = orders.get(f.get("orderid"));
                if (o == null || o.rider != u) return fail("订单不存在");
                boolean pick = path.endsWith("pickorder");
                if (!o.status.equals(pick ? "Picking" : "Delivereding")) {
                    return fail("订单当前状态为" + STATUS_TEXT.get(o.status) + "，不能" + (pick ? "取货" : "送达"));
                }
                if (!uploads.containsKey(uploadName(f.get("img")))) return fail("请先上传照片");
                o.fields.put(pick ? "pickimg" : "finishimg", f.get("img"));
                if (!pick) o.fields.put("finishdist", String.valueOf(f.get("dist")));
                o.status = pick ? "Delivereding" : "Delivereded";
                return ok(pick ? "已取货" : "已送达", "");
            }
        }
        return null;
    }

    private JSONObject sendSms(Map<String, String> f) throws JSONException {
        String phone = f.get("phone");
        if (empty(phone)) return fail("手机号不能为空");
        String smsid = "S" + (++counter);
        String code = String.valueOf(1000 + random.nextInt(9000));
        sms.put(smsid, new String[]{phone, code});
        System.out.println("[sms gateway] to " + phone + ": 验证码 " + code + " (smsid " + smsid + ")");
        return ok("发送成功", new JSONObject().put("smsid", smsid));
    }

    private boolean codeMatches(String smsid, String code, String phone) {
        String[] entry = sms.get(smsid);
        if (entry == null || !entry[0].equals(phone) || !entry[1].equals(code)) {
            return false;
        }
        sms.remove(smsid);
        return true;
    }

    private JSONObject register(Map<String, String> f) throws JSONException {
        String phone = f.get("phone");
        if (empty(phone)) return fail("手机号不能为空");
        if (empty(f.get("pwd"))) return fail("密码不能为空");
        if (!codeMatches(f.get("smsid"), f.get("code"), phone)) return fail("验证码错误");
        if (userByPhone(phone) != null) return fail("该手机号已注册");
        String thirdid = f.containsKey("thirdid") ? f.get("thirdid") : "";
        if (!empty(thirdid) && userByThirdId(thirdid) != null) return fail("该微信已绑定其他账号");
        User u = newUser(phone, f.get("pwd"));
        u.nickname = empty(f.get("nickname")) ? phone : f.get("nickname");
        u.face = empty(f.get("uface")) ? "" : f.get("uface");
        u.thirdid = empty(thirdid) ? "" : thirdid;
        System.out.println("[register] " + phone + " as " + u.uid);
        return ok("注册成功", new JSONObject().put("user", userJson(u, "")));
    }

    private JSONObject login(Map<String, String> f) throws JSONException {
        User u;
        if ("2".equals(f.get("lgtype"))) {
            u = empty(f.get("thirdid")) ? null : userByThirdId(f.get("thirdid"));
            if (u == null) return fail("该微信尚未注册，请完善信息");
        } else {
            u = userByPhone(f.get("phone"));
            if (u == null || !u.pwd.equals(f.get("pwd"))) return fail("账号或密码错误");
        }
        String token = String.format("%016x%016x", random.nextLong(), random.nextLong());
        tokens.put(token, u);
        System.out.println("[login] " + u.phone + " (" + u.uid + ")");
        JSONObject ease = new JSONObject().put("uuid", u.uid).put("uname", u.easeName).put("uupwd", u.easePwd);
        return ok("登录成功", new JSONObject().put("user", userJson(u, token)).put("ease", ease));
    }

    private JSONObject withdraw(User u, String total) throws JSONException {
        double amount;
        try {
            amount = Double.parseDouble(total);
        } catch (RuntimeException e) {
            return fail("请输入正确的金额");
        }
        if (!(amount > 0)) return fail("请输入正确的金额");
        double balance = 0 - u.withdrawn;
        for (Order o : orders.values()) {
            if (o.rider == u && (o.status.equals("Delivereded") || o.status.equals("Settled"))) {
                balance += Double.parseDouble(o.fields.get("total")) + Double.parseDouble(o.fields.get("useradd"));
            }
        }
        if (amount > balance + 1e-9) return fail(String.format("余额不足，可提现%.2f元", balance));
        u.withdrawn += amount;
        System.out.println("[cash] " + u.phone + " withdraws " + amount);
        return ok("提交成功", "");
    }

    private JSONObject authRider(User u, Map<String, String> f) throws JSONException {
        if (empty(f.get("authrealname"))) return fail("请填写真实姓名");
        if (empty(f.get("authidcard"))) return fail("请填写身份证号");
        List<String> images = new ArrayList<>();
        for (String key : new String[]{"authidcardfront", "authidcardbg", "authhandcardimg", "authjszcardimg",
                "authxszcardimg", "authcarimg"}) {
            if (!uploads.containsKey(uploadName(f.get(key)))) return fail("请上传全部六张照片");
            images.add(f.get(key));
        }
        u.realname = f.get("authrealname");
        u.idcard = f.get("authidcard");
        u.authImages = images;
        u.hasauth = "1";
        return ok("提交成功，请等待审核", "");
    }

    private JSONObject grab(User u, Order o) throws JSONException {
        if (o == null) return fail("订单不存在");
        if (!o.status.equals(OPEN)) return fail("订单已被抢");
        o.rider = u;
        o.status = "Picking";
        o.needpick = now() + 30 * 60;
        o.fnpick = now() + 90 * 60;
        System.out.println("[grab] order " + o.fields.get("id") + " by " + u.phone);
        for (Map.Entry<WebSocket, String> e : riders.entrySet()) {
            if (!e.getValue().equals(u.uid) && e.getKey().isOpen()) {
                e.getKey().send(new JSONObject().put("cmd", "delorder").put("body", o.fields.get("id")).toString());
            }
        }
        return ok("抢单成功", "");
    }

    /**
     * The customer side: a new open order, pushed to every listening rider.
     */
    private JSONObject postOrder(Map<String, String> f) throws JSONException {
        for (String key : new String[]{"slat", "slng", "elat", "elng", "total"}) {
            try {
                Double.parseDouble(f.get(key));
            } catch (RuntimeException e) {
                return fail("订单信息不完整：" + key);
            }
        }
        Order o = addOrder(f);
        System.out.println("[order] new order " + o.fields.get("id") + ": " + o.fields.get("cont"));
        String push = newOrderPush(o);
        for (WebSocket conn : riders.keySet()) {
            if (conn.isOpen()) conn.send(push);
        }
        return ok("下单成功", new JSONObject().put("id", o.fields.get("id")));
    }

    private Order addOrder(Map<String, String> f) {
        Order o = new Order();
        String id = String.valueOf(1000 + (++counter));
        for (String key : new String[]{"easeid", "mynick", "myface", "mp", "times", "saddr", "foaddr", "eaddr",
                "toaddr", "slat", "slng", "elat", "elng", "objtype", "objinfo", "foname", "fophone", "toname",
                "tophone", "total"}) {
            o.fields.put(key, f.containsKey(key) ? f.get(key) : "");
        }
        o.fields.put("id", id);
        o.fields.put("billnum", "B" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + id);
        o.fields.put("forward", f.containsKey("forward") ? f.get("forward") : "0");
        o.fields.put("timely", f.containsKey("timely") ? f.get("timely") : "0");
        o.fields.put("useradd", f.containsKey("useradd") ? f.get("useradd") : "0");
        o.fields.put("timestr", new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
        double km = distanceKm(Double.parseDouble(o.fields.get("slat")), Double.parseDouble(o.fields.get("slng")),
                Double.parseDouble(o.fields.get("elat")), Double.parseDouble(o.fields.get("elng")));
        o.fields.put("dist", String.format("%.1f", km));
        o.fields.put("cont", "新订单，从" + o.fields.get("saddr") + "到" + o.fields.get("eaddr") + "，运费"
                + o.fields.get("total") + "元");
        orders.put(id, o);
        return o;
    }

    private JSONObject detail(Order o) throws JSONException {
        JSONObject d = new JSONObject();
        for (Map.Entry<String, String> e : o.fields.entrySet()) {
            d.put(e.getKey(), e.getValue());
        }
        d.put("status", STATUS_TEXT.get(o.status));
        d.put("statuscode", o.status);
        d.put("needpick", String.valueOf(o.needpick));
        d.put("fnpick", String.valueOf(o.fnpick));
        return d;
    }

    private String newOrderPush(Order o) {
        try {
            Map<String, String> f = o.fields;
            JSONObject row = new JSONObject().put("id", f.get("id")).put("billnum", f.get("billnum"))
                    .put("dis", f.get("dist") + "公里").put("otype", f.get("objtype")).put("odesc", f.get("objinfo"))
                    .put("foaddr", f.get("saddr") + f.get("foaddr")).put("toaddr", f.get("eaddr") + f.get("toaddr"))
                    .put("price", f.get("total") + "元");
            JSONObject body = new JSONObject().put("id", f.get("id")).put("cont", f.get("cont"))
                    .put("list", new JSONArray().put(row).toString());
            return new JSONObject().put("cmd", "neworder").put("body", body).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- WebSocket ----

    private class OrderSocket extends WebSocketServer {
        OrderSocket(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onStart() {
            socketStarted.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        /**
         * init (and location) registers the socket for the sender's user id; the open orders are
         * pushed to it at once.
         */
        @Override
        public void onMessage(WebSocket conn, String message) {
            synchronized (CourierServer.this) {
                try {
                    JSONObject m = new JSONObject(message);
                    if (m.getString("cmd").equals("init") || m.getString("cmd").equals("location")) {
                        riders.put(conn, m.getString("from"));
                        System.out.println("[socket] " + m.getString("cmd") + " from " + m.getString("from"));
                        for (Order o : orders.values()) {
                            if (o.status.equals(OPEN)) conn.send(newOrderPush(o));
                        }
                    }
                } catch (JSONException e) {
                    conn.send("bad message");
                }
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            synchronized (CourierServer.this) {
                riders.remove(conn);
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            System.out.println("[socket] error: " + ex);
            socketStarted.countDown();
        }
    }

    // ---- helpers ----

    private User newUser(String phone, String pwd) {
        User u = new User();
        u.uid = "U" + (++counter);
        u.phone = phone;
        u.pwd = pwd;
        u.easeName = "rider" + u.uid.toLowerCase();
        u.easePwd = Long.toHexString(random.nextLong());
        users.put(u.uid, u);
        return u;
    }

    private User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) return u;
        }
        return null;
    }

    private User userByThirdId(String thirdid) {
        for (User u : users.values()) {
            if (u.thirdid.equals(thirdid)) return u;
        }
        return null;
    }

    private static JSONObject userJson(User u, String token) throws JSONException {
        return new JSONObject().put("uid", u.uid).put("token", token).put("nickname", u.nickname).put("face", u.face)
                .put("hasauth", u.hasauth).put("authed", u.authed).put("phone", u.phone)
                .put("paypwd", u.paypwd == null ? "0" : "1");
    }

    /** An uploaded file is named by its address or by its bare name. */
    private static String uploadName(String value) {
        return value == null ? "" : value.substring(value.lastIndexOf('/') + 1);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty() || s.equals("null");
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static JSONObject ok(String msg, Object data) throws JSONException {
        return new JSONObject().put("success", "true").put("msg", msg).put("data", data);
    }

    private static JSONObject fail(String msg) {
        try {
            return new JSONObject().put("success", "false").put("msg", msg).put("data", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseForm(String body, Map<String, String> form) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /**
     * Splits a multipart body into its text fields and its files, by the boundary.
     */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> form,
                                       Map<String, byte[]> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headerEnd > 0 && headerEnd < next) {
                String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
                String name = attribute(headers, "name");
                if (attribute(headers, "filename") != null) {
                    files.put(name, content);
                } else if (name != null) {
                    form.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) i = headers.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
