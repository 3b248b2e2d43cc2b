/*
 * Shows a splash screen that starts three independent GET requests (system info, advertisements,
 * channels) when the network is up, then after three seconds opens GuideActivity on first start or
 * MainPageActivity otherwise. The responses are written to static fields on Common and Utils
 * rather than kept by this activity, so later screens read whatever had arrived; nothing waits for
 * them before moving on. onDestroy removes the delayed hand-off so it cannot fire after the
 * activity is gone.
 */
package com.velvozo.oto.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.velvozo.oto.entity.AdvertiseData;
import com.velvozo.oto.entity.ChannelData;
import com.velvozo.oto.utils.Common;
import com.velvozo.oto.utils.GetListCallBack;
import com.velvozo.oto.utils.HttpUtil;
import com.velvozo.oto.utils.JsonUtil;
import com.velvozo.oto.utils.NetConnectUtils;
import com.velvozo.oto.utils.PSConfig;
import com.velvozo.oto.utils.Utils;
import com.daldevel.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity {
    private static final String TAG = "WelcomeActivity";
    private Context mContext = this;
    private ArrayList<AdvertiseData> mAdavertise;
    private Handler mHandler = new Handler();
    /**
     * Copies phone and email into Common only when non-blank, so a missing or whitespace-only
     * value leaves the earlier one in place.
     */
    private GetListCallBack sysCallBack = new GetListCallBack() {

        @Override
        public void done(String info, int code) {
            String phone = (String) JsonUtil.getJsonValue(info, "phone");
            String email = (String) JsonUtil.getJsonValue(info, "email");

            if (phone != null && phone.trim().length() > 0)
                Common.phone = phone;
            if (email != null && email.trim().length() > 0)
                Common.email = email;
        }

        @Override
        public void done(String info, HttpException exception) {
            Log.e(TAG, "welcome failed sysCallBack=" + info.toString());
        }
    };

    /**
     * Parses the advertisement list, starts an ImageLoader request for each image URL, and decides
     * whether to replace the shared copy in Utils.
     */
    private GetListCallBack advertiseBack = new GetListCallBack() {

        @Override
        public void done(String info, int code) {
            new TypeToken<List<AdvertiseData>>() {
            }.getType();
            mAdavertise = (ArrayList<AdvertiseData>) JsonUtil.getListBean(info,
                    AdvertiseData.class);
            if (mAdavertise != null) {
                for (int i = 0; i < mAdavertise.size(); i++) {
                    // The listener only calls the default implementation; the call starts the
                    // image loads while the splash is showing.
                    ImageLoader.getInstance().loadImage(
                            mAdavertise.get(i).getImage(),
                            new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri,
                                        View view, Bitmap loadedImage) {
                                    super.onLoadingComplete(imageUri, view,
                                            loadedImage);
                                }
                            });
                }
                // The comparison branch runs only when a shared list already exists and has the
                // same size as the new one; otherwise the new list is stored directly. With 3
                // stored and 4 new, the else branch replaces it.
                if(Utils.mAdavertiseData != null&&(Utils.mAdavertiseData == null || mAdavertise.size() == Utils.mAdavertiseSize)){
                    for (int i = 0; i < Utils.mAdavertiseSize; i++) {
                        // Uses AdvertiseData's equals; the first differing item (say index 1 of 3)
                        // replaces the whole shared list and stops the loop, while an all-equal
                        // list keeps the old reference.
                        if (!Utils.mAdavertiseData.get(i).equals(mAdavertise.get(i))) {
                            Utils.mAdavertiseData = mAdavertise;
                            Utils.mAdavertiseSize = mAdavertise.size();
                            break;
                        }
                    }
                }else{
                    Utils.mAdavertiseData = mAdavertise;
                    Utils.mAdavertiseSize = mAdavertise.size();
                }
            }
        }

        @Override
        public void done(String info, HttpException exception) {
            Log.e(TAG, "welcome failed advertise=" + info.toString());
        }
    };
    /**
     * Parses the channel list with a generic TypeToken type and replaces Utils.mChannelData only
     * with a non-null, non-empty result, so an empty response keeps the earlier channels.
     */
    GetListCallBack channelcallback = new GetListCallBack() {
        @Override
        public void done(String info, HttpException exception) {
            Log.e(TAG, "welcome failed channel info =" + info);
        }

        @Override
        public void done(String info, int code) {
            Type list = new TypeToken<List<ChannelData>>() {
            }.getType();
            ArrayList<ChannelData> datalist = new ArrayList<ChannelData>();
            datalist = (ArrayList<ChannelData>) JsonUtil.jsonToList(info, list);
            if (datalist != null && datalist.size() > 0)
                Utils.mChannelData = datalist;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is built in code rather than from a layout resource.
        setContentView(getImage());
        // Turns off Umeng's automatic activity timing, so the onPageStart and onPageEnd calls in
        // onResume and onPause record this screen.
        MobclickAgent.openActivityDurationTrack(false);
        getSystemParam();
        getAdvertiseUrl();
        getChannel();
        // Runs on the main looper after 3000 ms, regardless of whether the three requests have
        // finished, unless the splash is left before then.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                // Fires after the fixed three-second delay whether or not the requests have
                // finished.
                gotoMainActivity();
            }
        }, 3000);
    }

    /**
     * A single full-size ImageView with the welcome drawable as its background.
     */
    private View getImage() {
        ImageView img = new ImageView(mContext);
        img.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        img.setBackgroundResource(R.drawable.welcome);
        return img;
    }

    public void getSystemParam() {
        // Offline, each of the three requests is skipped without any message, and the hand-off
        // still happens on schedule.
        if (NetConnectUtils.isNetworkConnected(mContext)) {
            // A UTF-8 RequestParams with no fields added is sent with the GET.
            RequestParams params = new RequestParams("UTF-8");
            HttpUtil httputil = new HttpUtil();
            String url = "http://www.appservice.example/api/v1/szm/biz/sysinfo";
            httputil.doRequest(HttpRequest.HttpMethod.GET, url, params, sysCallBack);
        }
    }

    public void getAdvertiseUrl() {
        if (NetConnectUtils.isNetworkConnected(mContext)) {
            RequestParams params = new RequestParams("UTF-8");
            HttpUtil httputil = new HttpUtil();
            String url = "http://www.appservice.example/api/v1/szm/biz/advertise";
            httputil.doRequest(HttpRequest.HttpMethod.GET, url, params, advertiseBack);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 友盟
        MobclickAgent.onPageStart("WelcomeActivity");
        MobclickAgent.onResume(mContext);
    }

    @Override
    protected void onPause() {

        super.onPause();
        // 友盟
        MobclickAgent.onPageEnd("WelcomeActivity");
        MobclickAgent.onPause(this);

    }

    /**
     * 得到频道
     */
    public void getChannel() {
        // Unlike the other two requests, this one passes null parameters.
        if (NetConnectUtils.isNetworkConnected(mContext)) {
            HttpUtil httputil = new HttpUtil();
            String url = "http://www.appservice.example/api/v1/szm/biz/channel";
            httputil.doRequest(HttpRequest.HttpMethod.GET, url, null, channelcallback);
        }
    }

    @Override
    protected void onDestroy() {
        // Removing every pending callback stops gotoMainActivity from running after the user
        // leaves during the three seconds; without it the next screen would open anyway.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void gotoMainActivity() {
        // The Umeng update check is started at the moment of hand-off.
        UmengUpdateAgent.update(WelcomeActivity.this);
        // A first start goes to the guide; otherwise the main page opens with the "fragment" extra
        // set to 1, as SelectCityActivity does.
        if (PSConfig.getInstance(this).isAppFirstStart()) {
            startActivity(new Intent(this, GuideActivity.class));
        } else {
            Intent mIntent = new Intent(mContext, MainPageActivity.class);
            mIntent.putExtra("fragment", 1);
            startActivity(mIntent);
        }
        // Finishing removes the splash from the back stack so Back from the next screen does not
        // return here.
        finish();
    }
}
