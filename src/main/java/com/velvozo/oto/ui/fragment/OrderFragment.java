/*
 * Shows the user's orders in a paged list with pull-to-refresh and load-more. Loads go through
 * orderHand: message 20 calls getData, which asks for page pageIndex of size pageCount, and
 * message 21 dismisses the progress dialog. The reply is a JSON array whose last element holds
 * count, size and page. Page 1 replaces mData and later pages append to it. pageIndex moves to the
 * next page only while orders remain, and load-more is turned off once none do. The host must
 * implement onGotoPageListener, which is called from the empty-list button and when login returns
 * 400 after a 401.
 */
package com.velvozo.oto.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvozo.oto.adapter.MyOrderAdapter;
import com.velvozo.oto.entity.CreateOrderData;
import com.velvozo.oto.ui.order.detail.OrderDetailServiceActivity;
import com.velvozo.oto.ui.user.LoginActivity;
import com.velvozo.oto.utils.GetListCallBack;
import com.velvozo.oto.utils.HttpUtil;
import com.velvozo.oto.utils.JsonUtil;
import com.velvozo.oto.utils.NetConnectUtils;
import com.velvozo.oto.utils.PSConfig;
import com.velvozo.oto.utils.ProgressUtil;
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

public class OrderFragment extends Fragment implements XListView.IXListViewListener, View.OnClickListener {

	/** The m context. */
	private Context mContext;

	/** The m intent. */
	private Intent mIntent;

	/** The Constant TAG. */
	private static final String TAG = "OrderFragment";

	/** The mtitlebar. */
	private TitleBarLayout mTitleBar;

	/** The m no network. */
	private LinearLayout mNoNetwork;

	/** The m again. */
	private TextView mAgain;

	/** The m no order. */
	private LinearLayout mNoOrder;

	/** The m go page. */
	private TextView mGotoPage;

	/**
	 * Host activity cast in onAttach; used by the go-page button and onActivityResult.
	 */
	onGotoPageListener gotoPageListener;

	/** The mProgress. */
	private CustomerProgressDialog mProgress;
	/**
	 * Shared by the adapter and the item click handler; replaced on page 1 and appended to on
	 * later pages.
	 */
	private ArrayList<CreateOrderData> mData = new ArrayList<CreateOrderData>();

	/** The m adapter. */
	private MyOrderAdapter mAdapter;

	/** The m listview. */
	private XListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		try {
			// Throws at attach time if the host does not implement onGotoPageListener.
			gotoPageListener = (onGotoPageListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement logoutListener");
		}
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View mOrderView = inflater.inflate(R.layout.fragment_order_layout,
				container, false);
		// The context is set here, before initView and any request uses it.
		mContext = this.getActivity();
		initView(mOrderView);
		return mOrderView;
	}

	/**
	 * 初始化组件
	 */
	public void initView(View view) {
		mNoNetwork = (LinearLayout) view.findViewById(R.id.no_network);
		mAgain = (TextView) mNoNetwork.findViewById(R.id.btn_try_again);
		mAgain.setOnClickListener(this);
		mNoOrder = (LinearLayout) view.findViewById(R.id.no_order_data);
		mGotoPage = (TextView) mNoOrder.findViewById(R.id.btn_go_page);
		mGotoPage.setOnClickListener(this);
		mTitleBar = (TitleBarLayout) view.findViewById(R.id.title_order);
		mTitleBar.setViewVisable(View.VISIBLE, View.GONE, View.GONE,
				View.GONE, View.GONE);
		mListView = (XListView) view.findViewById(R.id.myOrder_lv);
		mListView.setHeaderDividersEnabled(false);
		mListView.setFooterDividersEnabled(false);
		// This fragment receives onRefresh and onLoadMore from the list.
		mListView.setXListViewListener(this);
		// 开启下拉刷新
		mListView.setPullRefreshEnable(true);
		// 条目点击事件
		mListView.setOnItemClickListener(itemListener);


	}

