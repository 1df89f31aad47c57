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

import u2.b3_2;
import u2.d0_2;
import u2.d3_2;
import u2.j2_2;
import u2.m_2;
import u2.v1_2;
import u2.v2_2;
import u2.w1_2;

/**
 * Cuts a clip by transcoding. Must run off the main thread: the transcode is posted to the main
 * looper while this thread blocks until it ends.
 */
public abstract class VideoCutter {
    public static boolean cut(String inputPath, String outputPath, long startMs, long endMs,
                              CancelSignal cancelSignal, androidx.core.util.Consumer progressCallback) {
        Context context = com.lb.library.a_2.f().i();
        // Returns false without a context; nothing is started.
        if (context == null) return false;

        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Released exactly once by whichever path ends the transcode: completion, error, or
        // cancel.
        CountDownLatch latch = new CountDownLatch(1);
        AtomicBoolean success = new AtomicBoolean(false);
        AtomicReference<b3_2> txRef = new AtomicReference<>();

        Uri inputUri = parseUri(inputPath);

        q0.x_2.d_2 clipping = new q0.x_2.d_2.a_2().k(startMs).i(endMs).g();
        q0.x_2 mediaItem = new q0.x_2.c_2().g(inputUri).b(clipping).a();
        d0_2 edited = new d0_2.b_2(mediaItem).a();

        mainHandler.post(() -> startTranscode(context, edited, outputPath, cancelSignal, txRef, success, latch));

        try {
            // Polls every 100 ms so cancellation is noticed and progress can be posted between
            // waits.
            while (!latch.await(100, TimeUnit.MILLISECONDS)) {
                if (cancelSignal.isCancelled()) {
                    cancelAndWait(mainHandler, txRef, latch);
                    return false;
                }
                reportProgress(mainHandler, txRef, cancelSignal, progressCallback);
            }
            // A cancel arriving just as the latch opens still discards the result.
            if (cancelSignal.isCancelled()) {
                cancelAndWait(mainHandler, txRef, latch);
                return false;
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller, then stops the transcode.
            Thread.currentThread().interrupt();
            cancelAndWait(mainHandler, txRef, latch);
            return false;
        }

        File out = new File(outputPath);
        // Success also requires an existing, non-empty output file.
        return success.get() && out.exists() && out.length() > 0;
    }

    private static void startTranscode(Context context, d0_2 edited, String outputPath,
                                       CancelSignal cancelSignal,
                                       AtomicReference<b3_2> txRef,
                                       AtomicBoolean success,
                                       CountDownLatch latch) {
        // A cancel before start still opens the latch, so cut() is not left waiting.
        if (cancelSignal.isCancelled()) {
            latch.countDown();
            return;
        }

        try {
            b3_2 tx = new b3_2.c_2(context)
                    .b(new b3_2.e_2() {
                        @Override
                        public void a(m_2 item, w1_2 res, v1_2 ex) {
                            Logger.error("VideoTransformerCutter", ex);
                            success.set(false);
                            latch.countDown();
                        }

                        @Override
                        public void b(m_2 item, v2_2 progress, v2_2 total) {
                            d3_2.a(this, item, progress, total);
                        }

                        @Override
                        public void c(m_2 item, w1_2 res) {
                            success.set(true);
                            latch.countDown();
                        }
                    })
                    .c();

            // Published before the second cancel check, so a posted cancel always finds the
            // transcoder.
            txRef.set(tx);

            // Catches a cancel that arrived while the transcoder was being built.
            if (cancelSignal.isCancelled()) {
                tx.E();
                latch.countDown();
                return;
            }

            tx.Y(edited, outputPath);
        } catch (Exception e) {
            Logger.error("VideoTransformerCutter", e);
            success.set(false);
            latch.countDown();
        }
    }

    private static void reportProgress(Handler handler,
                                         AtomicReference<b3_2> txRef,
                                         CancelSignal cancelSignal,
                                         androidx.core.util.Consumer callback) {
        // With no callback, nothing is posted to the main thread.
        if (callback == null) return;

        handler.post(() -> {
            b3_2 tx = txRef.get();
            if (tx == null || cancelSignal.isCancelled()) return;

            j2_2 holder = new j2_2();
            // Progress is reported only when G returns 2. holder.a is treated as a percent and
            // clamped, so 45 gives 0.45 and 120 gives 1.0.
            if (tx.G(holder) == 2) {
                float progress = Math.max(0f, Math.min(1f, holder.a / 100f));
                callback.accept(progress);
            }
        });
    }

    /**
     * Runs the cancel on the main thread, where the transcoder lives, and blocks until it has run.
     * The main latch is always released, even if E throws.
     */
    private static void cancelAndWait(Handler handler,
                                      AtomicReference<b3_2> txRef,
                                      CountDownLatch latch) {
        CountDownLatch done = new CountDownLatch(1);

        handler.post(() -> {
            try {
                b3_2 tx = txRef.get();
                if (tx != null) tx.E();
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
            // Keeps the interrupt flag; the caller is already returning false.
            Thread.currentThread().interrupt();
        }
    }

    private static Uri parseUri(String path) {
        Uri uri = Uri.parse(path);
        if (uri.getScheme() == null) {
            return Uri.fromFile(new File(path));
        }
        return uri;
    }
}
