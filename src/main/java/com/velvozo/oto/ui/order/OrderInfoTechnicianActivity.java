/*
 * A screen for the technician-choice step of an order that lists technicians from a paged GET
 * request, lets the user check one row, and passes that choice on. onCreate reads the order, end
 * time and id extras, and initView then asks for page 1 sorted by distance. massagerCallBack
 * parses each reply, moves pageIndex forward and posts a message to mHandler, whose refreshData
 * rebuilds the single-choice list. The distance and popularity tabs restart paging at page 1.
 * Pull-to-load-more asks for the next page with the current tab's sort. The Next button copies the
 * checked technician into the order and opens the payment screen.
 */
package com.velvozo.oto.ui.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvozo.oto.adapter.TechnicianAdapter;
import com.velvozo.oto.entity.CheckItem;
import com.velvozo.oto.entity.CreateOrderData;
import com.velvozo.oto.entity.MassagerData;
import com.velvozo.oto.ui.BaseActivity;
import com.velvozo.oto.ui.technician.TechnicianListActivity;
import com.velvozo.oto.utils.ActivityCollector;
import com.velvozo.oto.utils.Common;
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
import com.velvozo.oto.view.XCustomerListView;
import com.daldevel.R;
import com.daldevel.wxapi.WXPayEntryActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the list's load-more listener, so onClick and onLoadMore
 * are called from the views set up in initView.
 */
public class OrderInfoTechnicianActivity extends BaseActivity implements View.OnClickListener, XCustomerListView.IXListViewListener {

    private TitleBarLayout mTitleBar;

    private ImageButton mBack;

    private Context mContext;

    private XCustomerListView mListView;

    private Button mNext;

    private LinearLayout mMassagerLayout;

    private LinearLayout mPopularityTab;

    private LinearLayout mDistanceTab;

    private CreateOrderData mOrderData;

    private ArrayList<CheckItem> mDatas;

    private ArrayList<MassagerData> mData;

    private TechnicianAdapter mAdapter;

    private LinearLayout mNoFitMassagerLayout;

    private CustomerProgressDialog mProgress;
    // 页面加载数量
    private int pageCount = 20;

    /**
     * The next page to ask for. It starts at 1 and goes up by one only after a reply shows more
     * rows remain, so onLoadMore always asks for the page after the last one loaded.
     */
    private int pageIndex = 1;

    /**
     * Sent unchanged as the "id" query parameter on every list request. It comes from the "id"
     * extra.
     */
    private String ids = "";

    private LinearLayout mBottomLayout;

    /**
     * 1 means the distance tab and 2 the popularity tab. It picks the sort string in onLoadMore
     * and is passed to every new TechnicianAdapter.
     */
    int typeStyle = 1;

    private ScrollView mScrollView;

    private TextView mServiceTime;

    private Intent mIntent;

    private TextView mMoreTechnician;

    /**
     * The end of the service window, taken from the "time" extra. It is shown after "到" in the
     * service-time label and passed on to the payment screen.
     */
    private String time = "";

    private static final String TAG = "OrderInfoTechnicianActivity";

    /**
     * Sort strings built as "field,direction" pairs joined by "|". Every mode sorts on is_fullTime
     * first and then on sales, genIndex or distance.
     */
    private static final String SOFT_TYPE_POPULAR = "is_fullTime,-1|sales,-1";

    private static final String SOFT_TYPE_GENINDEX = "is_fullTime,-1|genIndex,1";

    private static final String SOFT_TYPE_DISTANCE = "is_fullTime,-1|distance,1";

