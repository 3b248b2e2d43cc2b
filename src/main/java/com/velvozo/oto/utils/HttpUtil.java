/*
 * Sends one HTTP request through xUtils HttpUtils and forwards the outcome to a GetListCallBack. A
 * success hands over the response body and status code, and a failure hands over the message and
 * the HttpException, each to its own done overload. Every call builds a new HttpUtils, so requests
 * share no client state.
 */
package com.velvozo.oto.utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 网络请求，封装 xUtils 的 HttpUtils
 */
public class HttpUtil {

    /**
     * @param params 可以为 null
     */
    public void doRequest(HttpRequest.HttpMethod method, String url, RequestParams params, final GetListCallBack callBack) {
        new HttpUtils().send(method, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                callBack.done(responseInfo.result, responseInfo.statusCode);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                callBack.done(msg, error);
            }
        });
    }
}
