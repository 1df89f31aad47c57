package com.aliyun.credentials;

import com.aliyun.credentials.models.Config;

/**
 * Stand-in for the credential client of the Alibaba Cloud SDK (com.aliyun:credentials-java),
 * which is not here: it keeps the settings it is built from.
 */
public class Client {
    private final Config config;

    public Client(Config config) {
        this.config = config;
    }

    public String getType() {
        return config.type;
    }

    public String getAccessKeyId() {
        return config.accessKeyId;
    }

    public String getAccessKeySecret() {
        return config.accessKeySecret;
    }
}
