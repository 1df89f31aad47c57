/*
 * Copies the selected video track into a muxer over a keyframe-aligned span. scanGop seeks to the
 * sync sample at or before startUs, then walks samples until the first sync sample after endUs,
 * handing each sample in range to an optional filter. remuxGop plugs in writeSample, which reads
 * each sample and writes it with its time shifted so the first keyframe lands at zero, then
 * reports progress. isTrimmedDurationValid runs the same scan with no filter and compares the
 * covered span to the requested one. Both remuxGop and isTrimmedDurationValid select the track
 * before scanning and unselect it in a finally block.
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
 * GOP-aligned video remux path: copies the selected video track from the keyframe at or before
 * startUs up to the first keyframe after endUs, instead of remuxing the whole source track.
 */
public abstract class GopRemuxer {

    /**
     * Outcome of a GOP remux, with times in source time rather than output time.
     */
    public static final class GopRemuxResult {
        public final boolean success;
        /** Actual copied sample range after keyframe alignment. */
        public final long startUs;
        /**
         * Time of the last sample handed to the filter, not the later keyframe where the scan
         * stopped.
         */
        public final long endUs;

        GopRemuxResult(boolean success, long startUs, long endUs) {
            this.success = success;
            this.startUs = startUs;
            this.endUs = endUs;
        }
    }

    /**
     * Writes the current extractor sample to the muxer with its time rebased to the first keyframe.
     * Returns false when no sample data could be read.
     */
    public static boolean writeSample(MediaExtractor extractor,
                                      ByteBuffer buf,
                                      MediaCodec.BufferInfo info,
                                      MediaMuxer muxer,
                                      MuxerParams trackInfo,
                                      boolean[] wrote,
                                      Consumer<Float> progressCallback,
                                      long endUs,
                                      long sampleTimeUs,
                                      int sampleFlags,
                                      long firstKeyframeUs) {
        // A negative size means no sample is available at the current position; returning false
        // makes scanGop stop.
        int sampleSize = extractor.readSampleData(buf, 0);
        if (sampleSize < 0) {
            return false;
        }
        info.offset = 0;
        info.size = sampleSize;
        // Example: first keyframe at 2,000,000 us and a sample at 2,040,000 us give an output time
        // of 40,000 us.
        long timeUs = info.presentationTimeUs = sampleTimeUs - firstKeyframeUs;
        info.flags = sampleFlags;
        buf.position(0);
        buf.limit(sampleSize);
        muxer.writeSampleData(trackInfo.getVideoMuxerIndex(), buf, info);
        // An array is used so the lambda in remuxGop can report back that at least one sample was
        // written.
        wrote[0] = true;
        if (progressCallback != null) {
            // Example: keyframe 2,000,000, endUs 5,000,000 and output time 1,500,000 give 0.5; the
            // cap at 1 covers samples between endUs and the next keyframe, and the floor of 1
            // avoids dividing by zero when endUs is not past the keyframe.
            progressCallback.accept(Math.min(1f, (float) timeUs / Math.max(endUs - firstKeyframeUs, 1L)));
        }
        return true;
    }

    /**
     * Remux only the source span starting at the previous keyframe at or before startUs.
     */
    public static GopRemuxResult remuxGop(MediaExtractor extractor,
                                          MediaMuxer muxer,
                                          MuxerParams trackInfo,
                                          int bufferSize,
                                          long startUs,
                                          long endUs,
                                          CancelSignal mCancelSignal,
                                          Consumer<Float> progressCallback) {
        // Without a video source or a muxer track, the requested range is returned unchanged with
        // success false.
        if (!trackInfo.hasVideoExtractor() || trackInfo.getVideoMuxerIndex() < 0) {
            return new GopRemuxResult(false, startUs, endUs);
        }

        extractor.selectTrack(trackInfo.getVideoExtractorIndex());
        // One direct buffer is reused for every sample, so bufferSize has to fit the largest
        // sample in the span.
        final ByteBuffer buf = ByteBuffer.allocateDirect(bufferSize);
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        final boolean[] wrote = {false};

        try {
            final SampleFilter sampleWriter = (sampleTimeUs, sampleFlags, firstKeyframeUs) -> writeSample(
                    extractor, buf, info, muxer, trackInfo, wrote, progressCallback, endUs,
                    sampleTimeUs, sampleFlags, firstKeyframeUs);
            long[] copiedRange = scanGop(extractor, startUs, endUs, mCancelSignal, sampleWriter);

            // Writing nothing, for example when cancelled before the first sample, is treated as
            // an error rather than a false result.
            if (!wrote[0]) {
                throw new IllegalStateException("gop remux wrote no samples");
            }
            return new GopRemuxResult(true, copiedRange[0], copiedRange[1]);

        } catch (Exception e) {
            // Runtime exceptions are rethrown as they are and checked ones are wrapped, so callers
            // only ever see unchecked exceptions.
            Logger.d("VideoGopRemuxer", e);
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new IllegalStateException(e);
        } finally {
            // Unselecting in finally restores the extractor's track selection on success, error
            // and cancellation alike.
            extractor.unselectTrack(trackInfo.getVideoExtractorIndex());
        }
    }

