/*
 * Shows the user's coupons in a paged, pull-to-refresh list loaded from a coupon endpoint, and in
 * pick mode returns the chosen coupon to the caller. onCreate reads the price and isShow extras,
 * builds the views, shows a loading dialog and calls getCoupon. Pull-to-refresh resets pageIndex
 * to 1; load-more reuses whatever pageIndex the last response left. The ioBack callback replaces
 * the list on page 1, appends later pages, and moves pageIndex forward while more coupons remain.
 * Picking an item or pressing back sets result code 101 with a discount extra and finishes.
 */
package com.velvozo.oto.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvozo.oto.adapter.CouponAdapter;
import com.velvozo.oto.entity.CouponData;
import com.velvozo.oto.utils.GetListCallBack;
import com.velvozo.oto.utils.HttpUtil;
import com.velvozo.oto.utils.JsonUtil;
import com.velvozo.oto.utils.NetConnectUtils;
import com.velvozo.oto.utils.PSConfig;
import com.velvozo.oto.utils.ProgressUtil;
import com.velvozo.oto.utils.ToastUtil;
import com.velvozo.oto.utils.Utils;
import com.velvozo.oto.view.CustomerProgressDialog;
import com.velvozo.oto.view.TitleBarLayout;
import com.velvozo.oto.view.XListView;
import com.daldevel.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener {

    private Context mContext;
    //标题栏
    private TitleBarLayout mTitleBar;
    private ImageButton mBack;
    //优惠券
    private XListView mListView;
    private CouponAdapter mAdapter;
    private ArrayList<CouponData> mList;
    //网络异常
    private LinearLayout mNoNetworkLayout;
    private TextView mTryAgain;
    //无列表数据
    private LinearLayout mNoDataLayout;
    //加载dialog
    private CustomerProgressDialog mProgress;
    //intent
    private Intent mIntent;
    /**
     * Starts at 0 and is set only by an item pick, which finishes the activity right after.
     */
    private int discount = 0;
    /**
     * Read from the price extra, defaulting to 0; in pick mode it is sent as the baseline query
     * parameter in the form price|le.
     */
    private int price;
    /**
     * True means view-only: no item click handler is installed and no baseline filter is sent.
     * False, the default, makes the list a coupon picker.
     */
    private boolean isShow = false;

    /**
     * 1-based page to request next; each response overwrites it with the server's page value and
     * may then increment it.
     */
    private int pageIndex = 1;
    /**
     * Page size, sent before the index in the page parameter, e.g. "20|1" for the first page.
     */
    private int pageCount = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_coupon);
        super.onCreate(savedInstanceState);
        mContext = this;

        mIntent = this.getIntent();
        price = mIntent.getIntExtra("price", 0);
        isShow = mIntent.getBooleanExtra("isShow", false);
        initView();

        pageIndex = 1;
        mProgress = ProgressUtil.showDialog(mContext, "正在加载...");

        getCoupon();
    }

    public void initView() {
        mTitleBar = (TitleBarLayout) findViewById(R.id.title_coupon);
        mBack = (ImageButton) mTitleBar.findViewById(R.id.back);
        mTitleBar.setViewVisable(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);

        mListView = (XListView) findViewById(R.id.lv_coupon);
        // Pull-to-refresh is on from the start; load-more is switched on only after a response
        // shows more coupons remain.
        mListView.setPullRefreshEnable(true);
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(false);
        mListView.setXListViewListener(this);

        mNoNetworkLayout = (LinearLayout) findViewById(R.id.no_network);
        mTryAgain = (TextView) mNoNetworkLayout.findViewById(R.id.btn_try_again);
        mTryAgain.setOnClickListener(this);

        mNoDataLayout = (LinearLayout) findViewById(R.id.no_coupon_data);

        if (!isShow) {
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                        long arg3) {
                    mIntent = new Intent();
                    // The click position is one ahead of the mList index, so position 1 maps to
                    // the first coupon.
                    discount = mList.get(arg2 - 1).getDiscount();
                    mIntent.putExtra("discount", discount);
                    mIntent.putExtra("id", mList.get(arg2 - 1).getId());
                    // Result 101 carries both the discount and the coupon id back to the caller.
                    CouponActivity.this
                            .setResult(101, mIntent);
                    Log.e("TAG", "discount=" + discount);
                    finish();
                }
            });
        }
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Back also returns 101, but only with the discount extra and no coupon id.
                mIntent = new Intent();
                mIntent.putExtra("discount", discount);
                CouponActivity.this
                        .setResult(101, mIntent);
                CouponActivity.this.finish();
            }
        });

    }

    /**
     * 获取优惠券
     */
    public void getCoupon() {
        // Cleared first, so a retry removes the offline view before loading again.
        mNoNetworkLayout.setVisibility(View.GONE);
        if (NetConnectUtils.isNetworkConnected(mContext)) {
            mNoDataLayout.setVisibility(View.GONE); // 隐藏无数据页面
            RequestParams params = new RequestParams();
            params.addHeader("x-token", PSConfig.getInstance(mContext).getToken());
            // Sends size then page, e.g. pageCount 20 and pageIndex 3 give "20|3".
            params.addQueryStringParameter("page", pageCount + "|" + pageIndex);
            if (!isShow) {
                params.addQueryStringParameter("baseline", price + "|le");
            }
            HttpUtil httpUtil = new HttpUtil();
            httpUtil.doRequest(HttpRequest.HttpMethod.GET, "https://www.api-host.example/api/v1/szm/biz/myCoupon", params, ioBack);
        } else {
            // Offline path: close the dialog and stop both list animations so the retry view is
            // not left behind a spinner.
            ProgressUtil.dismissDialog(mProgress);
            mListView.stopRefresh();
            mListView.stopLoadMore();
            mNoNetworkLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Handles both outcomes of the request: a success with the response text, or an error.
     */
    private GetListCallBack ioBack = new GetListCallBack() {
        @Override
        public void done(String data, int length) {
            ProgressUtil.dismissDialog(mProgress);
            new TypeToken<List<CouponData>>() {
            }.getType();
            try {
                JSONArray json = new JSONArray(data);
                // The last element of the response array holds the paging fields count, size and
                // page.
                JSONObject temp2 = (JSONObject) json.get(json.length() - 1);
                int count = temp2.getInt("count");
                int size = temp2.getInt("size");
                int page = temp2.getInt("page");
                mListView.stopLoadMore();
                mListView.stopRefresh();
                mListView.setRefreshTime(Utils.Date2StringHaveTime(new Date(
                        System.currentTimeMillis())));
                // The server's page number becomes the local index, so the next request starts
                // from it.
                pageIndex = page;
                // Page 1 replaces mList and rebuilds the adapter; later pages append to the
                // existing list.
                if (page == 1) {
                    mList = (ArrayList<CouponData>) JsonUtil.getListBean(data, CouponData.class);

                    if (mList != null && mList.size() > 0) {
                        refreshData();
                        // Everything fits in one page. For example, count 15 and size 20 disable
                        // load-more, while count 45 and size 20 move pageIndex to 2 and enable it.
                        if (count <= size) {
                            mListView.setPullLoadEnable(false);
                        } else {
                            pageIndex++;
                            mListView.setPullLoadEnable(true);
                        }
                    } else {
                        // The adapter is still rebuilt around the empty list, so old rows are
                        // cleared before the no-data view appears.
                        refreshData();
                        mNoDataLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    ArrayList<CouponData> moreList = (ArrayList<CouponData>) JsonUtil.getListBean(data, CouponData.class);
                    // Appending needs mList from an earlier page-1 load.
                    mList.addAll(moreList);
                    mAdapter.notifyDataSetChanged();

                    //判断加载
                    if ((count > size) && !(count <= size || count <= pageIndex * size)) {
                        pageIndex++;
                    } else {
                        mListView.setPullLoadEnable(false);
                        ToastUtil.showToast(mContext, "所有优惠券加载完毕", 1000);
                    }

                }
            } catch (JSONException e) {
                // Parse errors are only logged; the dialog was already dismissed above.
                e.printStackTrace();
            }
        }

        @Override
        public void done(String data, HttpException e) {
            // On a request error the list and pageIndex stay unchanged, so refreshing or loading
            // more asks for a page again.
            ProgressUtil.dismissDialog(mProgress);
            mListView.stopLoadMore();
            mListView.stopRefresh();

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen by name to the analytics page tracker, paired with onPageEnd in
        // onPause.
        MobclickAgent.onPageStart("CouponActivity");
        MobclickAgent.onResume(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CouponActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * 刷新列表
     */
    public void refreshData() {
        // A first-page load replaces mList, so the adapter is built around the new list.
        mAdapter = new CouponAdapter(mContext, mList);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_try_again:
                // Retries with the current pageIndex rather than resetting it.
                getCoupon();
                break;

            default:
                break;
        }

    }

    @Override
    public void onRefresh() {
        // Reset to 1 so the response takes the page-1 branch and replaces the list.
        pageIndex = 1;
        getCoupon();
    }

    @Override
    public void onLoadMore() {
        // Requests the pageIndex that the last successful response already advanced.
        getCoupon();
    }
}
