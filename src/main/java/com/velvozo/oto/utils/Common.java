package com.velvozo.oto.utils;

/**
 * 公共参数（phone、email 启动时由 sysinfo 覆盖）
 */
public class Common {
    // 客服电话
    public static String phone = "400-000-0000";
    // 客服邮箱
    public static String email = "service@massage-app.example";
    // 技师服务范围，单位米
    public static int distanceDefaule = 10000;
    /**
     * Public, static and mutable, so any class can change it at runtime.
     */
    public static boolean isLocation = true;
}
