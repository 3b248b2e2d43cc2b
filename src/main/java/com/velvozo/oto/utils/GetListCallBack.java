package com.velvozo.oto.utils;

import com.lidroid.xutils.exception.HttpException;

/**
 * HttpUtil.doRequest 的回调，在 UI 线程执行
 */
public interface GetListCallBack {

    /**
     * 请求成功：info 为返回的 JSON 文本，code 为 HTTP 状态码
     */
    void done(String info, int code);

    /**
     * 请求失败：e.getExceptionCode() 为 HTTP 状态码
     */
    void done(String info, HttpException e);
}
