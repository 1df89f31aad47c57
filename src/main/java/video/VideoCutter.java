/*
 * Cuts the range between startMs and endMs from a video into an output file using the Media3
 * Transformer. The Transformer is created, started, polled and cancelled only through posts to the
 * main looper, while the calling thread blocks on a latch. The caller must therefore not be on the
 * main thread, or the posted work could never run. An AtomicReference hands the Transformer to
 * later posts, an AtomicBoolean records the outcome, and the latch is released on completion,
 * error or cancellation.
 */
package video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import util.CancelSignal;
import util.Logger;

import androidx.media3.transformer.Transformer;
import androidx.media3.transformer.EditedMediaItem;
import androidx.media3.common.MediaItem;
import androidx.media3.transformer.ProgressHolder;
import androidx.media3.transformer.Composition;
import androidx.media3.transformer.ExportException;
import androidx.media3.transformer.TransformationRequest;
import androidx.media3.transformer.ExportResult;

public abstract class VideoCutter {
    /**
     * Returns true only when the export reported completion and the output file exists with a
     * non-zero length. It returns false at once if no context is available, and false on
     * cancellation or interruption.
     */
    public static boolean cut(String inputPath, String outputPath, long startMs, long endMs,
                              CancelSignal cancelSignal, androidx.core.util.Consumer progressCallback) {
        Context context = com.lb.library.ContextHolder.getInstance().getContext();
        if (context == null) return false;

        Handler mainHandler = new Handler(Looper.getMainLooper());
        CountDownLatch latch = new CountDownLatch(1);
        AtomicBoolean success = new AtomicBoolean(false);
        AtomicReference<Transformer> txRef = new AtomicReference<>();

        Uri inputUri = parseUri(inputPath);

        MediaItem.ClippingConfiguration clipping = new MediaItem.ClippingConfiguration.Builder().setStartPositionMs(startMs).setEndPositionMs(endMs).build();
        MediaItem mediaItem = new MediaItem.Builder().setUri(inputUri).setClippingConfiguration(clipping).build();
        EditedMediaItem edited = new EditedMediaItem.Builder(mediaItem).build();

        mainHandler.post(() -> startTranscode(context, edited, outputPath, cancelSignal, txRef, success, latch));

        try {
            // Wakes every 100 ms to check the cancel signal and post a progress read while the
            // export is still running.
            while (!latch.await(100, TimeUnit.MILLISECONDS)) {
                if (cancelSignal.isCancelled()) {
                    cancelAndWait(mainHandler, txRef, latch);
                    return false;
                }
                reportProgress(mainHandler, txRef, cancelSignal, progressCallback);
            }
            // Checked again after the latch opens, because a cancellation can arrive just as the
            // export finishes.
            if (cancelSignal.isCancelled()) {
                cancelAndWait(mainHandler, txRef, latch);
                return false;
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag and cancels the export before returning.
            Thread.currentThread().interrupt();
            cancelAndWait(mainHandler, txRef, latch);
            return false;
        }

        File out = new File(outputPath);
        return success.get() && out.exists() && out.length() > 0;
    }

    /**
     * Runs on the main looper. Cancellation is checked before building and again after storing the
     * Transformer in txRef, so a cancel raised during setup stops it before start. In every exit
     * path the latch is counted down so the waiting thread is released.
     */
    private static void startTranscode(Context context, EditedMediaItem edited, String outputPath,
                                       CancelSignal cancelSignal,
                                       AtomicReference<Transformer> txRef,
                                       AtomicBoolean success,
                                       CountDownLatch latch) {
        if (cancelSignal.isCancelled()) {
            latch.countDown();
            return;
        }

        try {
            Transformer tx = new Transformer.Builder(context)
                    .addListener(new Transformer.Listener() {
                        @Override
                        public void onError(Composition item, ExportResult res, ExportException ex) {
                            Logger.error("VideoTransformerCutter", ex);
                            success.set(false);
                            latch.countDown();
                        }

                        @Override
                        public void onFallbackApplied(Composition item, TransformationRequest progress, TransformationRequest total) {
                            Transformer.Listener.super.onFallbackApplied(item, progress, total);
                        }

                        @Override
                        public void onCompleted(Composition item, ExportResult res) {
                            success.set(true);
                            latch.countDown();
                        }
                    })
                    .build();

            // Stored before start so that later progress and cancel posts can reach the running
            // Transformer.
            txRef.set(tx);

            if (cancelSignal.isCancelled()) {
                tx.cancel();
                latch.countDown();
                return;
            }

            tx.start(edited, outputPath);
        } catch (Exception e) {
            Logger.error("VideoTransformerCutter", e);
            success.set(false);
            latch.countDown();
        }
    }

    /**
     * Posts one progress read to the main looper. Transformer reports an integer percentage, which
     * is scaled and clamped to 0..1; for example 42 becomes 0.42. Nothing is sent before the
     * Transformer exists, after cancellation, or while progress is unavailable.
     */
    private static void reportProgress(Handler handler,
                                         AtomicReference<Transformer> txRef,
                                         CancelSignal cancelSignal,
                                         androidx.core.util.Consumer callback) {
        if (callback == null) return;

        handler.post(() -> {
            Transformer tx = txRef.get();
            if (tx == null || cancelSignal.isCancelled()) return;

            ProgressHolder holder = new ProgressHolder();
            if (tx.getProgress(holder) == Transformer.PROGRESS_STATE_AVAILABLE) {
                float progress = Math.max(0f, Math.min(1f, holder.progress / 100f));
                callback.accept(progress);
            }
        });
    }

    /**
     * Posts the cancel to the main looper and blocks until it has run. The finally block opens
     * both the main latch and the local one even if cancel throws, so neither waiter is left
     * hanging.
     */
    private static void cancelAndWait(Handler handler,
                                      AtomicReference<Transformer> txRef,
                                      CountDownLatch latch) {
        CountDownLatch done = new CountDownLatch(1);

        handler.post(() -> {
            try {
                Transformer tx = txRef.get();
                if (tx != null) tx.cancel();
            } catch (Exception e) {
                Logger.error("VideoTransformerCutter", e);
            } finally {
                latch.countDown();
                done.countDown();
            }
        });

        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Strings without a scheme are treated as file paths: "/sdcard/a.mp4" becomes a file Uri,
     * while a string that already has a scheme is parsed as is.
     */
    private static Uri parseUri(String path) {
        Uri uri = Uri.parse(path);
        if (uri.getScheme() == null) {
            return Uri.fromFile(new File(path));
        }
        return uri;
    }
}
