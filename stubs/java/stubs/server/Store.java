// Stand-in for the app's backend (which cannot be had): the in-memory state of StandInServer,
// loaded fresh from /seed.json, plus the list rules (distance filter, sort, paging) and the
// free-time computation the server's replies are made from.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

class Store {
    static final String TIME = "yyyy-MM-dd HH:mm:ss";

    JsonObject sysinfo, massagerAreas, massagerItems;
    List<JsonObject> cities, channels, adverts, items, areas, massagers, certs, customers, addresses, coupons, orders, ratings;
    final Map<String, Integer> sessions = new HashMap<String, Integer>();   // token -> 顾客 id
    final Map<String, String> smsCodes = new HashMap<String, String>();     // 手机号 -> 验证码

    Store() {
        Reader in = new InputStreamReader(Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8);
        JsonObject seed = JsonParser.parseReader(in).getAsJsonObject();
        sysinfo = seed.getAsJsonObject("sysinfo");
        massagerAreas = seed.getAsJsonObject("massagerAreas");
        massagerItems = seed.getAsJsonObject("massagerItems");
        cities = objects(seed, "cities");
        channels = objects(seed, "channels");
        adverts = objects(seed, "adverts");
        items = objects(seed, "serviceItems");
        areas = objects(seed, "areas");
        massagers = objects(seed, "massagers");
        certs = objects(seed, "certs");
        customers = objects(seed, "customers");
        addresses = objects(seed, "addresses");
        coupons = objects(seed, "coupons");
        orders = objects(seed, "orders");
        ratings = objects(seed, "ratings");
        relativeDates(orders);
        relativeDates(ratings);
    }