	// 条目点击事件
	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// List positions count the header view ahead of the orders, so one is subtracted. This
			// assumes exactly one header: tapping the first order gives position 1, which becomes
			// index 0.
			position--;
			mIntent = new Intent(mContext, OrderDetailServiceActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("order", (Serializable) mData.get(position));
			String time = mData.get(position).getOrderTime();
			mData.get(position).setOrderTime(time);
			mIntent.putExtras(bundle);
			startActivity(mIntent);
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		// Each start re-enables load-more, hides the offline panel and reloads from page 1.
		mListView.setPullLoadEnable(true);
		mNoNetwork.setVisibility(View.GONE);
		if (NetConnectUtils.isNetworkConnected(mContext)) {
			pageIndex = 1;
			mProgress = ProgressUtil.showDialog(mContext, "正在加载...");
			// Posting message 20 makes getData run from orderHand after onStart returns, not
			// inline.
			orderHand.sendEmptyMessage(20);
		} else if (!NetConnectUtils.isNetworkConnected(mContext)) {
			if (mData != null || mData.size() > 0) {
				mNoNetwork.setVisibility(View.VISIBLE);
			}
			ProgressUtil.dismissDialog(mProgress);
		}
	}

	private int mLastItem = 0;

	/**
	 * 每页加载的条目
	 */
	private int pageCount = 20;

	/**
	 * 当前显示的页码
	 */
	private int pageIndex = 1;

	public void getData() {

		if (NetConnectUtils.isNetworkConnected(mContext)) {
			mNoNetwork.setVisibility(View.GONE);
			RequestParams params = new RequestParams();
			params.addHeader("x-token",
					PSConfig.getInstance(mContext).getToken());
			// The page parameter is "size|index", e.g. "20|1" for the first page.
			params.addQueryStringParameter("page", "" + pageCount + "|"
					+ pageIndex);

			new HttpUtil().doRequest(HttpRequest.HttpMethod.GET,
					"https://www.service-host.example/api/v1/szm/biz/myOrder", params, orderListBack);
		} else {
			mNoNetwork.setVisibility(View.VISIBLE);
			// Offline: the panel is shown and message 21 closes any open dialog.
			orderHand.sendEmptyMessage(21);
		}

	}

	/**
	 * Order list back.
	 */
	private GetListCallBack orderListBack = new GetListCallBack() {

		@Override
		public void done(String info, int code) {
			int count, size, page;

			mNoOrder.setVisibility(View.GONE);
			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(info);
				JSONObject jsonobject;

				// The last array element carries the paging data: count is the total, size is the
				// page size, and page is the page returned.
				jsonobject = (JSONObject) jsonArray.get(jsonArray.length() - 1);
				count = jsonobject.getInt("count");
				size = jsonobject.getInt("size");
				page = jsonobject.getInt("page");
				mListView.stopLoadMore();
				mListView.stopRefresh();
				mListView.setRefreshTime(Utils.Date2StringHaveTime(new Date(System.currentTimeMillis())));

				// The server's page number replaces the local one, so the next request continues
				// from what the server returned.
				pageIndex = page;
				if (page == 1) {
					// Removes these three prefixes anywhere in the text, so dotted keys become
					// plain names that match CreateOrderData fields.
					mData = (ArrayList<CreateOrderData>) JsonUtil.getListBean(
							info.replace("customer.", "")
									.replace("massager.", "")
									.replace("serviceItem.", ""),
							CreateOrderData.class);
					// A null parse becomes an empty list, so the size checks and the adapter still
					// work.
					if (mData == null) {
						mData = new ArrayList<CreateOrderData>();
					}
					if (mData.size() == 0) {
						mNoOrder.setVisibility(View.VISIBLE);
						refreshData();
					} else {
						refreshData();
					}
					// Example: with count 15 and size 20 everything fits, so load-more is turned
					// off. With count 45 and size 20, load-more stays on and pageIndex becomes 2.
					if (count <= size) {
						mListView.setPullLoadEnable(false);

					} else {
						mListView.setPullLoadEnable(true);
						pageIndex++;
					}
				} else {
					ArrayList<CreateOrderData> temp = (ArrayList<CreateOrderData>) JsonUtil.getListBean(
							info.replace("customer.", "")
									.replace("massager.", "")
									.replace("serviceItem.", ""),
							CreateOrderData.class);
					if (temp != null) {
						mData.addAll(temp);
					}
					if (mData != null && mData.size() > 0) {
						refreshData();
					}
					// Stops once page times size reaches count. Example: with count 45 and size
					// 20, page 2 (40) sets pageIndex to 3; page 3 (60) turns load-more off and
					// shows the all-loaded toast.
					if (count <= size || (count >= size && count <= page * size)) {
						mListView.setPullLoadEnable(false);
						Toast.makeText(mContext, "所有订单加载完毕", Toast.LENGTH_SHORT).show();

					} else {
						// 数目没有加载完
						pageIndex++;
					}
				}
			} catch (JSONException e1) {
				// On bad JSON the existing list stays, and only the refresh and load-more
				// indicators are stopped.
				e1.printStackTrace();
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
			// The dialog is closed after every reply, parsed or not.
			orderHand.sendEmptyMessage(21);
		}

		@Override
		public void done(String info, HttpException exception) {
			mListView.stopLoadMore();
			mListView.stopRefresh();
			// A 401 opens login under request code 201, but only while the login flag is still
			// set.
			if (PSConfig.getInstance(mContext).isLogin()) {
				if (exception.getExceptionCode() == 401) {
					mIntent = new Intent(mContext, LoginActivity.class);
					startActivityForResult(mIntent, 201);
				}
			}
			orderHand.sendEmptyMessage(21);
		}
	};

