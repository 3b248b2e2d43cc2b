// Stand-in data for the Baidu location and map search SDKs: the named places of
// /places.json (in 上海), shared by LocationClient, GeoCoder and SuggestionSearch.
package stubs.places;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Places {

    public static class Place {
        public String name;
        public String city;
        public String district;
        public double lon;
        public double lat;
    }

    private static List<Place> all;

    private static synchronized List<Place> all() {
        if (all == null) {
            all = Arrays.asList(new Gson().fromJson(new InputStreamReader(
                    Places.class.getResourceAsStream("/places.json"), StandardCharsets.UTF_8), Place[].class));
        }
        return all;
    }

    // 离 (lat, lon) 最近的地点
    public static Place nearest(double lat, double lon) {
        Place best = null;
        double bestD = Double.MAX_VALUE;
        double k = Math.cos(Math.toRadians(lat));
        for (Place p : all()) {
            double dx = (p.lon - lon) * k;
            double dy = p.lat - lat;
            double d = dx * dx + dy * dy;
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }

    // 名称含关键字的地点；city 为空时不限城市
    public static List<Place> search(String keyword, String city) {
        List<Place> found = new ArrayList<Place>();
        if (keyword == null || keyword.length() == 0) {
            return found;
        }
        for (Place p : all()) {
            if (p.name.contains(keyword) && (city == null || city.length() == 0 || city.equals(p.city))) {
                found.add(p);
            }
        }
        return found;
    }

    // 地址中含其名称的地点，没有则 null
    public static Place find(String address) {
        if (address != null) {
            for (Place p : all()) {
                if (address.contains(p.name)) {
                    return p;
                }
            }
        }
        return null;
    }
}
