package com.aliyun.teaopenapi.models;

/**
 * Stand-in for the client settings of the Alibaba Cloud OpenAPI SDK (com.aliyun:tea-openapi),
 * which is not here: credential, endpoint and protocol as given.
 */
public class Config {
    public com.aliyun.credentials.Client credential;
    public String endpoint;
    public String protocol;

    public Config setCredential(com.aliyun.credentials.Client credential) {
        this.credential = credential;
        return this;
    }

    public Config setEndpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    public Config setProtocol(String protocol) {
        this.protocol = protocol;
        return this;
    }
}
