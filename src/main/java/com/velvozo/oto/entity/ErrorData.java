package com.velvozo.oto.entity;

/**
 * 返回体里的 code（200 成功，400 验证码不匹配）
 */
public class ErrorData {
    /**
     * This is the body's code, not the HTTP status the callbacks receive.
     */
    private int code;

    public int getCode() {
        return code;
    }
}
