/*
 * Lets the user pick a city from a server-provided list while a shared location client runs
 * between onStart and onStop. onCreate fetches the list over HTTP; ioCallBack parses the response
 * into mLists and posts message 1, and the handler rebuilds the adapter. Tapping a row saves that
 * city name in PSConfig, opens MainPageActivity with the extra "fragment" set to 1, and finishes.
 * The two location text views are published on the application object in initView and cleared in
 * onDestroy.
 */
package com.velvozo.oto.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvozo.oto.adapter.CityListsAdapter;
import com.velvozo.oto.entity.CityData;
import com.velvozo.oto.utils.GetListCallBack;
import com.velvozo.oto.utils.HttpUtil;
import com.velvozo.oto.utils.JsonUtil;
import com.velvozo.oto.utils.NetConnectUtils;
import com.velvozo.oto.utils.PSConfig;
import com.velvozo.oto.utils.DaldeVelApplication;
import com.velvozo.oto.view.TitleBarLayout;
import com.daldevel.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SelectCityActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "SelectCityActivity";

	private TitleBarLayout mTitleBar;
	private ImageButton mBack;

	private Context mContext = this;

	private LocationClient mLocationClient;

	private ListView mListView;

	private ArrayList<CityData> mLists;

	private CityListsAdapter mAdapter;

	private TextView mSelectCityLocation;

	private TextView mGpsLocation;

	private Intent mIntent;

	private String keyWord = "";

	/**
	 * Replaces mLists with the parsed response, then signals the handler so refreshList runs
	 * through hander rather than inside the callback.
	 */
	private GetListCallBack ioCallBack = new GetListCallBack() {

		@Override
		public void done(String info, int code) {
			mLists = new ArrayList<CityData>();
			new TypeToken<List<CityData>>() {
			}.getType();
			mLists = (ArrayList<CityData>) JsonUtil.getListBean(info,
					CityData.class);
			// Message code 1 is the only one handleMessage acts on.
			hander.sendEmptyMessage(1);

		}

		@Override
		public void done(String info, HttpException exception) {
			// Failures are only logged; mLists keeps its previous value and no adapter is set if
			// no list ever arrived.
			Log.e(TAG, "failed info = " + info);
		}
	};

	/**
	 * Created in a field initializer, so it is bound to the thread that constructs the activity,
	 * the main thread.
	 */
	private Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				refreshList();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_select_city);
		super.onCreate(savedInstanceState);
		// The LocationClient belongs to the application; this activity only configures, starts and
		// stops it.
		mLocationClient = ((DaldeVelApplication) getApplication()).mLocationClient;
		initView();
		InitLocation();
		getCityList();

	}

	@Override
	protected void onStart() {
		// Paired with stop in onStop, so location updates run only while the activity is visible.
		mLocationClient.start();
		super.onStart();
	}

	public void initView() {
		// Both text views are also stored on the application object, which makes them reachable
		// from outside this activity until it is destroyed.
		mGpsLocation = (TextView) findViewById(R.id.gps_location);
		mSelectCityLocation = (TextView) findViewById(R.id.select_city_location);
		((DaldeVelApplication) getApplication()).mCity = mGpsLocation;
		((DaldeVelApplication) getApplication()).mLocation = mSelectCityLocation;
		mTitleBar = (TitleBarLayout) findViewById(R.id.title_select_city);
		mBack = (ImageButton) mTitleBar.findViewById(R.id.back);
		// Swaps the back icon for a close-style drawable on this screen.
		mBack.setImageResource(R.drawable.back_x);
		mTitleBar.setViewVisable(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
		mListView = (ListView) findViewById(R.id.lv_city);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position indexes mLists, the same list refreshList built the adapter
				// from, so the two stay aligned only while mLists is replaced together with the
				// adapter.
				PSConfig.getInstance(mContext).setCity(
						mLists.get(position).getName());
				mIntent = new Intent(mContext, MainPageActivity.class);
				// The "fragment" extra of 1 matches what WelcomeActivity sends when it opens the
				// main page.
				mIntent.putExtra("fragment", 1);
				startActivity(mIntent);
				// Finishing keeps this picker off the back stack once a city is chosen.
				finish();
			}
		});
		mBack.setOnClickListener(this);

	}

	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		// High-accuracy mode with gcj02 coordinates; the 1000 ms scan span asks for repeated fixes
		// about once a second, and setIsNeedAddress requests address details in each result.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("gcj02");
		int span = 1000;
		option.setScanSpan(span);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}

	public void getCityList() {
		// When offline only a toast is shown; no retry is scheduled, so the list stays empty for
		// this activity instance.
		if (NetConnectUtils.isNetworkConnected(mContext)) {
			HttpUtil httputil = new HttpUtil();
			String url = "http://www.appservice.example/api/v1/szm/biz/city";
			// GET with no parameters; the response is delivered to ioCallBack.
			httputil.doRequest(HttpRequest.HttpMethod.GET, url, null, ioCallBack);
		} else
			Toast.makeText(mContext, "网络未连接", Toast.LENGTH_SHORT).show();
	}

	public void refreshList() {
		// A new adapter is built over the current mLists on every refresh instead of updating the
		// old one.
		mAdapter = new CityListsAdapter(mContext, mLists);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟
		MobclickAgent.onPageStart("SelectCityActivity");
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟
		MobclickAgent.onPageEnd("SelectCityActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		// Stops the shared client so it does not keep scanning after this screen is hidden.
		mLocationClient.stop();
		super.onStop();
	}

	/**
	 * Undoes the application fields set in initView; after this they are null, so readers of them
	 * must check for null.
	 */
	@Override
	protected void onDestroy() {
		((DaldeVelApplication) getApplication()).mCity = null;
		((DaldeVelApplication) getApplication()).mLocation = null;

		super.onDestroy();
	}
}
