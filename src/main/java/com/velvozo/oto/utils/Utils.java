/*
 * Holds date formatting, great-circle distance and its display text, and a network check that
 * toasts when offline. It also keeps static caches for the advertisement and channel lists that
 * other screens fill and read.
 */
package com.velvozo.oto.utils;

import android.content.Context;

import com.velvozo.oto.entity.AdvertiseData;
import com.velvozo.oto.entity.ChannelData;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 工具方法和缓存的数据
 */
public class Utils {
    // 广告图，null 表示还没加载
    public static ArrayList<AdvertiseData> mAdavertiseData = null;
    public static int mAdavertiseSize = 0;
    // 频道，null 表示还没加载
    public static ArrayList<ChannelData> mChannelData = null;

    // 地球半径，单位米
    private static final double EARTH_RADIUS = 6371000;

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    public static String Date2StringHaveTime(Date date) {
        // A new SimpleDateFormat per call avoids sharing that non-thread-safe class across
        // callers.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
    }

    /**
     * 今天之后第 day 天的日期 yyyy-MM-dd（0 为今天）
     */
    public static String getOrderDate(int day) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add carries into the month and year, so day 1 on the last day of a month gives
        // the first of the next month.
        calendar.add(Calendar.DAY_OF_MONTH, day);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
    }

    /**
     * 两点间距离，单位米（x 为经度，y 为纬度）
     */
    public static double DistanceOfTwoPoints(double x1, double y1, double x2, double y2) {
        double lat1 = Math.toRadians(y1);
        double lat2 = Math.toRadians(y2);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(x2 - x1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Haversine formula: for one degree of latitude along a meridian, a is about 7.615e-5 and
        // the result is about 111195 m.
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }

    /**
     * 距离（米）显示：不到 1 公里如 "800m"，否则如 "1.2km"
     */
    public static String computeDistance(double distance) {
        if (distance < 1000) {
            // Below 1 km the cast truncates, so 850.7 shows as "850m"; above it one decimal is
            // kept, so 1234 shows as "1.2km".
            return (int) distance + "m";
        }
        return new DecimalFormat("0.0").format(distance / 1000) + "km";
    }

    /**
     * 网络不可用时提示
     */
    public static boolean isNetWorkAvailable(Context context) {
        if (NetConnectUtils.isNetworkConnected(context)) {
            return true;
        }
        ToastUtil.showToast(context, "网络未连接", 1000);
        return false;
    }
}
