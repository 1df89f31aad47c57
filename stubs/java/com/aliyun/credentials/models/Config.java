package com.aliyun.credentials.models;

/**
 * Stand-in for the credential settings of the Alibaba Cloud SDK (com.aliyun:credentials-java),
 * which is not here: it holds the type and the access key pair it is given.
 */
public class Config {
    public String type;
    public String accessKeyId;
    public String accessKeySecret;

    public Config setType(String type) {
        this.type = type;
        return this;
    }

    public Config setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
        return this;
    }

    public Config setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
        return this;
    }
}
