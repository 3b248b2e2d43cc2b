// Stand-in for the xUtils 2 HTTP client: real HTTP over java.net.HttpURLConnection on a
// background thread, replies on the main thread (see HttpHandler). No caching.
// System property xutils.base.url (e.g. http://127.0.0.1:PORT) sends every request to that base,
// keeping the URL's path and query; unset, the URL goes as given.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtils {

    // params may be null
    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url,
            RequestParams params, RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<T>(method, url, params, callBack);
        // Starts a new thread for each request, where xUtils uses a shared pool.
        Thread thread = new Thread(handler, "xutils-http");
        thread.setDaemon(true);
        thread.start();
        return handler;
    }
}
