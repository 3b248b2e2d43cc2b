/*
 * Shows the order passed in the "order" intent extra, lets the customer rate the technician with
 * stars and a written comment, and POSTs that rating as JSON. initView must run before any click,
 * because it reads the order and stores its customer, technician and service-item ids in
 * mRatingData. onClick adds the star, the text and a timestamp, then getMap flattens mRatingData
 * plus the order id into the request body. The reply arrives in commentCallBack: on failure the
 * screen stays open for a retry, and on success it returns result code 190 and closes.
 */
package com.velvozo.oto.ui.technician;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvozo.oto.entity.CreateOrderData;
import com.velvozo.oto.entity.MassagerRatingData;
import com.velvozo.oto.utils.GetListCallBack;
import com.velvozo.oto.utils.HttpUtil;
import com.velvozo.oto.utils.JsonUtil;
import com.velvozo.oto.utils.NetConnectUtils;
import com.velvozo.oto.utils.PSConfig;
import com.velvozo.oto.utils.ToastUtil;
import com.velvozo.oto.utils.Utils;
import com.velvozo.oto.view.CircleImageView;
import com.velvozo.oto.view.TitleBarLayout;
import com.daldevel.R;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.entity.StringEntity;

/**
 * @description 评论中心
 */
public class CommentActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "CommentListActivity";
    private ImageButton mBack;
    private TitleBarLayout mTitleBar;
    private TextView mOrderId;
    private CircleImageView mHeader;
    private TextView mMassagerName;
    private TextView mProductName;
    private TextView mProductCount;
    private RatingBar mMassagerRating;
    private TextView mOrderCount;
    private TextView mPayMode;
    private TextView mSumPrice;
    private TextView mRealPay;
    private TextView mCouponPay;
    private RatingBar mRatingBar;
    private EditText mCommentContent;
    private Button mBtnCommit;
    private Context mContext;
    private DisplayImageOptions mOptions;
    /**
     * Order shown on this screen; initView reads it for the display fields and getMap reads its id
     * as orderId.
     */
    private CreateOrderData mData;
    private ScrollView mScrollView;
    /**
     * Filled in two stages: initView sets the ids and onClick sets star, comment and rate time, so
     * getMap sees complete data only after a valid submit.
     */
    private MassagerRatingData mRatingData = new MassagerRatingData();
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_comment);
        super.onCreate(savedInstanceState);

        mContext = this;

        // Avatar options: a placeholder shows while loading, images are cached in memory and on
        // disc, and RGB_565 with power-of-two sampling keeps the decoded bitmap small.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.defult_product)
                .cacheOnDisc(true).cacheInMemory(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
        initView();

    }

    public void initView() {
        mTitleBar = (TitleBarLayout) findViewById(R.id.title_comment);
        mBack = (ImageButton) mTitleBar.findViewById(R.id.back);
        mBack.setOnClickListener(this);

        mScrollView = (ScrollView) findViewById(R.id.scrollView);

        mTitleBar.setViewVisable(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);

        mOrderId = (TextView) findViewById(R.id.comment_order_id);
        mHeader = (CircleImageView) findViewById(R.id.massager_head);
        mMassagerName = (TextView) findViewById(R.id.massager_name);
        mProductName = (TextView) findViewById(R.id.product_name);
        mProductCount = (TextView) findViewById(R.id.product_count);
        mMassagerRating = (RatingBar) findViewById(R.id.massager_rating);
        mOrderCount = (TextView) findViewById(R.id.order_count);
        mPayMode = (TextView) findViewById(R.id.pay_mode);
        mSumPrice = (TextView) findViewById(R.id.sum_price);
        mRealPay = (TextView) findViewById(R.id.real_pay);
        mCouponPay = (TextView) findViewById(R.id.coupon_pay);
        mRatingBar = (RatingBar) findViewById(R.id.ratingBar1);
        mCommentContent = (EditText) findViewById(R.id.comment_content);
        mBtnCommit = (Button) findViewById(R.id.btn_send_comment);
        mBtnCommit.setOnClickListener(this);

        // 以下是获取到的数据
        mIntent = getIntent();
        mData = new CreateOrderData();
        // The extra replaces the freshly built object, and the lines below dereference it
        // unchecked, so the launching screen has to supply it.
        mData = (CreateOrderData) mIntent.getSerializableExtra("order");

        // The customer id is turned into a String by concatenation because getMap puts it into the
        // map unchanged.
        mRatingData.setCustomerId("" + mData.getCustomerId());
        mRatingData.setMassagerId(mData.getMassagerId());
        mRatingData.setServiceItemId(mData.getItemId());

        mOrderId.setText("" + mData.getId());
        mMassagerName.setText("" + mData.getMassagerName()); // 推拿师的名字
        mProductName.setText("" + mData.getItemName());
        mProductCount.setText("x" + mData.getAmount());
        // The stored level is divided by 10 to fit the rating bar, so a level of 40 shows 4 stars.
        mMassagerRating.setRating((mData.getLevel() / 10));
        // Price is treated as the amount after the coupon, so adding the discount gives the
        // original total. For example, price 80 and discount 20 show 100 as the total, and
        // subtracting the discount again shows 80 as paid.
        int sumprice = mData.getPrice() + mData.getDiscount();// 总价格未折扣
        mSumPrice.setText(sumprice + "元");
        int realPrice = sumprice - mData.getDiscount(); // 实际的价格
        // Only "wx" selects the WeChat labels; every other value is labelled as Alipay.
        if (mData.getPaidWay().equals("wx")) {
            mPayMode.setText("微信支付");
            mRealPay.setText("微信支付" + realPrice + "元");
        } else {
            mPayMode.setText("支付宝支付");
            mRealPay.setText("支付宝支付" + realPrice + "元");
        }

        // The avatar is requested only when a URL exists; otherwise the view keeps whatever image
        // the layout gives it.
        if (mData.getPhoto() != null) { // 推拿师头像
            ImageLoader.getInstance().displayImage(mData.getPhoto(), mHeader,
                    mOptions);
        }

        mCouponPay.setText("优惠券抵" + mData.getDiscount() + "元"); // 优惠抵扣

        mScrollView.smoothScrollTo(10, 10);

        mRatingBar
                .setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating,
                                                boolean fromUser) {
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CommentActivity");
        MobclickAgent.onResume(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CommentActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_send_comment: // 提交评论
                // A rating of 0 means the user never touched the bar, so it is rejected before the
                // text is checked. Text made only of spaces counts as empty.
                if (mRatingBar.getRating() == 0) {
                    ToastUtil.showToast(mContext, "请对技师评分", 1000);
                } else if (mCommentContent.getText().toString().trim().length() == 0) {
                    ToastUtil.showToast(mContext, "请输入评价内容", 1000);
                } else {
                    // The rating bar can give fractions, and the cast truncates them, so 3.5 is
                    // stored as 3.
                    mRatingData.setStar((int) mRatingBar.getRating());
                    // The comment is stored untrimmed; trimming above is used only for the
                    // emptiness check.
                    mRatingData.setComment(mCommentContent.getText().toString());
                    // The rate time is the device clock at the moment of submitting, formatted by
                    // Utils.
                    String date = Utils.Date2StringHaveTime(new Date(System
                            .currentTimeMillis()));
                    mRatingData.setRateTime(date);

                    // When offline, nothing is built or sent and only a toast appears.
                    if (NetConnectUtils.isNetworkConnected(mContext)) {
                        RequestParams params = new RequestParams("UTF-8");
                        // The session token travels as the x-token header, and the body is the
                        // JSON form of getMap.
                        params.addHeader("x-token", PSConfig.getInstance(
                                mContext).getToken());
                        params.addHeader("Content-Type", "application/json");
                        String json = JsonUtil.objectToJson(getMap());
                        try {
                            params.setBodyEntity(new StringEntity(json, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // The request returns through commentCallBack, which decides whether the
                        // screen closes.
                        new HttpUtil().doRequest(HttpRequest.HttpMethod.POST,
                                "https://www.app.example/api/v1/szm/biz/myRating", params,
                                commentCallBack);

                    } else {
                        ToastUtil.showToast(mContext, "网络未连接", 1000);
                    }
                }
                break;
            case R.id.back:
                // Back closes the screen without setting a result, so the caller does not get the
                // 190 code.
                finish();

                break;

            default:
                break;
        }
    }

    /**
     * Builds the request body as an all-String map: numbers such as star 3 become "3". Every field
     * comes from mRatingData except orderId, which is read from mData.
     */
    public HashMap<String, String> getMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("comment", mRatingData.getComment());
        map.put("customerId", mRatingData.getCustomerId());
        map.put("rateTime", mRatingData.getRateTime());
        map.put("star", "" + mRatingData.getStar());
        map.put("massagerId", "" + mRatingData.getMassagerId());
        map.put("serviceItemId", "" + mRatingData.getServiceItemId());
        map.put("orderId", "" + mData.getId());
        return map;
    }

    /**
     * The first done handles an HTTP failure and leaves the form open for another try. The second
     * handles a reply and closes the screen.
     */
    private GetListCallBack commentCallBack = new GetListCallBack() {

        @Override
        public void done(String result, HttpException e) {
            ToastUtil.showToast(mContext, "评价失败，请检查网络后重试！", 1000);

        }

        @Override
        public void done(String results, int actions) {
            // 190 tells a caller that started this screen for a result that the comment was
            // accepted.
            CommentActivity.this.setResult(190);
            CommentActivity.this.finish();
        }
    };

}
