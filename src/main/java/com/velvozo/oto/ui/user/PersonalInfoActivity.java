/*
 * Shows and edits the user's name, phone and gender, starting from the UserData passed in the
 * "user" intent extra. The finish button copies the fields back into that object and sends it with
 * commit(): a JSON map built by getMap goes by PUT to an endpoint keyed by the user's id, with the
 * stored token in the x-token header. gallery and camera start pickers whose results pass through
 * crop. The cropped bitmap is only shown in the head image view.
 */
package com.velvozo.oto.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvozo.oto.entity.UserData;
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

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.entity.StringEntity;

/**
 * 个人信息页面,可进行编辑
 *
 */

public class PersonalInfoActivity extends Activity implements View.OnClickListener {
	private EditText mName;
	private EditText mPhone;
	private RadioGroup mGroup;
	private RadioButton mMan;
	private RadioButton mWoman;
	private ImageView mHead;
	private TextView mBtnFinish;
	// 标题栏
	private TitleBarLayout mTitleBar;
	private ImageButton mBack;
	// 上下文
	private Context mContext;
	/**
	 * Replaced in initView by the object from the intent extra.
	 */
	private UserData mData = new UserData();
	private Intent mIntent;
	/**
	 * 进度显示
	 */
	private CustomerProgressDialog mProgress;

