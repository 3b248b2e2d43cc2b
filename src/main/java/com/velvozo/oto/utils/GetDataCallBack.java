package com.velvozo.oto.utils;

/**
 * 与 GetListCallBack 相同的回调（单个对象的请求）
 */
public interface GetDataCallBack extends GetListCallBack {
}
