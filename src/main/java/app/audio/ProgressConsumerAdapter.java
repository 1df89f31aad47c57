/*
 * Forwards each float progress value from the cutter callback to a Consumer, boxed as a Float.
 */
package app.audio;

import androidx.core.util.Consumer;

public final class ProgressConsumerAdapter implements VideoCutter.ProgressCallback {
    public final Consumer consumer;

    public ProgressConsumerAdapter(Consumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public void onProgress(float progress) {
        consumer.accept(progress);
    }
}
