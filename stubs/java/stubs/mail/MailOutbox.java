package stubs.mail;

import java.util.ArrayList;
import java.util.List;

import com.aliyun.dm20151123.models.SingleSendMailRequest;

/**
 * A local replacement for the e-mail service that sends the recovery codes (Alibaba Cloud
 * DirectMail), which is not here: the stand-in client delivers each accepted mail into this outbox
 * instead of the network. While the service is set unreachable ({@link #setReachable}), the client
 * fails as it does without a connection.
 */
public final class MailOutbox {

    private static final List<SingleSendMailRequest> MAILS = new ArrayList<>();
    private static boolean reachable = true;

    private MailOutbox() {
    }

    static synchronized void deliver(SingleSendMailRequest request) {
        MAILS.add(request);
    }

    public static synchronized List<SingleSendMailRequest> getMails() {
        return new ArrayList<>(MAILS);
    }

    public static synchronized void clear() {
        MAILS.clear();
    }

    public static synchronized boolean isReachable() {
        return reachable;
    }

    public static synchronized void setReachable(boolean value) {
        reachable = value;
    }

    /**
     * Called by the stand-in client: delivers the mail and answers the HTTP status the service
     * gives it (200 accepted, 400 without a recipient address).
     */
    public static int send(SingleSendMailRequest request) throws java.io.IOException {
        if (!isReachable()) {
            throw new java.io.IOException("mail service unreachable");
        }
        String to = request.toAddress;
        if (to == null || to.indexOf('@') <= 0 || request.htmlBody == null) {
            return 400;
        }
        deliver(request);
        return 200;
    }
}
