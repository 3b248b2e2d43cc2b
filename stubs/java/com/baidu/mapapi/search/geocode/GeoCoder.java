// Stand-in for the Baidu map search SDK's GeoCoder: an address naming a place of /places.json
// gets that place's coordinates; the answer comes on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import stubs.places.Places;

public class GeoCoder {
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void geocode(GeoCodeOption option) {
        final GeoCodeResult result = new GeoCodeResult();
        Places.Place place = Places.find(option.address);
        if (place != null) {
            result.location = new LatLng(place.lat, place.lon);
        } else {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        final OnGetGeoCoderResultListener l = listener;
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onGetGeoCodeResult(result);
            }
        });
    }

    // 丢弃未送达的结果
    public void destroy() {
        main.removeCallbacksAndMessages(null);
    }
}
