/*
 * Shows the user's saved addresses as a paged, pull-to-refresh list fetched from the server, and
 * works in one of two modes taken from the "mode" extra. In modify mode a tap opens the editor; in
 * select mode a tap stores the chosen address's location in PSConfig and returns it with result
 * 101. getRating sends the GET request, addressListBack parses the reply and either replaces or
 * appends to mAddressDatas, and RefreshData pushes the list to the adapter. pageIndex is shared
 * state: reset to 1 before each full reload, and advanced by the callback so that onLoadMore asks
 * for the next page.
 */
package com.velvozo.oto.ui.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvozo.oto.adapter.UserAddressAdapter;
import com.velvozo.oto.entity.UserAddressData;
import com.velvozo.oto.ui.user.LoginActivity;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址设置界面
 */
public class UserSetAddressActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener {

	private final static int REQUEST_CODE = 100;
	private final static String TAG = "SetAddressActivity";
	private Context mContext = this;

	private TitleBarLayout mTitleBar;
	private ImageButton mBtnBack;

	private XListView mAddressList;
	private TextView mAddAddress;

	private UserAddressAdapter mAdapter;
	private ArrayList<UserAddressData> mAddressDatas;

	private Intent mIntent;
	private CustomerProgressDialog mProgress;
	private LinearLayout mNoNetworkLayout;
	private LinearLayout mNoAddressLayout;
	private TextView mTryAgain;
	/**
	 * Static, so all instances share it; each initView overwrites it with the current intent's
	 * extra.
	 */
	private static String mode;
	/**
	 * Index into mAddressDatas of the tapped address in select mode, also handed to the adapter.
	 */
	private int selectedId = 0;
	private int dataId = 0;
	/**
	 * Page size sent with every request.
	 */
	private int pageCount = 20;
	/**
	 * Page number the next getRating call asks for.
	 */
	private int pageIndex = 1;
	private String distance = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_useraddress_set);
		super.onCreate(savedInstanceState);
		initView();
		// Dismissed in either callback, or in getRating's offline branch.
		mProgress = ProgressUtil.showDialog(mContext, "正在加载...");
		pageIndex = 1;
		getRating();
	}

	public void initView() {
		mIntent = getIntent();
		// The checks below use endsWith, so any value ending in "modify" or "select" counts; other
		// values leave the title unchanged and make taps do nothing.
		mode = mIntent.getStringExtra("mode");
		distance = mIntent.getStringExtra("distance");
		dataId = mIntent.getIntExtra("id", 0);
		mTitleBar = (TitleBarLayout) findViewById(R.id.title_address_set);
		mBtnBack = (ImageButton) mTitleBar.findViewById(R.id.back);
		mTitleBar.setViewVisable(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
		mBtnBack.setOnClickListener(this);

		mAddressList = (XListView) findViewById(R.id.addressList);
		mAddressList.setHeaderDividersEnabled(false);
		mAddressList.setFooterDividersEnabled(false);
		mAddressList.setPullRefreshEnable(true);
		mAddressList.setPullLoadEnable(true);
		mAddressList.setXListViewListener(this);

		mAddAddress = (TextView) findViewById(R.id.addAddress);

		mNoNetworkLayout = (LinearLayout) findViewById(R.id.no_network);
		mTryAgain = (TextView) mNoNetworkLayout.findViewById(R.id.btn_try_again);
		mTryAgain.setOnClickListener(this);
		mNoAddressLayout = (LinearLayout) findViewById(R.id.no_addressorder_data);

		mAddAddress.setOnClickListener(this);
		if (mode.endsWith("modify")) {
			mTitleBar.setText("常用地址管理");
		} else if (mode.endsWith("select")) {
			mTitleBar.setText("常用地址设置");
		}

		mAddressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The code treats list position 1 as the first address, index 0.
				int index = position - 1;
				if (mode.endsWith("modify")) {
					mIntent = new Intent(mContext, UserAddAddressActivity.class);
					mIntent.putExtra("mode", "modify");
					mIntent.putExtra("data", (Serializable) mAddressDatas.get(index));
					startActivityForResult(mIntent, REQUEST_CODE);
				} else if (mode.endsWith("select")) {
					selectedId = index;
					mIntent = new Intent();
					// Taps beyond the loaded data still finish with result 101, but the returned
					// intent carries no "address" extra.
					if (mAddressDatas != null && mAddressDatas.size() > selectedId) {
						mIntent.putExtra("address", (Serializable) mAddressDatas.get(selectedId));
						if (mAddressDatas.get(selectedId).getGeopoint() != null) {
							// X is stored as longitude and Y as latitude, cast to float, for both
							// the order address and the current location.
							PSConfig.getInstance(mContext).setOrderAddressLon((float) mAddressDatas.get(selectedId).getGeopoint().getX());
							PSConfig.getInstance(mContext)
									.setOrderAddressLat((float) mAddressDatas.get(selectedId).getGeopoint().getY());
							PSConfig.getInstance(mContext).setLongitude((float) mAddressDatas.get(selectedId).getGeopoint().getX());
							PSConfig.getInstance(mContext).setLatitude((float) mAddressDatas.get(selectedId).getGeopoint().getY());
						}
						PSConfig.getInstance(mContext).setLocationAddress((mAddressDatas.get(selectedId).getLocation() + ""));
					}
					setResult(101, mIntent);
					finish();
				}
			}
		});
	}

	public void getRating() {
		mNoNetworkLayout.setVisibility(View.GONE);
		if (NetConnectUtils.isNetworkConnected(mContext)) {
			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");
			params.addHeader("x-token", PSConfig.getInstance(mContext).getToken());
			// Sent as size and page joined by a bar, for example "20|1" for the first page.
			params.addQueryStringParameter("page", pageCount + "|" + pageIndex);
			// Unlike the endsWith checks, distance is only added when mode is exactly "select".
			if (mode.equals("select") && distance != null && distance.length() > 0) {
				params.addQueryStringParameter("distance", distance);
			}
			new HttpUtil().doRequest(HttpRequest.HttpMethod.GET, "https://www.shop.example/api/v1/szm/biz/myAddress", params, addressListBack);
		} else {
			mNoNetworkLayout.setVisibility(View.VISIBLE);
			ProgressUtil.dismissDialog(mProgress);
			mAddressList.stopLoadMore();
			mAddressList.stopRefresh();
		}

	}

	private GetListCallBack addressListBack = new GetListCallBack() {

		@Override
		public void done(String info, int code) {
			ProgressUtil.dismissDialog(mProgress);
			if (code == 200) {
				try {
					JSONArray jsonArray = new JSONArray(info);
					// The last array element carries the paging totals; JsonUtil parses the same
					// text into the address list.
					JSONObject json = (JSONObject) jsonArray.get(jsonArray.length() - 1);
					int count = json.getInt("count");
					int size = json.getInt("size");
					int page = json.getInt("page");

					mAddressList.stopLoadMore();
					mAddressList.stopRefresh();
					Date date = new Date(System.currentTimeMillis());
					String timeString = Utils.Date2StringHaveTime(date);
					mAddressList.setRefreshTime(timeString);

					// The server's page number overrides the local one.
					pageIndex = page;
					if (pageIndex == 1) {
						mAddressDatas = (ArrayList<UserAddressData>) JsonUtil.getListBean(info, UserAddressData.class);
						if (mAddressDatas != null && mAddressDatas.size() > 0) {
							RefreshData();
							mNoAddressLayout.setVisibility(View.GONE);
						} else {
							RefreshData();
							mNoAddressLayout.setVisibility(View.VISIBLE);
						}

						// For example, count 35 and size 20 on page 1 leave loading enabled and
						// move pageIndex to 2; count 15 disables loading more.
						if (count <= size) {
							mAddressList.setPullLoadEnable(false);
						} else {
							mAddressList.setPullLoadEnable(true);
							pageIndex++;
						}
					} else {
						ArrayList<UserAddressData> mDatas = (ArrayList<UserAddressData>) JsonUtil.getListBean(info, UserAddressData.class);
						if (mDatas != null) {
							// Relies on mAddressDatas already holding page 1 from an earlier
							// reply.
							mAddressDatas.addAll(mDatas);
						}
						RefreshData();
						// With size 20 and pageIndex 2, count 50 exceeds 40, so pageIndex becomes
						// 3; count 35 does not, so loading stops and the toast appears.
						if (count > size && count > pageIndex * size) {
							pageIndex++;
						} else {
							mAddressList.setPullLoadEnable(false);
							ToastUtil.showToast(mContext, "所有地址加载完毕", 1000);
						}
					}
				} catch (JSONException e) {
					// A malformed reply leaves the current list as it was and ends any running
					// refresh or load.
					e.printStackTrace();
					mAddressList.stopLoadMore();
					mAddressList.stopRefresh();
					ToastUtil.showToast(mContext, R.string.request_error_msg, 1000);
				}
			} else {
				mAddressList.stopLoadMore();
				mAddressList.stopRefresh();
				ToastUtil.showToast(mContext, R.string.request_error_msg, 1000);
			}
		}

		@Override
		public void done(String info, HttpException exception) {
			mAddressList.stopLoadMore();
			mAddressList.stopRefresh();
			ProgressUtil.dismissDialog(mProgress);
			// A 401 opens the login screen only while PSConfig says the user is logged in;
			// otherwise it is shown as an ordinary request error.
			if (PSConfig.getInstance(mContext).isLogin() && exception.getExceptionCode() == 401) {
				// 账户过期，需要重新登录
				mIntent = new Intent(mContext, LoginActivity.class);
				startActivityForResult(mIntent, 501);
			} else {
				ToastUtil.showToast(mContext, R.string.request_error_msg, 1000);
			}

		}
	};

	public void RefreshData() {
		if (mAdapter == null) {
			// The adapter is built once; later calls only hand it the current list and selection
			// before redrawing.
			mAdapter = new UserAddressAdapter(mContext, mAddressDatas, mode, selectedId);
			mAddressList.setAdapter(mAdapter);
		}
		mAdapter.setmDatas(mAddressDatas);
		mAdapter.setSelectId(selectedId);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 400 from the login screen started above marks the user as logged out and closes
		// this screen.
		if (requestCode == 501 && resultCode == 400) {
			PSConfig.getInstance(mContext).setLogin(false);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UserSetAddressActivity"); // 统计页面
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UserSetAddressActivity"); // 在 MobclickAgent.onPause 之前调用
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestart() {
		// Reloads from page 1 whenever the activity comes back into view after being stopped, for
		// example on return from the add screen.
		mProgress = ProgressUtil.showDialog(mContext, "正在加载...");
		pageIndex = 1;
		getRating();
		super.onRestart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Finishing here sets no result, unlike the title bar's back button, which sets 200.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_try_again:
			// Retry after the no-network view starts a fresh load from page 1 with a progress
			// dialog.
			mProgress = ProgressUtil.showDialog(mContext, "正在加载...");
			pageIndex = 1;
			getRating();
			break;
		case R.id.back:
			setResult(200);
			finish();
			break;
		case R.id.addAddress:
			mIntent = new Intent(mContext, UserAddAddressActivity.class);
			mIntent.putExtra("mode", "add");
			// Started without a request code, so no result comes back here; the new address
			// appears through the reload in onRestart.
			startActivity(mIntent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh replaces the whole list, because a reply for page 1 overwrites
		// mAddressDatas.
		pageIndex = 1;
		getRating();
	}

	@Override
	public void onLoadMore() {
		// Requests whatever pageIndex the previous reply left, which is already the next page.
		getRating();
	}
}
