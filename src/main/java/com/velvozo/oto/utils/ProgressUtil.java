/*
 * Shows a CustomerProgressDialog with a message and returns it, so the caller can later pass it to
 * dismissDialog, which only dismisses a dialog that is still showing.
 */
package com.velvozo.oto.utils;

import android.content.Context;

import com.velvozo.oto.view.CustomerProgressDialog;

/**
 * 加载对话框
 */
public class ProgressUtil {

    public static CustomerProgressDialog showDialog(Context context, String msg) {
        CustomerProgressDialog dialog = CustomerProgressDialog.createDialog(context);
        dialog.setMessage(msg);
        dialog.show();
        return dialog;
    }

    /**
     * dialog 可以为 null
     */
    public static void dismissDialog(CustomerProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
