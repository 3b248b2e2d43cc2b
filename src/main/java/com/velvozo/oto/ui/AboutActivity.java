/*
 * Shows the about screen: the version name read from the package manager, plus the service email
 * and phone taken from the static fields of Common.
 */
package com.velvozo.oto.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvozo.oto.utils.Common;
import com.velvozo.oto.view.TitleBarLayout;
import com.daldevel.R;

/**
 * 关于我们：版本号、客服邮箱和客服电话。
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about);
        super.onCreate(savedInstanceState);
        TitleBarLayout titleBar = (TitleBarLayout) findViewById(R.id.title_about);
        titleBar.setViewVisable(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
        // Only the title bar's back button is wired, and tapping it closes the screen.
        titleBar.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Keeps its initial value if the package lookup throws, so the version label is still set.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.about_version)).setText("当前版本：V" + version);
        ((TextView) findViewById(R.id.about_email)).setText("客服邮箱：" + Common.email);
        ((TextView) findViewById(R.id.phonenumber)).setText("客服电话：" + Common.phone);
    }
}
