/*
 * Shows an order for confirmation, lets the user pick a payment way and, for a new order, a
 * coupon, and then pays for it. onCreate reads the order and the rebuy flag from the intent.
 * initView fills the screen and derives the total before the coupon. refreshPrice redraws the
 * coupon line and the amount due each time mDiscount changes. commit pays an existing order at
 * once, or first posts a new order as JSON, and commitCallBack stores the returned id before
 * calling pay. pay hands the way, id and price to PayStandIn and closes the activity whatever the
 * result.
 */
package com.daldevel.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvozo.oto.entity.CreateOrderData;
import com.velvozo.oto.ui.CouponActivity;
import com.velvozo.oto.ui.order.PaySuccessActivity;
import com.velvozo.oto.utils.GetListCallBack;
import com.velvozo.oto.utils.HttpUtil;
import com.velvozo.oto.utils.JsonUtil;
import com.velvozo.oto.utils.PSConfig;
import com.velvozo.oto.utils.ProgressUtil;
import com.velvozo.oto.utils.ToastUtil;
import com.velvozo.oto.utils.Utils;
import com.velvozo.oto.view.CustomerProgressDialog;
import com.velvozo.oto.view.TitleBarLayout;
import com.daldevel.R;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import stubs.pay.PayStandIn;

/**
 * 确认订单并支付。"orderData"为订单，"rebuy"为true时是新订单，先提交到服务器再支付；
 * false时支付已有的未支付订单（其price已是优惠后的金额）。
 */
public class WXPayEntryActivity extends Activity implements View.OnClickListener {

