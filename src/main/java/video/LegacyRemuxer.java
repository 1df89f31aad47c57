/*
 * Copies video samples from a requested window into a muxer without decoding. It seeks to the sync
 * sample nearest startUs, treats that first sample's time as zero, and writes samples until their
 * time relative to it exceeds the requested duration. Output timestamps are forced to rise
 * strictly, progress is reported per sample, and the track is unselected in a finally block
 * whether the copy ends normally, by cancel or by error.
 */
package video;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaMuxer;

import androidx.core.util.Consumer;

import java.nio.ByteBuffer;

import util.CancelSignal;
import util.Logger;

/**
 * Legacy video remux path: extract samples from a MediaExtractor and write them into a
 * MediaMuxer without using MediaCodec.
 */
public abstract class LegacyRemuxer {

    /**
     * Remux video samples from startUs to endUs using MediaExtractor.
     * Written as real MP4 samples via MediaMuxer (no transcoding).
     */
    public static LegacyRemuxResult remuxLegacy(MediaExtractor extractor,
                                                MediaMuxer muxer,
                                                MuxerParams trackInfo,
                                                int bufferSize,
                                                long startUs,
                                                long endUs,
                                                CancelSignal mCancelSignal,
                                                Consumer<Float> progressCallback) {
        // Negative spans clamp to zero; a zero duration still writes the samples that share the
        // first sample's time.
        long durationUs = Math.max(endUs - startUs, 0L);

        if (!trackInfo.hasVideoExtractor() || trackInfo.getVideoMuxerIndex() < 0) {
            // The failure result reports the requested start with the clamped end.
            return new LegacyRemuxResult(false, startUs, startUs + durationUs);
        }

        extractor.selectTrack(trackInfo.getVideoExtractorIndex());

        // Seek to the keyframe closest to startUs.
        extractor.seekTo(startUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

        final ByteBuffer buf = ByteBuffer.allocateDirect(bufferSize);
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean wrote = false;
        // Keep sample times strictly increasing.
        long prevSampleTimeUs = -1;
        // Set from the first sample read; the closest sync sample may lie before or after startUs,
        // and this value becomes both the output zero point and the returned start.
        long actualStartUs = -1;

        try {
            while (!mCancelSignal.isCancelled()) {
                final int sampleFlags = extractor.getSampleFlags();
                final long sampleTimeUs = extractor.getSampleTime();
                if (sampleTimeUs < 0) {
                    break;
                }

                if (actualStartUs < 0) {
                    actualStartUs = sampleTimeUs;
                }

                // Skip samples that lie before the first sample after the seek.
                if (sampleTimeUs < actualStartUs) {
                    if (!extractor.advance()) {
                        break;
                    }
                    continue;
                }

                // Stop once past the requested duration
                long relativeTimeUs = sampleTimeUs - actualStartUs;
                // Example: startUs 10,000,000, seek landing at 9,800,000 and durationUs 3,000,000
                // write samples up to 12,800,000; one at 12,833,000 stops the loop.
                if (relativeTimeUs > durationUs) {
                    break;
                }

                // A negative size means no more data, which ends the copy like end of stream.
                int sampleSize = extractor.readSampleData(buf, 0);
                if (sampleSize < 0) {
                    break;
                }

                // Compute monotonic presentation time
                long timeUs;
                // Example: relative times 0, 33,000 and 33,000 are written as 0, 33,000 and
                // 33,001; an earlier time after a later one is likewise bumped to one past the
                // previous output time.
                if (prevSampleTimeUs < 0 || relativeTimeUs > prevSampleTimeUs) {
                    timeUs = relativeTimeUs;
                } else {
                    // Avoid identical timestamps; ensure strictly increasing
                    timeUs = prevSampleTimeUs + 1;
                }
                prevSampleTimeUs = timeUs;

                info.offset = 0;
                info.size = sampleSize;
                info.presentationTimeUs = timeUs;
                info.flags = sampleFlags;

                buf.position(0);
                buf.limit(sampleSize);
                muxer.writeSampleData(trackInfo.getVideoMuxerIndex(), buf, info);
                wrote = true;

                // The ratio uses the relative source time, and the floor of 1 keeps a zero
                // duration from dividing by zero.
                if (progressCallback != null) {
                    progressCallback.accept(Math.min(1f, (float) relativeTimeUs
                            / Math.max(durationUs, 1)));
                }

                if (!extractor.advance()) {
                    break;
                }
            }
        } catch (Exception e) {
            // Runtime exceptions are rethrown as they are and checked ones are wrapped, so callers
            // only see unchecked exceptions.
            Logger.d("VideoLegacyRemuxer", e);
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new IllegalStateException(e);
        } finally {
            // The track is unselected before the no-sample check below, so that path also leaves
            // the extractor clean.
            extractor.unselectTrack(trackInfo.getVideoExtractorIndex());
        }

        // Reached when the loop was cancelled or broke before any sample was written.
        if (!wrote) {
            throw new IllegalStateException("legacy remux wrote no samples");
        }

        // The reported end is the adjusted start plus the requested duration, not the time of the
        // last written sample.
        long remuxedEndUs = actualStartUs + durationUs;
        return new LegacyRemuxResult(true, actualStartUs, remuxedEndUs);
    }

    /**
     * Success flag and the source-time window the output corresponds to.
     */
    public static final class LegacyRemuxResult {
        public final boolean success;
        public final long startUs;
        public final long endUs;

        LegacyRemuxResult(boolean success, long startUs, long endUs) {
            this.success = success;
            this.startUs = startUs;
            this.endUs = endUs;
        }
    }
}
