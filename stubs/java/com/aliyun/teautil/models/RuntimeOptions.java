package com.aliyun.teautil.models;

/**
 * Stand-in for the per-call options of the Alibaba Cloud SDK (com.aliyun:tea-util), which is not
 * here: the connect and read timeouts in milliseconds.
 */
public class RuntimeOptions {
    public Integer connectTimeout;
    public Integer readTimeout;

    public RuntimeOptions setConnectTimeout(Integer connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public RuntimeOptions setReadTimeout(Integer readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }
}
