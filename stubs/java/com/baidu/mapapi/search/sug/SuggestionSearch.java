// Stand-in for the Baidu map search SDK's SuggestionSearch: the places of /places.json whose
// name contains the keyword (same city when one is given); the answer comes on the main thread.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import stubs.places.Places;

public class SuggestionSearch {
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public void requestSuggestion(SuggestionSearchOption option) {
        final SuggestionResult result = new SuggestionResult();
        for (Places.Place p : Places.search(option.keyword, option.city)) {
            SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
            info.key = p.name;
            info.city = p.city;
            info.district = p.district;
            result.suggestions.add(info);
        }
        final OnGetSuggestionResultListener l = listener;
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onGetSuggestionResult(result);
            }
        });
    }

    // 丢弃未送达的结果
    public void destroy() {
        main.removeCallbacksAndMessages(null);
    }
}
