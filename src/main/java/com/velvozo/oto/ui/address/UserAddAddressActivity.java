/*
 * Lets the user add, edit or delete a delivery address, with the intent's "mode" extra choosing
 * between an add layout with a commit button and a modify layout with save and delete buttons, the
 * latter prefilled from a serialized UserAddressData. Tapping the address field opens a search box
 * whose text drives Baidu suggestion search. Picking a suggestion fills the address and geocodes
 * it, so mAddressData gets coordinates. Commit, save and delete send requests carrying the stored
 * token, and each success callback finishes with result code 101 and a boolean "data" extra.
 * isNotNull must pass before an add or save, because it is also what copies the form into
 * mAddressData.
 */
package com.velvozo.oto.ui.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvozo.oto.adapter.SearchTipAdapter;
import com.velvozo.oto.entity.GeoPoint;
import com.velvozo.oto.entity.SearchTipData;
import com.velvozo.oto.entity.UserAddressData;
import com.velvozo.oto.utils.GetListCallBack;
import com.velvozo.oto.utils.HttpUtil;
import com.velvozo.oto.utils.JsonUtil;
import com.velvozo.oto.utils.PSConfig;
import com.velvozo.oto.utils.ToastUtil;
import com.velvozo.oto.view.TitleBarLayout;
import com.daldevel.R;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;

/**
 * The activity is itself the listener for clicks, search-box text changes, suggestion results and
 * geocode results.
 */
public class UserAddAddressActivity extends Activity implements OnGetSuggestionResultListener,View.OnClickListener, TextWatcher, OnGetGeoCoderResultListener {
	
	private static final String TAG = "AddAddressActivity";
	private Context mContext = UserAddAddressActivity.this;
	private ImageButton mBtnBack;
	private TextView mDescribe;
	private EditText mContact,mPhone,mAddressDetail;
	private TextView mAddress;
	private RadioGroup mRadioGroup;
	private RadioButton mRadioOffice,mRadioHome;
	private ScrollView mScrollView;
	private LinearLayout mBottomAddLayout;
	private RelativeLayout mBottomModiftLayout;
	private TitleBarLayout mTitleBar;
	private Button mBtnCommit,mBtnDelete,mBtnSave;
	private Intent mIntent;
	private String mode;
	private LinearLayout mSearchLayout;
	private ImageView mSearchDelete;
	private EditText mSearchView;
	/**
	 * In add mode this starts empty and is filled by isNotNull and the geocode callback. In modify
	 * mode it is replaced by the intent's "data" extra, whose id is appended to the PUT and DELETE
	 * paths.
	 */
	private UserAddressData mAddressData = new UserAddressData();
	private ListView mAddressList;
	/**
	 * One instance is reused for every geocode result and is the same object handed to
	 * mAddressData.
	 */
	GeoPoint point=new GeoPoint();
	GeoCoder mSearch =null;
	InputMethodManager imm;
	private SuggestionSearch mSuggestionSearch = null;
	/**
	 * Rebuilt on every suggestion result; the item click handler reads this field at click time,
	 * so it always indexes the latest list.
	 */
	ArrayList<SearchTipData> listString = new ArrayList<SearchTipData>();
	
