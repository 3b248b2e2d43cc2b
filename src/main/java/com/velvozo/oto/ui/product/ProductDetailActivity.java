/*
 * Shows one service item and turns the user's choices into an order. The item comes either from a
 * serialized "data" extra or from an HTTP GET by id, whose callback parses the JSON into mData and
 * posts message 2 so the handler runs refreshData. The handler shows the progress dialog on
 * message 1. price, time, mincount and currentCount are shared state: refreshData seeds them from
 * mData, and the click handlers change them and redraw totals as unit value times currentCount.
 * Commit builds a CreateOrderData for OrderInfoAddressActivity, or first opens LoginActivity when
 * not logged in; onActivityResult then builds the same order.
 */
package com.velvozo.oto.ui.product;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvozo.oto.entity.CreateOrderData;
import com.velvozo.oto.entity.ProjectData;
import com.velvozo.oto.ui.BaseActivity;
import com.velvozo.oto.ui.order.OrderInfoAddressActivity;
import com.velvozo.oto.ui.user.LoginActivity;
import com.velvozo.oto.utils.GetListCallBack;
import com.velvozo.oto.utils.HttpUtil;
import com.velvozo.oto.utils.JsonUtil;
import com.velvozo.oto.utils.NetConnectUtils;
import com.velvozo.oto.utils.PSConfig;
import com.velvozo.oto.utils.ProgressUtil;
import com.velvozo.oto.utils.ToastUtil;
import com.velvozo.oto.view.CustomerProgressDialog;
import com.velvozo.oto.view.RoundImageView;
import com.velvozo.oto.view.TitleBarLayout;
import com.daldevel.R;
import com.umeng.analytics.MobclickAgent;

