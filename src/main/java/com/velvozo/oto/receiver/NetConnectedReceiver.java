/*
 * On each broadcast, checks connectivity through NetConnectUtils and shows a one-second toast
 * saying whether the network is connected.
 */
package com.velvozo.oto.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daldevel.R;
import com.velvozo.oto.utils.NetConnectUtils;
import com.velvozo.oto.utils.ToastUtil;

/**
 * 网络变化时提示是否连接（MainPageActivity 注册）
 */
public class NetConnectedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The incoming intent is not read; only the current connectivity decides which message is
        // shown.
        if (NetConnectUtils.isNetworkConnected(context)) {
            ToastUtil.showToast(context, R.string.network_connected, 1000);
        } else {
            ToastUtil.showToast(context, R.string.network_not_connected, 1000);
        }
    }
}