    /**
     * Request code for the coupon screen; onActivityResult applies a result only when it carries
     * this code.
     */
    private static final int REQUEST_COUPON = 100;
    private Context mContext;
    private CreateOrderData mOrderData;
    /**
     * True when the order has not yet been sent to the server; it decides whether a coupon can be
     * chosen and whether commit posts the order before paying.
     */
    private boolean isRebuy;
    private int mSumPrice;      // 优惠前总价
    private int mDiscount = 0;  // 优惠券金额
    private String mPayWay;     // "wx" 或 "alipay"
    private TextView mCouponTitle;
    private TextView mTotalPrice;
    private View mWxRadio;
    private View mAlipayRadio;
    /**
     * Dialog shown while a new order is being posted; commitCallBack dismisses it on both the
     * success path and the failure path.
     */
    private CustomerProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_info_commit);
        super.onCreate(savedInstanceState);
        mContext = this;
        Intent intent = getIntent();
        mOrderData = (CreateOrderData) intent.getSerializableExtra("orderData");
        // Defaults to false, so an intent without the flag is treated as paying an existing order.
        isRebuy = intent.getBooleanExtra("rebuy", false);
        // 选技师页没选中技师时不带订单
        if (mOrderData == null) {
            ToastUtil.showToast(mContext, "请先选择技师", 1000);
            // The return is needed because finish does not stop onCreate, and initView would
            // otherwise read the null order.
            finish();
            return;
        }
        // The end time is optional and only appended after the start time; it is null when the
        // extra is absent.
        initView(intent.getStringExtra("time"));
    }

    private void initView(String endTime) {
        TitleBarLayout titleBar = (TitleBarLayout) findViewById(R.id.title_order_commit);
        titleBar.setViewVisable(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
        titleBar.findViewById(R.id.back).setOnClickListener(this);
        // price为优惠后的金额；再次购买时旧订单的优惠券不再使用
        mSumPrice = mOrderData.getPrice() + mOrderData.getDiscount();
        // Example: price 180 and discount 20 give mSumPrice 200. An existing order then shows a 20
        // coupon and 180 due, while a rebuy starts with mDiscount 0 and shows 200 due.
        if (!isRebuy) {
            mDiscount = mOrderData.getDiscount();
        }
        ImageLoader.getInstance().displayImage(mOrderData.getImage(), (ImageView) findViewById(R.id.image));
        ((TextView) findViewById(R.id.product_title)).setText("" + mOrderData.getItemName());
        ((TextView) findViewById(R.id.massager_level)).setText(mOrderData.getLevel() == 30 ? "大师" : "高手");
        ((TextView) findViewById(R.id.massager_name)).setText("技师：" + mOrderData.getMassagerName());
        ((TextView) findViewById(R.id.order_price)).setText("￥" + mSumPrice / mOrderData.getAmount() + " x " + mOrderData.getAmount());
        // 预约时间去掉秒，有结束时间时接在后面，如 "2015-06-01 14:30到16:00"
        String time = mOrderData.getOrderTime();
        ((TextView) findViewById(R.id.appoint_time)).setText("服务时间：" + time.substring(0, time.lastIndexOf(":"))
                + (endTime == null ? "" : "到" + endTime));
        ((TextView) findViewById(R.id.contact)).setText(mOrderData.getContact() + "  " + mOrderData.getPhone());
        ((TextView) findViewById(R.id.address)).setText(mOrderData.getAddress() + mOrderData.getDoorCode());
        mCouponTitle = (TextView) findViewById(R.id.coupon_title);
        // 已有订单不能再换优惠券
        if (isRebuy) {
            // Only a rebuy gets a clickable coupon row; for an existing order the arrow is hidden
            // and choose_coupon clicks never reach onClick.
            findViewById(R.id.choose_coupon).setOnClickListener(this);
        } else {
            findViewById(R.id.right_icon).setVisibility(View.GONE);
        }
        mWxRadio = findViewById(R.id.wx_radio);
        mAlipayRadio = findViewById(R.id.alipay_radio);
        findViewById(R.id.wx_info).setOnClickListener(this);
        findViewById(R.id.alipay_info).setOnClickListener(this);
        findViewById(R.id.commit_and_pay).setOnClickListener(this);
        mTotalPrice = (TextView) findViewById(R.id.total_price);
        // Weixin is preselected; this must run after both radio views are looked up.
        setPayWay("wx");
        // Must come after mCouponTitle and mTotalPrice are assigned, since refreshPrice writes to
        // both.
        refreshPrice();
    }

    /**
     * Keeps mPayWay and the two radio states in step; any value other than the two known strings
     * deselects both radios.
     */
    private void setPayWay(String payWay) {
        mPayWay = payWay;
        mWxRadio.setSelected("wx".equals(payWay));
        mAlipayRadio.setSelected("alipay".equals(payWay));
    }

    /**
     * Shows the coupon amount when one applies; otherwise it shows a prompt for a rebuy or a
     * no-coupon note for an existing order. The amount due is always mSumPrice minus mDiscount.
     */
    private void refreshPrice() {
        if (mDiscount > 0) {
            mCouponTitle.setText("优惠券：-￥" + mDiscount);
        } else {
            mCouponTitle.setText(isRebuy ? "选择优惠券" : "未使用优惠券");
        }
        mTotalPrice.setText("￥" + (mSumPrice - mDiscount));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.choose_coupon:
                Intent intent = new Intent(mContext, CouponActivity.class);
                // The coupon screen gets the total before any coupon, so a coupon is judged
                // against the full price rather than the current amount due.
                intent.putExtra("price", mSumPrice);
                intent.putExtra("isShow", false);
                startActivityForResult(intent, REQUEST_COUPON);
                break;
            case R.id.wx_info:
                setPayWay("wx");
                break;
            case R.id.alipay_info:
                setPayWay("alipay");
                break;
            case R.id.commit_and_pay:
                commit();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 优惠券页返回101和"discount"（返回键时为0，即不用券）
        if (requestCode == REQUEST_COUPON && resultCode == 101 && data != null) {
            // A missing extra yields 0, which clears any coupon chosen earlier.
            mDiscount = data.getIntExtra("discount", 0);
            refreshPrice();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void commit() {
        // Without a network, commit stops here and the order is neither posted nor paid.
        if (!Utils.isNetWorkAvailable(mContext)) {
            return;
        }
        // The chosen way is written into the order before either branch, so both the posted JSON
        // and the paid order carry it.
        mOrderData.setPaidWay(mPayWay);
        if (!isRebuy) {
            // An existing order already holds its id and discounted price, so it goes straight to
            // payment.
            pay();
            return;
        }
        // 新订单：price为优惠后的金额，服务器返回保存后的订单（带id）
        mOrderData.setPrice(mSumPrice - mDiscount);
        mOrderData.setDiscount(mDiscount);
        mProgress = ProgressUtil.showDialog(mContext, "正在提交订单...");
        RequestParams params = new RequestParams("UTF-8");
        // The stored login token goes in a header, and the body is the whole order serialized as
        // JSON in UTF-8.
        params.addHeader("x-token", PSConfig.getInstance(mContext).getToken());
        params.addHeader("Content-Type", "application/json");
        try {
            params.setBodyEntity(new StringEntity(JsonUtil.objectToJson(mOrderData), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The request runs asynchronously; the flow continues in commitCallBack.
        new HttpUtil().doRequest(HttpRequest.HttpMethod.POST, "https://www.appservice.example/api/v1/szm/biz/myOrder", params, commitCallBack);
    }

    /**
     * Success counts only when the response body parses as a JSON object with an id; otherwise a
     * failure toast is shown and the screen stays open.
     */
    private GetListCallBack commitCallBack = new GetListCallBack() {
        @Override
        public void done(String info, int code) {
            ProgressUtil.dismissDialog(mProgress);
            try {
                // pay sends this id, so it must be set before pay is called.
                mOrderData.setId(new JSONObject(info).getString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showToast(mContext, "订单提交失败！", 1000);
                return;
            }
            pay();
        }

        @Override
        public void done(String info, HttpException error) {
            // On a transport or HTTP error the screen stays open, so the user can tap pay again.
            ProgressUtil.dismissDialog(mProgress);
            ToastUtil.showToast(mContext, "订单提交失败，请检查网络后重试！", 1000);
        }
    };

    /**
     * 支付（PayStandIn代替微信/支付宝SDK）。未支付时订单保持未支付状态，可在订单列表中再付。
     */
    private void pay() {
        // The way, the server id and the discounted price go to PayStandIn.pay, and its boolean
        // result picks the next screen.
        if (PayStandIn.pay(mPayWay, mOrderData.getId(), mOrderData.getPrice())) {
            Intent intent = new Intent(mContext, PaySuccessActivity.class);
            // The whole order, now carrying its id and payment way, is passed on to the success
            // screen.
            intent.putExtra("order", mOrderData);
            startActivity(intent);
        } else {
            ToastUtil.showToast(mContext, "支付未完成", 1000);
        }
        // Runs in both branches, so this screen closes after a successful payment and after an
        // unfinished one alike.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing starts here and is ended in onPause under the same page name.
        MobclickAgent.onPageStart("WXPayEntryActivity");
        MobclickAgent.onResume(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WXPayEntryActivity");
        MobclickAgent.onPause(this);
    }
}
