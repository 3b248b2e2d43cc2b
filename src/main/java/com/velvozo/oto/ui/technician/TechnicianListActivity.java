/*
 * Shows a paged, pull-to-refresh list of technicians fetched from a remote endpoint, filtered by a
 * level value and ordered by one of three sort keys picked from tabs. Every load goes through
 * getData, which reads the stored coordinates from PSConfig and passes the response to
 * massagerListCallBack. That callback either replaces mData on page 1 and rebuilds the adapter
 * through the handler, or appends later pages, and it advances pageIndex while more results
 * remain. The location listener keeps PSConfig's coordinates and address current while location
 * tracking is on. Choosing an address turns tracking off and overrides those values, and every
 * fresh load resets pageIndex to 1 first.
 */
package com.velvozo.oto.ui.technician;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvozo.oto.adapter.TechnicianListsAdapter;
import com.velvozo.oto.entity.MassagerData;
import com.velvozo.oto.entity.UserAddressData;
import com.velvozo.oto.ui.BaseActivity;
import com.velvozo.oto.ui.address.UserSetAddressActivity;
import com.velvozo.oto.ui.user.LoginActivity;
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
import com.velvozo.oto.view.XListView;
import com.daldevel.R;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TechnicianListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	private ImageView mBack;
	private RadioGroup mRadioGroup;
	private RadioButton mMassterBtn, mKillerBtn;
	private Intent mIntent;
	private Context mContext;
	private RelativeLayout mComprehensiveLayout, mPopularityLayout, mDistanceLayout;
	private static final String TAG = "TechnicianListsActivity";
	/**
	 * Current list behind the adapter. A page-1 response replaces it and later pages grow it, so
	 * it stays null until the first page-1 response sets it.
	 */
	private ArrayList<MassagerData>	mData;
	private TextView mBtnAgain,mBtnSetAddress;
	private LinearLayout mNoNetworkLayout;
	public ArrayList<Boolean> isFullMassagerList;
	private TechnicianListsAdapter mAdapter;
	private RelativeLayout mNoMassaterLayout;
	private CustomerProgressDialog mProgressDialog;
	private TextView mLocation;
	/**
	 * Last distance parameter sent, in the form longitude|latitude followed by
	 * Common.distanceDefaule. It is rebuilt on every getData call.
	 */
	String distance;
	public MyLocationListener mMyLocationListener;
	private LocationClient mLocationClient;
	private XListView mListView;
	/**
	 * Selected sort tab as stored by setTitleCheck: 1 for comprehensive, 2 for popularity, 3 for
	 * distance. Refresh, load-more, retry and the address result map it back to a sort string, and
	 * each new adapter receives it.
	 */
	int typeStyle = 1;
	/**
	 * Static, so the value outlives this activity instance. onCreate resets it to 20, and the two
	 * radio buttons switch it between 20 and 30, which is sent as the level query parameter.
	 */
	private static int mMassagerLevel = 20;
	/**
	 * Sort strings are sent verbatim as the sort query parameter. All three start with the same
	 * is_fullTime key and differ only in the second key.
	 */
	private static final String SOFT_TYPE_POPULAR = "is_fullTime,-1|sales,-1";
	private static final String SOFT_TYPE_GENINDEX = "is_fullTime,-1|genIndex,1";
	private static final String SOFT_TYPE_DISTANCE = "is_fullTime,-1|distance,1";
	/**
	 * Page size sent with every request. pageIndex is the page to ask for next: it is reset to 1
	 * before any fresh load and advanced by the callback only while the server reports more items.
	 */
	private int pageCount = 20;
	private int pageIndex = 1;

	/**
	 * Handles every list response. The success path reads paging metadata from the last JSON array
	 * element. The failure path only clears the progress dialog and the list's refresh and
	 * load-more states.
	 */
	private GetListCallBack massagerListCallBack = new GetListCallBack() {

		@Override
		public void done(String info, int totalCount) {
			Log.e(TAG, "massagerList=" + info);
			ProgressUtil.dismissDialog(mProgressDialog);
			try {

				JSONArray jsonArray = new JSONArray(info);
				// The final array element carries the total count, the page size and this
				// response's page number. A missing key or an empty array throws JSONException and
				// lands in the catch block.
				JSONObject someobj = (JSONObject) jsonArray.get(jsonArray.length() - 1);
				int billCount = someobj.getInt("count");
				int size = someobj.getInt("size");
				int pageno = someobj.getInt("page");
				mListView.stopLoadMore();
				mListView.stopRefresh();
				mListView.setRefreshTime(Utils.Date2StringHaveTime(new Date(System.currentTimeMillis())));
				// Page 1 replaces the whole list and later pages append to it. The server's page
				// number picks the branch, not pageIndex.
				if(pageno == 1){
					ArrayList<MassagerData> lists = new ArrayList<MassagerData>();
					lists =(ArrayList<MassagerData>) JsonUtil.getListBean(info, MassagerData.class);
					mData =  lists;
					if(mData != null&& mData.size() > 0){
	   					// Message 2 runs later on the main thread: it dismisses the dialog and
	   					// builds a fresh adapter over mData. The adapter is rebuilt even when the
	   					// list is empty and the empty-state layout is shown.
	   					mHandler.sendEmptyMessage(2);
	   					mNoMassaterLayout.setVisibility(View.GONE);
	   					
	   				}else{
	   					mHandler.sendEmptyMessage(2);
	   					mNoMassaterLayout.setVisibility(View.VISIBLE);
	   				}
					// With count 45 and size 20, page 1 leaves load-more on and moves pageIndex to
					// 2. With count 12 and size 20 there is no second page, so load-more is turned
					// off and pageIndex stays 1.
					if(billCount <= size){
						mListView.setPullLoadEnable(false);
					} else {
						mListView.setPullLoadEnable(true);
						pageIndex++;
					}
				}else{
					ArrayList<MassagerData> more = (ArrayList<MassagerData>) JsonUtil.getListBean(info, MassagerData.class);
					if (more != null) {
						// Appends to the list the adapter already holds, so notifyDataSetChanged
						// is enough here and no new adapter is needed.
						mData.addAll(more);
					}
	   				mAdapter.notifyDataSetChanged();
	   				// Continuing with 45 items at 20 per page: when page 2 arrives pageIndex is 2
	   				// and 45 > 40, so pageIndex becomes 3. When page 3 arrives, 45 <= 60, so
	   				// load-more is switched off and the toast marks the end.
	   				if(billCount <= size || billCount <= pageIndex * size){
	   					mListView.setPullLoadEnable(false);
	   					ToastUtil.showToast(mContext, "所有技师加载完毕", 1000);
					}else{
						pageIndex++;
					}
					
				} 
				

					

			} catch (JSONException e) {
				// The dialog was already dismissed before parsing, so a parse failure only needs
				// the toast and the list leaving its refreshing and loading states.
				e.printStackTrace();
				ToastUtil.showToast(mContext, R.string.request_error_msg, 1000);
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}

		}

		@Override
		public void done(String info, HttpException error) {
			Log.e(TAG, "failed info" + info);
			ToastUtil.showToast(mContext, R.string.request_error_msg, 1000);

			ProgressUtil.dismissDialog(mProgressDialog);
			mListView.stopLoadMore();
			mListView.stopRefresh();

		}

	};

	/**
	 * Main-thread queue for list UI work: 1 shows the progress dialog, 2 dismisses it and rebuilds
	 * the adapter, and 3 only rebuilds. Callers post 1 before a request, so the dialog opens once
	 * the current callback returns.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				mProgressDialog = ProgressUtil.showDialog(mContext, "");
				break;
			case 2:
				ProgressUtil.dismissDialog(mProgressDialog);
				refreshData();
				break;
			case 3:
				refreshData();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_technician_list);
		super.onCreate(savedInstanceState);
		mContext = this;
		// The listener is registered here, before onStart starts the client, so the first fix
		// already reaches MyLocationListener.
		mLocationClient = new LocationClient(mContext);
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		initView();
		InitLocation();
		// Reset because the field is static and an earlier instance may have left it at 30. The
		// level buttons compare against it to ignore a repeated tap.
		mMassagerLevel = 20;
		mHandler.sendEmptyMessage(1);
		// The first load uses the distance sort. This matches setTitleCheck(2) in initView, which
		// marks the distance tab and sets typeStyle to 3.
		if (NetConnectUtils.isNetworkConnected(mContext)) {
			mNoNetworkLayout.setVisibility(View.GONE);
			pageIndex = 1;
			mListView.setPullLoadEnable(true);
			getData("http://www.massage-app.example/api/v1/szm/biz/massager", pageCount,pageIndex, SOFT_TYPE_DISTANCE);
		} else {
			mNoNetworkLayout.setVisibility(View.VISIBLE);
			mLocation.setText("定位失败，请确保网络正常");
			// The dialog is not shown yet: message 1 is still queued, so it is taken back.
			mHandler.removeMessages(1);
			ProgressUtil.dismissDialog(mProgressDialog);
		}

	}
	
	@Override
	protected void onStart() {
		mLocationClient.start(); // 启动定位SDK
		super.onStart();
	}
	/**
	 * Must run before onStart, which starts the client with these options. Requesting the address
	 * is what lets MyLocationListener fill the location label.
	 */
	private void InitLocation(){  
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
		option.setCoorType("gcj02");//设置返回的坐标系为gcj02
		int span=1000;
		option.setScanSpan(span);//设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(true);//返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
	}
	/**
	 * Binds views and listeners. It must run before any load, because the callback and the handler
	 * touch mListView and mNoMassaterLayout, and setTitleCheck reads the tab layouts assigned just
	 * above its call.
	 */
	public void initView() {
		mBack = (ImageView) findViewById(R.id.title_technicianlist_back);
		mBack.setOnClickListener(this);
		mRadioGroup = (RadioGroup) findViewById(R.id.technician_group);
		mMassterBtn = (RadioButton) mRadioGroup.findViewById(R.id.masster_btn);
		mKillerBtn = (RadioButton) mRadioGroup.findViewById(R.id.killer_btn);
		mMassterBtn.setOnClickListener(this);
		mKillerBtn.setOnClickListener(this);

		mMassterBtn.setChecked(true);
		
		mComprehensiveLayout = (RelativeLayout) findViewById(R.id.technician_comprehensive_soft);
		mPopularityLayout = (RelativeLayout) findViewById(R.id.technician_popularity_soft);
		mDistanceLayout = (RelativeLayout) findViewById(R.id.technician_distance_soft);
		mComprehensiveLayout.setOnClickListener(this);
		mPopularityLayout.setOnClickListener(this);
		mDistanceLayout.setOnClickListener(this);
		
		mNoNetworkLayout = (LinearLayout) findViewById(R.id.no_network);
		mNoMassaterLayout = (RelativeLayout) findViewById(R.id.time_empty_layout);
		mBtnAgain = (TextView) mNoNetworkLayout.findViewById(R.id.btn_try_again);
		mBtnAgain.setOnClickListener(this);
		setTitleCheck(2);
		
		mBtnSetAddress = (TextView) findViewById(R.id.btn_set_address);
		mBtnSetAddress.setOnClickListener(this);
		mLocation = (TextView) findViewById(R.id.technicianlist_location);
		mListView = (XListView) findViewById(R.id.lv_technicianlist);
		mListView.setHeaderDividersEnabled(false);
		mListView.setFooterDividersEnabled(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
        // Shows the last stored address until a location fix or a chosen address replaces it.
        mLocation.setText("" + PSConfig.getInstance(mContext).getLocationAddress());
        
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Converts the list position to a data index: position 3 becomes 2 and position 0
				// stays 0. An index equal to mData.size() is then pulled back by one, so the get
				// below stays in range.
				if(position-1 >= 0)position--;
				if(position >= mData.size()) position --;
				
				Log.e(TAG,"massagename= " + mData.get(position).getName()+"cert=" + mData.get(position).getCert());
					mIntent = new Intent(mContext, TechnicianDetailActivity.class);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle bundle1 = new Bundle();
					bundle1.putSerializable("massager", (Serializable) mData.get(position));
					mIntent.putExtras(bundle1);
					startActivity(mIntent);
				}
			
		});

	}
	/**
	 * Takes tab index 0, 1 or 2 and stores it as typeStyle 1, 2 or 3. Child 0 of each tab layout
	 * is a CheckedTextView marking the selection, and child 1 is shown only under the selected
	 * tab. Any other argument changes nothing.
	 */
	public void setTitleCheck(int typeStyle) {
		if (typeStyle == 0) {
			this.typeStyle = 1;

			((CheckedTextView) mComprehensiveLayout.getChildAt(0)).setChecked(true);
			((CheckedTextView) mPopularityLayout.getChildAt(0)).setChecked(false);
			((CheckedTextView) mDistanceLayout.getChildAt(0)).setChecked(false);
			
			mComprehensiveLayout.getChildAt(1).setVisibility(View.VISIBLE);
			mPopularityLayout.getChildAt(1).setVisibility(View.INVISIBLE);
			mDistanceLayout.getChildAt(1).setVisibility(View.INVISIBLE);
		} else if (typeStyle == 1) {
			this.typeStyle = 2;

			((CheckedTextView) mComprehensiveLayout.getChildAt(0)).setChecked(false);
			((CheckedTextView) mPopularityLayout.getChildAt(0)).setChecked(true);
			((CheckedTextView) mDistanceLayout.getChildAt(0)).setChecked(false);
			
			mComprehensiveLayout.getChildAt(1).setVisibility(View.INVISIBLE);
			mPopularityLayout.getChildAt(1).setVisibility(View.VISIBLE);
			mDistanceLayout.getChildAt(1).setVisibility(View.INVISIBLE);
		} else if (typeStyle == 2) {
			this.typeStyle = 3;
			
			((CheckedTextView) mComprehensiveLayout.getChildAt(0)).setChecked(false);
			((CheckedTextView) mPopularityLayout.getChildAt(0)).setChecked(false);
			((CheckedTextView) mDistanceLayout.getChildAt(0)).setChecked(true);
			
			mComprehensiveLayout.getChildAt(1).setVisibility(View.INVISIBLE);
			mPopularityLayout.getChildAt(1).setVisibility(View.INVISIBLE);
			mDistanceLayout.getChildAt(1).setVisibility(View.VISIBLE);
		} 

	}

	/**
	 * Builds a GET request whose page parameter joins size and page number, for example 20|1. Its
	 * distance parameter uses the coordinates last stored in PSConfig, so a new fix or a chosen
	 * address changes the next request. Results come back only through massagerListCallBack.
	 */
	public void getData(String url, int pageCount,int page, String workStyle) {
		distance = PSConfig.getInstance(mContext).getLongitude()+ "|" + PSConfig.getInstance(mContext).getLatitude() + "|" + Common.distanceDefaule;
		RequestParams params = new RequestParams("UTF-8");
		params.addQueryStringParameter("page", pageCount+"|"+page);
		params.addQueryStringParameter("sort", workStyle);
		params.addQueryStringParameter("distance", distance);
		params.addQueryStringParameter("level",mMassagerLevel+"");
		new HttpUtil().doRequest(HttpRequest.HttpMethod.GET, url, params, massagerListCallBack);

	}

	/**
	 * A new adapter is created on each call, so the current typeStyle reaches it. This also makes
	 * the list visible again after a click handler hid it.
	 */
	public void refreshData() {
		mListView.setVisibility(View.VISIBLE);
		mAdapter = new TechnicianListsAdapter(mContext, mData, typeStyle);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Default sort when no tab is checked. The level buttons keep the current tab's sort by
		// checking which CheckedTextView is on.
		String workStyle = SOFT_TYPE_GENINDEX;
		switch (v.getId()) {
		case R.id.title_technicianlist_back:
			finish();
			break;
		case R.id.masster_btn:
			// Tapping the level that is already active does nothing. Otherwise the level becomes
			// 20 and the first page reloads under the current sort.
			if (mMassagerLevel == 20) {
				return;
			}
			mMassagerLevel = 20;
			workStyle = SOFT_TYPE_GENINDEX;
			if(((CheckedTextView) mPopularityLayout.getChildAt(0)).isChecked()){
				workStyle = SOFT_TYPE_POPULAR;
			}else if(((CheckedTextView) mDistanceLayout.getChildAt(0)).isChecked()){
				workStyle = SOFT_TYPE_DISTANCE;
			}
			// The list is hidden while loading, and refreshData makes it visible again. Offline,
			// it is shown again only if it still holds data; otherwise the no-network panel takes
			// its place.
			mListView.setVisibility(View.GONE);
			if (NetConnectUtils.isNetworkConnected(mContext)) {
				mNoNetworkLayout.setVisibility(View.GONE);
				pageIndex = 1;
				mHandler.sendEmptyMessage(1);
				mListView.setPullLoadEnable(true);
				getData("http://www.massage-app.example/api/v1/szm/biz/massager", pageCount, pageIndex, workStyle);
			} else {
				if(mData!= null && mData.size() > 0){
					mListView.setVisibility(View.VISIBLE);
				}else{
					mNoNetworkLayout.setVisibility(View.VISIBLE);
				}
				ToastUtil.showToast(mContext, "操作失败！", 1000);
			}

			break;
		case R.id.killer_btn:
			if (mMassagerLevel == 30) {
				return;
			}
			mMassagerLevel = 30;
			workStyle = SOFT_TYPE_GENINDEX;
			if(((CheckedTextView) mPopularityLayout.getChildAt(0)).isChecked()){
				workStyle = SOFT_TYPE_POPULAR;
			}else if(((CheckedTextView) mDistanceLayout.getChildAt(0)).isChecked()){
				workStyle = SOFT_TYPE_DISTANCE;
			}
			mListView.setVisibility(View.GONE);
			if (NetConnectUtils.isNetworkConnected(mContext)) {
				mNoNetworkLayout.setVisibility(View.GONE);
				pageIndex = 1;
				mHandler.sendEmptyMessage(1);
				mListView.setPullLoadEnable(true);
				getData("http://www.massage-app.example/api/v1/szm/biz/massager", pageCount,pageIndex, workStyle);
			} else {
				if(mData!= null && mData.size() > 0){
					mListView.setVisibility(View.VISIBLE);
				}else{
					mNoNetworkLayout.setVisibility(View.VISIBLE);
				}
				ToastUtil.showToast(mContext, "操作失败！", 1000);
			}
			break;

		// A tab that is already checked returns early. Otherwise setTitleCheck updates typeStyle
		// before the request, so the rebuilt adapter gets the new style.
		case R.id.technician_comprehensive_soft:
			if (((CheckedTextView) mComprehensiveLayout.getChildAt(0)).isChecked()) {
				return;
			}
			setTitleCheck(0);
			mListView.setVisibility(View.GONE);
			if (NetConnectUtils.isNetworkConnected(mContext)) {
				mNoNetworkLayout.setVisibility(View.GONE);
				pageIndex = 1;
				mHandler.sendEmptyMessage(1);
				mListView.setPullLoadEnable(true);
				getData("http://www.massage-app.example/api/v1/szm/biz/massager", pageCount,pageIndex, SOFT_TYPE_GENINDEX);
			} else {
				if(mData!= null && mData.size() > 0){
					mListView.setVisibility(View.VISIBLE);
				}else{
					mNoNetworkLayout.setVisibility(View.VISIBLE);
				}
				ToastUtil.showToast(mContext, "操作失败！", 1000);
			}
			break;
		case R.id.technician_popularity_soft:
			if (((CheckedTextView) mPopularityLayout.getChildAt(0)).isChecked()) {
				return;
			}
			setTitleCheck(1);
			mListView.setVisibility(View.GONE);
			if (NetConnectUtils.isNetworkConnected(mContext)) {
				mNoNetworkLayout.setVisibility(View.GONE);
				pageIndex = 1;
				mHandler.sendEmptyMessage(1);
				mListView.setPullLoadEnable(true);
				getData("http://www.massage-app.example/api/v1/szm/biz/massager", pageCount,pageIndex, SOFT_TYPE_POPULAR);
			} else {
				if(mData!= null && mData.size() > 0){
					mListView.setVisibility(View.VISIBLE);
				}else{
					mNoNetworkLayout.setVisibility(View.VISIBLE);
				}
				ToastUtil.showToast(mContext, "操作失败！", 1000);
			}
			break;
		case R.id.technician_distance_soft:
			if (((CheckedTextView) mDistanceLayout.getChildAt(0)).isChecked()) {
				return;
			}
			setTitleCheck(2);
			mListView.setVisibility(View.GONE);
			if (NetConnectUtils.isNetworkConnected(mContext)) {
				mNoNetworkLayout.setVisibility(View.GONE);
				pageIndex = 1;
				mHandler.sendEmptyMessage(1);
				mListView.setPullLoadEnable(true);
				getData("http://www.massage-app.example/api/v1/szm/biz/massager", pageCount,pageIndex, SOFT_TYPE_DISTANCE);
			} else {
				if(mData!= null && mData.size() > 0){
					mListView.setVisibility(View.VISIBLE);
				}else{
					mNoNetworkLayout.setVisibility(View.VISIBLE);
				}
				ToastUtil.showToast(mContext, "操作失败！", 1000);
			}
			break;
		// Choosing an address requires a login. Turning location off in both Common and PSConfig
		// stops MyLocationListener from overwriting the address that comes back under request code
		// 103.
		case R.id.btn_set_address:
			if (PSConfig.getInstance(mContext).isLogin()) {
				mIntent = new Intent(mContext, UserSetAddressActivity.class);
				mIntent.putExtra("mode", "select");
				Common.isLocation = false;
				PSConfig.getInstance(mContext).setLocation(false);
                startActivityForResult(mIntent, 103);
			}else{
				mIntent = new Intent(mContext, LoginActivity.class);
				// Login is requested under code 104. When it returns 200, onActivityResult
				// continues to the address screen.
				startActivityForResult(mIntent, 104);
			}
			break;

		case R.id.btn_try_again:
			// Maps typeStyle back to a sort string, so a retry repeats the sort shown in the tabs.
			String strSytle;
			if (typeStyle == 2) {
				strSytle = SOFT_TYPE_POPULAR;
			}else if(typeStyle == 3){
				strSytle = SOFT_TYPE_DISTANCE;
			}else{
				strSytle = SOFT_TYPE_GENINDEX;
			}
			mListView.setVisibility(View.GONE);
			if (NetConnectUtils.isNetworkConnected(mContext)) {
				mNoNetworkLayout.setVisibility(View.GONE);
				pageIndex = 1;
				mHandler.sendEmptyMessage(1);
				mListView.setPullLoadEnable(true);
				getData("http://www.massage-app.example/api/v1/szm/biz/massager", pageCount,pageIndex,strSytle);
			} else {
				mNoNetworkLayout.setVisibility(View.VISIBLE);
				ToastUtil.showToast(mContext, "网络未连接", 1000);
			}
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and session resume pair with the end and pause calls in onPause for the
		// analytics SDK.
		MobclickAgent.onPageStart("TechnicianListActivity"); 
	    MobclickAgent.onResume(mContext);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TechnicianListActivity"); 
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onStop() {
		// Stops location updates while the screen is hidden; onStart starts them again.
		mLocationClient.stop();
		super.onStop();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result 101 with an address extra is handled. The location client is stopped and the
		// chosen geopoint is stored as floats, so the getData call below and later loads use that
		// point instead of the device fix.
		if (requestCode == 103 && resultCode == 101) {
           if(data.getSerializableExtra("address")!=null){
        	   mLocationClient.stop();
        	   UserAddressData addressdata = (UserAddressData) data.getSerializableExtra("address");
        	   mLocation.setText(addressdata.getLocation());
        	   if(addressdata.getGeopoint()!=null){
        		   PSConfig.getInstance(mContext).setLongitude((float) addressdata.getGeopoint().getX());
        		   PSConfig.getInstance(mContext).setLatitude((float) addressdata.getGeopoint().getY());  
        	   }
        	   String strSytle ="";
        	   if (typeStyle == 2) {
        		   strSytle = SOFT_TYPE_POPULAR;
        		}else if(typeStyle == 3){
        			strSytle = SOFT_TYPE_DISTANCE;
        		}else{
        			strSytle = SOFT_TYPE_GENINDEX;
        		}
        	   if (NetConnectUtils.isNetworkConnected(mContext)){
        		   pageIndex = 1;
        		   mHandler.sendEmptyMessage(1);
        		   mListView.setPullLoadEnable(true);
        		   getData("http://www.massage-app.example/api/v1/szm/biz/massager", pageCount,pageIndex, strSytle);
					}else{
						ToastUtil.showToast(mContext,"网络未连接",1000);
						mLocation.setText("定位失败，请确保网络正常");
						mListView.stopLoadMore();
					}
           }
			
		}
		// A successful login resumes the address choice exactly as the address button does when
		// the user is already logged in.
		if (requestCode == 104 && resultCode == 200) {
			mIntent = new Intent(mContext, UserSetAddressActivity.class);
			mIntent.putExtra("mode", "select");
			Common.isLocation = false;
			PSConfig.getInstance(mContext).setLocation(false);
			startActivityForResult(mIntent, 103);

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Writes each fix into PSConfig only while location tracking is on. The address text goes to
	 * the label and to storage, and the coordinates feed the distance parameter of the next
	 * getData call. A fix without an address still updates the coordinates.
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if(PSConfig.getInstance(mContext).isLocation()){
				if (location != null && location.getAddrStr() != null) {
					mLocation.setText(location.getAddrStr().toString());
					PSConfig.getInstance(mContext).setLocationAddress(location.getAddrStr().toString());
				}
				if(location !=null){
					PSConfig.getInstance(mContext).setLongitude((float)location.getLongitude());
	                PSConfig.getInstance(mContext).setLatitude((float)location.getLatitude());
				}
			}

		}

	}


	/**
	 * Pull-down restarts from page 1 with the current sort. Unlike the click handlers it posts no
	 * message 1, so no progress dialog opens. Offline, it only ends the refresh state.
	 */
	@Override
	public void onRefresh() {
		if (NetConnectUtils.isNetworkConnected(mContext)) {
			mNoNetworkLayout.setVisibility(View.GONE);
			pageIndex = 1;
			String strSytle="";
			if (typeStyle == 2) {
				strSytle = SOFT_TYPE_POPULAR;
			}else if(typeStyle == 3){
				strSytle = SOFT_TYPE_DISTANCE;
			}else{
				strSytle = SOFT_TYPE_GENINDEX;
			}
			getData("http://www.massage-app.example/api/v1/szm/biz/massager", pageCount,pageIndex, strSytle);
		} else {
			mNoNetworkLayout.setVisibility(View.VISIBLE);
			mLocation.setText("定位失败，请确保网络正常");
			mListView.stopRefresh();
		}
	}

	/**
	 * Requests pageIndex, which the callback already advanced past the last page received. It is
	 * not changed here, so a failed request asks for the same page on the next pull.
	 */
	@Override
	public void onLoadMore() {
		String strSytle="";
		if (typeStyle == 2) {
			strSytle = SOFT_TYPE_POPULAR;
		}else if(typeStyle == 3){
			strSytle = SOFT_TYPE_DISTANCE;
		}else{
			strSytle = SOFT_TYPE_GENINDEX;
		}
		if (NetConnectUtils.isNetworkConnected(mContext)){
			getData("http://www.massage-app.example/api/v1/szm/biz/massager", pageCount,pageIndex, strSytle);
		}else{
			ToastUtil.showToast(mContext,"网络未连接",1000);
			mLocation.setText("定位失败，请确保网络正常");
			mListView.stopLoadMore();
		}
	}

	
}
