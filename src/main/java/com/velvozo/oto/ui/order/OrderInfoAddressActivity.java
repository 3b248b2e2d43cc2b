/*
 * Lets the user confirm the service address while an order is being created, then passes the order
 * on to OrderInfoTimeActivity. onCreate reads the "time", "isFullTime", "isChooseMassager" and
 * "orderData" extras and, when the network is up, requests the user's address list with the stored
 * token. The first address returned is shown. Its coordinates are saved in PSConfig, where the
 * next step reads them back. The user can pick or add another address through child screens;
 * onActivityResult swaps in the result and rejects addresses outside the technician's radius. The
 * next button copies the chosen address into mOrderData and forwards it together with the time.
 */
package com.velvozo.oto.ui.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvozo.oto.entity.CreateOrderData;
import com.velvozo.oto.entity.GeoPoint;
import com.velvozo.oto.entity.UserAddressData;
import com.velvozo.oto.ui.BaseActivity;
import com.velvozo.oto.ui.address.UserAddAddressActivity;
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
import com.velvozo.oto.view.TitleBarLayout;
import com.daldevel.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 创建订单时选择常用地址
 */
public class OrderInfoAddressActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "OrderInfoAddressActivity";
	private Context mContext = this;
	private ImageButton mBack;
	private TitleBarLayout mTitleBar;
	/**
	 * One request code serves both the select and add flows, so onActivityResult treats a result
	 * from either screen the same way.
	 */
	private static final int REQUEST_CODE = 100;
	private Intent mIntent;
	private RelativeLayout mCommonAddress;
	private ImageView mBtnAddAddress;
	private TextView mContact;
	private TextView mNum;
	private TextView mAddressInfo;
	/**
	 * Starts as an empty object so that onClick can read getId before any address has loaded. It
	 * becomes null only in onActivityResult, and that same branch hides the bottom layout holding
	 * the next button.
	 */
	private UserAddressData mData = new UserAddressData();
	private CustomerProgressDialog mProgress;
	private RelativeLayout mNoDataLayout;
	private Button mNext;
	private LinearLayout mDataLayout;
	/**
	 * Read from the "time" extra, defaulting to 0, and forwarded unchanged to the time screen.
	 */
	private int sumTime = 0;
	private CreateOrderData mOrderData;
	private GeoPoint mPoint = new GeoPoint();// 技师的经纬度
	private boolean isChooseMassager; // 是否选择了技师
	/**
	 * The distance filter and the range check run only when this equals "0". If the extra is
	 * missing, getStringExtra yields null, "0".equals(null) is false, and both are skipped.
	 */
	private String isFullTime = "0";
	private LinearLayout mBottomLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_info_address);
		mContext = this;
		mIntent = getIntent();
		sumTime = mIntent.getIntExtra("time", 0);
		isFullTime = mIntent.getStringExtra("isFullTime");
		Log.e(TAG, "isFullTime =" + isFullTime);
		isChooseMassager = mIntent.getBooleanExtra("isChooseMassager", false);
		mOrderData = (CreateOrderData) mIntent.getSerializableExtra("orderData");
		// mOrderData must be present in the extras, because its geopoint is read here. mPoint
		// keeps its default GeoPoint when the order has none.
		if (mOrderData.getGeopoint() != null) {
			mPoint = mOrderData.getGeopoint();
		}
		initView();
		if (NetConnectUtils.isNetworkConnected(mContext)) {
			getData();
		} else {
			ToastUtil.showToast(mContext, "网络未连接", 1000);
		}
		super.onCreate(savedInstanceState);
	}

	public void initView() {
		mTitleBar = (TitleBarLayout) findViewById(R.id.title_order_address);
		mTitleBar.setViewVisable(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
		mBack = (ImageButton) mTitleBar.findViewById(R.id.back);
		mDataLayout = (LinearLayout) findViewById(R.id.data_layout);
		mCommonAddress = (RelativeLayout) findViewById(R.id.commonAddress);
		mContact = (TextView) findViewById(R.id.contact);
		mNum = (TextView) findViewById(R.id.num);
		mAddressInfo = (TextView) findViewById(R.id.addressInfo);
		// 没有地址时的UI
		mNoDataLayout = (RelativeLayout) findViewById(R.id.no_data_layout);
		mNoDataLayout.setVisibility(View.GONE);
		mBtnAddAddress = (ImageView) mNoDataLayout.findViewById(R.id.btn_add_newaddress);
		mBtnAddAddress.setOnClickListener(this);
		mBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		mNext = (Button) findViewById(R.id.btn_next);
		mBack.setOnClickListener(this);
		mCommonAddress.setOnClickListener(this);
		mNext.setOnClickListener(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * 通过网络获取数据
	 */
	public void getData() {
		try {
			mProgress = ProgressUtil.showDialog(mContext, "正在加载...");
			RequestParams params = new RequestParams("UTF-8");
			params.addHeader("x-token", PSConfig.getInstance(mContext).getToken());
			// The filter applies only when a technician was chosen. Given mPoint.x = 120.5 and
			// mPoint.y = 30.25, the parameter reads "120.5|30.25|" followed by
			// Common.distanceDefaule, and the sort parameter "distance,1" is sent with it.
			if (isChooseMassager && mPoint != null && "0".equals(isFullTime)) {
				String distance = mPoint.x + "|" + mPoint.y + "|" + Common.distanceDefaule;
				params.addQueryStringParameter("distance", distance);
				params.addQueryStringParameter("sort", "distance,1");
			}
			HttpUtil httpUtils = new HttpUtil();
			httpUtils.doRequest(HttpRequest.HttpMethod.GET, "https://www.app-service.example/api/v1/szm/biz/myAddress", params, addressCallBack);
		} catch (Exception e) {
			ToastUtil.showToast(mContext, "exception =" + e.getLocalizedMessage(), 1000);
		}
	}

	/**
	 * The first done overload handles a failed request and the second a successful one. Both
	 * dismiss the progress dialog opened in getData.
	 */
	private GetListCallBack addressCallBack = new GetListCallBack() {
		public void done(String result, HttpException e) {
			// A 401 while logged in opens LoginActivity with request code 601, whose result
			// onActivityResult handles. Every other failure only shows the generic error toast.
			if (PSConfig.getInstance(mContext).isLogin() && e.getExceptionCode() == 401) {
				// 重新登录
				mIntent = new Intent(mContext, LoginActivity.class);
				startActivityForResult(mIntent, 601);
			} else {
				ToastUtil.showToast(mContext, R.string.request_error_msg, 1000);
			}
			ProgressUtil.dismissDialog(mProgress);
		}

		@Override
		public void done(String result, int totalCount) {
			// The address views are made visible first; an empty or unparsable list then switches
			// to the no-address layout.
			mDataLayout.setVisibility(View.VISIBLE);
			mNoDataLayout.setVisibility(View.GONE);
			mBottomLayout.setVisibility(View.VISIBLE);
			ProgressUtil.dismissDialog(mProgress);
			ArrayList<UserAddressData> dataList = (ArrayList<UserAddressData>) JsonUtil.getListBean(result, UserAddressData.class);
			if (dataList != null && dataList.size() > 0) {
				// Only the first element of the returned list is shown, and any others are
				// ignored.
				mData = dataList.get(0);
				mContact.setText(mData.getContact() + "");
				// Location and door code are joined with no separator.
				mAddressInfo.setText(mData.getLocation() + mData.getDoorCode());
				mNum.setText(mData.getPhone() + "");
				if (mData.getGeopoint() != null) {
					// If the address has no geopoint, the values stored earlier stay in PSConfig,
					// and the next button will use those.
					PSConfig.getInstance(mContext).setOrderAddressLon((float) mData.getGeopoint().getX());
					PSConfig.getInstance(mContext).setOrderAddressLat((float) mData.getGeopoint().getY());
				}
			} else {
				// 默认地址为空
				mDataLayout.setVisibility(View.GONE);
				mNoDataLayout.setVisibility(View.VISIBLE);
				mBottomLayout.setVisibility(View.GONE);
			}
		}

	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.commonAddress:
			// 跳转到地址管理页面
			mIntent = new Intent(mContext, UserSetAddressActivity.class);
			mIntent.putExtra("mode", "select");
			// The distance extra below has the same format and condition as the query parameter in
			// getData.
			mIntent.putExtra("id", mData.getId());
			if (mPoint != null && isChooseMassager && "0".equals(isFullTime)) {
				String distance = mPoint.x + "|" + mPoint.y + "|" + Common.distanceDefaule;
				mIntent.putExtra("distance", distance);
			}
			startActivityForResult(mIntent, REQUEST_CODE);
			break;
		case R.id.btn_add_newaddress:
			// 添加新地址
			mIntent = new Intent(mContext, UserAddAddressActivity.class);
			mIntent.putExtra("mode", "add");
			// The add screen reports back under the same REQUEST_CODE, so a newly added address
			// goes through the same range check as a selected one.
			startActivityForResult(mIntent, REQUEST_CODE);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.btn_next:
			// 跳转到预约时间界面
			mIntent = new Intent(mContext, OrderInfoTimeActivity.class);
			mIntent.putExtra("isChooseMassager", isChooseMassager);
			// Customer id and address id are both filled from the same address id.
			mOrderData.setCustomerId("" + mData.getId());
			// Contact and phone come from the displayed TextViews, while location and door code
			// come from mData.
			mOrderData.setContact("" + mContact.getText().toString());
			mOrderData.setPhone("" + mNum.getText().toString());
			mOrderData.setAddress("" + mData.getLocation());
			mOrderData.setDoorCode("" + mData.getDoorCode());
			mOrderData.setAddressId("" + mData.getId());
			// The order's coordinates come from PSConfig, which getData's callback or
			// onActivityResult last wrote, rather than from mData.
			GeoPoint point = new GeoPoint();
			point.setX(PSConfig.getInstance(mContext).getOrderAddressLon());
			point.setY(PSConfig.getInstance(mContext).getOrderAddressLat());
			mOrderData.setGeopoint(point);
			Bundle bundle = new Bundle();
			bundle.putSerializable("orderData", mOrderData);
			mIntent.putExtra("time", sumTime);
			mIntent.putExtras(bundle);
			startActivity(mIntent);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 101 is what either child screen must return for its "address" extra to be
		// applied.
		if (requestCode == REQUEST_CODE && resultCode == 101) {
			mData = (UserAddressData) data.getSerializableExtra("address");
			// An address beyond the default radius from the technician is rejected and cleared,
			// which hides the next button until a valid one is picked. An address without
			// coordinates is not measured.
			if (isChooseMassager && mData != null && mPoint != null && mData.getGeopoint() != null
					&& Utils.DistanceOfTwoPoints(mData.getGeopoint().x, mData.getGeopoint().y, mPoint.x, mPoint.y) > Common.distanceDefaule
					&& "0".equals(isFullTime)) {
				ToastUtil.showToast(mContext, "您添加的地址超过技师服务范围，请重新选择服务地址或者服务技师！", 1000);
				mData = null;
			}
			// mData is null both when the child returned no address and when the range check above
			// rejected it.
			if (mData == null) {
				mDataLayout.setVisibility(View.GONE);
				mNoDataLayout.setVisibility(View.VISIBLE);
				mBottomLayout.setVisibility(View.GONE);
			} else {
				mDataLayout.setVisibility(View.VISIBLE);
				mNoDataLayout.setVisibility(View.GONE);
				mBottomLayout.setVisibility(View.VISIBLE);
				mContact.setText(mData.getContact() + "");
				mAddressInfo.setText(mData.getLocation() + mData.getDoorCode());
				mNum.setText(mData.getPhone() + "");
				if (mData.getGeopoint() != null) {
					// Saving the coordinates here keeps the next button's geopoint in step with
					// the newly chosen address.
					PSConfig.getInstance(mContext).setOrderAddressLat((float) mData.getGeopoint().getY());
					PSConfig.getInstance(mContext).setOrderAddressLon((float) mData.getGeopoint().getX());
				}
			}
		}

		// Result 400 from the login screen started in addressCallBack clears the login flag and
		// closes this screen.
		if (requestCode == 601 && resultCode == 400) {
			// 结束登录
			PSConfig.getInstance(mContext).setLogin(false);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
