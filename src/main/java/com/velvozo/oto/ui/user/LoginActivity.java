/*
 * Logs a user in with a phone number and an SMS verification code. The phone and code watchers
 * enable the code button once the number has 11 characters, and the login button once the code
 * field is also non-blank. A code request starts a 60-second countdown that blocks resending until
 * it ends. login() posts the phone, code, invitation code and city id as JSON, and loginCallBack
 * stores the returned token in PSConfig and finishes with result 200; leaving by Back or the
 * title-bar button finishes with result 400.
 */
package com.velvozo.oto.ui.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvozo.oto.entity.ErrorData;
import com.velvozo.oto.utils.GetListCallBack;
import com.velvozo.oto.utils.HttpUtil;
import com.velvozo.oto.utils.JsonUtil;
import com.velvozo.oto.utils.PSConfig;
import com.velvozo.oto.utils.ProgressUtil;
import com.velvozo.oto.utils.ToastUtil;
import com.velvozo.oto.utils.Utils;
import com.velvozo.oto.view.CustomerProgressDialog;
import com.velvozo.oto.view.TitleBarLayout;
import com.daldevel.R;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 * 
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private Context mContext = this;
	// 界面控件
	private EditText mUsername;
	private EditText mPassword;
	/**
	 * Optional invitation code, sent as referCode even when empty.
	 */
	private EditText mInvatationCode;
	private Button mLogin;
	private TitleBarLayout mTitleBar;
	private ImageButton mBack;
	private ImageView mCode;
	private TextView mTimeNum;
	private String sms_code;

	/**
	 * 进度显示
	 */
	private CustomerProgressDialog mProgress;
	/**
	 * True until the first countdown ends; the phone watcher uses it to pick the get-code
	 * background, and the resend background afterwards.
	 */
	private boolean isFirst =true;
	/**
	 * False from a code request until the countdown finishes, so edits to the phone number cannot
	 * re-enable the code button during the countdown.
	 */
	private boolean isValid =true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		initView();
		super.onCreate(savedInstanceState);
	}

	/**
	 * 实例化视图控件
	 */
	private void initView() {
		mTitleBar = (TitleBarLayout) findViewById(R.id.title_login);
		//设置标题左右Btn的显示状态
		mTitleBar.setViewVisable(View.VISIBLE, View.VISIBLE,View.GONE,View.GONE,View.GONE);
		mBack = (ImageButton) mTitleBar.findViewById(R.id.back);
		mBack.setImageResource(R.drawable.back_x);
		mBack.setOnClickListener(this);
		
		mCode = (ImageView) findViewById(R.id.btn_code);
		mTimeNum = (TextView) findViewById(R.id.time_num);
		mTimeNum.setVisibility(View.GONE);
		

		// The code button starts disabled; textNum enables it once the number reaches 11
		// characters.
		mCode.setClickable(false);
		mCode.setOnClickListener(this);

		mUsername = (EditText) findViewById(R.id.login_username);
		mUsername.addTextChangedListener(textNum);
		mUsername.requestFocus();
		mPassword = (EditText) findViewById(R.id.login_password);
		mInvatationCode = (EditText) findViewById(R.id.invatation_code);
		mPassword.addTextChangedListener(textPass);
		mLogin = (Button) findViewById(R.id.btn_login);
		mLogin.setOnClickListener(this);
		// Login starts disabled until both fields satisfy the rule checked in the two watchers.
		mLogin.setClickable(false);
	}

	// Login页面key监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the login flag, stores the literal text "null" as the token, and returns
		// result 400. Other keys go on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PSConfig.getInstance(mContext).setLogin(false);
			PSConfig.getInstance(mContext).setToken("null");
			setResult(400);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 按钮事件的控制
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_code:
			// Only an 11-character number requests a code; the button is then disabled and the
			// countdown label shown until the timer's onFinish re-enables it.
			if (mUsername.getText().toString().length() == 11) {
				mCode.setBackgroundResource(R.drawable.btn_code);
				mCode.setClickable(false);
				mTimeNum.setVisibility(View.VISIBLE);
				getCode();
				timer.start();
			}else{
				ToastUtil.showToast(mContext, "请输入正确的手机号", 1000);
			}
			break;
		case R.id.btn_login:
			//登陆
			if (Utils.isNetWorkAvailable(this)) {
				// Without a network connection the click does nothing and gives no message.
				login();
			}
			break;
		case R.id.back:
			// 返回
			PSConfig.getInstance(mContext).setLogin(false);
			PSConfig.getInstance(mContext).setToken("null");
			setResult(400);
			finish();
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		// Set before the request so the phone watcher stops touching the code button while the
		// countdown runs.
		isValid = false;
		String phone = mUsername.getText().toString();
		String value = "https://www.service.example/api/v1/szm/biz/sms";
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("Content-Type", "application/json");
		// If building the JSON or the entity fails, the error is only printed and the request
		// still goes out without a body.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("phone", phone);
			StringEntity entity = new StringEntity(jsonObject.toString(),"UTF-8");
			params.setBodyEntity(entity);
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtil http = new HttpUtil();
		http.doRequest(HttpRequest.HttpMethod.POST, value, params, smsCallBack);
	}
	
	/**
	 * Only a non-200 code or an exception shows a toast; a successful send is silent.
	 */
	private GetListCallBack smsCallBack = new GetListCallBack(){

		@Override
		public void done(String info, int code) {
			if (code != 200) {
				ToastUtil.showToast(mContext, "获取验证码失败，请重试", 1000);
			}
		}

		@Override
		public void done(String info, HttpException exception) {
			ToastUtil.showToast(mContext, "获取验证码失败，请重试", 1000);
		}
		
	};

	//60秒重新发送计时器
	CountDownTimer timer = new CountDownTimer(60000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			// With 1000 ms ticks over 60000 ms, integer division gives whole seconds, e.g. 59500
			// ms left shows "59s后重发".
			mTimeNum.setText(millisUntilFinished / 1000 + "s后重发");
		}

		@Override
		public void onFinish() {
			mTimeNum.setVisibility(View.GONE);
			// Re-enables the code button with the resend background whatever the current number
			// length is, and reopens the watcher's control of the button.
			mCode.setBackgroundResource(R.drawable.d_selector_btn_resend);
			mCode.setClickable(true);
			isFirst=false;
			isValid=true;
		}

	};
	
	private GetListCallBack loginCallBack = new GetListCallBack(){

		@Override
		public void done(String info, int code) {
			ProgressUtil.dismissDialog(mProgress);
			// The code field parsed from the body decides the outcome, not the int passed to done:
			// 200 stores the token, 400 means the verification code did not match, and anything
			// else is a generic failure.
			ErrorData mErrorData = (ErrorData) JsonUtil.jsonToBean(info,ErrorData.class);
			if (mErrorData.getCode() == 200) {
				// The token is read from the "token" key of the same response body.
				String token = (String) JsonUtil.getJsonValue(info, "token");
				PSConfig.getInstance(mContext).setLogin(true);
				PSConfig.getInstance(mContext).setToken(token);
				// Result 200 lets the caller tell a successful login from the 400 used when the
				// user backs out.
				setResult(200);
				ToastUtil.showToast(mContext, "登录成功！", 1000);
				finish();
			} else if (mErrorData.getCode() == 400){
				ToastUtil.showToast(mContext, "验证码不匹配！", 1000);
			}else{
				ToastUtil.showToast(mContext, "登录失败！", 1000);
			}
		}

		@Override
		public void done(String info, HttpException exception) {
			ProgressUtil.dismissDialog(mProgress);
			ToastUtil.showToast(mContext, "登录失败！", 1000);
		}
		
	};

	/**
	 * 提交登录，获得token
	 */
	private void login() {
		String phone = mUsername.getText().toString();
		String password = mPassword.getText().toString();
		String invitationCode = mInvatationCode.getText().toString();
		// Checks run in order: number length first, then a non-empty code; the progress dialog and
		// the request happen only when both pass.
		if(phone.length() != 11){
			ToastUtil.showToast(mContext, "请输入正确的手机号", 1000);
		}else if ("".equals(password)) {
			ToastUtil.showToast(mContext, R.string.no_verification, 1000);
		} else {
			// Dismissed by either callback branch, or by onStop/onDestroy if the screen goes away
			// first.
			mProgress = ProgressUtil.showDialog(mContext, "正在加载...");
			String value = "https://www.service.example/api/v1/szm/session";
			RequestParams params = new RequestParams("UTF-8");
			params.addHeader("Content-Type", "application/json");
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("phone", phone);
				jsonObject.put("passcode", password);
				jsonObject.put("referCode", invitationCode);
				jsonObject.put("cityId", "1");
				StringEntity entity = new StringEntity(jsonObject.toString(),"UTF-8");
				params.setBodyEntity(entity);
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtil http = new HttpUtil();
			http.doRequest(HttpRequest.HttpMethod.POST, value, params, loginCallBack);
		}

	}

	// 手机的监听
	private TextWatcher textNum = new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = mUsername.getSelectionStart();
			editEnd = mUsername.getSelectionEnd();
			// Input beyond 11 characters removes the character before the cursor. For example,
			// typing a 12th digit at the end gives editStart 12 and delete(11, 12); the delete runs
			// this watcher again, which sets editStart to 11, so the cursor is put back at 11.
			if (temp.length() > 11) {
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				mUsername.setText(s);
				mUsername.setSelection(tempSelection);
			}
			String number = mUsername.getText().toString();
			// While a countdown runs (isValid false), the code button keeps whatever state the
			// click and the timer gave it.
			if(isValid){
				if (number.trim().length() == 11){
					if(isFirst){
						mCode.setBackgroundResource(R.drawable.d_selector_btn_getcode);
						
					}else{
						mCode.setBackgroundResource(R.drawable.d_selector_btn_resend);
					}
					mCode.setClickable(true);
				} else {
					mCode.setBackgroundResource(R.drawable.btn_getcode_press);
					mCode.setClickable(false);
				}
			}
			// The same rule appears in textPass, so an edit to either field refreshes the login
			// button.
			if (mPassword.getText().toString().trim().length() > 0
					&& mUsername.getText().toString().trim().length() == 11) {
				mLogin.setBackgroundResource(R.drawable.d_selector_btn_confirm);
				mLogin.setClickable(true);
			} else {
				mLogin.setBackgroundResource(R.drawable.btn_confirm_press);
				mLogin.setClickable(false);
			}
		}
	};

	// 密码的监听
	private TextWatcher textPass = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Mirrors the phone watcher's login-button rule: a non-blank code plus an 11-character
			// trimmed phone number.
			if (mPassword.getText().toString().trim().length() > 0
					&& mUsername.getText().toString().trim().length() == 11) {
				mLogin.setBackgroundResource(R.drawable.d_selector_btn_confirm);
				mLogin.setClickable(true);
			} else {
				mLogin.setBackgroundResource(R.drawable.btn_confirm_press);
				mLogin.setClickable(false);
			}
		}
	};
	

	@Override
	protected void onResume() {
		super.onResume();
		// Page start/end and resume/pause calls are paired across onResume and onPause.
		MobclickAgent.onPageStart("LoginActivity");
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LoginActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		// Dismissing here keeps the dialog from staying attached once the activity is no longer
		// visible.
		ProgressUtil.dismissDialog(mProgress);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		ProgressUtil.dismissDialog(mProgress);
		// Cancelling stops onFinish from touching the views after the activity is destroyed.
		timer.cancel();
		super.onDestroy();
	}

}
