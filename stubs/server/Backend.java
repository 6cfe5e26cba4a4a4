// Stand-in for the app's backend server, which is not available (see StubServer and the README).
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/** State and answers of the server stand-in (see StubServer); every state method is synchronized. */
class Backend {

    private static final String LOGIN_EXPIRED = "登录失效";
    private static final String NOT_FRIENDS = "不是好友";
    private static final String NOT_SHARING = "对方未开启位置共享";

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject config;
    private final JsonArray products;
    private final JsonObject cities;

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<FriendRequest> friendRequests = new ArrayList<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<JsonObject> locationRequests = new ArrayList<>();
    private final List<JsonObject> locationReplies = new ArrayList<>();
    private long nextRequestId = 1;
    private int nextOrder = 1;

    Backend(String dataDir) throws IOException {
        config = read(dataDir, "config.json").getAsJsonObject();
        products = read(dataDir, "products.json").getAsJsonArray();
        cities = read(dataDir, "cities.json").getAsJsonObject();
    }

    private static JsonElement read(String dir, String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dir, name)), StandardCharsets.UTF_8));
    }

    /** The envelope answering an API call, or null for an unknown path. */
    synchronized String call(String path, String token, JsonObject in) {
        switch (path) {
            case "config": return data(configMap());
            case "user/login": return login(str(in, "userName"), str(in, "password"));
            case "user/register": return register(str(in, "userName"), str(in, "password"), str(in, "smsCode"));
            case "user/sendSmsCode": return sendSmsCode(str(in, "phone"));
            default: break;
        }
        User me = users.get(tokens.get(token == null ? "" : token));
        if (me == null) {
            return path.matches("user/.*|friend/.*|location/.*|city/.*|vip/.*") ? answer(401, LOGIN_EXPIRED) : null;
        }
        String other = str(in, "otherUserName");
        switch (path) {
            case "user/deleteUserBySelf": return deleteUser(me, str(in, "userName"));
            case "friend/list": return data(page(friendList(me), integer(in, "pageIndex"), 20));
            case "friend/requests": return data(page(pendingFor(me), integer(in, "pageIndex"), 200));
            case "friend/request": return requestFriend(me, other, str(in, "friendRemark"));
            case "friend/process": return processRequest(me, in.has("id") && !in.get("id").isJsonNull() ? in.get("id").getAsLong() : -1,
                    bool(in, "accept", false), str(in, "remark"));
            case "friend/isFriend":
                return !users.containsKey(other) ? answer(101, "对方未注册")
                        : me.friends.containsKey(other) ? answer(102, "已经是好友") : answer(0, "success");
            case "friend/delete": return deleteFriend(me, other);
            case "location/add":
                me.addFix(str(in, "address"), dbl(in, "latituide"), dbl(in, "logituide"));
                return answer(0, "success");
            case "location/last": {
                String refused = refusal(me, other);
                return refused != null ? answer(1, refused) : data(users.get(other).last);
            }
            case "location/sendLast":
                me.lastReport = System.currentTimeMillis();
                return answer(0, "success");
            case "location/request":
                locationRequests.add(record(me, "otherUserName", other, "requestCode", in.get("requestCode"), null, null));
                return answer(0, "success");
            case "location/reply":
                locationReplies.add(record(me, "friendUserName", str(in, "friendUserName"), "requestCode", in.get("requestCode"),
                        "agreement", in.get("agreement")));
                return answer(0, "success");
            case "location/isShared": {
                User user = users.get(str(in, "userName"));
                return data(user == null || user.sharing);
            }
            case "location/setShare":
                me.sharing = bool(in, "shareLocation", true);
                return answer(0, "success");
            case "location/history": return history(me, other, str(in, "day"));
            case "city/info": return data(contains(config.getAsJsonArray("free_cities"), str(in, "city")));
            case "vip/products": return data(products);
            case "vip/createOrder": return createOrder(me, in.has("productId") ? in.get("productId").getAsLong() : -1, str(in, "payType"));
            case "vip/orderStatus": {
                Order order = orders.get(str(in, "orderNo"));
                return order == null || !order.user.equals(me.userName) ? answer(1, "订单不存在") : data(order);
            }
            case "vip/userFeatures": return data(me.features.values());
            default: return null;
        }
    }

    // ---- accounts

    private String login(String userName, String password) {
        User user = users.get(userName);
        if (user == null || !user.password.equals(password)) {
            return answer(1, "用户名或密码错误");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, userName);
        JsonObject vo = new JsonObject();
        vo.addProperty("userName", userName);
        vo.addProperty("token", token);
        vo.add("config", gson.toJsonTree(configMap()));
        vo.add("userFeatures", gson.toJsonTree(user.features.values()));
        return data(vo);
    }

    private String register(String userName, String password, String smsCode) {
        if (empty(userName) || empty(password)) {
            return answer(1, "用户名或密码不能为空");
        }
        if (users.containsKey(userName)) {
            return answer(1, "该账号已注册");
        }
        String sent = smsCodes.get(userName);
        boolean required = "true".equals(configMap().get("need_sms_verification_code"));
        if ((sent != null || required) && (smsCode == null || !smsCode.equals(sent))) {
            return answer(1, "验证码错误");
        }
        smsCodes.remove(userName);
        users.put(userName, new User(userName, password));
        return answer(0, "success");
    }

    private String sendSmsCode(String phone) {
        if (empty(phone)) {
            return answer(1, "手机号码不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return answer(0, "success");
    }

    private String deleteUser(User me, String typed) {
        if (!me.userName.equals(typed)) {
            return answer(1, "手机号码不正确");
        }
        users.remove(me.userName);
        tokens.values().removeIf(me.userName::equals);
        for (User user : users.values()) {
            user.friends.remove(me.userName);
        }
        friendRequests.removeIf(r -> r.userName.equals(me.userName) || r.otherUserName.equals(me.userName));
        return answer(0, "success");
    }

    // ---- friends

    private List<JsonObject> friendList(User me) {
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, String> friend : me.friends.entrySet()) {
            JsonObject vo = new JsonObject();
            vo.addProperty("userName", friend.getKey());
            vo.addProperty("friendRemark", friend.getValue());
            list.add(vo);
        }
        return list;
    }

    private List<FriendRequest> pendingFor(User me) {
        List<FriendRequest> list = new ArrayList<>();
        for (FriendRequest request : friendRequests) {
            if (request.otherUserName.equals(me.userName) && "PENDING".equals(request.requestStatus)) {
                list.add(request);
            }
        }
        return list;
    }

    private String requestFriend(User me, String other, String remark) {
        if (!users.containsKey(other)) {
            return answer(101, "对方未注册");
        }
        if (me.userName.equals(other)) {
            return answer(1, "不能添加自己为好友");
        }
        if (me.friends.containsKey(other)) {
            return answer(1, "已经是好友");
        }
        friendRequests.removeIf(r -> r.userName.equals(me.userName) && r.otherUserName.equals(other) && "PENDING".equals(r.requestStatus));
        friendRequests.add(new FriendRequest(nextRequestId++, me.userName, other, remark == null ? "" : remark));
        return answer(0, "success");
    }

    private String processRequest(User me, long id, boolean accept, String remark) {
        for (FriendRequest request : friendRequests) {
            if (request.id == id && request.otherUserName.equals(me.userName) && "PENDING".equals(request.requestStatus)) {
                request.requestStatus = accept ? "ACCEPT" : "DENIED";
                if (accept) {
                    me.friends.put(request.userName, remark == null ? "" : remark);
                    users.get(request.userName).friends.put(me.userName, request.remark);
                }
                return answer(0, "success");
            }
        }
        return answer(1, "好友请求不存在");
    }

    private String deleteFriend(User me, String other) {
        me.friends.remove(other);
        User user = users.get(other);
        if (user != null) {
            user.friends.remove(me.userName);
        }
        return answer(0, "success");
    }

    // ---- locations

    /** Why the caller may not see the other's locations, null when allowed (self is always allowed). */
    private String refusal(User me, String other) {
        if (me.userName.equals(other)) {
            return null;
        }
        if (!me.friends.containsKey(other) || !users.containsKey(other)) {
            return NOT_FRIENDS;
        }
        return users.get(other).sharing ? null : NOT_SHARING;
    }

    private String history(User me, String other, String day) {
        User user = me;
        if (other != null) {
            String refused = refusal(me, other);
            if (refused != null) {
                return answer(1, refused);
            }
            user = users.get(other);
        }
        List<Fix> fixes = user.history.get(day);
        return data(page(fixes == null ? new ArrayList<Fix>() : fixes, 0, Integer.MAX_VALUE));
    }

    private JsonObject record(User me, String key, String value, String key2, JsonElement value2, String key3, JsonElement value3) {
        JsonObject entry = new JsonObject();
        entry.addProperty("userName", me.userName);
        entry.addProperty(key, value);
        entry.add(key2, value2);
        if (key3 != null) {
            entry.add(key3, value3);
        }
        return entry;
    }

    // ---- VIP

    private String createOrder(User me, long productId, String payType) {
        JsonObject product = product(productId);
        if (product == null) {
            return answer(1, "商品不存在");
        }
        if (!"ALIPAY_APP".equals(payType) && !"WXPAY_APP".equals(payType)) {
            return answer(1, "不支持的支付方式");
        }
        Order order = new Order();
        order.orderNo = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + String.format("%04d", nextOrder++);
        order.payType = payType;
        order.productId = productId;
        order.user = me.userName;
        String nonce = UUID.randomUUID().toString().replace("-", "");
        if ("WXPAY_APP".equals(payType)) {
            JsonObject pay = new JsonObject();
            pay.addProperty("appId", configMap().get("wxappId"));
            pay.addProperty("partnerId", "1900000000");
            pay.addProperty("prepayId", "wx" + nonce);
            pay.addProperty("packageValue", "Sign=WXPay");
            pay.addProperty("nonceStr", nonce);
            pay.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            pay.addProperty("sign", Integer.toHexString(pay.toString().hashCode()).toUpperCase(Locale.US));
            order.payInfo = pay.toString();
        } else {
            order.payInfo = "app_id=2021000000000000&method=alipay.trade.app.pay&out_trade_no=" + order.orderNo
                    + "&total_amount=" + product.get("price").getAsString() + "&subject=" + product.get("name").getAsString()
                    + "&sign=" + nonce;
        }
        orders.put(order.orderNo, order);
        return data(order);
    }

    private JsonObject product(long id) {
        for (JsonElement product : products) {
            if (product.getAsJsonObject().get("id").getAsLong() == id) {
                return product.getAsJsonObject();
            }
        }
        return null;
    }

    synchronized boolean markOrderPaid(String orderNo) {
        Order order = orders.get(orderNo);
        User user = order == null ? null : users.get(order.user);
        if (user == null || !"PENDING".equals(order.payStatus)) {
            return false;
        }
        order.payStatus = "PAID";
        long now = System.currentTimeMillis();
        for (JsonElement element : product(order.productId).getAsJsonArray("productFeatures")) {
            JsonObject pf = element.getAsJsonObject();
            Feature feature = new Feature();
            feature.feature = pf.get("feature").getAsString();
            if (bool(pf, "limitExpireTime", false)) {
                Feature held = user.features.get(feature.feature);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(held != null && held.expireTime > now ? held.expireTime : now);
                String unit = pf.get("expireUnit").getAsString();
                calendar.add("YEAR".equals(unit) ? Calendar.YEAR : "MONTH".equals(unit) ? Calendar.MONTH : Calendar.DAY_OF_MONTH,
                        pf.get("expireLength").getAsInt());
                feature.expireTime = calendar.getTimeInMillis();
            }
            String amount = str(pf, "amountDesc") == null ? "" : str(pf, "amountDesc").replaceAll("\\D", "");
            feature.amount = bool(pf, "limitAmount", false) && !amount.isEmpty() ? Integer.parseInt(amount) : -1;
            user.features.put(feature.feature, feature);
        }
        return true;
    }

    synchronized boolean setOrderStatus(String orderNo, String status) {
        Order order = orders.get(orderNo);
        if ("PAID".equals(status)) {
            return markOrderPaid(orderNo);
        }
        if (order == null || !("CLOSED".equals(status) || "REFUNDED".equals(status))) {
            return false;
        }
        order.payStatus = status;
        return true;
    }

    synchronized String lastOrderNo(String phone) {
        String last = null;
        for (Order order : orders.values()) {
            last = order.user.equals(phone) ? order.orderNo : last;
        }
        return last;
    }

    // ---- helpers for tests

    synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    synchronized boolean registerUser(String phone, String password) {
        return users.putIfAbsent(phone, new User(phone, password)) == null;
    }

    synchronized boolean makeFriends(String phone, String otherPhone) {
        User a = users.get(phone);
        User b = users.get(otherPhone);
        if (a == null || b == null || a == b) {
            return false;
        }
        a.friends.put(otherPhone, "");
        b.friends.put(phone, "");
        return true;
    }

    synchronized boolean addLocation(String phone, double latitude, double longitude, String address) {
        User user = users.get(phone);
        if (user != null) {
            user.addFix(address, latitude, longitude);
        }
        return user != null;
    }

    synchronized List<JsonObject> locationRequests() {
        return new ArrayList<>(locationRequests);
    }

    synchronized List<JsonObject> locationReplies() {
        return new ArrayList<>(locationReplies);
    }

    // ---- geocoder

    /** Baidu-geocoder-shaped answer for the address (or else the city parameter) from cities.json. */
    String geocode(Map<String, String> params) {
        // Only names found in cities.json resolve here, always to that city's point, whereas
        // Baidu's geocoder also resolves street-level addresses.
        JsonObject city = findCity(params.get("address"));
        if (city == null) {
            city = findCity(params.get("city"));
        }
        if (city == null) {
            return "{\"status\":\"INVALID_PARAMETERS\",\"result\":[]}";
        }
        JsonObject location = new JsonObject();
        location.add("lng", city.get("lng"));
        location.add("lat", city.get("lat"));
        JsonObject result = new JsonObject();
        result.add("location", location);
        // These values are fixed here, while Baidu's geocoder sets precise, confidence and level
        // for each match.
        result.addProperty("precise", 0);
        result.addProperty("confidence", 12);
        result.addProperty("level", "城市");
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "OK");
        answer.add("result", result);
        return answer.toString();
    }

    /** Exact name with or without the trailing 市, else the longest gazetteer name inside the text. */
    private JsonObject findCity(String text) {
        if (empty(text)) {
            return null;
        }
        String name = text.trim().replaceAll("市$", "");
        if (cities.has(name)) {
            return cities.getAsJsonObject(name);
        }
        String best = null;
        for (String key : cities.keySet()) {
            if (name.contains(key) && (best == null || key.length() > best.length())) {
                best = key;
            }
        }
        return best == null ? null : cities.getAsJsonObject(best);
    }

    // ---- envelopes and request fields

    private String answer(int code, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("message", message);
        return out.toString();
    }

    private String data(Object data) {
        JsonObject out = new JsonObject();
        out.addProperty("code", 0);
        out.addProperty("message", "success");
        out.add("data", gson.toJsonTree(data));
        return gson.toJson(out);
    }

    /** PagedList {"content", "totalPages"}; totalPages is at least 1 (page 0 always exists). */
    private JsonObject page(List<?> all, int pageIndex, int size) {
        int from = (int) Math.min((long) Math.max(pageIndex, 0) * size, all.size());
        JsonObject page = new JsonObject();
        page.add("content", gson.toJsonTree(all.subList(from, (int) Math.min((long) from + size, all.size()))));
        page.addProperty("totalPages", Math.max(1, (all.size() + (long) size - 1) / size));
        return page;
    }

    private Map<String, String> configMap() {
        Map<String, String> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : config.entrySet()) {
            if (entry.getValue().isJsonPrimitive()) {
                map.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        return map;
    }

    private static boolean contains(JsonArray list, String value) {
        for (JsonElement element : list) {
            if (element.getAsString().equals(value == null ? null : value.trim())) {
                return true;
            }
        }
        return false;
    }

    private static String str(JsonObject in, String key) {
        return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : null;
    }

    private static int integer(JsonObject in, String key) {
        return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsInt() : 0;
    }

    private static double dbl(JsonObject in, String key) {
        return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsDouble() : 0;
    }

    private static boolean bool(JsonObject in, String key, boolean fallback) {
        return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsBoolean() : fallback;
    }

    private static boolean empty(String text) {
        return text == null || text.trim().isEmpty();
    }

    // ---- state (in the VO classes field names are the JSON names the app reads; transient ones stay here)

    private static final class User {
        final String userName;
        final String password;
        boolean sharing = true;
        long lastReport;
        Fix last;
        final Map<String, String> friends = new LinkedHashMap<>();
        final Map<String, List<Fix>> history = new HashMap<>();
        final Map<String, Feature> features = new LinkedHashMap<>();

        User(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        void addFix(String address, double latitude, double longitude) {
            Date now = new Date();
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            last = new Fix(userName, address, latitude, longitude, iso.format(now));
            String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
            history.computeIfAbsent(day, d -> new ArrayList<>()).add(last);
        }
    }

    /** LocationHistory. */
    private static final class Fix {
        final String userName;
        final String address;
        final double latituide;
        final double logituide;
        final String locationTime;

        Fix(String userName, String address, double latituide, double logituide, String locationTime) {
            this.userName = userName;
            this.address = address;
            this.latituide = latituide;
            this.logituide = logituide;
            this.locationTime = locationTime;
        }
    }

    /** JPushBean; remark is the requester's remark for the receiver. */
    private static final class FriendRequest {
        final long id;
        final String userName;
        final String otherUserName;
        String requestStatus = "PENDING";
        final transient String remark;

        FriendRequest(long id, String userName, String otherUserName, String remark) {
            this.id = id;
            this.userName = userName;
            this.otherUserName = otherUserName;
            this.remark = remark;
        }
    }

    /** OrderVO. */
    private static final class Order {
        String orderNo;
        String payStatus = "PENDING";
        String payType;
        long productId;
        String payInfo;
        transient String user;
    }

    /** UserFeatureVO. */
    private static final class Feature {
        String feature;
        long expireTime;
        int amount = -1;
    }
}
