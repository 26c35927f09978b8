/*
 * Holds a licence server reply, a status code, a message and a typed data payload, readable only
 * through getters; @Keep keeps the class from being removed or renamed by code shrinking.
 */
package com.oplus.stdid.bean;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * The licence server's answer: a code (0 on success), a message and the data.
 */
@Keep
public class ApiResult<T> implements Serializable {

    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