	/**
	 * Sent back as the "data" extra when leaving; it is set to true by the delete and modify
	 * callbacks.
	 */
	private boolean isModify = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_useraddress_add);
		
		super.onCreate(savedInstanceState);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// initView only registers the search-box watcher, which calls mSuggestionSearch on user
		// input, so creating the search instances afterwards is enough.
		initView();
		// 初始化地图搜索实例 
		 mSearch = GeoCoder.newInstance();
		 // 初始化搜索模块，注册事件监听  
		 mSuggestionSearch = SuggestionSearch.newInstance();
		 mSuggestionSearch.setOnGetSuggestionResultListener(this);
	}
	
	@Override
	protected void onStart() {
		
		  // Geocoding is only requested from a suggestion click, which can only happen once the
		  // activity is started.
		  mSearch.setOnGetGeoCodeResultListener(this);
		super.onStart();
	}
	
	public void initView() {
		mIntent = getIntent();

		// Only "add" and "modify" change the title, description and bottom layouts; any other
		// value leaves them as the layout defines them.
		mode = mIntent.getStringExtra("mode");
		
		mTitleBar = (TitleBarLayout) findViewById(R.id.title_address_add);
		mBtnBack = (ImageButton) mTitleBar.findViewById(R.id.back);
		mBtnBack.setOnClickListener(this);
		
		mTitleBar.setViewVisable(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
		
		mScrollView = (ScrollView) findViewById(R.id.scroll);
		mDescribe = (TextView) findViewById(R.id.desc);
		mAddress = (TextView) findViewById(R.id.address);
		mAddress.setOnClickListener(this);
		
		mAddressList = (ListView) findViewById(R.id.address_listview);

		mAddressDetail = (EditText) findViewById(R.id.addressDetail);

		mContact = (EditText) findViewById(R.id.contact);
		mPhone = (EditText) findViewById(R.id.num);
		// Watcher that drops input past 11 characters; see textNum.
		mPhone.addTextChangedListener(textNum);
		
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mRadioOffice = (RadioButton) findViewById(R.id.radio_office);
		mRadioHome = (RadioButton) findViewById(R.id.radio_home);
		mRadioOffice.setOnClickListener(this);
		mRadioHome.setOnClickListener(this);
		mBottomAddLayout = (LinearLayout) findViewById(R.id.bottom_add_layout);
		mBtnCommit = (Button) findViewById(R.id.commit);
		mBtnCommit.setOnClickListener(this);
		
		mBottomModiftLayout = (RelativeLayout)findViewById(R.id.bottom_modify_layout);
		mBtnDelete = (Button) findViewById(R.id.delete);
		mBtnDelete.setOnClickListener(this);
		
		mBtnSave = (Button) findViewById(R.id.save);
		
		mSearchLayout =(LinearLayout)findViewById(R.id.search_layout);
		mSearchView =(EditText)mSearchLayout.findViewById(R.id.search);
		mSearchDelete=(ImageView)findViewById(R.id.icon_search_delete);
		mSearchDelete.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);
		if (mode.equals("add")) {
			mBottomAddLayout.setVisibility(View.VISIBLE);
			mBottomModiftLayout.setVisibility(View.GONE);
			mTitleBar.setText("添加地址");
			mDescribe.setText(mContext.getResources().getString(R.string.address_add_desc));

		} else if (mode.equals("modify")) {
			mBottomAddLayout.setVisibility(View.GONE);
			mBottomModiftLayout.setVisibility(View.VISIBLE);
			mDescribe.setText(mContext.getResources().getString(R.string.address_modify_desc));
			mTitleBar.setText("修改地址");
			
			mAddressData = (UserAddressData)mIntent.getSerializableExtra("data");
			if(null != mAddressData){
				// "work" checks the office radio; any other type, including "home", checks the
				// home radio.
				if(mAddressData.getAddressType().equals("work")){
					mRadioOffice.setChecked(true);
				}else{
					mRadioHome.setChecked(true);
				}
				mContact.setText(""+mAddressData.getContact());
				//设置光标位置
				mContact.setSelection(mContact.getText().length());
				mPhone.setText(""+mAddressData.getPhone());
				mAddress.setText(""+mAddressData.getLocation());
				mAddressDetail.setText(""+mAddressData.getDoorCode());
			}

		}
		// Registered last so the prefilled fields above cannot fire a suggestion request.
		mSearchView.addTextChangedListener(this);
	}


	
	 @Override
	  protected void onResume() {
		super.onResume();
	    MobclickAgent.onPageStart("UserAddAddressActivity"); //统计页面
		MobclickAgent.onResume(mContext);
	  }

	  @Override
	  protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UserAddAddressActivity");
		MobclickAgent.onPause(this);
	 }


	/**
	 * Checks fields in order and toasts only the first failure, returning false; only when every
	 * check passes does it copy the form into mAddressData and return true.
	 */
	public boolean isNotNull() {
		boolean b = false;
		if (mContact.getText().toString().trim().length() == 0) {
			ToastUtil.showToast(mContext, "请输入联系人", 1000);
		} else if (mPhone.getText().toString().trim().length() == 0) {
			ToastUtil.showToast(mContext, "请输入联系方式", 1000);
		} else if (mPhone.getText().toString().trim().length() != 11) {
			ToastUtil.showToast(mContext, "手机号位数不够", 1000);
		} else if (mAddress.getText().toString().trim().length() == 0) {
			ToastUtil.showToast(mContext, "请输入详细地址", 1000);
		} else if (mAddressDetail.getText().toString().trim().length() == 0) {
			ToastUtil.showToast(mContext, "请输入门牌号", 1000);
		} else {
			// City id is fixed at 1 for every saved address.
			mAddressData.setCityId(1);
			mAddressData.setContact(mContact.getText().toString());
			// Anything other than a checked home radio, including no selection, is saved as
			// "work".
			if(mRadioHome.isChecked()){
				mAddressData.setAddressType("home");
			}else{
				mAddressData.setAddressType("work");
			}
			
			mAddressData.setPhone(mPhone.getText().toString());
			mAddressData.setLocation(mAddress.getText().toString());
			mAddressData.setDoorCode(mAddressDetail.getText().toString());
			b = true;
		}
		return b;
	}
   
	//数据成功回调
	private GetListCallBack commitCallBack = new GetListCallBack() {
		// Only code 200 acts, returning the saved address as well; any other code shows nothing
		// and leaves the activity open.
		@Override
		public void done(String info, final int code) {
			
			if (code == 200) {
				ToastUtil.showToast(mContext, "地址添加成功！", 1000);
				mIntent = new Intent();
				mIntent.putExtra("data", true);
				mIntent.putExtra("address", mAddressData);
				setResult(101, mIntent);
				finish();
			}

		}

		@Override
		public void done(String info, HttpException exception) {
			ToastUtil.showToast(mContext, "操作失败！", 1000);
		}
	};
	
	private GetListCallBack deleteCallBack = new GetListCallBack() {
		@Override
		public void done(String info, final int code) {
			// isModify is set before the code check, so any response marks the list as changed.
			isModify = true;
			if (code == 200) {
				ToastUtil.showToast(mContext, "删除地址成功！", 1000);
				mIntent = new Intent();
				mIntent.putExtra("data", isModify);
				setResult(101, mIntent);
				finish();
			}

		}

		@Override
		public void done(String info, HttpException exception) {
			ToastUtil.showToast(mContext, "操作失败！", 1000);
		}
	};
	
	private GetListCallBack modifyCallBack = new GetListCallBack() {
		@Override
		public void done(String info, final int code) {
			if (code == 200) {
				ToastUtil.showToast(mContext, "修改地址成功！", 1000);
				isModify = true;
				mIntent = new Intent();
				mIntent.putExtra("data", isModify);
				setResult(101, mIntent);
				finish();
			}

		}

		@Override
		public void done(String info, HttpException exception) {
			ToastUtil.showToast(mContext, "操作失败！", 1000);
		}
	};
	
	@Override
	public void onClick(final View v) {
		switch(v.getId()){
		case R.id.commit://确认按钮
			  if(isNotNull()){
				  
				    // The JSON carries the geopoint only if a geocode succeeded after the address
				    // was picked.
				    String addressData = JsonUtil.objectToJson(mAddressData); 
				    
				    RequestParams params = new RequestParams(); 
					// The stored token authenticates the request through the x-token header.
					params.addHeader("x-token", PSConfig.getInstance(mContext).getToken());
					params.addHeader("Content-Type", "application/json");
					 try {
						 // UTF-8 is always supported by Java, so the catch is not expected to run.
						 params.setBodyEntity(new StringEntity(addressData,"UTF-8")); //Json格式上传
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					 
					new HttpUtil()
					.doRequest(HttpRequest.HttpMethod.POST, "https://www.addressbook.example/api/v1/szm/biz/myAddress",
							params, commitCallBack);
			  }
			
			break;
		case R.id.address://搜索收货地址
			mSearchLayout.setVisibility(View.VISIBLE);
            mSearchView.requestFocus();
            // The search box starts with the current address and the cursor is moved to its end
            // below, so the user can refine it.
            mSearchView.setText(""+mAddress.getText().toString());
			// Flag 2 is InputMethodManager.SHOW_FORCED.
			imm.showSoftInput(mSearchView, 2);
			Editable etext=mSearchView.getText();  
			Selection.setSelection(etext,etext.length());
         
			break;
		case R.id.delete:  
			// The id comes from the extra loaded in modify mode; the delete button is only shown
			// in that mode.
			deleteAddress(mAddressData.getId());
			break;
		case R.id.save: //保存修改
			if(isNotNull()){
				
				  String addressData = JsonUtil.objectToJson(mAddressData);
				     RequestParams params = new RequestParams(); 
					 params.addHeader("x-token", PSConfig.getInstance(mContext).getToken());
					 params.addHeader("Content-Type", "application/json");
				    try {
					    params.setBodyEntity(new StringEntity(addressData,"UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}  
				    // The address id in the path selects the record to update.
				    new HttpUtil()
				    .doRequest(HttpRequest.HttpMethod.PUT, "https://www.addressbook.example/api/v1/szm/biz/myAddress/"+mAddressData.getId(),
					     params, modifyCallBack);
			  }
			break;
		case R.id.icon_search_delete: //重新搜索
			// Clearing the box fires onTextChanged, which sends a new suggestion request.
			mSearchView.setText("");
			
			break;
		case R.id.back:
			// Back reports whether a modify or delete happened, with the same code 101 as the
			// success paths.
			mIntent = new Intent();
			mIntent.putExtra("data", isModify);
			setResult(101, mIntent);
			finish();
			break;
		}
	
		
	}
	
	/*
	 * 删除地址
	 */
	public void deleteAddress(int id){
		 // Only headers are sent; the id in the path selects the address to delete.
		 RequestParams params = new RequestParams(); 
		 params.addHeader("x-token", PSConfig.getInstance(mContext).getToken());
		 params.addHeader("Content-Type", "application/json");
		 String url="https://www.addressbook.example/api/v1/szm/biz/myAddress/"+id;
		 new HttpUtil()
		.doRequest(HttpRequest.HttpMethod.DELETE, "https://www.addressbook.example/api/v1/szm/biz/myAddress/"+id,
			params, deleteCallBack);

	}
	
	//地址搜索框输入内容变化监听
	  @Override
	  public void onTextChanged(CharSequence s, int start, int before, int count) {
		    // Every change sends a request; results arrive asynchronously in
		    // onGetSuggestionResult.
		    String newText=s.toString().trim();
		    /**
		     * 使用建议搜索服务获取建议列表，结果在onGetSuggestionResult()中更新
		     */
		  mSuggestionSearch
		            .requestSuggestion((new SuggestionSearchOption())
		            .keyword(newText.toString())
		            .city(""));
	  }
	  
	  @Override
	  public void beforeTextChanged(CharSequence s, int start, int count,
	  int after) {
		  
	  }

	  @Override
	  public void afterTextChanged(Editable s) { 
	 }

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// A failed or empty geocode result leaves the address without coordinates, so the previous
		// point does not go with the new address.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			mAddressData.setGeopoint(null);
		}else{
				// X holds longitude and Y latitude.
				point.setX(result.getLocation().longitude);
			    point.setY(result.getLocation().latitude);
			    mAddressData.setGeopoint(point);
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

	}

	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		// An empty or missing result returns early, keeping the previous list and its visibility.
		if (res == null || res.getAllSuggestions() == null || res.getAllSuggestions().size() <= 0) {
             return;
         }
		  // A new list is built rather than cleared, so the adapter set earlier keeps the old one
		  // until replaced below.
		  listString= new ArrayList<SearchTipData>();
          for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions())
          {
              // Entries without a key are skipped, so list positions match the adapter rows.
              if (info.key != null)
              {
            	 SearchTipData tipData=new SearchTipData();
                 tipData.setName(info.key);
                 // Stores city followed by district; the click handler prefixes this to the name,
                 // e.g. city "A", district "B", key "C" geocodes "ABC".
                 tipData.setDistrict(info.city+""+info.district);;
                 listString.add(tipData);
              }
          }
          // A cursor at position 0 hides the list, as when the box has been cleared.
          if(mSearchView.getSelectionStart()==0){
        	  mAddressList.setVisibility(View.GONE);
          }else{
              mAddressList.setVisibility(View.VISIBLE);
        	  SearchTipAdapter mAdapter =new SearchTipAdapter(mContext,listString);
              mAddressList.setAdapter(mAdapter);
              mAdapter.notifyDataSetChanged();
          }
          // The listener is replaced on every result, but it reads listString when clicked.
          mAddressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              @Override
              public void onItemClick(AdapterView<?> arg0, View arg1,
                                      int arg2, long arg3) {
                  mAddress.setText(listString.get(arg2).getName());
                  mAddressList.setVisibility(View.GONE);
                  mSearchLayout.setVisibility(View.GONE);
                  // The coordinates arrive in onGetGeoCodeResult, which stores them on
                  // mAddressData.
                  mSearch.geocode(new GeoCodeOption()
                  .city("").address(listString.get(arg2).getDistrict().toString()+listString.get(arg2).getName().toString()));
                  // Hides the keyboard that opening the search box forced up.
                  imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
              
              }
          });
		}

	@Override
	protected void onDestroy() {
		// Both search instances are released before the activity is torn down.
		mSuggestionSearch.destroy();
		mSearch.destroy();
		super.onDestroy();
	}
	
	  //设置手机号限制
	  private TextWatcher textNum = new TextWatcher() {  
		  
			  // Set in beforeTextChanged and checked in afterTextChanged.
			  private CharSequence temp;  
		        private int editStart ;  
		        private int editEnd ;  
		        @Override  
		        public void onTextChanged(CharSequence s, int start, int before, int count) {  
		  
		        }  
		          
		        @Override  
		        public void beforeTextChanged(CharSequence s, int start, int count,  
		                int after) {  
		            // Keeps a reference to the text being changed, not a copy.
		            temp = s;  
		        }  
		        @Override    
		        public void afterTextChanged(Editable s) {  
		            editStart = mPhone.getSelectionStart();  
		            editEnd = mPhone.getSelectionEnd();  
		            // Once the text passes 11 characters, the character just before the cursor is
		            // deleted, so a newly typed twelfth digit is dropped.
		            if (temp.length() > 11) {  
		                s.delete(editStart-1, editEnd);  
		                int tempSelection = editStart;  
		                mPhone.setText(s);  
		                mPhone.setSelection(tempSelection);  
		            }  
		        }  
		}; 
}
