/*
 * Shows a short toast from either a string or a string resource; both overloads accept a duration
 * argument but always use LENGTH_SHORT.
 */
package com.velvozo.oto.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示（调用处传的时长都是 1000ms，用 LENGTH_SHORT）
 */
public class ToastUtil {

    public static void showToast(Context context, String msg, int duration) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId, int duration) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
