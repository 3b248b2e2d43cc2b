/*
 * Lets the user pick a start time for an order across three days. onCreate reads the order and the
 * service length from the Intent and builds the views with the day tabs disabled. getData then
 * calls one of two availability endpoints, depending on whether a massager was already chosen. The
 * matching callback parses availableDays, renders the current day through checkFullTime, and
 * enables the tabs only when data arrived. Tapping a tab swaps availableItems to that day, and
 * tapping an open grid slot sets the order time and moves on through gotoNextPage. onRestart
 * fetches again, so coming back to this screen reloads availability.
 */
package com.velvozo.oto.ui.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvozo.oto.adapter.FreeTimeAdapter;
import com.velvozo.oto.entity.CreateOrderData;
import com.velvozo.oto.ui.BaseActivity;
import com.velvozo.oto.utils.Common;
import com.velvozo.oto.utils.GetListCallBack;
import com.velvozo.oto.utils.HttpUtil;
import com.velvozo.oto.utils.JsonUtil;
import com.velvozo.oto.utils.PSConfig;
import com.velvozo.oto.utils.ProgressUtil;
import com.velvozo.oto.utils.ToastUtil;
import com.velvozo.oto.utils.Utils;
import com.velvozo.oto.view.AlertDialog;
import com.velvozo.oto.view.CustomGridView;
import com.velvozo.oto.view.CustomerProgressDialog;
import com.velvozo.oto.view.TitleBarLayout;
import com.daldevel.R;
import com.daldevel.wxapi.WXPayEntryActivity;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfoTimeActivity extends BaseActivity implements View.OnClickListener {

    private TitleBarLayout        mTitleBar;
    private CreateOrderData       mOrderData;
    private ImageButton            mBack;
    private LinearLayout          mTimeLayout;
    private RelativeLayout        mEmptyTimeLayout;
    private LinearLayout          mOneInfo;
    private LinearLayout          mTwoInfo;
    private LinearLayout          mThreeInfo;
    private CustomGridView        mTimeGrid;
    private FreeTimeAdapter       mTimeAdapter;
    private TextView              mTimeEmpty;
    /**
     * Selected day, 0 to 2. checkFullTime updates it only when it can render that day, and both
     * callbacks reuse it, so a reload keeps the same day.
     */
    private int                   index  = 0;
    private boolean               isChooseMassager;
    /**
     * Service length in minutes from the "time" extra, added to a slot's start to get its end; 90
     * adds 1 hour and 30 minutes.
     */
    private int                   sumTime;
    private Context               mContext;
    private Intent                mIntent;
    private CustomerProgressDialog mProgress;
    private static final String TAG = "OrderInfoTimeActivity";
    
    /**
     * Per day, a list of slots. Each slot is a list of strings: the start "HH:mm" at 0, "1" at 1
     * when bookable, and at 2 the id passed to the technician screen.
     */
    private ArrayList<ArrayList<ArrayList<String>>> availableDays;
    /**
     * Slots of the day shown in the grid; null until the first successful load.
     */
    private ArrayList<ArrayList<String>>            availableItems;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_info_time);
        mContext = this;
        
        mIntent = getIntent();
        sumTime = mIntent.getIntExtra("time", 0);
        isChooseMassager = mIntent.getBooleanExtra("isChooseMassager", false);
        mOrderData = (CreateOrderData) mIntent.getSerializableExtra("orderData");
        // Views come first because both callbacks touch the day tabs and grid, and getData needs
        // mOrderData from the extras.
        initView();
        getData();
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Handles the massager-specific endpoint, whose body is a JSON object with availableDays at
     * the top level.
     */
    private GetListCallBack massagertimeCallBack = new GetListCallBack() {
		
		@Override
		public void done(String info,HttpException error) {
			// On failure the progress dialog closes and the tabs stay disabled, so no day can be
			// chosen until a reload.
			ProgressUtil.dismissDialog(mProgress);
			mOneInfo.setClickable(false);
            mTwoInfo.setClickable(false);
            mThreeInfo.setClickable(false);
			ToastUtil.showToast(mContext, "数据加载失败！",1000);
		}
		
		@Override
		public void done(String info,int login) {
			String infomation="";
			ProgressUtil.dismissDialog(mProgress);
			try {
                JSONObject object=new JSONObject(info);
                 infomation = object.getJSONArray("availableDays").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
			// Gson needs a TypeToken to keep the nested generic type, giving days, then slots,
			// then fields.
			Type       data = new TypeToken<ArrayList<ArrayList<ArrayList<String>>>>() {}.getType();
	        availableDays = (ArrayList<ArrayList<ArrayList<String>>>) JsonUtil.jsonToList(infomation, data);
	        // Rendering runs before the null check, so a missing or short list shows the empty
	        // notice instead of the grid.
	        checkFullTime(index);
	        if (availableDays != null && availableDays.size() > 0) {
                availableItems = availableDays.get(index);
                mOneInfo.setClickable(true);
                mTwoInfo.setClickable(true);
                mThreeInfo.setClickable(true);
            } else {
                mOneInfo.setClickable(false);
                mTwoInfo.setClickable(false);
                mThreeInfo.setClickable(false);
            }
		}
	};
	
	
	/**
	 * Same handling as massagertimeCallBack, but the by-item endpoint wraps the object in an array
	 * and only its first element is read.
	 */
	private GetListCallBack timeCallBack = new GetListCallBack() {
		
		@Override
		public void done(String info,HttpException error) {
			ProgressUtil.dismissDialog(mProgress);
			mOneInfo.setClickable(false);
            mTwoInfo.setClickable(false);
            mThreeInfo.setClickable(false);
			ToastUtil.showToast(mContext, "数据加载失败！",1000);
		}
		
		@Override
		public void done(String info,int login) {
			String infomation="";
			ProgressUtil.dismissDialog(mProgress);
			try {
                JSONArray array= new JSONArray(info);
                JSONObject object=(JSONObject) array.get(0);
                 infomation = object.getJSONArray("availableDays").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
			Type       data = new TypeToken<ArrayList<ArrayList<ArrayList<String>>>>() {}.getType();
	        availableDays = (ArrayList<ArrayList<ArrayList<String>>>) JsonUtil.jsonToList(infomation, data);
	        checkFullTime(index);
	        if (availableDays != null && availableDays.size() > 0) {
                availableItems = availableDays.get(index);
                mOneInfo.setClickable(true);
                mTwoInfo.setClickable(true);
                mThreeInfo.setClickable(true);
            } else {
                mOneInfo.setClickable(false);
                mTwoInfo.setClickable(false);
                mThreeInfo.setClickable(false);
            }
		}
	};
	
	
    public void getData() {
       
        // Both requests send the token header and the amount as count; the other parameters depend
        // on isChooseMassager.
        RequestParams params = new RequestParams("UTF-8");
        params.addHeader("x-token", PSConfig.getInstance(mContext).getToken());
        // Geopoint x, y and Common.distanceDefaule joined with "|"; only the by-item request sends
        // it.
        String distance= mOrderData.getGeopoint().getX() + "|" + mOrderData.getGeopoint().getY() + "|" + Common.distanceDefaule;
        // Kept in a field so whichever callback runs can dismiss it.
        mProgress = ProgressUtil.showDialog(mContext, "正在加载...");
        params.addQueryStringParameter("count", mOrderData.getAmount() + "");
        // With a chosen massager, times are requested for that id, level and service. Otherwise
        // they are requested for the item, level and distance parameter.
        if (isChooseMassager) {
            params.addQueryStringParameter("id", mOrderData.getMassagerId() + "");
            params.addQueryStringParameter("level", mOrderData.getLevel() + "");
            params.addQueryStringParameter("serviceId", mOrderData.getItemId() + "");
            HttpUtil util=new HttpUtil();
            util.doRequest(HttpRequest.HttpMethod.GET, "https://www.massage-service.example/api/v1/szm/biz/availableTime0", params, massagertimeCallBack);
        } else {
            params.addQueryStringParameter("serviceItemId", mOrderData.getItemId() + "");
            params.addQueryStringParameter("distance", distance);
            params.addQueryStringParameter("massager.level", mOrderData.getLevel() + "");
            HttpUtil util=new HttpUtil();
            util.doRequest(HttpRequest.HttpMethod.GET, "https://www.massage-service.example/api/v1/szm/biz/availableTimeByItem0", params, timeCallBack);
        }
    }
    
    public void initView() {
        mEmptyTimeLayout = (RelativeLayout) findViewById(R.id.time_empty_layout);
        mTimeEmpty = (TextView) findViewById(R.id.time_empty);
        mTimeEmpty.setOnClickListener(this);
        // Underlines the empty-notice text, which closes the screen when tapped.
        mTimeEmpty.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTimeLayout = (LinearLayout) findViewById(R.id.time_layout);
        mTimeLayout.setVisibility(View.VISIBLE);
        mEmptyTimeLayout.setVisibility(View.GONE);
        mTitleBar = (TitleBarLayout) findViewById(R.id.title_order_time);
        mTitleBar.setViewVisable(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
        mBack = (ImageButton) mTitleBar.findViewById(R.id.back);
        mOneInfo=(LinearLayout) findViewById(R.id.time_one_info);
        mOneInfo.setSelected(true);  //默认的时间数据是第一天的
        mTwoInfo=(LinearLayout) findViewById(R.id.time_two_info);
        mThreeInfo=(LinearLayout) findViewById(R.id.time_three_info);
        mTimeGrid = (CustomGridView) findViewById(R.id.time_gv);
        mBack.setOnClickListener(this);
        mOneInfo.setOnClickListener(this);
        mTwoInfo.setOnClickListener(this);
        mThreeInfo.setOnClickListener(this);
        // The day tabs stay unclickable until data arrives. This prevents onClick from indexing
        // into availableDays while it is still null. Setting a click listener makes a view
        // clickable, so this comes after the listeners.
        mOneInfo.setClickable(false);
        mTwoInfo.setClickable(false);
        mThreeInfo.setClickable(false);
        mTimeGrid.setOnItemClickListener((new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
            	// Only a slot whose second field is exactly "1" can be booked. Any other value, or
            	// no data yet, shows the already-booked toast.
            	if (availableItems != null && availableItems.get(arg2).get(1).equals("1")) {
                    gotoNextPage(arg2);
                } else {
                   ToastUtil.showToast(mContext, "当前时间已被预约",1000);
                }
            }
        }));

    }

    /**
     * Parses "HH:mm" into {hour, minute}. Minutes become 0 for "00" and 30 for anything else, so
     * "09:15" gives {9, 30} and "00:00" gives {0, 0}.
     */
    public int[] getTime(String strTime) {
        int[] arrNiTime = new int[2];
        String[] arrStrTime = strTime.split(":");
        int niHour,niMinute;
        if (arrStrTime[0].startsWith("0"))
        {
             niHour = Integer.parseInt(arrStrTime[0].substring(1));
        }
        else
        {
             niHour = Integer.parseInt(arrStrTime[0]);
        }
        if(arrStrTime[1].equals("00"))
        {
             niMinute = 0;
        }
        else
        {
             niMinute = 30;
        }
        arrNiTime[0] = niHour;
        arrNiTime[1] = niMinute;
        return arrNiTime;
    }

    /**
     * Writes the chosen slot into mOrderData and opens the next step. If a massager was already
     * chosen, that is the payment screen with rebuy set; otherwise it is the technician screen
     * with the slot's id.
     */
    public void gotoNextPage(int position) {
        if (isChooseMassager) {
            mIntent = new Intent(mContext, WXPayEntryActivity.class);
            mIntent.putExtra("rebuy", true);
        } else {
            mIntent = new Intent(mContext, OrderInfoTechnicianActivity.class);
            mIntent.putExtra("id", availableItems.get(position).get(2));
        }
        // The end time (start plus sumTime), passed on as "time".
        String times=getTimeString(position);
        getTime(availableItems.get(position).get(0));
        String strDate=Utils.getOrderDate(index);
        // Order time is the date Utils.getOrderDate gives for the selected day index, then the
        // slot start and ":00" seconds.
        mOrderData.setOrderTime(strDate + " " + availableItems.get(position).get(0) + ":00");  //预约时间
        Bundle bundle=new Bundle();
        bundle.putSerializable("orderData", mOrderData);
        bundle.putString("time", times);
        mIntent.putExtras(bundle);
        startActivity(mIntent);
    }
    
    /**
     * Computes the end of a slot assuming slots start at 8:30 and step by 30 minutes, then flags
     * ends at or after 22:30. Position 0 with sumTime 90 gives 8:30 plus 1:30, which is 10:00 and
     * false; position 26 (21:30) with 60 gives 22:30, which is true.
     */
    public boolean isNeedTrafficCost(int position) {
        boolean isNeedTraffic = false;
        int hour = (position + 1) / 2 + 8;
        int min = (position + 1) % 2 * 30;
        hour += (sumTime) / 60;
        min += (sumTime) % 60;
        if (min >= 60) {
            hour += 1;
            min -= 60;
        }
        if (hour > 22 || (hour == 22 && min >= 30)) {
            isNeedTraffic = true;

        }
        return isNeedTraffic;
    }
    /**
     * Returns the slot's end time as text: the start from getTime plus sumTime, with minutes
     * carried into hours. "21:30" with 150 minutes reaches 24:00, which gets the early-morning
     * prefix and hour%24, giving prefix plus "0:00". "20:00" with 65 gives "21:05", with the
     * minute zero-padded.
     */
    public String getTimeString(int position) {
        int[] tempAtt = getTime(availableItems.get(position).get(0));
        String time = "";
        int hour = tempAtt[0];
        int min = tempAtt[1];
        hour += (sumTime) / 60;
        min += (sumTime) % 60;
        if (min >= 60) {
            hour += 1;
            min -= 60;
        }
        // Ends after 23 or at hour 4 or earlier get the early-morning prefix.
        if (hour > 23 || hour <= 4) {
            time += "凌晨" + hour % 24;
        } else {
            time += hour;
        }
        time += ":";
        if (min < 10) {
            time += "0" + min;
        } else {
            time += min;
        }
        return time;

    }
    /**
     * Clears all three tab highlights before onClick selects one.
     */
    private void resetState() {
        mOneInfo.setSelected(false);
        mTwoInfo.setSelected(false);
        mThreeInfo.setSelected(false);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking uses the activity name, and onPause ends the same page.
        MobclickAgent.onPageStart("OrderInfoTimeActivity");
        MobclickAgent.onResume(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("OrderInfoTimeActivity");
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onRestart() {
        // Fetches again on each return, so slots are refreshed for the day index already kept.
        getData();
        super.onRestart();
    }

    @Override
    public void onClick(View v) {
        // Each tab renders its day first, then points availableItems at it, so grid taps read the
        // same day that is shown.
        switch (v.getId()) {
            case R.id.time_one_info:
            	resetState();
                mOneInfo.setSelected(true);
                checkFullTime(0);
                // The tabs are shown only when checkFullTime found three days.
                availableItems = availableDays.get(0);
                break;
            case R.id.time_two_info:
            	resetState();
                mTwoInfo.setSelected(true);
                checkFullTime(1);
                availableItems = availableDays.get(1);
                break;
            case R.id.time_three_info:
            	resetState();
                mThreeInfo.setSelected(true);
                checkFullTime(2);
                availableItems = availableDays.get(2);
                break;
            // Both the empty notice and the back button only close this screen.
            case R.id.time_empty:
                finish();
                break;
            case R.id.back:
                finish();
                break;
            default:break;
        }
        
    }
    private void checkFullTime(int index) {
        // If any of the first three days is null, or there are fewer than three days, the empty
        // notice is shown instead of the grid.
        if (availableDays == null || availableDays.size() < 3 || availableDays.get(0) == null
                || availableDays.get(1) == null || availableDays.get(2) == null) {
            mEmptyTimeLayout.setVisibility(View.VISIBLE);
            mTimeLayout.setVisibility(View.GONE);
        } else {
            // The index changes only here, so a day that cannot be shown does not become the
            // selected one.
            this.index = index;
            // A new adapter is built for every switch instead of refilling the old one.
            mTimeAdapter = new FreeTimeAdapter(mContext, availableDays.get(index));
            mTimeGrid.setAdapter(mTimeAdapter);
            mTimeAdapter.notifyDataSetChanged();
            mTimeLayout.setVisibility(View.VISIBLE);
            mEmptyTimeLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Asks the user to confirm an extra traffic fee before gotoNextPage. The dialog cannot be
     * cancelled, so a button must be picked, and only the positive button proceeds and then
     * dismisses the dialog.
     */
    private void trafficExpense(final int position) {
        final AlertDialog dialog = new AlertDialog(mContext).builder().setTitle("温馨提示")
                .setMsg("您选择的服务时间，需额外支付100元交通费，请确认是否继续？").setNegativeButton("重新选择", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
        dialog.setPositiveButton("继续下单", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoNextPage(position);
                dialog.dismis();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }
}
