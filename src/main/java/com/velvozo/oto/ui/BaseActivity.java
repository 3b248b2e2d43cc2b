/*
 * Registers itself with ActivityCollector once created and removes itself when destroyed, so
 * ActivityCollector.finishAll can close every open subclass at once.
 */
package com.velvozo.oto.ui;

import android.app.Activity;
import android.os.Bundle;

import com.velvozo.oto.utils.ActivityCollector;

/**
 * 下单流程等页面的基类，由 ActivityCollector 记录（子类在 super.onCreate 之前就设置了布局）
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