    /**
     * Built in initView as "lon|lat|default distance" from the saved order address, then sent as
     * the "distance" parameter.
     */
    String distance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_info_technician);
        super.onCreate(savedInstanceState);
        mContext = this;
        mIntent = getIntent();
        // Any of these extras can be missing. mOrderData is used without a null check in initView
        // and getData.
        time = mIntent.getStringExtra("time");
        mOrderData = (CreateOrderData) mIntent.getSerializableExtra("orderData");
        ids = mIntent.getStringExtra("id");
        initView();
    }

    public void initView() {
        // Longitude comes first, then latitude, then Common.distanceDefaule, joined by "|", which
        // is the format the "distance" parameter is sent in.
        distance = PSConfig.getInstance(mContext).getOrderAddressLon() + "|"
            + PSConfig.getInstance(mContext).getOrderAddressLat() + "|" + Common.distanceDefaule;
        mTitleBar = (TitleBarLayout)this.findViewById(R.id.title_order_technician);
        mTitleBar.setViewVisable(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
        mBack = (ImageButton)mTitleBar.findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mScrollView = (ScrollView)findViewById(R.id.time_scroll);
        mScrollView.smoothScrollTo(0, 0);
        mServiceTime = (TextView)findViewById(R.id.service_time);
        mMassagerLayout = (LinearLayout)findViewById(R.id.order_info_layout);
        mPopularityTab = (LinearLayout)findViewById(R.id.popularity_tab);
        mDistanceTab = (LinearLayout)findViewById(R.id.distance_tab);
        mNoFitMassagerLayout = (LinearLayout)findViewById(R.id.no_fit_massager_layout);
        mMoreTechnician = (TextView)findViewById(R.id.btn_engineer_more);
        mMoreTechnician.setOnClickListener(this);
        mPopularityTab.setOnClickListener(this);
        mDistanceTab.setOnClickListener(this);
        // Distance is the starting sort, matching the SOFT_TYPE_DISTANCE request made below, so
        // the tab shown as selected matches the data.
        mDistanceTab.setSelected(true);
        mListView = (XCustomerListView)this.findViewById(R.id.engineer_list);
        mListView.setFooterDividersEnabled(false);
        mListView.setHeaderDividersEnabled(false);
        // Pull-to-refresh is off, which is why onRefresh is empty. Load-more starts on and is
        // turned off once the callback finds no rows remain.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        mBottomLayout = (LinearLayout)findViewById(R.id.bottom_layout);
        mNext = (Button)findViewById(R.id.btn_next);
        mNext.setOnClickListener(this);
        mBottomLayout.setVisibility(View.VISIBLE);
        // orderTime must contain ":", because everything from its last colon on is cut off. For
        // example "10:30:00" shows as "10:30".
        String orderTime = mOrderData.getOrderTime();
        mServiceTime.setText("服务时间：" + orderTime.substring(0, orderTime.lastIndexOf(":")) + "到" + time);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The click position is one past the row index, so arg2 - 1 is the row index.
                // Position 0 gives -1, which unchecks every row.
                mDatas = switchRadioCheck(arg2 - 1, mDatas);
                resetAdapter();
            }
        });
        // With no network, only a toast is shown and the list stays empty. mDatas stays null,
        // which the Next button checks for.
        if (NetConnectUtils.isNetworkConnected(mContext)) {
            typeStyle = 1;
            pageIndex = 1;
            mProgress = ProgressUtil.showDialog(mContext, "正在加载...");
            getData("http://api.service.example/api/v1/app/biz/massager", pageCount, pageIndex, SOFT_TYPE_DISTANCE, ids);

        } else {
            ToastUtil.showToast(mContext, "网络未连接", 1000);
        }
    }

    /**
     * Makes the list single-choice by checking only the row at index and unchecking the rest. An
     * index outside the list leaves nothing checked. The same list object is changed and returned.
     */
    private ArrayList<CheckItem> switchRadioCheck(int index, ArrayList<CheckItem> list) {
        for (int i = 0; i < list.size(); i++) {
            if (index == i) {
                list.get(i).setCheck(true);
            } else {
                list.get(i).setCheck(false);
            }
        }
        return list;
    }

    /**
     * Builds the adapter only if none exists. Otherwise it reuses the one from refreshData, whose
     * list is the same mDatas that switchRadioCheck just changed, so notifying it is enough.
     */
    private void resetAdapter() {
        if (mAdapter == null) {
            mAdapter = new TechnicianAdapter(mContext, mDatas, typeStyle);
            mListView.setAdapter(mAdapter);
        }
        mAdapter.setTypeStyle(typeStyle);
        mAdapter.notifyDataSetChanged();
    }

    public void getData(String url, int pagecount, int pageIndex, String softType, String ids) {
        RequestParams params = new RequestParams("UTF-8");
        // The page parameter is "size|index". For example, the first request sends "20|1".
        params.addQueryStringParameter("page", String.valueOf(pagecount) + "|" + String.valueOf(pageIndex));
        params.addQueryStringParameter("sort", softType);
        params.addQueryStringParameter("level", "" + mOrderData.getLevel());
        params.addQueryStringParameter("distance", distance);
        params.addQueryStringParameter("id", ids);
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.doRequest(HttpRequest.HttpMethod.GET, url, params, massagerCallBack);
        Log.e(TAG, "");
    }

    /**
     * Handles every list reply. Any reply first clears the loading dialog and shows the list area
     * again, so an earlier "no technician" state does not stick.
     */
    private GetListCallBack massagerCallBack = new GetListCallBack() {

        @Override
        public void done(String info, int code) {
            ProgressUtil.dismissDialog(mProgress);
            mMassagerLayout.setVisibility(View.VISIBLE);
            mNoFitMassagerLayout.setVisibility(View.GONE);
            try {
                JSONArray jsonArray = new JSONArray(info);
                // The last element of the reply array holds the paging numbers: count is the
                // total, size is the page size and page is the page number. Missing keys throw
                // JSONException, which the catch below handles.
                JSONObject jsonObject = (JSONObject)jsonArray.get(jsonArray.length() - 1);
                int count = jsonObject.getInt("count");
                int size = jsonObject.getInt("size");
                int page = jsonObject.getInt("page");
                mListView.stopLoadMore();
                mListView.stopRefresh();
                mListView.setRefreshTime(Utils.Date2StringHaveTime(new Date(System.currentTimeMillis())));
                // page 1 replaces mData, and any other page adds to it. So a tab switch, which
                // asks for page 1 again, throws away the rows loaded before.
                if (page == 1) {
                    mData = (ArrayList<MassagerData>)JsonUtil.getListBean(info, MassagerData.class);
                    if (mData != null && mData.size() > 0) {
                        mHandler.sendEmptyMessage(2);
                    } else {
                        mMassagerLayout.setVisibility(View.GONE);
                        mNoFitMassagerLayout.setVisibility(View.VISIBLE);
                        mBottomLayout.setVisibility(View.GONE);
                    }
                    // For example, count 45 with size 20 keeps load-more on and makes pageIndex 2.
                    // Count 15 turns it off, and pageIndex stays 1.
                    if (count <= size) {
                        mListView.setPullLoadEnable(false);
                    } else {
                        mListView.setPullLoadEnable(true);
                        pageIndex++;
                    }
                } else {
                    // 添加二次加载的逻辑
                    ArrayList<MassagerData> jishi = new ArrayList<MassagerData>();
                    // A null result adds nothing, but the list is still rebuilt below. mData must
                    // already hold page 1 here.
                    jishi = (ArrayList<MassagerData>)JsonUtil.getListBean(info, MassagerData.class);
                    if (jishi != null) {
                        mData.addAll(jishi);
                    }
                    mHandler.sendEmptyMessage(2);
                    // 如果总数大于加载的数量则继续加载
                    if ((count <= size) || !(count > (pageIndex * size))) {
                        // Stops once pageIndex*size reaches count. For count 45 and size 20: after
                        // page 2, 45 > 40, so pageIndex becomes 3. After page 3, 45 > 60 is false,
                        // so loading stops and the "all loaded" toast shows.
                        mListView.setPullLoadEnable(false);
                        ToastUtil.showToast(mContext, "所有技师加载完毕", 1000);
                    } else {
                        pageIndex++;
                    }
                }

            } catch (JSONException e) {
                // A reply that fails to parse keeps the rows already shown and pageIndex as it
                // was, so the next load-more asks for the same page again.
                e.printStackTrace();
                ToastUtil.showToast(mContext, R.string.request_error_msg, 1000);
                mListView.stopLoadMore();
                mListView.stopRefresh();
            }
        }

        // Transport failure: the dialog is closed and the list's loading indicators are stopped,
        // so the user can pull again.
        @Override
        public void done(String info, HttpException exception) {
            ProgressUtil.dismissDialog(mProgress);
            ToastUtil.showToast(mContext, R.string.request_error_msg, 1000);
            mListView.stopLoadMore();
            mListView.stopRefresh();
        }
    };

    /**
     * Message 2 rebuilds the list. Message 1 opens a loading dialog and stores it in mProgress, so
     * the next reply closes it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    mProgress = ProgressUtil.showDialog(mContext, "正在加载...");
                    break;
                case 2:
                    refreshData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Wraps every row of mData in a new CheckItem with only the first one checked, and sets a new
     * adapter. So after each page load the choice goes back to the first technician and the list
     * shows from the top again.
     */
    public void refreshData() {
        mListView.setVisibility(View.VISIBLE);
        mDatas = new ArrayList<CheckItem>();
        for (int i = 0; i < mData.size(); i++) {
            CheckItem item = new CheckItem();
            if (i == 0) {
                item.setCheck(true);
            } else {
                item.setCheck(false);
            }
            item.setObject(mData.get(i));
            mDatas.add(item);
        }
        mAdapter = new TechnicianAdapter(mContext, mDatas, typeStyle);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the object of the first checked row, or null if none is checked. It assumes mDatas
     * is not null.
     */
    private Object getCurrentCheckData() {
        Object object = null;
        for (int i = 0; i < mDatas.size(); i++) {
            if (mDatas.get(i).getCheck()) {
                object = mDatas.get(i).getObject();
                break;
            }
        }
        return object;
    }

    /**
     * Only clears both tabs. The caller then selects the one that was tapped.
     */
    private void resetView() {
        mPopularityTab.setSelected(false);
        mDistanceTab.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // The payment screen is started even when no technician is selected; the order
                // data, the "rebuy" flag and the end time are attached only if a checked item exists.
                mIntent = new Intent(mContext, WXPayEntryActivity.class);
                MassagerData mTempData = new MassagerData();
                // If the list is empty or nothing is checked, the intent carries no extras at all.
                // The order's technician fields keep whatever values they had before.
                if (mDatas != null && mDatas.size() > 0) {
                    mTempData = (MassagerData)getCurrentCheckData();
                    if (mTempData != null) {
                        mOrderData.setMassagerId(mTempData.getId());
                        mOrderData.setMassagerName("" + mTempData.getRealname());
                        mOrderData.setMassagerPhone("" + mTempData.getPhone());
                        mOrderData.setPhoto("" + mTempData.getPhoto());
                        mOrderData.setLevel(mTempData.getLevel());
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("orderData", mOrderData);
                        mIntent.putExtras(bundle);
                        mIntent.putExtra("rebuy", true);
                        mIntent.putExtra("time", time);
                    }
                }
                startActivity(mIntent);
                break;
            // No listener is set for this id in initView, so this case runs only if one is set
            // somewhere else.
            case R.id.btn_engineerlist:
                mIntent = new Intent(mContext, TechnicianListActivity.class);
                startActivity(mIntent);
                break;
            case R.id.btn_engineer_more:
                mIntent = new Intent(mContext, TechnicianListActivity.class);
                // Finishes every activity held by ActivityCollector before opening the list, then
                // finishes this one too, so the order screens are not kept on the back stack.
                ActivityCollector.finishAll();
                startActivity(mIntent);
                finish();
                break;
            case R.id.back:
                finish();
                break;
            // Goes back to page 1 with the distance sort. There is no loading dialog, and when the
            // reply arrives the old rows are replaced.
            case R.id.distance_tab:
                resetView();
                mDistanceTab.setSelected(true);
                typeStyle = 1;
                pageIndex = 1;
                getData("http://api.service.example/api/v1/app/biz/massager", pageCount, pageIndex, SOFT_TYPE_DISTANCE, ids);
                break;
            case R.id.popularity_tab:
                resetView();
                mPopularityTab.setSelected(true);
                typeStyle = 2;
                // Goes back to page 1 with the popularity (sales) sort. The TechnicianAdapter
                // built for the reply is given typeStyle 2.
                pageIndex = 1;
                getData("http://api.service.example/api/v1/app/biz/massager", pageCount, pageIndex, SOFT_TYPE_POPULAR, ids);
                break;
            default:
                break;
        }
    }

    /**
     * Never called while pull-to-refresh is off, as set in initView.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        String type;
        // typeStyle 1 is the distance tab, 2 the popularity tab
        if (typeStyle == 1) {
            type = SOFT_TYPE_DISTANCE;
        } else {
            type = SOFT_TYPE_POPULAR;
        }
        // Asks for the page that pageIndex points to, with the sort of the selected tab. The
        // callback moves pageIndex forward only if more rows remain.
        getData("http://api.service.example/api/v1/app/biz/massager", pageCount, pageIndex, type, ids);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen by name when it appears. onPause below reports it with the same name,
        // so the two calls come in pairs.
        MobclickAgent.onPageStart("OrderInfoTechnicianActivity");
        MobclickAgent.onResume(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("OrderInfoTechnicianActivity");
        MobclickAgent.onPause(this);
    }
}
