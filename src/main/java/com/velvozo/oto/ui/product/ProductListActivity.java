/*
 * Shows a paged list of service items fetched by HTTP GET, sorted either by a general index or by
 * sales, with pull-to-refresh and load-more through XListView. Every request goes through getData,
 * and productlistCallBack parses the reply. A reply for page 1 replaces mData and posts message 2,
 * so mHandler rebuilds the adapter through refreshData. Later pages are appended to mData instead.
 * pageIndex, isGenIndex and tag are shared by the sort tabs, retry, refresh and load-more; each
 * fresh load resets pageIndex to 1, and the callback advances it only while items remain. The
 * activity also configures, starts and stops the application's LocationClient and lends its city
 * TextView to the application object.
 */
package com.velvozo.oto.ui.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvozo.oto.adapter.ProjectListsAdapter;
import com.velvozo.oto.entity.ProjectData;
import com.velvozo.oto.ui.BaseActivity;
import com.velvozo.oto.utils.GetListCallBack;
import com.velvozo.oto.utils.HttpUtil;
import com.velvozo.oto.utils.JsonUtil;
import com.velvozo.oto.utils.NetConnectUtils;
import com.velvozo.oto.utils.ProgressUtil;
import com.velvozo.oto.utils.DaldeVelApplication;
import com.velvozo.oto.utils.ToastUtil;
import com.velvozo.oto.utils.Utils;
import com.velvozo.oto.view.CustomerProgressDialog;
import com.velvozo.oto.view.TitleBarLayout;
import com.velvozo.oto.view.XListView;
import com.daldevel.R;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListActivity extends BaseActivity implements
		XListView.IXListViewListener,View.OnClickListener {
	private static final String TAG = "ProductListsActivity";
	private ImageButton mBack;
	private TextView mCity;
	private RelativeLayout mComprehensiveLayout;
	private RelativeLayout mSalesLayout;
	private XListView mListView;
	private LinearLayout mNoNetworkLayout;
	private TextView mBtnAgain;
	private ArrayList<ProjectData> mData;
	private TitleBarLayout mTitleBar;
	private ProjectListsAdapter mAdapter;
	private Context mContext;
	private Intent mIntent;
	/**
	 * Page size, sent as the first half of the "page" query value.
	 */
	private int pageCount = 20; // 每页显示20条数据
	/**
	 * Next page to request: reset to 1 on every fresh load and advanced only by the callback after
	 * a successful reply.
	 */
	private int pageIndex = 1;
	/**
	 * Sort values sent as the "sort" parameter; isGenIndex picks which one refresh, load-more and
	 * retry send.
	 */
	private static final String SOFT_TYPE_GENINDEX = "genIndex,-1";
	private static final String SOFT_TYPE_SALE = "sales,-1";
	/**
	 * Also passed to ProjectListsAdapter when refreshData builds it.
	 */
	private boolean isGenIndex = true;
	/**
	 * Replaced in onCreate by the "tag" extra; the value "all" makes getData omit the tag
	 * parameter.
	 */
	private String tag = "all";
	private LocationClient mLocationClient;


	private CustomerProgressDialog mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_project_list);
		super.onCreate(savedInstanceState);
		mContext = this;
		// The client belongs to the application; this activity only sets its options, starts it in
		// onStart and stops it in onStop.
		mLocationClient = ((DaldeVelApplication) getApplication()).mLocationClient;
		mIntent=getIntent();
		tag=mIntent.getStringExtra("tag");
		initView();
		InitLocation();
		pageIndex = 1;
		mListView.setPullLoadEnable(true);
		// Initial load: message 1 shows the progress dialog, then page 1 is requested with the
		// general-index sort; when offline, the no-network panel is shown and the city view gets
		// the failure text instead.
		if (NetConnectUtils.isNetworkConnected(mContext)) {
			mNoNetworkLayout.setVisibility(View.GONE);
			mHandler.sendEmptyMessage(1);
			getData("http://www.api-host.example/api/v1/szm/biz/serviceItem", pageCount,
					pageIndex, SOFT_TYPE_GENINDEX);
		} else {
			mNoNetworkLayout.setVisibility(View.VISIBLE);
			mCity.setText("定位失败，请确保网络正常");
		}

	}

	/**
	 * Asks for high-accuracy fixes in gcj02 coordinates every 5000 ms, with address data included.
	 */
	private void InitLocation() {
		LocationClientOption mOption = new LocationClientOption();
		mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		mOption.setCoorType("gcj02");
		int span = 5000;
		mOption.setScanSpan(span);
		mOption.setIsNeedAddress(true);
		mLocationClient.setLocOption(mOption);
	}

	public void initView() {
		mTitleBar = (TitleBarLayout) findViewById(R.id.title_project_list);
		mTitleBar.setViewVisable(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE,
				View.GONE);
		mBack = (ImageButton) mTitleBar.findViewById(R.id.back);
		mBack.setOnClickListener(this);

		mCity = (TextView) findViewById(R.id.projectlist_location);
		//刷新LocationTextView
		((DaldeVelApplication) getApplication()).mCity=mCity;
		mComprehensiveLayout = (RelativeLayout) findViewById(R.id.projects_comprehensive_soft);
		mSalesLayout = (RelativeLayout) findViewById(R.id.projects_sales_soft);
		mComprehensiveLayout.setOnClickListener(this);
		mSalesLayout.setOnClickListener(this);
		mNoNetworkLayout = (LinearLayout) findViewById(R.id.no_network);
		mBtnAgain = (TextView) mNoNetworkLayout.findViewById(R.id.btn_try_again);
		mBtnAgain.setOnClickListener(this);
		mListView = (XListView) findViewById(R.id.lv_projectlist);
		mListView.setHeaderDividersEnabled(false);
		mListView.setFooterDividersEnabled(false);
		mListView.setPullRefreshEnable(true);
		// setTitleCheck, called next, reads the children of both sort layouts, so it has to run
		// after they are found above.
		mListView.setXListViewListener(this);
		// 因为应用程序是启动Activity是默认选中第一个标题
		setTitleCheck(0);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position 0 is ahead of the data rows, so positions are shifted down by one: a
				// tap at position 3 opens mData.get(2), and position 0 also maps to item 0.
				int index=arg2-1>=0?arg2-1:arg2;
				mIntent = new Intent(mContext, ProductDetailActivity.class);
				mIntent.putExtra("data", (Serializable)mData.get(index));
				mIntent.putExtra("isList", 1);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(mIntent);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();

		mLocationClient.start();
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ProductListActivity"); // 统计页面
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ProductListActivity");
		MobclickAgent.onPause(this);

	}

	/**
	 * The "page" value joins size and index with a bar, so 20 and 1 become "20|1". The pageIndex
	 * parameter hides the field of the same name. Both the success and the failure reply reach
	 * productlistCallBack.
	 */
	public void getData(String url, int pagecount, int pageIndex, String softType) {
		RequestParams params = new RequestParams("UTF-8");
		params.addQueryStringParameter("page", pagecount + "|" + pageIndex);
		params.addQueryStringParameter("sort", softType);
		if(!tag.equals("all")){
			params.addQueryStringParameter("tag", tag);
		}
		new HttpUtil().doRequest(HttpRequest.HttpMethod.GET, url, params, productlistCallBack);
	}

	private GetListCallBack productlistCallBack = new GetListCallBack() {

		@Override
		public void done(String info, int code) {
			ProgressUtil.dismissDialog(mProgress);
			try {
				// The reply is a JSON array whose last element holds count, size and page.
				// JsonUtil.getListBean reads the item list from the same text.
				JSONArray jsonArray = new JSONArray(info);
				JSONObject jsonObject = (JSONObject) jsonArray
						.get(jsonArray.length() - 1);
				int count = jsonObject.getInt("count");
				int size = jsonObject.getInt("size");
				int page = jsonObject.getInt("page");
				// Stops both indicators, whichever one started the request.
				mListView.stopLoadMore();
				mListView.stopRefresh();
				mListView.setRefreshTime(Utils.Date2StringHaveTime(new Date(System
								.currentTimeMillis())));
				// For page 1, mData is replaced and message 2 rebuilds the adapter. If count is at
				// most size, every item fits and load-more is turned off. Otherwise pageIndex goes
				// to 2: with count 45 and size 20, load-more stays on.
				if(page==1){
					mData = (ArrayList<ProjectData>) JsonUtil.getListBean(info, ProjectData.class);
					mHandler.sendEmptyMessage(2);
					if (count <= size) {
						mListView.setPullLoadEnable(false);
					} else {//更新页码
						mListView.setPullLoadEnable(true);
						pageIndex++; 
					}
				}else{
					ArrayList<ProjectData> data = (ArrayList<ProjectData>) JsonUtil.getListBean(info, ProjectData.class);
					if (data != null) {
						mData.addAll(data);
					}
					// The rows are added to the adapter's own list, so the list stays where it was.
					mAdapter.notifyDataSetChanged();
					// Finished once pageIndex pages cover count. With count 45 and size 20, after
					// page 2, 45 > 40, so pageIndex becomes 3. After page 3, 45 <= 60, so
					// load-more is turned off and the toast shows.
					if (count <= size || count <= (pageIndex*size)) {
						mListView.setPullLoadEnable(false);
						ToastUtil.showToast(mContext, "所有项目加载完毕", 1000);
					}else{
						pageIndex++;
					}
				}
			} catch (JSONException e) {
				// A reply that fails to parse leaves mData and pageIndex as they were and only
				// clears the indicators.
				e.printStackTrace();
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
		}

		@Override
		public void done(String info, HttpException code) {
			ProgressUtil.dismissDialog(mProgress);
			mListView.stopLoadMore();
			mListView.stopRefresh();
		}

	};


	/**
	 * Message 1 shows the loading dialog and keeps it in mProgress. Message 2 dismisses it and
	 * rebuilds the list from mData.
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
				ProgressUtil.dismissDialog(mProgress);
				refreshData();
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Shows the list again, since the sort tabs hide it while a new first page is loading.
	 */
	public void refreshData() {
		mListView.setVisibility(View.VISIBLE);
		// A new adapter is built on each first-page load so it picks up the current sort mode, isGenIndex.
		mAdapter = new ProjectListsAdapter(mContext, mData, isGenIndex);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	/*
	 * 根据type选中综合排序或销量标签，并隐藏另一个标签的标记
	 */
	public void setTitleCheck(int type) {
		// Child 0 of each sort layout is the CheckedTextView and child 1 is its marker. Type 0
		// selects the general-index tab, type 1 the sales tab, and any other value changes
		// nothing.
		if (type == 0) {
			((CheckedTextView) ((ViewGroup) mComprehensiveLayout).getChildAt(0))
					.setChecked(true);
			((ViewGroup) mComprehensiveLayout).getChildAt(1).setVisibility(
					View.VISIBLE);
			((ViewGroup) mSalesLayout).getChildAt(1)
					.setVisibility(View.INVISIBLE);
			((CheckedTextView) ((ViewGroup) mSalesLayout).getChildAt(0))
					.setChecked(false);
		} else if (type == 1) {
			((CheckedTextView) ((ViewGroup) mComprehensiveLayout).getChildAt(0))
					.setChecked(false);
			((CheckedTextView) ((ViewGroup) mSalesLayout).getChildAt(0))
					.setChecked(true);
			((ViewGroup) mComprehensiveLayout).getChildAt(1).setVisibility(
					View.INVISIBLE);
			((ViewGroup) mSalesLayout).getChildAt(1).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.projects_comprehensive_soft:
			isGenIndex = true;
			// Clicking the tab that is already checked only sets isGenIndex. Only a switch hides
			// the list and reloads page 1. Offline, the old list is shown again if mData has
			// items; otherwise the no-network panel appears.
			if (!((CheckedTextView) ((ViewGroup) mComprehensiveLayout)
					.getChildAt(0)).isChecked()) {
				setTitleCheck(0);
				mListView.setVisibility(View.GONE);
				if (NetConnectUtils.isNetworkConnected(mContext)) {
					mNoNetworkLayout.setVisibility(View.GONE);
					pageIndex = 1;
					mListView.setPullLoadEnable(true);
					mHandler.sendEmptyMessage(1);
					getData("http://www.api-host.example/api/v1/szm/biz/serviceItem",
							pageCount, pageIndex, SOFT_TYPE_GENINDEX);
				} else {
					if(mData!=null&&mData.size()>0){
						mListView.setVisibility(View.VISIBLE);
					}else{
						mNoNetworkLayout.setVisibility(View.VISIBLE);
					}
					ToastUtil.showToast(mContext, "操作失败！", 1000);
					mCity.setText("定位失败，请确保网络正常");
				}
			}
			break;
		case R.id.projects_sales_soft:
			isGenIndex = false;
			// Mirrors the general-index case but requests the sales sort.
			if (!((CheckedTextView) ((ViewGroup) mSalesLayout).getChildAt(0))
					.isChecked()) {
				setTitleCheck(1);
				mListView.setVisibility(View.GONE);
				if (NetConnectUtils.isNetworkConnected(mContext)) {
					mNoNetworkLayout.setVisibility(View.GONE);
					pageIndex = 1;
					mListView.setPullLoadEnable(true);
					mHandler.sendEmptyMessage(1);
					getData("http://www.api-host.example/api/v1/szm/biz/serviceItem",
							pageCount, pageIndex, SOFT_TYPE_SALE);
				} else {
					if(mData!=null&&mData.size()>0){
						mListView.setVisibility(View.VISIBLE);
					}else{
						mNoNetworkLayout.setVisibility(View.VISIBLE);
					}
					ToastUtil.showToast(mContext, "操作失败！", 1000);
					mCity.setText("定位失败，请确保网络正常");
				}
			}
			break;
		case R.id.back:
			finish();
			break;
		case R.id.btn_try_again:
			// Retries page 1 with whichever sort is currently selected.
			String type = isGenIndex ? SOFT_TYPE_GENINDEX : SOFT_TYPE_SALE;
			if (NetConnectUtils.isNetworkConnected(mContext)) {
				mNoNetworkLayout.setVisibility(View.GONE);
				pageIndex = 1;
				mListView.setPullLoadEnable(true);
				mHandler.sendEmptyMessage(1);
				getData("http://www.api-host.example/api/v1/szm/biz/serviceItem", pageCount,
						pageIndex, type);
			} else {
				mNoNetworkLayout.setVisibility(View.VISIBLE);
				mCity.setText("定位失败，请确保网络正常");
				ToastUtil.showToast(mContext, "网络未连接！", 1000);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onStop() {
		// Location updates run only between onStart and onStop.
		mLocationClient.stop();
		super.onStop();
	}

	/**
	 * Clears the TextView that initView lent to the application object.
	 */
	@Override
	protected void onDestroy() {
		((DaldeVelApplication) getApplication()).mCity = null;
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		// Pull-down refresh reloads page 1 without the progress dialog. The page-1 reply replaces
		// mData and rebuilds the adapter.
		String type = isGenIndex ? SOFT_TYPE_GENINDEX : SOFT_TYPE_SALE;
		if (NetConnectUtils.isNetworkConnected(mContext)) {
			mNoNetworkLayout.setVisibility(View.GONE);
			pageIndex = 1;
			getData("http://www.api-host.example/api/v1/szm/biz/serviceItem", pageCount,
					pageIndex, type);
		} else {
			mNoNetworkLayout.setVisibility(View.VISIBLE);
			mCity.setText("定位失败，请确保网络正常");
			ToastUtil.showToast(mContext, "网络未连接！", 1000);
		}

	}

	@Override
	public void onLoadMore() {
		// Requests pageIndex, which the previous successful reply already advanced. Offline, only
		// the load-more indicator is stopped.
		String type=isGenIndex ? SOFT_TYPE_GENINDEX : SOFT_TYPE_SALE;
		if (NetConnectUtils.isNetworkConnected(mContext)) {
			getData("http://www.api-host.example/api/v1/szm/biz/serviceItem", pageCount,
					pageIndex, type);
		} else {
			ToastUtil.showToast(mContext, "操作失败！", 1000);
			mCity.setText("定位失败，请确保网络正常");
			mListView.stopLoadMore();
		}
	}

}
