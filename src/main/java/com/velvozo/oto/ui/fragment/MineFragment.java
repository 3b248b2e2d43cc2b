/*
 * Shows the signed-in user's profile page and its logout button. Each start fetches the user info
 * with the stored token, fills the header and the coupon and address counters from the first
 * record returned, and sends taps to the matching detail screens. The host activity must implement
 * onLogoutListener. The host is told to log out either after the session is deleted with HTTP 200,
 * or when the login screen returns result 400 after a 401. mProgress is shared: whichever request
 * shows it, its callback dismisses it.
 */
package com.velvozo.oto.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvozo.oto.entity.UserData;
import com.velvozo.oto.ui.AboutActivity;
import com.velvozo.oto.ui.CouponActivity;
import com.velvozo.oto.ui.address.UserSetAddressActivity;
import com.velvozo.oto.ui.user.LoginActivity;
import com.velvozo.oto.ui.user.PersonalInfoActivity;
import com.velvozo.oto.utils.GetListCallBack;
import com.velvozo.oto.utils.HttpUtil;
import com.velvozo.oto.utils.JsonUtil;
import com.velvozo.oto.utils.NetConnectUtils;
import com.velvozo.oto.utils.PSConfig;
import com.velvozo.oto.utils.ProgressUtil;
import com.velvozo.oto.utils.ToastUtil;
import com.velvozo.oto.view.CustomerProgressDialog;
import com.velvozo.oto.view.TitleBarLayout;
import com.daldevel.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MineFragment extends Fragment implements View.OnClickListener {
	/** The m context. */
	private Context mContext;
	/** The m intent. */
	private Intent mIntent;
	private static final String TAG = "MineFragment";
	/**
	 * Set from the host activity in onAttach; used by the logout callback and by onActivityResult.
	 */
	onLogoutListener logoutListener;
	/** The m user data. */
	private UserData mData = new UserData();

	/** The m title bar. */
	private TitleBarLayout mTitleBar;

	/** The m head info. */
	private LinearLayout mHeadInfo;

	/** The m head. */
	private ImageView mHead;

	/** The m nick name. */
	private TextView mNickName;

	/** The m gendar. */
	private TextView mGendar;

	/** The m city. */
	private TextView mCity;

	/** The m phone num. */
	private TextView mPhoneNum;

	/** The m address. */
	private RelativeLayout mAddress;

	/** The m address num. */
	private TextView mAddressNum;

	/** The m coupon. */
	private RelativeLayout mCoupon;

	/** The m coupon num. */
	private TextView mCouponNum;

	/** The m about. */
	private RelativeLayout mAbout;

	/** The m progress. */
	private CustomerProgressDialog mProgress;

	private Button mBtnLogOut;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// onAttach has already run by this point, so the activity is available; it is the context
		// for every dialog, toast and request below.
		mContext = getActivity();
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onAttach(Activity activity) {
		try {
			// Throws at attach time if the host lacks the interface, instead of failing later when
			// a logout happens.
			logoutListener = (onLogoutListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement logoutListener");
		}
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View mCommonView = inflater.inflate(R.layout.fragment_mine_layout,
				container, false);
		initView(mCommonView);
		return mCommonView;
	}

	/**
	 * 初始化组件
	 */
	private void initView(View view) {
		mTitleBar = (TitleBarLayout) view.findViewById(R.id.title_mine);
		// VISIBLE goes to the first slot and GONE to the other four.
		mTitleBar.setViewVisable(View.VISIBLE, View.GONE, View.GONE,
				View.GONE, View.GONE);
		mHeadInfo = (LinearLayout) view.findViewById(R.id.myInfo);
		mHead = (ImageView) mHeadInfo.findViewById(R.id.head);
		mNickName = (TextView) mHeadInfo.findViewById(R.id.nickname);

		mGendar = (TextView) mHeadInfo.findViewById(R.id.gendar);
		mCity = (TextView) mHeadInfo.findViewById(R.id.user_city);
		mPhoneNum = (TextView) mHeadInfo.findViewById(R.id.phonenumber);
		mAddress = (RelativeLayout) view.findViewById(R.id.my_address);
		mAddressNum = (TextView) view.findViewById(R.id.my_address_count);
		mCoupon = (RelativeLayout) view.findViewById(R.id.my_coupon);
		mCouponNum = (TextView) view.findViewById(R.id.my_coupon_count);
		mAbout = (RelativeLayout) view.findViewById(R.id.about);
		mBtnLogOut=(Button) view.findViewById(R.id.mine_logo_out);
		mBtnLogOut.setOnClickListener(this);
		mHeadInfo.setOnClickListener(this);
		mAddress.setOnClickListener(this);
		mCoupon.setOnClickListener(this);
		mAbout.setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs on every start, so returning from the profile, address or coupon screens reloads
		// the counters.
		getData();
	}

	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MineFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MineFragment");
	}

	// 获取用户信息
	public void getData() {
		if (NetConnectUtils.isNetworkConnected(mContext)) {
			// The same dialog is dismissed in both infoback branches.
			mProgress = ProgressUtil.showDialog(mContext, "正在加载...");
			RequestParams params = new RequestParams("UTF-8");
			// The token travels in the x-token header; the response is handled by infoback.
			params.addHeader("x-token",
					PSConfig.getInstance(mContext).getToken());
			// 获取个人信息
			new HttpUtil().doRequest(HttpRequest.HttpMethod.GET,
					"https://www.service-host.example/api/v1/szm/biz/myInfo", params,
					infoback);
		} else {
			ToastUtil.showToast(mContext, "网络未连接", 1000);
			// Dismisses whatever dialog mProgress still refers to; nothing new was shown on this
			// path.
			ProgressUtil.dismissDialog(mProgress);
		}

	}

	// 更新数据
	public void refreshUI() {
		// A successful info fetch means the token was accepted, so the login flag is set here.
		PSConfig.getInstance(mContext).setLogin(true);
		mPhoneNum.setText("" + mData.getPhone());
		if (mData.getRealname() != null) {
			mNickName.setText("" + mData.getRealname());
		} else {
			mNickName.setText("游客");
		}
		if (mData.getGendar() != null) {
			mGendar.setText("" + mData.getGendar());
		} else {
			mGendar.setText("男");
		}
		// A placeholder is set only when there is no image text. The gender "女" picks the female
		// icon, and any other value, null included, picks the male one. When an image is present,
		// mHead is left as it is.
		if (mData.getImage() == null || mData.getImage().length() == 0) {
			if ("女".equals(mData.getGendar())) {
				mHead.setImageResource(R.drawable.icon_female);
			} else {
				mHead.setImageResource(R.drawable.icon_male);
			}
		}
		// A count of 0 clears the text; otherwise the unit is appended, e.g. 3 gives "3张".
		if (mData.getCouponNum() != 0) {
			mCouponNum.setText(mData.getCouponNum()+"张");
		} else if (mData.getCouponNum() == 0) {
			mCouponNum.setText("");
		}
		if (mData.getAddressNum() != 0) {
			mAddressNum.setText(mData.getAddressNum() +"个");
		} else if (mData.getAddressNum() == 0) {
			mAddressNum.setText("");
		}

	}

	private GetListCallBack infoback = new GetListCallBack() {

		@Override
		public void done(String info, int code) {
			Log.e(TAG, "userInfo =" + info);
			// Parses the reply as a list of UserData and uses only its first element. A null or
			// empty list leaves mData and the screen unchanged; the dialog is dismissed either
			// way.
			ArrayList<UserData> userData = new ArrayList<UserData>();
			userData = (ArrayList<UserData>) JsonUtil.getListBean(info,
					UserData.class);
			if (userData != null) {
				if (userData.size() > 0) {
					mData = userData.get(0);
					refreshUI();
				}
			}
			ProgressUtil.dismissDialog(mProgress);
		}

		@Override
		public void done(String info, HttpException exception) {
			ProgressUtil.dismissDialog(mProgress);
			// Sends the user to login on a 401 only while the app still believes it is logged in.
			// Request code 303 ties this call to onActivityResult.
			if (PSConfig.getInstance(mContext).isLogin()) {
				if (exception.getExceptionCode() == 401) {
					mIntent = new Intent(mContext, LoginActivity.class);
					startActivityForResult(mIntent, 303);
				}
			}
		}
	};

	/** The logout. */
	private GetListCallBack logout = new GetListCallBack() {

		@Override
		public void done(String info, int code) {
			ProgressUtil.dismissDialog(mProgress);
			// Only code 200 counts as success. The login flag and stored token are overwritten
			// before the host is notified.
			if (code == 200) {
				PSConfig.getInstance(mContext).setLogin(false);
				PSConfig.getInstance(mContext).setToken("null");
				logoutListener.onLogout();
			} else {
				ToastUtil.showToast(mContext, "操作失败！", 1000);
			}
		}

		@Override
		public void done(String info, HttpException exception) {
			ProgressUtil.dismissDialog(mProgress);
			ToastUtil.showToast(mContext, "操作失败！", 1000);
		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 400 from the login screen opened with 303 clears the login flag and hands control
		// to the host.
		if (requestCode == 303 && resultCode == 400) {
			PSConfig.getInstance(mContext).setLogin(false);
			logoutListener.onLogout();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
		case R.id.myInfo:
			mIntent = new Intent(mContext, PersonalInfoActivity.class);
			bundle = new Bundle();
			// Passes the current mData, which may still be the empty initial object.
			// onActivityResult does not handle 301; fresh data comes from onStart instead.
			bundle.putSerializable("user", mData);
			mIntent.putExtras(bundle);
			startActivityForResult(mIntent, 301);
			break;
		case R.id.my_coupon:
			// Uses the class-based overload below, which adds the isShow extra.
			startActivity(CouponActivity.class);
			break;
		case R.id.my_address:
			mIntent = new Intent(mContext, UserSetAddressActivity.class);
			// 修改地址
			mIntent.putExtra("mode", "modify");
			startActivityForResult(mIntent, 302);
			break;
		case R.id.about:
			mIntent = new Intent(mContext, AboutActivity.class);
			startActivity(mIntent);
			break;
			
		case R.id.mine_logo_out:
			if (NetConnectUtils.isNetworkConnected(mContext)) {
				// Ends the session with a DELETE that carries the same token header; the result
				// goes to the logout callback.
				mProgress = ProgressUtil.showDialog(mContext, "正在退出...");
				RequestParams params = new RequestParams();
				params.addHeader("x-token",
						PSConfig.getInstance(mContext).getToken());
				// 退出用户
				new HttpUtil().doRequest(HttpRequest.HttpMethod.DELETE,
						"https://www.service-host.example/api/v1/szm/session", params, logout);

			} else {
				ToastUtil.showToast(mContext, "网络未连接", 1000);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Overload taking an activity class. It reuses mIntent and always adds isShow=true.
	 */
	public void startActivity(Class<?> className) {
		mIntent = new Intent(mContext, className);
		mIntent.putExtra("isShow", true);
		startActivity(mIntent);
	}

	// 登出操作 接口
	public interface onLogoutListener {
		public void onLogout();
	}

}
