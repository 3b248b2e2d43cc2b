/*
 * Builds the home screen: an auto-rotating advert carousel with dot indicators, six image
 * shortcuts that open product, technician or city screens, and a city label. onStart reuses advert
 * and channel lists kept in static fields of Utils, or fetches them over HTTP into those fields
 * through advertiseBack and channelcallback. The channel callback copies the ids of four named
 * channels into PSConfig, which onClick later reads. A Timer started in onStart fires ScrollTask
 * every 4 seconds; it advances currentItem and posts to handler so the page change runs on the
 * handler's thread, while MyPageChangeListener writes swipes back into currentItem and updates the
 * dots. onStop cancels the timer, so each onStart must create a new one.
 */
package com.velvozo.oto.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvozo.oto.entity.AdvertiseData;
import com.velvozo.oto.entity.ChannelData;
import com.velvozo.oto.ui.SelectCityActivity;
import com.velvozo.oto.ui.product.ProductDetailActivity;
import com.velvozo.oto.ui.product.ProductListActivity;
import com.velvozo.oto.ui.technician.TechnicianListActivity;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PageFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "PageFragment";
    /**
     * Recreated in each onStart and cancelled in onStop; a cancelled java.util.Timer cannot accept
     * new tasks, so it is never reused.
     */
    private Timer timer;
    /**
     * Carousel page index, written by ScrollTask on the timer thread and by MyPageChangeListener
     * on page changes; it grows past the advert count and is reduced modulo Utils.mAdavertiseSize
     * wherever an advert or dot is picked.
     */
    private int currentItem = 0;
    /**
     * True while the user drags the carousel (scroll state 1) and false once it comes to rest
     * (state 0).
     */
    boolean nowAction = false;
    private TitleBarLayout mTitleBar;
    private ImageView mChooseProduct;
    private ImageView mChooseTechnician;
    private ImageView mChooseFull;
    private ImageView mChoosePartial;
    private ImageView mChooseFoot;
    private ImageView mChooseOil;
    private TextView mCityLocation;
    Bitmap bitmap;
    private View mCatalogView;
    private PageFragment pageFragment;
    private Context mContext;
    ViewPager viewPager;
    private LinearLayout mDotsContainer;

    /**
     * Scratch reference to the most recently built dot; the dots container, not this field, holds
     * every dot.
     */
    private ImageView mDotView;
    Intent mIntent;


    /**
     * Loading dialog shown in onStart and dismissed by the cached-data path, a missing connection,
     * either callback or an advert image request.
     */
    CustomerProgressDialog mProgress;
    /**
     * Created with the no-argument Handler constructor, so its messages run on the Looper of the
     * thread that created the fragment.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Ignores the message payload and moves to whatever currentItem holds at the moment
            // the message is handled.
            viewPager.setCurrentItem(currentItem);

        }

    };

    //广告图的get请求回调接口
    private GetListCallBack advertiseBack = new GetListCallBack() {
        // Failure path: closes the dialog and shows the generic request error, leaving any advert
        // data already in Utils untouched.
        @Override
        public void done(String json, HttpException exception) {
            ProgressUtil.dismissDialog(mProgress);
            ToastUtil.showToast(mContext, R.string.request_error_msg, 1000);
        }

        // Success path: parses the JSON array into the shared Utils.mAdavertiseData, then installs
        // a fresh adapter and rebuilds the dots; a null parse result leaves the carousel and dots
        // as they were.
        public void done(String json, int total) {
            ProgressUtil.dismissDialog(mProgress);
            Type type = new TypeToken<List<AdvertiseData>>() {
            }.getType();
            Utils.mAdavertiseData = (ArrayList<AdvertiseData>) JsonUtil.getListBean(json, AdvertiseData.class);
            if (Utils.mAdavertiseData != null) {
                Utils.mAdavertiseSize = Utils.mAdavertiseData.size();
                viewPager.setAdapter(new MyPagerAdapter());
                // Old dots are cleared first so a repeated fetch does not add a second row; dot i
                // stands for advert i and only dot 0 starts highlighted.
                mDotsContainer.removeAllViews();
                for (int i = 0; i < Utils.mAdavertiseSize; i++) {
                    mDotView = new ImageView(mContext);
                    if (i == 0) {
                        mDotView.setBackgroundResource(R.drawable.dot_btn_press);
                    } else {
                        mDotView.setBackgroundResource(R.drawable.dot_btn_nor);
                    }
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Margins here are 3 px per side, while the cached-data path in onStart uses
                    // 7.
                    params.leftMargin = 3;
                    params.rightMargin = 3;
                    mDotsContainer.addView(mDotView, params);
                }
                // Runs handleMessage so the new adapter shows currentItem at once instead of
                // waiting for the next timer tick.
                Message msg = handler.obtainMessage(0, Utils.mAdavertiseData);
                handler.sendMessage(msg);

            }


        }
    };

    /**
     * On success, maps four fixed channel names to the ids that onClick opens; on failure those
     * ids keep whatever PSConfig already holds.
     */
    GetListCallBack channelcallback = new GetListCallBack() {
        @Override
        public void done(String json, HttpException exception) {
            ToastUtil.showToast(mContext, R.string.request_error_msg, 1000);
            ProgressUtil.dismissDialog(mProgress);
        }

        public void done(String json, int total) {
            ProgressUtil.dismissDialog(mProgress);
            Type type = new TypeToken<List<ChannelData>>() {
            }.getType();
            // Unlike the advert callback, this parse goes through the Gson TypeToken built just
            // above.
            Utils.mChannelData = (ArrayList<ChannelData>) JsonUtil.jsonToList(json, type);
            if (Utils.mChannelData != null && Utils.mChannelData.size() > 0) {
                // Names are compared exactly; if two channels share a name the later id overwrites
                // the earlier one, and unmatched names are ignored.
                for (int i = 0; i < Utils.mChannelData.size(); i++) {
                    if ("全身推拿".equals(Utils.mChannelData.get(i).getName())) {
                        PSConfig.getInstance(mContext).setFullId(Utils.mChannelData.get(i).getId());
                    }
                    if ("局部理疗".equals(Utils.mChannelData.get(i).getName())) {
                        PSConfig.getInstance(mContext).setParticalId(Utils.mChannelData.get(i).getId());
                    }
                    if ("足浴".equals(Utils.mChannelData.get(i).getName())) {
                        PSConfig.getInstance(mContext).setFootId(Utils.mChannelData.get(i).getId());
                    }
                    if ("油压".equals(Utils.mChannelData.get(i).getName())) {
                        PSConfig.getInstance(mContext).setOilId(Utils.mChannelData.get(i).getId());
                    }
                }
            }

        }
    };



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mCatalogView = inflater.inflate(R.layout.fragment_page_layout, container, false);
        // mContext must be set before initView, which reads PSConfig through it.
        mContext = getActivity();
        initView(mCatalogView);

        return mCatalogView;
    }

    @Override
    public void onStart() {
        // The dialog is shown on every start, even when cached data dismisses it a few lines
        // later.
        mProgress = ProgressUtil.showDialog(getActivity(), "");
        timer = new Timer();
        // First run has zero delay, then every 4000 ms, on the Timer's own thread rather than the
        // UI thread.
        timer.scheduleAtFixedRate(new ScrollTask(), 0, 4000);

        // Adverts cached by an earlier fetch skip the network; with none cached, getAdvertiseUrl
        // fetches them and advertiseBack builds the pager.
        if (Utils.mAdavertiseData != null) {
            ProgressUtil.dismissDialog(mProgress);

            // onStart can run again on the same view after onStop, when the dots already exist, so
            // dots are built only into an empty container.
            if(mDotsContainer.getChildCount()==0){
                for (int i = 0; i < Utils.mAdavertiseSize; i++) {
                    mDotView = new ImageView(mContext);
                    if (i == 0) {
                        mDotView.setBackgroundResource(R.drawable.dot_btn_press);
                    } else {
                        mDotView.setBackgroundResource(R.drawable.dot_btn_nor);
                    }
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = 7;
                    params.rightMargin = 7;
                    mDotsContainer.addView(mDotView, params);
                }
            }
            // A new adapter is set on every start, so the pager rebuilds its pages from the
            // current shared data.
            viewPager.setAdapter(new MyPagerAdapter());
            Message msg = handler.obtainMessage(0, Utils.mAdavertiseData);
            handler.sendMessage(msg);

        }else{
            getAdvertiseUrl();
        }

        // Channel ids are fetched only when the shared list is missing or empty; otherwise the
        // cached list is applied to PSConfig again.
        if(Utils.mChannelData==null ||  Utils.mChannelData.size() == 0 ){
            getChannel();
        }else {
            for (int i = 0; i < Utils.mChannelData.size(); i++) {
                if ("全身推拿".equals(Utils.mChannelData.get(i).getName())) {
                    PSConfig.getInstance(mContext).setFullId(Utils.mChannelData.get(i).getId());
                }
                if ("局部理疗".equals(Utils.mChannelData.get(i).getName())) {
                    PSConfig.getInstance(mContext).setParticalId(Utils.mChannelData.get(i).getId());
                }
                if ("足浴".equals(Utils.mChannelData.get(i).getName())) {
                    PSConfig.getInstance(mContext).setFootId(Utils.mChannelData.get(i).getId());
                }
                if ("油压".equals(Utils.mChannelData.get(i).getName())) {
                    PSConfig.getInstance(mContext).setOilId(Utils.mChannelData.get(i).getId());
                }
            }
        }


        super.onStart();
    }

    /**
     * 获取广告图数据
     */
    public void getAdvertiseUrl() {

        // Without a connection no request is sent, so no callback will close the dialog and it is
        // dismissed here.
        if (NetConnectUtils.isNetworkConnected(mContext)) {
            // An empty parameter set with UTF-8 encoding; the GET carries no extra values.
            RequestParams params = new RequestParams("UTF-8");
            HttpUtil hu = new HttpUtil();
            hu.doRequest(HttpRequest.HttpMethod.GET, "http://www.service.example/api/v1/szm/biz/advertise", params,
                    advertiseBack);
        } else {
            ToastUtil.showToast(mContext, "网络未连接", 1000);
            ProgressUtil.dismissDialog(mProgress);
        }
    }


    public void getChannel(){
        if (NetConnectUtils.isNetworkConnected(mContext)) {
            HttpUtil hu = new HttpUtil();
            // Passes null params, unlike getAdvertiseUrl.
            hu.doRequest(HttpRequest.HttpMethod.GET, "http://www.service.example/api/v1/szm/biz/channel", null,
                    channelcallback);
        } else {
            ToastUtil.showToast(mContext, "网络未连接", 1000);
            ProgressUtil.dismissDialog(mProgress);
        }

    }

    public void initView(View mView) {
        mTitleBar = (TitleBarLayout) mView.findViewById(R.id.title_page);
        mTitleBar.setViewVisable(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, View.GONE);
        //设置城市地址
        mCityLocation = (TextView) mTitleBar.findViewById(R.id.city);
        // Shows the city saved in PSConfig; onActivityResult later changes only this label, not
        // the stored value.
        mCityLocation.setText(PSConfig.getInstance(mContext).getCity());
        mCityLocation.setOnClickListener(this);

        mChooseProduct = (ImageView) mView.findViewById(R.id.item_choose_products);
        mChooseTechnician = (ImageView) mView.findViewById(R.id.item_choose_technician);
        mChooseFull = (ImageView) mView.findViewById(R.id.item_full);
        mChoosePartial = (ImageView) mView.findViewById(R.id.item_partial);
        mChooseFoot = (ImageView) mView.findViewById(R.id.item_foot);
        mChooseOil = (ImageView) mView.findViewById(R.id.item_oil);
        // All six shortcuts share this fragment's onClick, which dispatches on view id.
        mChooseTechnician.setOnClickListener(this);
        mChooseProduct.setOnClickListener(this);
        mChooseFull.setOnClickListener(this);
        mChoosePartial.setOnClickListener(this);
        mChooseFoot.setOnClickListener(this);
        mChooseOil.setOnClickListener(this);
        /*viewpager:显示广告海报实现动态轮播效果*/
        mDotsContainer = (LinearLayout) mView.findViewById(R.id.dot_container);
        viewPager = (ViewPager) mView.findViewById(R.id.logo_viewpager);
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Returning false leaves every touch unconsumed, so the ViewPager's own swipe handling
        // still runs.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        break;
                }
                return false;
            }
        });
    }

    /**
     * Runs on the Timer's background thread, so it never touches the pager directly; it posts an
     * empty message for handler to act on.
     */
    private class ScrollTask extends TimerTask {
        @Override
        public void run() {
            // Locks on the pager object; no other code in this class takes that lock.
            synchronized (viewPager) {
                // 通过handler在主线程中切换当前页
                handler.obtainMessage().sendToTarget();
                // Each tick moves the index one page further; with 3 adverts the index runs 0, 1,
                // 2, 3, ... and page 3 shows advert 3 % 3 = 0, so the carousel wraps without
                // resetting the index.
                currentItem = currentItem + 1;
            }

        }
    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int arg0) {
            // Syncs the timer's index with the page just selected, so the next tick continues from
            // the page the user swiped to.
            currentItem = arg0;
            viewPager.setCurrentItem(currentItem);
            // Reduces the unbounded page index to a dot index; for example page 7 with 3 adverts
            // lights dot 1.
            changeDotsBg(currentItem % Utils.mAdavertiseSize);
        }


        public void onPageScrolled(int i, float v, int i2) {

        }

        public void onPageScrollStateChanged(int state) {

            // 0 and 1 are ViewPager's idle and dragging states; the settling state 2 leaves
            // nowAction unchanged.
            if (state == 0) {
                nowAction = false;
            }
            if (state == 1) {
                nowAction = true;
            }
        }



    }

    private class MyPagerAdapter extends PagerAdapter {

        /**
         * One option set for all pages of this adapter: caches on disk and in memory, shows a
         * placeholder while loading, ignores EXIF orientation, decodes at 2 bytes per pixel with
         * RGB_565 and subsamples by powers of two.
         */
        private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)//设置在SD卡上缓存图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存当中
                .showImageOnLoading(R.drawable.default_advertise)
                .considerExifParams(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();

        public MyPagerAdapter() {

        }

        /**
         * Integer.MAX_VALUE / 2 pages let the user and the timer keep moving forward;
         * instantiateItem maps each page back onto an advert with a modulo.
         */
        @Override
        public int getCount() {
            // 页数取很大的值以实现循环轮播; no adverts, no pages
            return Utils.mAdavertiseSize == 0 ? 0 : Integer.MAX_VALUE / 2;

        }

        @Override
        public void startUpdate(View container) {
        }


        @Override
        public Object instantiateItem(View container, final int position) {
            // The modulo needs mAdavertiseSize above zero, which holds because getCount returns 0
            // pages when it is zero.
            final int p = position % Utils.mAdavertiseSize;
            ImageView imageView = new ImageView(mContext);
            // The view id is the advert index, e.g. 1 for page 4 with 3 adverts.
            imageView.setId(p);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Only URLs ending in .jpg or .png are loaded; any other ending leaves the page blank,
            // with no placeholder, and the dialog open.
            if(Utils.mAdavertiseData!=null){
                String imageUrl = Utils.mAdavertiseData.get(p).getImage();
                if (imageUrl.endsWith(".jpg")) {
                    ImageLoader.getInstance().displayImage(imageUrl, imageView, mOptions);
                    // An image request means the pager has data to show, so the loading dialog is
                    // closed here.
                    ProgressUtil.dismissDialog(mProgress);
                } else if (Utils.mAdavertiseData.get(p).getImage().endsWith(".png")) {
                    ImageLoader.getInstance().displayImage(imageUrl, imageView, mOptions);
                    ProgressUtil.dismissDialog(mProgress);
                }
            }

            View view = imageView;
            // 添加前先从原父容器中移除
            ViewParent vp = view.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(view);
            }

            ((ViewPager) container).addView(view);
            return view;
        }


        @Override
        public void finishUpdate(View container) {
        }


        /**
         * Removes exactly the view that instantiateItem returned for this position.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * The page object is the view itself, so an identity comparison is enough.
         */
        @Override
        public boolean isViewFromObject(View view, Object obj) {

            return view == obj;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        /**
         * Returning null means the pager keeps no adapter state across a restore.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Expects an index already reduced modulo the advert count.
     */
    private void changeDotsBg(int currentitem) {
        // 先将所有圆点设为普通背景，再高亮当前页对应的圆点
        int count = mDotsContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            mDotsContainer.getChildAt(i).setBackgroundResource(R.drawable.dot_btn_nor);
        }
        // The bound check skips highlighting when the index is beyond the dots built, e.g. before
        // any dots have been added.
        if (currentitem < count)
            mDotsContainer.getChildAt(currentitem).setBackgroundResource(R.drawable.dot_btn_press);
    }

    @Override
    public void onResume() {
        super.onResume(); //统计时长
        // onPageStart and onPageEnd must be paired under the same name for MobclickAgent to time
        // this page.
        MobclickAgent.onPageStart("PageFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PageFragment"); // 统计时长
    }

    @Override
    public void onStop() {
        // Stops ticks while the fragment is not visible; onStart schedules a fresh Timer.
        timer.cancel();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // A PSConfig id of -1 is treated as missing: that shortcut shows a failure toast instead
        // of opening anything.
        switch (v.getId()) {
            case R.id.item_choose_products:
                mIntent = new Intent(mContext, ProductListActivity.class);
                mIntent.putExtra("tag", "all");
                startActivity(mIntent);
                break;
            // The partial-channel id is only checked against -1; the list is opened by the tag
            // "jbll", not by that id.
            case R.id.item_partial:
                int particalId = PSConfig.getInstance(mContext).getParticalId();
                if (particalId == -1) {
                    ToastUtil.showToast(mContext, "操作失败，请检查网络连接！", 1000);
                } else {
                    mIntent = new Intent(mContext, ProductListActivity.class);
                    mIntent.putExtra("tag", "jbll");
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mIntent);
                }
                break;
            // The full, oil and foot shortcuts open the detail screen for the channel id stored by
            // channelcallback or onStart.
            case R.id.item_full:
                int fullId = PSConfig.getInstance(mContext).getFullId();
                if (fullId == -1) {
                    ToastUtil.showToast(mContext, "操作失败，请检查网络连接！", 1000);
                } else {
                    mIntent = new Intent(mContext, ProductDetailActivity.class);
                    mIntent.putExtra("id", fullId);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mIntent);
                }
                break;
            case R.id.item_choose_technician:
                mIntent = new Intent(mContext, TechnicianListActivity.class);
                startActivity(mIntent);
                break;
            case R.id.item_oil:
                int oilId = PSConfig.getInstance(mContext).getOilId();
                if (oilId == -1) {
                    ToastUtil.showToast(mContext, "操作失败，请检查网络连接！", 1000);
                } else {
                    mIntent = new Intent(mContext, ProductDetailActivity.class);
                    mIntent.putExtra("id", oilId);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mIntent);
                }
                break;
            case R.id.item_foot:
                int footId = PSConfig.getInstance(mContext).getFootId();
                if (footId == -1) {
                    ToastUtil.showToast(mContext, "操作失败，请检查网络连接！", 1000);
                } else {
                    mIntent = new Intent(mContext, ProductDetailActivity.class);
                    mIntent.putExtra("id", footId);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mIntent);
                }
                break;
            case R.id.city:
                mIntent = new Intent(mContext, SelectCityActivity.class);
                // Request code 1000 pairs with the check in onActivityResult.
                startActivityForResult(mIntent, 1000);
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1001 for request 1000 updates the label; any other result leaves it
        // unchanged.
        if (requestCode == 1000 && resultCode == 1001) {
            // data is read without a null check, so this path expects the city picker to return an
            // Intent whenever it sends result 1001.
            String city = data.getStringExtra("location");
            mCityLocation.setText(city);
        }
    }
}