	/* 用来标识请求gallery的activity */
	private static final int PHOTO_REQUEST_GALLERY = 2;
	/**
	 * Request codes that onActivityResult uses to tell camera, gallery and crop results apart.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_CUT = 3;// 裁剪
	/**
	 * Name of the file in the external storage root where the camera writes and from which crop
	 * reads.
	 */
	private static final String PHOTO_FILE_NAME = "temp_header.jpg";
	/**
	 * Set only on the camera path; deleted once the crop result arrives.
	 */
	private File tempFile;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personal_info);
		super.onCreate(savedInstanceState);
		mContext = this;
		initView();
	}

	/**
	 * 视图控件的实例
	 */
	public void initView() {
		mData = (UserData) getIntent().getSerializableExtra("user");
		mTitleBar = (TitleBarLayout) findViewById(R.id.title_personal_info);
		mTitleBar.setViewVisable(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
		mBack = (ImageButton) mTitleBar.findViewById(R.id.back);
		mHead = (ImageView) findViewById(R.id.image_personal);
		mName = (EditText) findViewById(R.id.name_personal);
		mPhone = (EditText) findViewById(R.id.phone_personal);
		mGroup = (RadioGroup) findViewById(R.id.gender_group);
		mMan = (RadioButton) mGroup.findViewById(R.id.radio_man);
		mMan.setOnClickListener(this);
		mWoman = (RadioButton) mGroup.findViewById(R.id.radio_woman);
		mWoman.setOnClickListener(this);
		mBtnFinish = (TextView) findViewById(R.id.btn_complete);
		mBtnFinish.setOnClickListener(this);
		mBack.setOnClickListener(this);
		if (mData.getImage() != null)
			mData.getImage().toString().length();
		// With no real name, the field stays empty and shows the hint instead.
		if (mData.getRealname() != null) {
			mName.setText("" + mData.getRealname());
		} else {
			mName.setHint("游客");
		}
		// Puts the cursor after any loaded name.
		mName.setSelection(mName.getText().toString().length());
		mPhone.setText(mData.getPhone() == null ? "" : mData.getPhone());
		// "男" checks the male radio and icon; any other non-null value checks female; null leaves
		// both radios unchecked and the head image unchanged.
		if (mData.getGendar() != null) {
			if (mData.getGendar().equals("男")) {
				mMan.setChecked(true);
				mHead.setImageResource(R.drawable.icon_male);
			} else {
				mHead.setImageResource(R.drawable.icon_female);
				mWoman.setChecked(true);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_complete:
			mData.setRealname(mName.getText().toString());
			mData.setPhone(mPhone.getText().toString());
			// If neither radio is checked, the gender already in mData is kept.
			if (mMan.isChecked()) {
				mData.setGendar("男");
			} else if (mWoman.isChecked()) {
				mData.setGendar("女");
			}
			// The stored image and geopoint are sent back as they came.
			commit();
			break;
		case R.id.radio_man:
			mHead.setImageResource(R.drawable.icon_male);
			break;
		case R.id.radio_woman:
			mHead.setImageResource(R.drawable.icon_female);
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PersonalInfoActivity");
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PersonalInfoActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * 提交个人信息的回调
	 */
	private GetListCallBack infoback = new GetListCallBack() {
		// The code is not examined: every response that reaches here dismisses the dialog, sets
		// result 200 and closes the screen.
		@Override
		public void done(String info, int code) {
			ProgressUtil.dismissDialog(mProgress);
			setResult(200);
			finish();
		}

		@Override
		public void done(String info, HttpException exception) {
			// On an exception the screen stays open with the user's edits, so the user can submit
			// again.
			ToastUtil.showToast(mContext, "操作失败", 1000);
			ProgressUtil.dismissDialog(mProgress);
		}

	};

	/**
	 * 提交数据触发的事件
	 */
	public void commit() {
		// Offline, only a toast is shown and nothing is sent.
		if (NetConnectUtils.isNetworkConnected(mContext)) {
			mProgress = ProgressUtil.showDialog(this, "正在提交...");
			String value = "https://www.service.example/api/v1/szm/biz/myInfo/"
					+ mData.getId();
			RequestParams params = new RequestParams("UTF-8");
			params.addHeader("x-token",
					PSConfig.getInstance(mContext).getToken());
			params.addHeader("Content-Type", "application/json");
			try {
				// An encoding failure is printed and leaves the request without a body.
				StringEntity entity = new StringEntity(JsonUtil.objectToJson(getMap(mData)), "UTF-8");
				params.setBodyEntity(entity);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			HttpUtil http = new HttpUtil();
			http.doRequest(HttpRequest.HttpMethod.PUT, value, params, infoback);
		} else {
			ToastUtil.showToast(mContext, "网络未连接", 1000);
		}
	}

	/**
	 * Copies eight UserData fields under the key names the server receives, including "gendar" as
	 * written.
	 */
	public HashMap getMap(UserData user) {
		HashMap map = new HashMap();
		map.put("id", user.getId());
		map.put("userId", user.getUserId());
		map.put("realname", user.getRealname());
		map.put("gendar", user.getGendar());
		map.put("image", user.getImage());
		map.put("phone", user.getPhone());
		map.put("geopoint", user.getGeopoint());
		map.put("level", user.getLevel());
		return map;
	}

	// 选择图库
	public void gallery(View view) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	// 拍照选择
	public void camera(View view) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 根据文件地址创建文件
		if (hasSdcard()) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
		}
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	/**
	 * Activity 返回值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 从相册返回的数据
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			// The gallery result is used whatever the resultCode; a null intent, as when nothing
			// is picked, does nothing.
			if (data != null) {
				// 得到图片的全路径
				Uri uri = data.getData();
				crop(uri);
			}
		}
		// 从相机返回的数据
		else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
			if (hasSdcard()) {
				tempFile = new File(Environment.getExternalStorageDirectory(),
						PHOTO_FILE_NAME);
				crop(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(mContext, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT)
						.show();
			}
		}
		// 从裁剪返回的数据
		else if (requestCode == PHOTO_REQUEST_CUT) {
			// 从剪切图片返回的数据
			try {
				// The bitmap comes back in the "data" extra because crop sets return-data to true;
				// any exception here, e.g. a null result intent, is caught and printed.
				bitmap = data.getParcelableExtra("data");
				mHead.setImageBitmap(bitmap);
				tempFile.delete();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * 剪切图片
	 */
	private void crop(Uri uri) {
		// 获取剪切图片功能
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Asks the system crop activity to handle the chosen image; its result returns under
		// PHOTO_REQUEST_CUT.
		intent.setDataAndType(uri, "image/*");
		// 进行修剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪切图片的宽高
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true); // 去除人脸识别
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/*
	 * 是否存在SD卡
	 */
	private boolean hasSdcard() {
		// Only the mounted state counts as available; read-only or removed storage returns false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
}