    /**
     * Validate the video track using the same keyframe-to-end span that {@link #remuxGop} uses.
     * The track is selected here and unselected again before returning.
     */
    public static boolean isTrimmedDurationValid(MediaExtractor extractor,
                                                 int videoTrackIndex,
                                                 long startUs,
                                                 long endUs,
                                                 long toleranceUs,
                                                 CancelSignal cancelSignal) {
        // A cancelled signal returns false before the extractor is touched.
        if (videoTrackIndex < 0 || cancelSignal.isCancelled()) {
            return false;
        }

        extractor.selectTrack(videoTrackIndex);
        try {
            // A null filter makes this a dry run over the same keyframe-aligned span that remuxGop
            // would copy.
            long[] copiedRange = scanGop(extractor, startUs, endUs, cancelSignal, null);
            if (cancelSignal.isCancelled()) {
                return false;
            }

            long actualStartUs = copiedRange[0];
            long actualEndUs = copiedRange[1];
            // Either bound still at -1 means the scan found no keyframe to start from.
            if (actualStartUs < 0 || actualEndUs < 0) {
                return false;
            }

            long expectedDurationUs = Math.max(endUs - startUs, 0L);
            long actualDurationUs = actualEndUs - actualStartUs;
            // Example: a request of 1,000,000 to 4,000,000 expects 3,000,000; a keyframe at
            // 500,000 and a last sample at 4,466,000 give 3,966,000, so this passes only if
            // toleranceUs is at least 966,000.
            return Math.abs(actualDurationUs - expectedDurationUs) <= toleranceUs;
        } finally {
            extractor.unselectTrack(videoTrackIndex);
        }
    }

    /**
     * Per-sample hook for scanGop, given the keyframe time that output times are rebased on.
     */
    interface SampleFilter {
        /** Return false to stop the scan. */
        boolean accept(long sampleTimeUs, int sampleFlags, long firstKeyframeUs);
    }

    private static long[] scanGop(MediaExtractor extractor,
                                  long startUs,
                                  long endUs,
                                  CancelSignal cancelSignal,
                                  SampleFilter filter) {
        // Seeking to the previous sync sample makes the span start at a decodable frame at or
        // before startUs.
        extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

        // These stay at -1 when no sync sample is seen, and they are returned as they are, so a
        // cancel yields a partial range.
        long firstSampleTimeUs = -1L;
        long lastSampleTimeUs = -1L;

        while (!cancelSignal.isCancelled()) {
            final int flags = extractor.getSampleFlags();
            final long sampleTimeUs = extractor.getSampleTime();
            if (sampleTimeUs < 0) {
                break;
            }

            // The first sync sample opens the span; a later sync sample ends the scan only when it
            // lies past endUs, so a keyframe exactly at endUs is still copied.
            if ((flags & MediaExtractor.SAMPLE_FLAG_SYNC) != 0) {
                if (firstSampleTimeUs < 0) {
                    firstSampleTimeUs = sampleTimeUs;
                } else if (sampleTimeUs > endUs) {
                    // The next GOP starts after endUs.
                    break;
                }
            }

            // Samples before the first keyframe, or timed earlier than it, are skipped.
            if (firstSampleTimeUs >= 0 && sampleTimeUs >= firstSampleTimeUs) {
                if (filter != null && !filter.accept(sampleTimeUs, flags, firstSampleTimeUs)) {
                    break;
                }
                // The maximum is tracked because sample times need not rise in extractor order.
                if (sampleTimeUs > lastSampleTimeUs) {
                    lastSampleTimeUs = sampleTimeUs;
                }
            }

            // advance returns false at the end of the track, which ends the scan with the range
            // collected so far.
            if (!extractor.advance()) {
                break;
            }
        }

        return new long[]{firstSampleTimeUs, lastSampleTimeUs};
    }
}
