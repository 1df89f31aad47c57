package com.aliyun.dm20151123;

import com.aliyun.dm20151123.models.SingleSendMailRequest;
import com.aliyun.dm20151123.models.SingleSendMailResponse;
import com.aliyun.teaopenapi.models.Config;
import com.aliyun.teautil.models.RuntimeOptions;

import stubs.mail.MailOutbox;

/**
 * Stand-in for the client of the Alibaba Cloud DirectMail SDK (com.aliyun:dm20151123), the
 * e-mail service that sends the recovery codes, which is not here: a mail goes to the local
 * {@link MailOutbox} instead of the service, and the response carries the status it answers.
 */
public class Client {
    private final Config config;

    public Client(Config config) throws Exception {
        if (config == null) {
            throw new IllegalArgumentException("config");
        }
        this.config = config;
    }

    public Config getConfig() {
        return config;
    }

    public SingleSendMailResponse singleSendMailWithOptions(SingleSendMailRequest request, RuntimeOptions runtime)
            throws Exception {
        return new SingleSendMailResponse().setStatusCode(MailOutbox.send(request));
    }
}
