/*
 * Shows the payment-success screen, with two buttons that both lead back to the main page. Each
 * button starts MainPageActivity with a "fragment" extra: 2 for the check button and 1 for the
 * back-page button. Before that, it passes the current main page instance to
 * ActivityCollector.finishActivity, and afterwards it finishes this screen. initView reads the
 * order from the "order" extra, and analytics page tracking wraps onResume and onPause.
 */
package com.velvozo.oto.ui.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.velvozo.oto.entity.CreateOrderData;
import com.velvozo.oto.ui.MainPageActivity;
import com.velvozo.oto.utils.ActivityCollector;
import com.velvozo.oto.view.TitleBarLayout;
import com.daldevel.R;
import com.umeng.analytics.MobclickAgent;

public class PaySuccessActivity extends Activity implements View.OnClickListener {

    private CreateOrderData mData;
    private TitleBarLayout  mTitleBar;
    private ImageView       mBtnCheck;
    private ImageView       mBtnBackPage;
    private Context         mContext;
    private Intent          mIntent;
   

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate; initView then reads the extra and wires both
        // buttons to onClick.
        setContentView(R.layout.activity_pay_success_layout);
        super.onCreate(savedInstanceState);
        mContext = this;
        initView();
    }

    public void initView() {
        mIntent = getIntent();
        mData = (CreateOrderData) mIntent.getSerializableExtra("order");
        mTitleBar = (TitleBarLayout) findViewById(R.id.title_pay_success);
        mTitleBar.setViewVisable(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
        mBtnCheck = (ImageView) findViewById(R.id.pay_btn_check);
        mBtnBackPage = (ImageView) findViewById(R.id.pay_btn_back_page);
        mBtnCheck.setOnClickListener(this);
        mBtnBackPage.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PaySuccessActivity");
        MobclickAgent.onResume(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PaySuccessActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_btn_check:
                mIntent = new Intent(mContext, MainPageActivity.class);
                mIntent.putExtra("fragment", 2);
                // The existing main page instance goes to ActivityCollector.finishActivity before
                // the new Intent starts, and finish() then removes this screen from the back
                // stack.
                ActivityCollector.finishActivity(MainPageActivity.instance);
                startActivity(mIntent);
                finish();
                break;
            case R.id.pay_btn_back_page:
                mIntent = new Intent(mContext, MainPageActivity.class);
                // Same sequence as the check button, differing only in the tab value 1.
                mIntent.putExtra("fragment", 1);
                ActivityCollector.finishActivity(MainPageActivity.instance);
                startActivity(mIntent);
                finish();
                break;
            default:
                break;
        }
    }
}
