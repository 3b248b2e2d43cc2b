// Stand-in for xUtils 2's HttpHandler: runs one request on a background thread and posts the
// reply to the main thread. 2xx -> onSuccess(body as UTF-8 text, status); other status ->
// onFailure(HttpException(status), error body or status message); IOException -> code 0.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class HttpHandler<T> implements Runnable {
    private final HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final RequestCallBack<T> callBack;
    private final Handler main = new Handler(Looper.getMainLooper());

    public HttpHandler(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(target()).openConnection();
            conn.setRequestMethod(method.name());
            conn.setUseCaches(false);
            byte[] body = null;
            if (params != null) {
                if ((method == HttpMethod.POST || method == HttpMethod.PUT) && params.bodyEntity != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    params.bodyEntity.writeTo(out);
                    body = out.toByteArray();
                }
                for (String[] h : params.headers) {
                    conn.setRequestProperty(h[0], h[1]);
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                os.write(body);
                os.close();
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = in == null ? "" : read(in);
            // Only onSuccess or onFailure ever reaches the callback; xUtils 2 also calls onStart
            // before the request is sent, which this stub never does.
            if (code >= 200 && code < 300) {
                @SuppressWarnings("unchecked")
                final ResponseInfo<T> info = new ResponseInfo<T>((T) text, code);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(info);
                    }
                });
            } else {
                fail(code, text.length() > 0 ? text : conn.getResponseMessage());
            }
        } catch (IOException e) {
            fail(0, e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    private void fail(int code, String msg) {
        final String m = msg != null ? msg : "";
        final HttpException error = new HttpException(code, m);
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, m);
            }
        });
    }

    // 基地址替换 + 查询参数
    private String target() throws IOException {
        String u = url;
        String base = System.getProperty("xutils.base.url");
        if (base != null) {
            u = base + new URL(url).getFile(); // path + query
        }
        if (params != null) {
            // 表单参数只用在 GET 上（java.net 的 GET 不带请求体），也放进查询串
            List<String[]> query = new ArrayList<String[]>(params.queryParams);
            // Body params go into the query string for every method, POST included, whereas xUtils
            // 2 sends them as a form body on POST and PUT.
            query.addAll(params.bodyParams);
            if (!query.isEmpty()) {
                u += (u.indexOf('?') < 0 ? "?" : "&") + encode(query);
            }
        }
        return u;
    }

    private String encode(List<String[]> pairs) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] p : pairs) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(p[0], params.charset));
            if (p[1] != null) {
                sb.append('=').append(URLEncoder.encode(p[1], params.charset));
            }
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