    private static List<JsonObject> objects(JsonObject seed, String key) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : seed.getAsJsonArray(key)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    // 种子里的 "D+n HH:mm:ss" 换成启动当天起第 n 天的日期
    private static void relativeDates(List<JsonObject> list) {
        for (JsonObject o : list) {
            for (Entry<String, JsonElement> e : o.entrySet()) {
                String v = e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : "";
                if (v.matches("D[+-]\\d+ .*")) {
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(v.substring(1, v.indexOf(' ')).replace("+", "")));
                    e.setValue(new JsonPrimitive(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + v.substring(v.indexOf(' '))));
                }
            }
        }
    }

    static JsonObject byId(List<JsonObject> list, String id) {
        for (JsonObject o : list) {
            if (o.get("id").getAsString().equals(id)) {
                return o;
            }
        }
        return null;
    }

    static int nextId(List<JsonObject> list) {
        int max = 0;
        for (JsonObject o : list) {
            max = Math.max(max, o.get("id").getAsInt());
        }
        return max + 1;
    }

    static boolean owned(JsonObject o, int customerId) {
        return o.get("customerId").getAsString().equals(String.valueOf(customerId));
    }

    static boolean has(JsonArray array, String value) {
        for (JsonElement e : array == null ? new JsonArray() : array) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    static String str(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** 球面距离（米），x 经度 y 纬度 */
    static double metres(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** distance="经|纬|半径"：留下半径内的（带整数米 distance 的副本）；没有该参数时全部复制 */
    static List<JsonObject> near(List<JsonObject> src, String distance) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        String[] p = distance == null || distance.length() == 0 ? null : distance.split("\\|");
        for (JsonObject o : src) {
            JsonObject copy = o.deepCopy();
            if (p != null) {
                if (!o.has("geopoint") || o.get("geopoint").isJsonNull()) {
                    continue;
                }
                JsonObject g = o.getAsJsonObject("geopoint");
                long m = Math.round(metres(Double.parseDouble(p[0]), Double.parseDouble(p[1]),
                        g.get("x").getAsDouble(), g.get("y").getAsDouble()));
                if (m > Double.parseDouble(p[2])) {
                    continue;
                }
                copy.addProperty("distance", m);
            }
            list.add(copy);
        }
        return list;
    }

    /** 列表应答：distance 过滤、sort="字段,方向|..."（1 升序 -1 降序）、page="每页|页码"，末尾附 {count,size,page} */
    static JsonArray page(List<JsonObject> src, Map<String, String> q) {
        List<JsonObject> list = near(src, q.get("distance"));
        String sort = q.get("sort");
        if (sort != null && sort.length() > 0) {
            final String[] keys = sort.split("\\|");
            Collections.sort(list, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    for (String key : keys) {
                        String[] f = key.split(",");
                        int c = compareValues(str(a.get(f[0])), str(b.get(f[0])));
                        if (c != 0) {
                            return f.length > 1 && f[1].trim().equals("-1") ? -c : c;
                        }
                    }
                    return 0;
                }
            });
        }
        int size = Math.max(20, list.size()), index = 1, from = 0, to = list.size();
        String page = q.get("page");
        if (page != null && page.contains("|")) {
            size = Integer.parseInt(page.split("\\|")[0].trim());
            index = Integer.parseInt(page.split("\\|")[1].trim());
            from = Math.min(list.size(), (index - 1) * size);
            to = Math.min(list.size(), index * size);
        }
        JsonArray reply = new JsonArray();
        for (JsonObject o : list.subList(from, to)) {
            reply.add(o);
        }
        JsonObject tail = new JsonObject();
        tail.addProperty("count", list.size());
        tail.addProperty("size", size);
        tail.addProperty("page", index);
        reply.add(tail);
        return reply;
    }

    // 数字按数值比较，否则按文字；空值排前
    static int compareValues(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    /** 服务项目时长（分钟）乘人数；项目不明时按一个时段 30 分钟 */
    int minutes(String itemId, String count) {
        JsonObject item = itemId == null ? null : byId(items, itemId);
        int n = count == null || count.length() == 0 ? 1 : Integer.parseInt(count);
        return item == null ? 30 : item.get("serveTime").getAsInt() * n;
    }

    /** 技师在 [start,end) 内没有未取消的订单 */
    boolean free(int massagerId, long start, long end) {
        for (JsonObject o : orders) {
            if (!String.valueOf(massagerId).equals(str(o.get("massagerId"))) || o.get("status").getAsInt() == 0
                    || str(o.get("orderTime")) == null) {
                continue;
            }
            long s;
            try {
                s = new SimpleDateFormat(TIME).parse(str(o.get("orderTime"))).getTime();
            } catch (ParseException e) {
                continue;
            }
            long e = s + minutes(str(o.get("itemId")), str(o.get("amount"))) * 60000L;
            if (s < end && start < e) {
                return false;
            }
        }
        return true;
    }

    /**
     * {"availableDays":[三天]}：每天 08:30 到 22:00 的半点时段 ["HH:mm","1" 空闲/"0" 已约,"空闲技师 id,逗号分隔"]。
     * 有一位技师在该时段起 minutes 分钟内空闲即为空闲；今天已过的时段算已约。
     */
    JsonObject availableDays(List<JsonObject> candidates, int minutes) {
        long now = new Date().getTime();
        JsonArray days = new JsonArray();
        for (int d = 0; d < 3; d++) {
            JsonArray day = new JsonArray();
            for (int m = 8 * 60 + 30; m <= 22 * 60; m += 30) {
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                c.add(Calendar.DAY_OF_MONTH, d);
                c.add(Calendar.MINUTE, m);
                long start = c.getTimeInMillis();
                StringBuilder ids = new StringBuilder();
                for (JsonObject g : candidates) {
                    if (start > now && free(g.get("id").getAsInt(), start, start + minutes * 60000L)) {
                        ids.append(ids.length() > 0 ? "," : "").append(g.get("id").getAsString());
                    }
                }
                JsonArray slot = new JsonArray();
                slot.add(String.format("%02d:%02d", m / 60, m % 60));
                slot.add(ids.length() > 0 ? "1" : "0");
                slot.add(ids.toString());
                day.add(slot);
            }
            days.add(day);
        }
        JsonObject o = new JsonObject();
        o.add("availableDays", days);
        return o;
    }
}
