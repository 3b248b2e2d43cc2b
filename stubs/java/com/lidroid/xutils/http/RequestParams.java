// Stand-in for xUtils 2's RequestParams: headers, query parameters, form body parameters or a
// body entity, read by HttpHandler.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    String charset = "UTF-8";
    List<String[]> headers = new ArrayList<String[]>();
    List<String[]> queryParams = new ArrayList<String[]>();
    List<String[]> bodyParams = new ArrayList<String[]>();
    HttpEntity bodyEntity;

    public RequestParams() {
    }

    public RequestParams(String charset) {
        this.charset = charset;
    }

    public void addHeader(String name, String value) {
        headers.add(new String[] { name, value });
    }

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new String[] { name, value });
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[] { name, value });
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }
}