public class ProductDetailActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "ProjectDetailActivity";

    public Context mContext;
    private TitleBarLayout mTitleBar;
    private ImageButton mIvBack;
    private RoundImageView mProductImage;
    private TextView mProductTitle;
    private TextView mProductPriceStyle;
    private TextView mProductPrice;
    private TextView mProductTime;
    private ImageView mProductGaoShou;
    private ImageView mProductDaShi;
    private TextView mProductMinPerson;
    private LinearLayout mOrderAdd;
    private LinearLayout mOrderRemove;
    private TextView mOrderCount;
    private LinearLayout mServiceTab;
    private LinearLayout mForbiddenTab;
    private LinearLayout mAttentionTab;
    private TextView mServiceView;
    private TextView mForbiddenView;
    private TextView mAttentionView;
    private ImageView mCommit;
    private Intent mIntent;
    private CustomerProgressDialog mProgress;
    private CreateOrderData mCommitData;

    private int price = 0;// 单位价格
    private int time = 0;// 服务时间
    /**
     * Floor for currentCount when the remove button is pressed; refreshData sets it from
     * getMinSales.
     */
    private int mincount = 1;// 最少人数
    /**
     * refreshData resets this to the minimum, so any count chosen before a refresh is discarded.
     */
    private int currentCount = 1;
    private TextView mSumPrice;
    private TextView mSumTime;
    /**
     * Starts as a fresh ProjectData, so clicks before any data arrives read this object instead of
     * a null reference.
     */
    private ProjectData mData = new ProjectData();
    private DisplayImageOptions mOptions;
    /**
     * The first done overload is the success path with the response body; the second is the
     * failure path.
     */
    private GetListCallBack dataCallBack = new GetListCallBack() {

        @Override
        public void done(String info, int code) {
            ProgressUtil.dismissDialog(mProgress);
            new TypeToken<ProjectData>() {
            }.getType();
            // A null result from the parser shows a toast and leaves mData as it was. The refresh
            // message is only sent when parsing succeeded.
            ProjectData data = (ProjectData) JsonUtil.jsonToBean(info, ProjectData.class);
            if (data != null) {
                mData = data;
                mHandler.sendEmptyMessage(2);
            } else {
                ToastUtil.showToast(mContext, "数据加载失败", 1000);
            }

        }

        @Override
        public void done(String data, HttpException e) {
            ProgressUtil.dismissDialog(mProgress);
            ToastUtil.showToast(mContext, R.string.request_error_msg, 1000);
        }
    };
    /**
     * Built with no Looper argument, so it binds to the looper of the thread that constructs the
     * activity; refreshData then touches views on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 opens the progress dialog and keeps it in mProgress; message 2 closes it
            // and redraws everything from mData.
            switch (msg.what) {
                case 1:
                    mProgress = ProgressUtil.showDialog(mContext, "");
                    break;
                case 2:
                    ProgressUtil.dismissDialog(mProgress);
                    refreshData();
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_product_detail);
        super.onCreate(savedInstanceState);

        mContext = this;
        // The placeholder shows while loading and results are cached in memory and on disc.
        // RGB_565 uses 2 bytes per pixel, and IN_SAMPLE_POWER_OF_2 decodes at 1/2, 1/4 and so on
        // of full size.
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defult_product).cacheOnDisc(true)
                .cacheInMemory(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

        // Views must be bound before refreshData runs, since it writes into every one of them.
        initView();

        mIntent = getIntent();
        // With no "isList" extra the value is 0 and the item is fetched by "id", which defaults to
        // 1 when absent.
        int isList = mIntent.getIntExtra("isList", 0);
        if (isList == 0) {
            int id = mIntent.getIntExtra("id", 1);
            getData(id);
        } else {
            mData = (ProjectData) mIntent.getSerializableExtra("data");
            // The refresh is queued, not called directly, so it runs after onCreate has returned.
            mHandler.sendEmptyMessage(2);
        }

    }

    public void initView() {
        mTitleBar = (TitleBarLayout) findViewById(R.id.title_productdetail);
        mTitleBar.setViewVisable(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
        mIvBack = (ImageButton) mTitleBar.findViewById(R.id.back);

        mProductImage = (RoundImageView) findViewById(R.id.productImage);
        mProductTitle = (TextView) findViewById(R.id.productTitle);
        mProductPriceStyle = (TextView) findViewById(R.id.price_style);
        mProductPriceStyle.setText("高手价：");
        mProductPrice = (TextView) findViewById(R.id.price);
        mProductTime = (TextView) findViewById(R.id.period);
        mProductGaoShou = (ImageView) findViewById(R.id.btn_gashou);
        // The 高手 tier starts selected, matching the price label set above; refreshData and commit
        // both read this selection.
        mProductGaoShou.setSelected(true);
        mProductGaoShou.setOnClickListener(this);
        mProductDaShi = (ImageView) findViewById(R.id.btn_dashi);
        mProductDaShi.setOnClickListener(this);

        mProductMinPerson = (TextView) findViewById(R.id.min_multiplier);
        mOrderAdd = (LinearLayout) findViewById(R.id.order_multiplier_add);
        mOrderRemove = (LinearLayout) findViewById(R.id.order_multiplier_remove);
        mOrderCount = (TextView) findViewById(R.id.order_multiplier);

        mServiceTab = (LinearLayout) findViewById(R.id.serviceContent_tab);
        mForbiddenTab = (LinearLayout) findViewById(R.id.forbiddenContent_tab);
        mAttentionTab = (LinearLayout) findViewById(R.id.attentionContent_tab);

        mServiceView = (TextView) findViewById(R.id.serviceContent);
        mForbiddenView = (TextView) findViewById(R.id.forbiddenContent);
        mAttentionView = (TextView) findViewById(R.id.attentionContent);

        mSumPrice = (TextView) findViewById(R.id.sumPrice);
        mSumTime = (TextView) findViewById(R.id.sumPeriod);
        mCommit = (ImageView) findViewById(R.id.commit);

        mIvBack.setOnClickListener(this);
        mOrderAdd.setOnClickListener(this);
        mOrderRemove.setOnClickListener(this);
        mForbiddenTab.setOnClickListener(this);
        mServiceTab.setOnClickListener(this);
        mAttentionTab.setOnClickListener(this);
        mCommit.setOnClickListener(this);

        // Hiding all three panels and then showing one makes the service tab the default.
        resetView();
        mServiceView.setVisibility(View.VISIBLE);
        mServiceTab.setSelected(true);
    }

    /**
     * Clears every tab and panel; each caller then selects one tab and shows its panel, so one
     * panel is visible at a time.
     */
    public void resetView() {
        mServiceTab.setSelected(false);
        mForbiddenTab.setSelected(false);
        mAttentionTab.setSelected(false);

        mServiceView.setVisibility(View.GONE);
        mForbiddenView.setVisibility(View.GONE);
        mAttentionView.setVisibility(View.GONE);
    }

    public void getData(int id) {

        // When offline only a toast is shown; no request is made and mData is left unchanged.
        if (NetConnectUtils.isNetworkConnected(mContext)) {
            mHandler.sendEmptyMessage(1);
            HttpUtil httpUtil = new HttpUtil();
            // The item id is appended to the path, so id 5 requests .../serviceItem/5; params are
            // null.
            httpUtil.doRequest(HttpRequest.HttpMethod.GET,
                    "http://www.app-service.example/api/v1/szm/biz/serviceItem/" + id, null, dataCallBack);
        } else {
            ToastUtil.showToast(mContext, "网络未连接", 1000);
        }

    }

    public void refreshData() {

        // The image is only loaded when the item has one; otherwise the view keeps what it shows.
        if (mData.getImage() != null) {
            ImageLoader.getInstance().displayImage(mData.getImage(), mProductImage, mOptions);
        }
        // The unit price follows the tier selected, which the user may have chosen before the data came.
        price = mProductDaShi.isSelected() ? mData.getMasterPrice() : mData.getPrice();
        time = mData.getServeTime();

        // Both the floor and the current count come from the item, so each refresh returns the
        // count to its minimum.
        mincount = mData.getMinSales();
        currentCount = mData.getMinSales();

        mProductTitle.setText(mData.getName());
        mProductPrice.setText("￥" + price);
        mProductTime.setText("时间: " + mData.getServeTime() + "分钟");

        // The service text follows the tier too: description for 高手, getMasterDesc otherwise.
        if (mProductGaoShou.isSelected()) {
            mServiceView.setText(mData.getDescription());
        } else {
            mServiceView.setText(mData.getMasterDesc());
        }
        mForbiddenView.setText(mData.getTaboo());
        mAttentionView.setText(mData.getNote());

        mProductMinPerson.setText("" + mData.getMinSales() + "人起订");
        mOrderCount.setText("" + mData.getMinSales());
        // Totals multiply unit values by the count: time 60 and count 3 give 180分钟, price 88 and
        // count 3 give 264元.
        mSumTime.setText(time * currentCount + "分钟");
        mSumPrice.setText(price * currentCount + "元");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing starts here and ends in onPause, so each visit is recorded as one page view.
        MobclickAgent.onPageStart("ProductDetailActivity");
        MobclickAgent.onResume(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ProductDetailActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit:
                // Logged-in users go straight to the address screen; others go through login
                // first.
                if (PSConfig.getInstance(mContext).isLogin()) {
                    mIntent = new Intent(mContext, OrderInfoAddressActivity.class);
                    mCommitData = new CreateOrderData();
                    mCommitData.setItemId(mData.getId());
                    mCommitData.setItemName(mProductTitle.getText().toString());
                    mCommitData.setAmount(currentCount);
                    // The price sent is the total for the selected tier, e.g. 88 × 3 = 264.
                    mCommitData.setPrice(price * currentCount);
                    mCommitData.setStatus(10);
                    mCommitData.setGeopoint(null);
                    // String concatenation turns a null image into the text "null" rather than
                    // passing null.
                    mCommitData.setImage("" + mData.getImage());

                    // Level 30 is used when btn_dashi is selected, 20 otherwise.
                    if (mProductDaShi.isSelected()) {// 大师订单
                        mCommitData.setLevel(30);
                    } else {
                        mCommitData.setLevel(20);
                    }

                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("orderData", mCommitData);
                    mIntent.putExtras(mBundle);
                    // The total service time travels as a separate extra, e.g. 60 × 3 = 180.
                    mIntent.putExtra("time", time * currentCount);
                    mIntent.putExtra("isChooseMassager", false);
                    startActivity(mIntent);
                } else {
                    mIntent = new Intent(mContext, LoginActivity.class);
                    // Request code 399 is the one onActivityResult checks before building the
                    // order.
                    startActivityForResult(mIntent, 399);
                }

                break;
            case R.id.btn_gashou:
                // Changing tier changes the unit price and total price only; time and count stay
                // as they are.
                price = mData.getPrice();
                mProductPriceStyle.setText("高手价：");
                mProductPriceStyle.setTextColor(mContext.getResources().getColor(R.color.gaoshou_color));
                mProductPrice.setText("￥" + mData.getPrice());
                mProductPrice.setTextColor(mContext.getResources().getColor(R.color.gaoshou_color));
                mSumPrice.setText(price * currentCount + "元");
                mProductGaoShou.setSelected(true);
                mProductDaShi.setSelected(false);
                mServiceView.setText(mData.getDescription());
                break;
            case R.id.btn_dashi:
                price = mData.getMasterPrice();
                mProductPriceStyle.setText("大师价：");
                mProductPriceStyle.setTextColor(mContext.getResources().getColor(R.color.dashi_color));
                mProductPrice.setText("￥" + mData.getMasterPrice());
                mProductPrice.setTextColor(mContext.getResources().getColor(R.color.dashi_color));
                mSumPrice.setText(price * currentCount + "元");
                mProductGaoShou.setSelected(false);
                mProductDaShi.setSelected(true);
                mServiceView.setText(mData.getMasterDesc());
                break;
            case R.id.order_multiplier_remove:
                // The count never drops below mincount: with mincount 2 and count 2 the press
                // leaves 2, though the labels are redrawn anyway.
                if (currentCount > mincount) {
                    currentCount--;
                }

                mOrderCount.setText("" + currentCount);
                mSumTime.setText(time * currentCount + "分钟");
                mSumPrice.setText(price * currentCount + "元");


                break;
            case R.id.order_multiplier_add:
                // Each press adds one and redraws both totals from the new count.
                currentCount++;
                mOrderCount.setText("" + currentCount);
                mSumTime.setText(time * currentCount + "分钟");
                mSumPrice.setText(price * currentCount + "元");
                break;
            case R.id.back:
                finish();
                break;
            case R.id.serviceContent_tab:
                // Each tab click hides everything and then reveals only its own panel.
                resetView();
                mServiceTab.setSelected(true);
                mServiceView.setVisibility(View.VISIBLE);
                break;
            case R.id.forbiddenContent_tab:
                resetView();
                mForbiddenTab.setSelected(true);
                mForbiddenView.setVisibility(View.VISIBLE);
                break;
            case R.id.attentionContent_tab:
                resetView();
                mAttentionTab.setSelected(true);
                mAttentionView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 399 with result code 200 continues to the order; any other result
        // leaves the screen as it is. The order built here repeats the commit branch, so a field
        // changed in one needs the same change in the other.
        if (requestCode == 399 && resultCode == 200) {
            mIntent = new Intent(mContext, OrderInfoAddressActivity.class);
            mCommitData = new CreateOrderData();
            mCommitData.setItemId(mData.getId());
            mCommitData.setItemName(mProductTitle.getText().toString());
            mCommitData.setAmount(currentCount);
            mCommitData.setPrice(price * currentCount);
            mCommitData.setStatus(10);
            mCommitData.setGeopoint(null);
            mCommitData.setImage("" + mData.getImage());

            if (mProductDaShi.isSelected()) {// 大师订单
                mCommitData.setLevel(30);
            } else {
                mCommitData.setLevel(20);
            }

            Bundle mBundle = new Bundle();
            mBundle.putSerializable("orderData", mCommitData);
            mIntent.putExtras(mBundle);
            mIntent.putExtra("time", time * currentCount);
            mIntent.putExtra("isChooseMassager", false);
            startActivity(mIntent);
        }

        // The base class gets the result after the order screen has been started.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
