package download;

import okhttp3.Call;

import util.CancelSignal;

/**
 * A cancel signal that also holds the call in flight, so cancelling stops the transfer at once.
 */
public class ResponseReceiver extends CancelSignal {
    private Call call;

    public synchronized void onResponse(Call call) {
        this.call = call;
        if (call != null && isCancelled()) {
            call.cancel();
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        Call current;
        synchronized (this) {
            current = call;
        }
        if (current != null) {
            current.cancel();
        }
    }
}
