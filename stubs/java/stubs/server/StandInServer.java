// Stand-in for the app's backend (which cannot be had): an HTTP server on 127.0.0.1 (free port)
// that answers every request of the app by its path alone, from the state in Store (seeded from
// /seed.json), and serves the advert and certificate pictures at /img/<name>.png. Its SMS gateway stand-in
// prints the code it sends ("SMS code for <phone>: <code>").
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class StandInServer {
    private final HttpServer server;
    private final Store store = new Store();
    private final SecureRandom random = new SecureRandom();

    // 非 2xx 应答
    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.start();
    }

    public static StandInServer start() {
        try {
            return new StandInServer();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.smsCodes.get(phone);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int code = 200;
        byte[] body;
        String type = "application/json; charset=UTF-8";
        if (path.matches("/img/\\w+\\.png")) {
            InputStream in = StandInServer.class.getResourceAsStream(path.substring(4));
            body = in == null ? new byte[0] : in.readAllBytes();
            code = in == null ? 404 : 200;
            type = "image/png";
        } else {
            String text;
            try {
                byte[] raw = ex.getRequestBody().readAllBytes();
                String s = new String(raw, StandardCharsets.UTF_8).trim();
                JsonObject json = s.startsWith("{") ? JsonParser.parseString(s).getAsJsonObject() : new JsonObject();
                synchronized (store) {
                    text = route(ex.getRequestMethod(), path, query(ex.getRequestURI().getRawQuery()),
                            ex.getRequestHeaders().getFirst("x-token"), json).toString();
                }
            } catch (Fail f) {
                code = f.code;
                text = "{\"code\":" + code + "}";
            } catch (RuntimeException e) {
                e.printStackTrace();
                code = 500;
                text = "{\"code\":500}";
            }
            body = text.getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    // x-token 对应的顾客，没有或已失效时 401
    private JsonObject customer(String token) {
        Integer id = token == null ? null : store.sessions.get(token);
        if (id == null) {
            throw new Fail(401);
        }
        return Store.byId(store.customers, String.valueOf(id));
    }

    private static JsonObject code(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        return o;
    }

    private static JsonObject found(JsonObject o) {
        if (o == null) {
            throw new Fail(404);
        }
        return o;
    }

    // 顾客自己的记录（订单、地址、优惠券）
    private static List<JsonObject> mine(List<JsonObject> list, int customerId) {
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (JsonObject o : list) {
            if (Store.owned(o, customerId) && !"1".equals(Store.str(o.get("isDel")))) {
                result.add(o);
            }
        }
        return result;
    }

    private String image(String name) {
        return name == null ? null : baseUrl() + "/img/" + name + ".png";
    }

    private JsonElement route(String method, String path, Map<String, String> q, String token, JsonObject body) {
        String[] seg = path.replaceFirst("^/api/v1/(szm|app)/", "").split("/");
        boolean biz = seg[0].equals("biz") && seg.length > 1;
        String name = biz ? seg[1] : seg[0];
        String id = biz && seg.length > 2 ? seg[2] : null;
        String call = method + " " + name + (id == null ? "" : "/");
        List<JsonObject> list = new ArrayList<JsonObject>();
        JsonObject user;
        JsonObject o;
        switch (call) {
        case "GET sysinfo":
            return store.sysinfo;
        case "GET advertise":
            for (JsonObject a : store.adverts) {
                o = a.deepCopy();
                o.addProperty("image", image(a.get("image").getAsString()));
                list.add(o);
            }
            return Store.page(list, q);
        case "GET channel":
            return Store.page(store.channels, q);
        case "GET city":
            return Store.page(store.cities, q);
        case "POST sms": {
            String phone = Store.str(body.get("phone"));
            String sms = String.valueOf(1000 + random.nextInt(9000));
            store.smsCodes.put(phone, sms);
            System.out.println("SMS code for " + phone + ": " + sms);
            return code(200);
        }
        case "POST session": {
            String phone = Store.str(body.get("phone"));
            String sms = store.smsCodes.get(phone);
            if (sms == null || !sms.equals(Store.str(body.get("passcode")))) {
                return code(400);
            }
            store.smsCodes.remove(phone);
            user = null;
            for (JsonObject c : store.customers) {
                if (phone.equals(Store.str(c.get("phone")))) {
                    user = c;
                }
            }
            if (user == null) {
                user = new JsonObject();
                int n = Store.nextId(store.customers);
                user.addProperty("id", n);
                user.addProperty("userId", String.valueOf(10000 + n));
                user.addProperty("image", "");
                user.addProperty("phone", phone);
                user.addProperty("level", 1);
                store.customers.add(user);
            }
            String newToken = new BigInteger(128, random).toString(16);
            store.sessions.put(newToken, user.get("id").getAsInt());
            o = code(200);
            o.addProperty("token", newToken);
            return o;
        }
        case "DELETE session":
            customer(token);
            store.sessions.remove(token);
            return code(200);
        case "GET myInfo": {
            user = customer(token);
            o = user.deepCopy();
            o.addProperty("couponNum", mine(store.coupons, user.get("id").getAsInt()).size());
            o.addProperty("addressNum", mine(store.addresses, user.get("id").getAsInt()).size());
            list.add(o);
            return Store.page(list, q);
        }
        case "PUT myInfo/":
            user = customer(token);
            if (!user.get("id").getAsString().equals(id)) {
                throw new Fail(404);
            }
            for (String k : Arrays.asList("realname", "gendar", "phone", "image", "geopoint")) {
                if (body.has(k)) {
                    user.add(k, body.get(k));
                }
            }
            return user;
        case "GET serviceItem":
            for (JsonObject item : store.items) {
                if (q.get("tag") == null || Store.has(item.getAsJsonArray("tags"), q.get("tag"))) {
                    list.add(item);
                }
            }
            return Store.page(list, q);
        case "GET serviceItem/":
            return found(Store.byId(store.items, id));
        case "GET massager": {
            // level 过滤；id="3,5" 只要这几位（预约时段里空闲的技师）
            List<String> ids = q.get("id") == null || q.get("id").length() == 0 ? null : Arrays.asList(q.get("id").split(","));
            for (JsonObject m : store.massagers) {
                if ((q.get("level") == null || m.get("level").getAsString().equals(q.get("level")))
                        && (ids == null || ids.contains(m.get("id").getAsString()))) {
                    list.add(m);
                }
            }
            return Store.page(list, q);
        }
        case "GET massagerArea": {
            JsonObject m = found(Store.byId(store.massagers, q.get("massagerId")));
            JsonArray areaIds = store.massagerAreas.getAsJsonArray(m.get("id").getAsString());
            for (JsonElement a : areaIds == null ? new JsonArray() : areaIds) {
                o = new JsonObject();
                o.addProperty("id", m.get("id").getAsInt() * 100 + a.getAsInt());
                o.add("massagerId", m.get("id"));
                o.add("areaId", a);
                o.add("area.name", Store.byId(store.areas, a.getAsString()).get("name"));
                o.add("massager.userId", m.get("userId"));
                o.add("massager.realname", m.get("realname"));
                list.add(o);
            }
            return Store.page(list, q);
        }
        case "GET massagerServiceItem": {
            JsonObject m = found(Store.byId(store.massagers, q.get("massagerId")));
            JsonArray itemIds = store.massagerItems.getAsJsonArray(m.get("id").getAsString());
            for (JsonElement i : itemIds == null ? new JsonArray() : itemIds) {
                JsonObject item = Store.byId(store.items, i.getAsString());
                o = new JsonObject();
                o.addProperty("id", m.get("id").getAsInt() * 100 + i.getAsInt());
                o.add("massagerId", m.get("id"));
                o.add("serviceItemId", i);
                for (String k : Arrays.asList("name", "price", "masterPrice", "serveTime", "minSales", "image")) {
                    o.add("serviceItem." + k, item.get(k));
                }
                list.add(o);
            }
            return Store.page(list, q);
        }
        case "GET massagerRating":
            // 新评价在前；顾客姓名、手机号取自顾客资料
            for (JsonObject r : store.ratings) {
                if (r.get("massagerId").getAsString().equals(q.get("massagerId"))) {
                    JsonObject c = Store.byId(store.customers, r.get("customerId").getAsString());
                    o = r.deepCopy();
                    o.add("customer.realname", c.get("realname"));
                    o.add("customer.phone", c.get("phone"));
                    list.add(o);
                }
            }
            if (q.get("sort") == null) {
                q.put("sort", "rateTime,-1");
            }
            return Store.page(list, q);
        case "GET massagerCert/":
            o = found(Store.byId(store.certs, id)).deepCopy();
            for (String k : Arrays.asList("image1", "image2", "image3")) {
                o.addProperty(k, image(Store.str(o.get(k))));
            }
            return o;
        case "POST myRating": {
            user = customer(token);
            JsonObject order = found(Store.byId(mine(store.orders, user.get("id").getAsInt()), Store.str(body.get("orderId"))));
            order.addProperty("status", 100);
            o = new JsonObject();
            o.addProperty("id", Store.nextId(store.ratings));
            o.add("massagerId", order.get("massagerId"));
            o.addProperty("customerId", user.get("id").getAsInt());
            o.add("serviceItemId", order.get("itemId"));
            o.add("orderId", order.get("id"));
            o.addProperty("star", Integer.parseInt(body.get("star").getAsString()));
            o.add("comment", body.get("comment"));
            o.add("rateTime", body.get("rateTime"));
            store.ratings.add(o);
            return o;
        }
        case "GET myOrder":
            user = customer(token);
            if (q.get("sort") == null) {
                q.put("sort", "submitTime,-1");
            }
            return Store.page(mine(store.orders, user.get("id").getAsInt()), q);
        case "POST myOrder":
            // 新订单：新 id，状态 10（未支付），提交时间为现在
            user = customer(token);
            o = body.deepCopy();
            o.addProperty("id", String.valueOf(Math.max(1001, Store.nextId(store.orders))));
            o.addProperty("status", 10);
            o.addProperty("submitTime", new SimpleDateFormat(Store.TIME).format(new Date()));
            o.addProperty("customerId", user.get("id").getAsString());
            o.remove("isDel");
            store.orders.add(o);
            return o;
        case "PUT myOrder/":
            user = customer(token);
            o = found(Store.byId(mine(store.orders, user.get("id").getAsInt()), id));
            if (body.has("isDel")) {
                o.add("isDel", body.get("isDel"));
            }
            return code(200);
        case "PUT myOrderStatus/": {
            // 顾客只能取消未支付的订单
            user = customer(token);
            o = found(Store.byId(mine(store.orders, user.get("id").getAsInt()), id));
            int status = o.get("status").getAsInt();
            if (!"0".equals(Store.str(body.get("status"))) || (status != 10 && status != 20)) {
                throw new Fail(400);
            }
            o.addProperty("status", 0);
            return code(200);
        }
        case "GET myCoupon":
            // baseline="<价格>|le"：门槛不高于该价格的
            user = customer(token);
            for (JsonObject c : mine(store.coupons, user.get("id").getAsInt())) {
                if (q.get("baseline") == null
                        || c.get("baseline").getAsInt() <= Integer.parseInt(q.get("baseline").split("\\|")[0])) {
                    list.add(c);
                }
            }
            return Store.page(list, q);
        case "GET myAddress":
            user = customer(token);
            return Store.page(mine(store.addresses, user.get("id").getAsInt()), q);
        case "POST myAddress":
            user = customer(token);
            o = body.deepCopy();
            o.addProperty("id", Store.nextId(store.addresses));
            o.addProperty("customerId", user.get("id").getAsInt());
            store.addresses.add(o);
            return o;
        case "PUT myAddress/":
            user = customer(token);
            o = found(Store.byId(mine(store.addresses, user.get("id").getAsInt()), id));
            for (Entry<String, JsonElement> e : body.entrySet()) {
                if (!e.getKey().equals("id") && !e.getKey().equals("customerId")) {
                    o.add(e.getKey(), e.getValue());
                }
            }
            return code(200);
        case "DELETE myAddress/":
            user = customer(token);
            store.addresses.remove(found(Store.byId(mine(store.addresses, user.get("id").getAsInt()), id)));
            return code(200);
        case "GET availableTime0":
            // 已选技师：该技师的空闲时段
            customer(token);
            list.add(found(Store.byId(store.massagers, q.get("id"))));
            return store.availableDays(list, store.minutes(q.get("serviceId"), q.get("count")));
        case "GET availableTimeByItem0": {
            // 未选技师：该级别、地址半径内、做这个项目的技师中有空闲的即可预约
            customer(token);
            for (JsonObject m : Store.near(store.massagers, q.get("distance"))) {
                JsonArray offered = store.massagerItems.getAsJsonArray(m.get("id").getAsString());
                if ((q.get("massager.level") == null || m.get("level").getAsString().equals(q.get("massager.level")))
                        && (q.get("serviceItemId") == null || Store.has(offered, q.get("serviceItemId")))) {
                    list.add(m);
                }
            }
            List<JsonObject> days = new ArrayList<JsonObject>();
            days.add(store.availableDays(list, store.minutes(q.get("serviceItemId"), q.get("count"))));
            return Store.page(days, new HashMap<String, String>());
        }
        default:
            throw new Fail(404);
        }
    }
}
