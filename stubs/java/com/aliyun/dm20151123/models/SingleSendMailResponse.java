package com.aliyun.dm20151123.models;

/**
 * Stand-in for the single-mail response of the Alibaba Cloud DirectMail SDK
 * (com.aliyun:dm20151123), which is not here: the HTTP status code of the call.
 */
public class SingleSendMailResponse {
    public Integer statusCode;

    public SingleSendMailResponse setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
        return this;
    }
}
