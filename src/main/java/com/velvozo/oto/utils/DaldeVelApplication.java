/*
 * Sets up process-wide services when the app starts: the Baidu map SDK, a shared image loader with
 * disk and memory caching, and a location client whose listener records each fix. onCreate only
 * creates and registers the client, so other code must start it. The listener stops the client
 * after each callback, so each start yields one update. The fix is copied into public fields that
 * other code reads. It is also shown in the mLocation and mCity views when callers have assigned
 * them, and its coordinates go to PSConfig when that setting enables location.
 */
package com.velvozo.oto.utils;

import android.app.Application;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.daldevel.R;

public class DaldeVelApplication extends Application {
    public LocationClient mLocationClient;
    public MyLocationListener mMyLocationListener;
    /**
     * Assigned by outside code when a screen wants the address or city shown; while null, the
     * listener skips that view.
     */
    public TextView mLocation;
    public TextView mCity;

    /**
     * These hold the last received fix and keep these defaults until the first callback arrives.
     */
    public String time = "";
    public int code = 0;
    public double latitude = 0.0;
    public double lontitude = 0.0;
    public String address = "";
    public String city = "";

    @Override
    public void onCreate() {
        // 在使用 SDK 各组间之前初始化 context 信息，传入 ApplicationContext
        SDKInitializer.initialize(this);

        ImageLoaderConfiguration config = getDefaultConfig();
        ImageLoader.getInstance().init(config);

        // 声明LocationClient类
        mLocationClient = new LocationClient(getApplicationContext());
        // 注册监听函数
        mMyLocationListener = new MyLocationListener();
        // Registering does not begin locating; a later start() on mLocationClient is what leads to
        // onReceiveLocation being called.
        mLocationClient.registerLocationListener(mMyLocationListener);
        super.onCreate();
    }

    /**
     * 创建默认的ImageLoader配置参数
     */
    private ImageLoaderConfiguration getDefaultConfig() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisc(true) // 缓存到文件
                .cacheInMemory(true) // 缓存到内存
                .showImageForEmptyUri(R.drawable.defult_product)
                .showImageOnFail(R.drawable.defult_product)
                .showImageOnLoading(R.drawable.defult_product) // 设置图片Uri为空或是错误的时候显示的图片
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置最低配置
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

        // Five loader threads and an LRU memory cache of 2 * 1024 * 1024 = 2,097,152 bytes; disk
        // cache files are named by the MD5 of the image URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).threadPoolSize(5)
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024)).discCacheFileNameGenerator(new Md5FileNameGenerator())
                .defaultDisplayImageOptions(options).build();
        return config;

    }

    /**
     * 实现实位回调监听
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            time = location.getTime();
            code = location.getLocType();
            latitude = location.getLatitude();
            lontitude = location.getLongitude();
            address = location.getAddrStr();
            city = location.getCity();
            // 更新信息到设置界面
            if (mLocation != null
                    && address != null
                    && address.length() > 0) {
                mLocation.setText("定位：" + address.toString());
            }
            if (mCity != null
                    && city != null
                    && city.length() > 0) {
                mCity.setText(city.toString());
            }
            // The coordinates reach PSConfig only while its location flag is on; otherwise they
            // stay only in the fields above.
            if (location != null) {
                if (PSConfig.getInstance(getApplicationContext()).isLocation()) {
                    // Coordinates are narrowed to float, which keeps about seven significant
                    // digits, so a longitude of 116.404269 is stored near 116.40427.
                    PSConfig.getInstance(getApplicationContext()).setLatitude(
                            (float) latitude);
                    PSConfig.getInstance(getApplicationContext()).setLongitude(
                            (float) lontitude);
                }

            }

            // 获取到地址信息后定位成功，停止定位
            mLocationClient.stop();

        }

    }
}