	/**
	 * 20：加载数据；21：关闭进度框
	 */
	private Handler orderHand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 20:
				getData();
				break;

			case 21:
				ProgressUtil.dismissDialog(mProgress);

			default:
				break;
			}

		}
	};

	/**
	 * 刷新数据
	 */
	private void refreshData() {

		// The adapter is created on first use. After that, setmList hands it the current list,
		// which is needed because page 1 replaces the mData object.
		if (mAdapter == null) {
			mAdapter = new MyOrderAdapter(mContext, mData);
			mListView.setAdapter(mAdapter);
		}
		mAdapter.setmList(mData);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 400 from the login screen opened with 201 clears the login flag and notifies the
		// host.
		if (requestCode == 201 && resultCode == 400) {
			PSConfig.getInstance(mContext).setLogin(false);

			gotoPageListener.onGotopagegout();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("OrderFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OrderFragment");

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.btn_go_page:
			// 跳转到我的页面登录
			gotoPageListener.onGotopagegout();
			break;
		case R.id.btn_try_again:
			// Same steps as onStart: reset to page 1 and reload through the handler.
			mListView.setPullLoadEnable(true);
			mNoNetwork.setVisibility(View.GONE);
			if (NetConnectUtils.isNetworkConnected(mContext)) {
				pageIndex = 1;
				mProgress = ProgressUtil.showDialog(mContext, "正在加载...");
				orderHand.sendEmptyMessage(20);
			} else if (!NetConnectUtils.isNetworkConnected(mContext)) {
				if (mData != null || mData.size() > 0) {
					mNoNetwork.setVisibility(View.VISIBLE);
				}
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onRefresh() {
		// Resets to page 1 and turns load-more off until the reply decides whether more pages
		// exist; no progress dialog is shown for pulls.
		mNoNetwork.setVisibility(View.GONE);
		if (NetConnectUtils.isNetworkConnected(mContext)) {
			pageIndex = 1;
			mListView.setPullLoadEnable(false);
			orderHand.sendEmptyMessage(20);
		} else if (!NetConnectUtils.isNetworkConnected(mContext)) {
			if (mData != null || mData.size() > 0) {
				mNoNetwork.setVisibility(View.VISIBLE);

			}
		}
	}

	@Override
	public void onLoadMore() {
		// Uses the pageIndex that the previous reply already advanced.
		getData();
	}

	// 登录回调
	public interface onGotoPageListener {
		public void onGotopagegout();
	}

}
