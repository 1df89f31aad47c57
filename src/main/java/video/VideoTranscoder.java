/*
 * Re-encodes one time range of a video track into a new video track on a MediaMuxer, shrinking the
 * picture to fit within 1920 on the long side and 1080 on the short side and choosing a bitrate
 * and frame rate for it. transcode works out the output size, bitrate and frame-rate candidates,
 * then tries a surface path where the decoder renders straight into the encoder's input surface.
 * If that fails, it tries a buffer path where each decoded image is copied and resampled into the
 * encoder's input image. Both paths run transcodeTrack, a polling loop that moves samples from
 * extractor to decoder, decoder to encoder, and encoder to muxer. The stages share their progress
 * flags and timestamps through one TranscodeState per attempt. Timestamps are rebased so the range
 * starts at zero, and the muxer track is added through TrackAdder when the encoder first reports
 * its output format.
 */
package video;

import android.graphics.Rect;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.view.Surface;

import androidx.core.math.MathUtils;
import util.CancelSignal;
import util.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every member is static and the class keeps no instance state; each call to transcode builds its
 * own codecs and TranscodeState.
 */
public abstract class VideoTranscoder {

    /**
     * Called from drainEncoderToMuxer when the encoder first reports its output format. While the
     * returned index is negative, encoded samples are dropped, the call is repeated on a later
     * format change, and transcodeTrack reports failure.
     */
    public interface TrackAdder {
        int addTrack(MediaFormat format);
    }

    /**
     * Receives the kept share of the range as a fraction clamped to 0..1, computed as rebased
     * frame time divided by (endUs - startUs); the listener passed in may be null.
     */
    public interface ProgressListener {
        void onProgress(float progress);
    }

    /**
     * Returns true when a surface attempt succeeds, otherwise the result of the first buffer
     * attempt that does not throw. IOExceptions escape unchecked through sneakyThrow, so callers
     * must catch them without a throws clause to guide them. endUs is inclusive: a sample stamped
     * exactly endUs is still decoded and kept.
     */
    public static boolean transcode(
        MediaExtractor extractor,
        MediaFormat format,
        VideoInfo videoInfo,
        MediaMuxer muxer,
        long startUs,
        long endUs,
        CancelSignal checker,
        TrackAdder adder,
        ProgressListener progressListener
    ) {
        try {
            String mime = format.getString(KEY_FORMAT_MIME);
            if (mime == null) {
                throw new IOException("no video mime");
            }
            // Track format values win; the VideoInfo dimensions are used only when the format
            // lacks the width or height key.
            int width = getIntOrDefault(format, KEY_FORMAT_WIDTH, videoInfo.getWidth());
            int height = getIntOrDefault(format, KEY_FORMAT_HEIGHT, videoInfo.getHeight());
            // The crop keys, when present and sane, narrow the coded size to the visible size; for
            // example, a 1088-high buffer with crop-top 0 and crop-bottom 1079 gives 1080.
            int rawWidth = getCropDimension(format, KEY_FORMAT_CROP_LEFT, KEY_FORMAT_CROP_RIGHT, width, videoInfo.getWidth());
            int rawHeight = getCropDimension(format, KEY_FORMAT_CROP_TOP, KEY_FORMAT_CROP_BOTTOM, height, videoInfo.getHeight());
            int[] outSize = computeScaledSize(rawWidth, rawHeight);
            int outWidth = outSize[0];
            int outHeight = outSize[1];
            if (outWidth <= 0 || outHeight <= 0) {
                throw new IOException("invalid video size");
            }
            // Capped at 60 and defaulting to 30, so later candidates are at most {60, 30}.
            int frameRate = getClampedFrameRate(format);
            // Duration is passed in milliseconds because estimateBitrateFromDuration divides file
            // bits by milliseconds.
            int outBitrate = computeTargetBitrate(
                format,
                mime,
                rawWidth,
                rawHeight,
                outWidth,
                outHeight,
                videoInfo.getFileSize(),
                (int) (videoInfo.getDurationUs() / 1000),
                frameRate
            );
            Logger.info("VideoRangeEncoder", "重编码 " + outWidth + "x" + outHeight
                + " src=" + rawWidth + "x" + rawHeight + " bitrate=" + outBitrate + " fps=" + frameRate
                + " mime=" + mime + " size=" + videoInfo.getDurationUs());
            // For example, 60 gives {60, 30} and 25 gives {25}; each candidate is a full encode
            // attempt, tried in order.
            int[] frameRateCandidates = getFrameRateCandidates(frameRate);
            // The surface path is skipped entirely when the default AVC encoder's name contains
            // MTK. isMtkAvcEncoder creates and releases a throwaway encoder to learn this.
            if (!isMtkAvcEncoder()) {
                for (int candidateFrameRate : frameRateCandidates) {
                    // A false return (no usable decoder) or any exception moves on to the next
                    // frame rate; only true ends the search.
                    try {
                        if (encodeWithSurfaceEncoder(
                            extractor,
                            format,
                            mime,
                            muxer,
                            outWidth,
                            outHeight,
                            outBitrate,
                            candidateFrameRate,
                            startUs,
                            endUs,
                            checker,
                            adder,
                            progressListener
                        )) {
                            return true;
                        }
                    } catch (Exception e) {
                        Logger.error("VideoRangeEncoder", e);
                    }
                }
            }
            // The first buffer attempt that does not throw decides the result, even if it returns
            // false. Only IOExceptions lead to the next candidate; other exceptions leave the
            // method directly.
            IOException lastError = null;
            for (int candidateFrameRate : frameRateCandidates) {
                try {
                    return encodeWithBufferEncoder(
                        extractor,
                        format,
                        mime,
                        muxer,
                        outWidth,
                        outHeight,
                        outBitrate,
                        candidateFrameRate,
                        startUs,
                        endUs,
                        checker,
                        adder,
                        progressListener
                    );
                } catch (IOException e) {
                    lastError = e;
                    Logger.error("VideoRangeEncoder", e);
                }
            }
            // getFrameRateCandidates never returns an empty array, so lastError is set whenever
            // every buffer attempt threw.
            throw lastError == null ? new IOException("encode failed") : lastError;
        } catch (IOException e) {
            // Rethrows the checked IOException unchanged, so callers receive the original
            // exception without transcode declaring it.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }

    /**
     * Above 30 fps a 30 fps fallback is added after the source rate, so a codec that rejects the
     * high rate still gets a second try.
     */
    private static int[] getFrameRateCandidates(int frameRate) {
        if (frameRate > 30) {
            return new int[]{frameRate, 30};
        }
        return new int[]{frameRate};
    }

    /**
     * The encoder is built first because the decoder must be configured with the encoder's input
     * surface; decoded frames then reach the encoder by rendering, with no copying. Returns false
     * only when no decoder could be configured. Encoder creation failures throw.
     */
    private static boolean encodeWithSurfaceEncoder(
        MediaExtractor extractor,
        MediaFormat inputFormat,
        String mime,
        MediaMuxer muxer,
        int width,
        int height,
        int bitrate,
        int frameRate,
        long startUs,
        long endUs,
        CancelSignal checker,
        TrackAdder adder,
        ProgressListener progressListener
    ) throws IOException {
        CodecHolder encoderHolder = null;
        MediaCodec decoder = null;
        try {
            encoderHolder = createSurfaceEncoder(mime, width, height, bitrate, frameRate);
            // If the encoder's name contains MTK, only software decoders are offered to
            // createDecoder; an empty list there makes this method return false.
            boolean preferSoftwareDecoder = encoderHolder.codec.getName().toUpperCase().contains("MTK");
            decoder = createDecoder(mime, inputFormat, encoderHolder.surface, preferSoftwareDecoder);
            if (decoder == null) {
                return false;
            }
            // Seeking to the previous sync frame lets the decoder start on a key frame. Frames
            // before startUs are still decoded but dropped by the range check while draining.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            return transcodeTrack(
                extractor,
                decoder,
                encoderHolder.codec,
                muxer,
                startUs,
                endUs,
                checker,
                adder,
                progressListener,
                false,
                encoderHolder.width,
                encoderHolder.height,
                frameRate
            );
        } finally {
            // The decoder renders into the surface owned by the encoder holder, so it is released
            // first; the holder then releases the encoder and its surface.
            releaseCodec(decoder);
            releaseCodecHolder(encoderHolder);
        }
    }

    /**
     * The decoder gets no surface, so frames come out in byte buffers and feedFrameToInput copies
     * them into the encoder. Unlike the surface path, a missing decoder is an IOException here, so
     * transcode moves on to its next frame rate.
     */
    private static boolean encodeWithBufferEncoder(
        MediaExtractor extractor,
        MediaFormat inputFormat,
        String mime,
        MediaMuxer muxer,
        int width,
        int height,
        int bitrate,
        int frameRate,
        long startUs,
        long endUs,
        CancelSignal checker,
        TrackAdder adder,
        ProgressListener progressListener
    ) throws IOException {
        MediaCodec decoder = null;
        CodecHolder encoderHolder = null;
        try {
            encoderHolder = createBufferEncoder(mime, width, height, bitrate, frameRate);
            decoder = createDecoder(mime, inputFormat, null, false);
            if (decoder == null) {
                throw new IOException("no buffer decoder");
            }
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            return transcodeTrack(
                extractor,
                decoder,
                encoderHolder.codec,
                muxer,
                startUs,
                endUs,
                checker,
                adder,
                progressListener,
                true,
                encoderHolder.width,
                encoderHolder.height,
                frameRate
            );
        } finally {
            releaseCodec(decoder);
            releaseCodecHolder(encoderHolder);
        }
    }

    /**
     * For example, HEVC yields {HEVC, AVC}, so an AVC encoder is the fallback; AVC or null yields
     * AVC alone.
     */
    private static String[] getMimeCandidates(String mime) {
        if (MIME_TYPE_AVC.equals(mime) || mime == null) {
            return new String[]{MIME_TYPE_AVC};
        }
        return new String[]{mime, MIME_TYPE_AVC};
    }

    /**
     * For each candidate mime it makes two attempts: the first sets an explicit bitrate mode and
     * the second leaves it to the codec. Each failure is logged and its partial surface and codec
     * are released before the next try; only the last error is thrown once all attempts fail.
     */
    private static CodecHolder createSurfaceEncoder(String mime, int width, int height, int bitrate, int frameRate)
        throws IOException {
        IOException lastError = null;
        for (String candidateMime : getMimeCandidates(mime)) {
            for (int attempt = 0; attempt < 2; attempt++) {
                boolean forCbr = attempt == 0;
                MediaCodec encoder = null;
                Surface surface = null;
                try {
                    encoder = MediaCodec.createEncoderByType(candidateMime);
                    MediaFormat format = createEncoderFormat(
                        candidateMime,
                        width,
                        height,
                        bitrate,
                        frameRate,
                        MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface,
                        width,
                        height,
                        forCbr
                    );
                    encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    // MediaCodec requires createInputSurface between configure and start, so this
                    // order must not change.
                    surface = encoder.createInputSurface();
                    encoder.start();
                    return new CodecHolder(encoder, surface, width, height);
                } catch (Exception e) {
                    lastError = new IOException("createEncoder " + candidateMime + " " + width + "x" + height, e);
                    Logger.error("VideoRangeEncoder", e);
                    if (surface != null) {
                        try {
                            surface.release();
                        } catch (Exception ignored) {
                        }
                    }
                    releaseCodec(encoder);
                }
            }
        }
        if (lastError != null) {
            throw lastError;
        }
        throw new IOException("createEncoder failed");
    }

    /**
     * Tries each mime, and within it each color format from getSupportedColorFormats in order.
     * Each format is tried first at the exact size, then at the size rounded up to multiples of
     * 16, with a crop rect marking the real picture. The holder always reports the unaligned size,
     * which later becomes the crop of the muxed track.
     */
    private static CodecHolder createBufferEncoder(String mime, int width, int height, int bitrate, int frameRate)
        throws IOException {
        IOException lastError = null;
        for (String candidateMime : getMimeCandidates(mime)) {
            int[] colorFormats = getSupportedColorFormats(candidateMime);
            for (final int colorFormat : colorFormats) {
                MediaCodec encoder = createEncoderWithFallback(
                    candidateMime,
                    width,
                    height,
                    bitrate,
                    frameRate,
                    colorFormat,
                    width,
                    height
                );
                if (encoder != null) {
                    return new CodecHolder(encoder, null, width, height);
                }
                // For example, 1080x1920 becomes 1088x1920, and the encoder format gets crop-right
                // 1079 so the extra 8 columns are marked as padding.
                int alignedWidth = alignUp(width, 16);
                int alignedHeight = alignUp(height, 16);
                if (alignedWidth != width || alignedHeight != height) {
                    encoder = createEncoderWithFallback(
                        candidateMime,
                        alignedWidth,
                        alignedHeight,
                        bitrate,
                        frameRate,
                        colorFormat,
                        width,
                        height
                    );
                    if (encoder != null) {
                        return new CodecHolder(encoder, null, width, height);
                    }
                    lastError = new IOException(
                        "bufferEncoder " + candidateMime + " color=" + colorFormat
                            + " " + alignedWidth + "x" + alignedHeight
                    );
                } else {
                    // With no alignment difference there is no second try, so this format's
                    // failure is recorded against the exact size.
                    lastError = new IOException(
                        "bufferEncoder " + candidateMime + " color=" + colorFormat
                            + " " + width + "x" + height
                    );
                }
            }
        }
        if (lastError != null) {
            throw lastError;
        }
        throw new IOException("bufferEncoder failed");
    }

    /**
     * Tries with the explicit bitrate mode first, then without; returns null only when both
     * configurations fail.
     */
    private static MediaCodec createEncoderWithFallback(
        String mime,
        int width,
        int height,
        int bitrate,
        int frameRate,
        int colorFormat,
        int cropWidth,
        int cropHeight
    ) {
        MediaCodec encoder = createEncoder(
            mime,
            width,
            height,
            bitrate,
            frameRate,
            colorFormat,
            cropWidth,
            cropHeight,
            true
        );
        if (encoder != null) {
            return encoder;
        }
        return createEncoder(
            mime,
            width,
            height,
            bitrate,
            frameRate,
            colorFormat,
            cropWidth,
            cropHeight,
            false
        );
    }

    /**
     * Returns a configured and started encoder, or null after logging the error and releasing
     * whatever was created.
     */
    private static MediaCodec createEncoder(
        String mime,
        int width,
        int height,
        int bitrate,
        int frameRate,
        int colorFormat,
        int cropWidth,
        int cropHeight,
        boolean forCbr
    ) {
        MediaCodec encoder = null;
        try {
            encoder = MediaCodec.createEncoderByType(mime);
            MediaFormat format = createEncoderFormat(
                mime,
                width,
                height,
                bitrate,
                frameRate,
                colorFormat,
                cropWidth,
                cropHeight,
                forCbr
            );
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            return encoder;
        } catch (Exception e) {
            Logger.error("VideoRangeEncoder", e);
            releaseCodec(encoder);
            return null;
        }
    }

    /**
     * Key frames are requested every I_FRAME_INTERVAL_SEC seconds. The crop keys are written only
     * when the crop is smaller than the coded size, so calls with equal sizes produce a plain
     * format.
     */
    private static MediaFormat createEncoderFormat(
        String mime,
        int width,
        int height,
        int bitrate,
        int frameRate,
        int colorFormat,
        int cropWidth,
        int cropHeight,
        boolean forCbr
    ) {
        MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL_SEC);
        if (forCbr) {
            // The explicit bitrate mode value is set only on the first attempt of each
            // configuration pair; otherwise the codec's own default applies.
            format.setInteger(MediaFormat.KEY_BITRATE_MODE, 1);
        }
        setCropRect(format, cropWidth, cropHeight);
        return format;
    }

    /**
     * The order of the result is the order createBufferEncoder tries. Flexible YUV 4:2:0 comes
     * first, then the listed 4:2:0 layouts that any encoder for the mime advertises, each only
     * once, then semi-planar and planar if still missing. If the codec list query fails, the
     * result is just {Flexible, SemiPlanar, Planar}.
     */
    private static int[] getSupportedColorFormats(String mime) {
        List<Integer> formats = new ArrayList<>();
        formats.add(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        try {
            MediaCodecList codecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            for (MediaCodecInfo info : codecList.getCodecInfos()) {
                if (!info.isEncoder() || !supportsMimeType(info, mime)) {
                    continue;
                }
                MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType(mime);
                if (caps == null || caps.colorFormats == null) {
                    continue;
                }
                for (int colorFormat : caps.colorFormats) {
                    if (!isSupportedColorFormat(colorFormat)) {
                        continue;
                    }
                    if (!formats.contains(colorFormat)) {
                        formats.add(colorFormat);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("VideoRangeEncoder", e);
        }
        if (!formats.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)) {
            formats.add(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        }
        if (!formats.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar)) {
            formats.add(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
        }
        int[] result = new int[formats.size()];
        for (int i = 0; i < formats.size(); i++) {
            result[i] = formats.get(i);
        }
        return result;
    }

    /**
     * Matches mime names case-insensitively; a codec reporting no types never matches.
     */
    private static boolean supportsMimeType(MediaCodecInfo codecInfo, String mime) {
        String[] types = codecInfo.getSupportedTypes();
        if (types == null) {
            return false;
        }
        for (String type : types) {
            if (mime.equalsIgnoreCase(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps only YUV 4:2:0 layouts, matching the half-width and half-height chroma planes that
     * copyCroppedImage and fillCropPadding compute.
     */
    private static boolean isSupportedColorFormat(int colorFormat) {
        return colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible
            || colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar
            || colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar
            || colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
            || colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
            || colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar
            || colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar;
    }

    /**
     * Rounds up to a multiple of align using integer division; for example, 1080 with 16 gives
     * 1088 and 1920 stays 1920. An align of 1 or less only enforces a minimum of 2.
     */
    private static int alignUp(int value, int align) {
        if (align <= 1) {
            return Math.max(value, 2);
        }
        return ((value + align - 1) / align) * align;
    }

    /**
     * Reads the format's own width and height (the crop size if those keys are missing) and writes
     * inclusive crop keys only when the crop is smaller. For example, 1088x1920 with crop
     * 1080x1920 gives crop-right 1079 and crop-bottom 1919. A non-positive crop leaves the format
     * untouched.
     */
    private static void setCropRect(MediaFormat format, int cropWidth, int cropHeight) {
        if (cropWidth <= 0 || cropHeight <= 0) {
            return;
        }
        int width = getIntOrDefault(format, KEY_FORMAT_WIDTH, cropWidth);
        int height = getIntOrDefault(format, KEY_FORMAT_HEIGHT, cropHeight);
        if (cropWidth < width || cropHeight < height) {
            format.setInteger(KEY_FORMAT_CROP_LEFT, 0);
            format.setInteger(KEY_FORMAT_CROP_TOP, 0);
            format.setInteger(KEY_FORMAT_CROP_RIGHT, cropWidth - 1);
            format.setInteger(KEY_FORMAT_CROP_BOTTOM, cropHeight - 1);
        }
    }

    /**
     * Each pass runs all three stages without blocking, and in buffer mode it also tries to queue
     * the encoder's end of stream. When no stage made progress, it waits briefly instead of
     * spinning. The loop ends when the encoder emits end of stream or the CancelSignal fires.
     * Success means a muxer track was added and the run was not cancelled.
     */
    private static boolean transcodeTrack(
        MediaExtractor extractor,
        MediaCodec decoder,
        MediaCodec encoder,
        MediaMuxer muxer,
        long startUs,
        long endUs,
        CancelSignal checker,
        TrackAdder adder,
        ProgressListener progressListener,
        boolean useInputBuffer,
        int cropWidth,
        int cropHeight,
        int sourceFrameRate
    ) {
        TranscodeState state = new TranscodeState();
        state.srcWidth = cropWidth;
        state.srcHeight = cropHeight;
        if (sourceFrameRate > 0) {
            // Frames closer together than 80% of the target frame interval are dropped. At 30 fps
            // the limit is 800000 / 30 = 26666 µs, so a 60 fps source keeps about every second
            // frame.
            state.minIntervalUs = 800000L / sourceFrameRate;
        }
        // Kept at least 1 so the progress division never divides by zero when endUs equals
        // startUs.
        long totalDurationUs = Math.max(endUs - startUs, 1L);
        while (!state.encoderDone && !checker.isCancelled()) {
            boolean workDone = false;
            workDone |= feedExtractorSamples(extractor, decoder, state, endUs, 0);
            workDone |= drainDecoderOutput(
                decoder,
                encoder,
                state,
                startUs,
                endUs,
                totalDurationUs,
                progressListener,
                0,
                useInputBuffer
            );
            workDone |= drainEncoderToMuxer(encoder, muxer, adder, state, 0);
            // The encoder's end of stream is queued only once no decoded frame is waiting for an
            // input buffer, so a held frame is never cut off. It is queued when the decoder has
            // finished, or when the extractor has finished and a frame past endUs has been seen.
            if (useInputBuffer
                && !state.encoderEosQueued
                && state.pendingDecodeIndex < 0
                && (state.decoderDone || (state.extractorDone && state.eosRequested))) {
                workDone |= queueEndOfStream(encoder, state);
            }
            if (!workDone) {
                // Nothing progressed: wait briefly on the first stage that is still running
                if (!state.encoderDone) {
                    drainEncoderToMuxer(encoder, muxer, adder, state, IDLE_TIMEOUT_US);
                } else if (!state.decoderDone) {
                    drainDecoderOutput(
                        decoder,
                        encoder,
                        state,
                        startUs,
                        endUs,
                        totalDurationUs,
                        progressListener,
                        IDLE_TIMEOUT_US,
                        useInputBuffer
                    );
                } else if (!state.extractorDone) {
                    feedExtractorSamples(extractor, decoder, state, endUs, IDLE_TIMEOUT_US);
                }
            }
        }
        Logger.info("VideoRangeEncoder", "转码结束 extractorDone=" + state.extractorDone
            + " decoderDone=" + state.decoderDone + " encoderEos=" + state.encoderEosQueued
            + " encoderDone=" + state.encoderDone + " lastPts=" + state.lastPtsUs);
        // Cancellation ends the loop early with the codecs still holding data; it counts as
        // failure even if a track was added.
        return state.muxerTrackIndex >= 0 && !checker.isCancelled();
    }

    /**
     * Fills every decoder input buffer available. Only the first dequeue waits up to timeoutUs and
     * later ones poll, so a busy decoder never blocks the loop. Returns whether any sample or the
     * end of stream was queued.
     */
    private static boolean feedExtractorSamples(
        MediaExtractor extractor,
        MediaCodec decoder,
        TranscodeState state,
        long endUs,
        int timeoutUs
    ) {
        if (state.extractorDone) {
            return false;
        }
        boolean workDone = false;
        int inputIndex = decoder.dequeueInputBuffer(timeoutUs);
        while (inputIndex >= 0 && !state.extractorDone) {
            ByteBuffer inputBuffer = decoder.getInputBuffer(inputIndex);
            if (inputBuffer == null) {
                return true;
            }
            inputBuffer.clear();
            int sampleSize = extractor.readSampleData(inputBuffer, 0);
            long sampleTimeUs = extractor.getSampleTime();
            int sampleFlags = extractor.getSampleFlags();
            // The first sample after endUs, or the end of the file, is answered with an empty
            // end-of-stream buffer in place of the data. For example, with endUs 10,000,000 a
            // sample at 10,033,333 ends the input, while one at exactly 10,000,000 is still
            // queued.
            if (sampleSize < 0 || sampleTimeUs > endUs) {
                decoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                state.extractorDone = true;
                return true;
            }
            // Of the extractor's flags, only the key-frame bit is forwarded to the decoder.
            decoder.queueInputBuffer(
                inputIndex,
                0,
                sampleSize,
                sampleTimeUs,
                (sampleFlags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0
                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME
                    : 0
            );
            extractor.advance();
            workDone = true;
            // Later buffers are polled with zero timeout, so the loop stops as soon as the decoder
            // has no free input.
            inputIndex = decoder.dequeueInputBuffer(0);
        }
        return workDone;
    }

    /**
     * Selects the buffer-copy or surface-render drain; useInputBuffer is fixed for the whole
     * transcodeTrack run.
     */
    private static boolean drainDecoderOutput(
        MediaCodec decoder,
        MediaCodec encoder,
        TranscodeState state,
        long startUs,
        long endUs,
        long totalDurationUs,
        ProgressListener progressListener,
        int timeoutUs,
        boolean useInputBuffer
    ) {
        if (useInputBuffer) {
            return drainDecoderToBuffer(decoder, encoder, state, startUs, endUs, totalDurationUs, progressListener, timeoutUs);
        }
        return drainDecoderToSurface(decoder, encoder, state, startUs, endUs, totalDurationUs, progressListener, timeoutUs);
    }

    /**
     * Frames in range that survive the skip check are rendered into the encoder's surface, and all
     * others are released unrendered. Each rendered frame's rebased time goes onto ptsQueue, so
     * drainEncoderToMuxer can restamp encoder outputs in the same order. The first end-of-stream
     * frame, or the first frame past endUs, signals the encoder's end of input once.
     */
    private static boolean drainDecoderToSurface(
        MediaCodec decoder,
        MediaCodec encoder,
        TranscodeState state,
        long startUs,
        long endUs,
        long totalDurationUs,
        ProgressListener progressListener,
        int timeoutUs
    ) {
        if (state.decoderDone) {
            return false;
        }
        boolean workDone = false;
        int outputIndex = decoder.dequeueOutputBuffer(state.decodeInfo, timeoutUs);
        while (outputIndex != MediaCodec.INFO_TRY_AGAIN_LATER && !state.decoderDone) {
            if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
                || outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                workDone = true;
                outputIndex = decoder.dequeueOutputBuffer(state.decodeInfo, 0);
                continue;
            }
            // Any other negative status ends this pass without further dequeues.
            if (outputIndex < 0) {
                return workDone;
            }
            workDone = true;
            boolean isEos = (state.decodeInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            boolean inRange = state.decodeInfo.size > 0
                && state.decodeInfo.presentationTimeUs >= startUs
                && state.decodeInfo.presentationTimeUs <= endUs;
            // Rebases to the range start; for example, a frame at 5,040,000 µs with startUs
            // 5,000,000 becomes 40,000 µs.
            long ptsUs = state.decodeInfo.presentationTimeUs - startUs;
            boolean render = inRange && !shouldSkipFrame(state, ptsUs);
            // releaseOutputBuffer with a long takes a render timestamp in nanoseconds, so the
            // rebased microseconds are multiplied by 1000; the example above renders at 40,000,000
            // ns.
            long renderPtsUs = render ? ptsUs * 1000L : -1L;
            if (render) {
                decoder.releaseOutputBuffer(outputIndex, renderPtsUs);
            } else {
                decoder.releaseOutputBuffer(outputIndex, false);
            }
            // Progress is reported for every in-range frame, including ones dropped by the
            // frame-rate limit.
            if (inRange && progressListener != null) {
                float progress = MathUtils.clamp((float) ptsUs / totalDurationUs, 0.0f, 1.0f);
                progressListener.onProgress(progress);
            }
            if (render) {
                state.lastPtsUs = ptsUs;
                state.ptsQueue.addLast(ptsUs);
            }
            // On surface input the end of stream can only be signalled through
            // signalEndOfInputStream, not by queueing a buffer.
            if ((isEos || state.decodeInfo.presentationTimeUs > endUs) && !state.encoderEosQueued) {
                encoder.signalEndOfInputStream();
                state.encoderEosQueued = true;
            }
            if (isEos) {
                state.decoderDone = true;
                return true;
            }
            outputIndex = decoder.dequeueOutputBuffer(state.decodeInfo, 0);
        }
        return workDone;
    }

    /**
     * Copies kept frames into encoder input buffers with the rebased time. When the encoder has no
     * free input within RETRY_TIMEOUT_US, the decoder buffer stays unreleased and its index is
     * stored in pendingDecodeIndex. The next call resumes with it without dequeuing again, so
     * decodeInfo still describes that buffer; nothing else writes decodeInfo in between. No
     * timestamps go onto ptsQueue here, so the muxer keeps the encoder's own output times.
     */
    private static boolean drainDecoderToBuffer(
        MediaCodec decoder,
        MediaCodec encoder,
        TranscodeState state,
        long startUs,
        long endUs,
        long totalDurationUs,
        ProgressListener progressListener,
        int timeoutUs
    ) {
        if (state.decoderDone) {
            return false;
        }
        boolean workDone = false;
        int outputIndex = state.pendingDecodeIndex;
        if (outputIndex < 0) {
            outputIndex = decoder.dequeueOutputBuffer(state.decodeInfo, timeoutUs);
        }
        while (outputIndex != MediaCodec.INFO_TRY_AGAIN_LATER && !state.decoderDone) {
            // A stored pending index is always a real buffer index, so the format-change codes
            // only need handling on fresh dequeues.
            if (state.pendingDecodeIndex < 0
                && (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
                || outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)) {
                workDone = true;
                outputIndex = decoder.dequeueOutputBuffer(state.decodeInfo, 0);
                continue;
            }
            if (outputIndex < 0) {
                return workDone;
            }
            workDone = true;
            boolean isEos = (state.decodeInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            if (state.decodeInfo.size > 0
                && state.decodeInfo.presentationTimeUs >= startUs
                && state.decodeInfo.presentationTimeUs <= endUs) {
                long ptsUs = state.decodeInfo.presentationTimeUs - startUs;
                // A skipped frame is still released and counted for progress, but lastPtsUs stays
                // on the last kept frame, so spacing is measured between kept frames.
                if (!shouldSkipFrame(state, ptsUs)) {
                    boolean fed = feedFrameToInput(
                        decoder,
                        encoder,
                        outputIndex,
                        ptsUs,
                        state.decodeInfo.offset,
                        state.decodeInfo.size
                    );
                    if (!fed) {
                        // Keep the decoded buffer and retry on the next pass
                        state.pendingDecodeIndex = outputIndex;
                        return true;
                    }
                    state.lastPtsUs = ptsUs;
                }
                if (progressListener != null) {
                    float progress = MathUtils.clamp((float) ptsUs / totalDurationUs, 0.0f, 1.0f);
                    progressListener.onProgress(progress);
                }
            }
            // Reached only once the frame is handled, so clearing the pending index here pairs
            // with releasing the buffer below.
            state.pendingDecodeIndex = -1;
            decoder.releaseOutputBuffer(outputIndex, false);
            // eosRequested stays set, so if queueEndOfStream gets no input buffer now, the check
            // in transcodeTrack keeps retrying it on later passes.
            if (isEos || state.decodeInfo.presentationTimeUs > endUs) {
                state.eosRequested = true;
                queueEndOfStream(encoder, state);
            }
            if (isEos) {
                state.decoderDone = true;
                return true;
            }
            outputIndex = decoder.dequeueOutputBuffer(state.decodeInfo, 0);
        }
        return workDone;
    }

    /**
     * The first output format change adds the muxer track, with the source crop applied to that
     * format. Codec-config buffers have their size zeroed so they are released without being
     * written. Output that arrives before a track exists is also dropped. Returns true once the
     * encoder's end of stream is seen, after which transcodeTrack stops.
     */
    private static boolean drainEncoderToMuxer(
        MediaCodec encoder,
        MediaMuxer muxer,
        TrackAdder adder,
        TranscodeState state,
        int timeoutUs
    ) {
        if (state.encoderDone) {
            return false;
        }
        boolean workDone = false;
        int outputIndex = encoder.dequeueOutputBuffer(state.encodeInfo, timeoutUs);
        while (outputIndex != MediaCodec.INFO_TRY_AGAIN_LATER && !state.encoderDone) {
            if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (state.muxerTrackIndex < 0) {
                    MediaFormat outputFormat = encoder.getOutputFormat();
                    setCropRect(outputFormat, state.srcWidth, state.srcHeight);
                    state.muxerTrackIndex = adder.addTrack(outputFormat);
                }
                workDone = true;
                outputIndex = encoder.dequeueOutputBuffer(state.encodeInfo, 0);
                continue;
            }
            if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                workDone = true;
                outputIndex = encoder.dequeueOutputBuffer(state.encodeInfo, 0);
                continue;
            }
            if (outputIndex < 0) {
                return workDone;
            }
            workDone = true;
            ByteBuffer outputBuffer = encoder.getOutputBuffer(outputIndex);
            if ((state.encodeInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                state.encodeInfo.size = 0;
            }
            if (outputBuffer != null && state.encodeInfo.size > 0 && state.muxerTrackIndex >= 0) {
                // In surface mode each written sample takes the next rendered frame's rebased
                // time, pairing outputs with inputs in order. With an empty queue the encoder's
                // own time is kept, raised to 0 if negative.
                Long ptsValue = state.ptsQueue.pollFirst();
                if (ptsValue != null) {
                    state.encodeInfo.presentationTimeUs = ptsValue;
                } else if (state.encodeInfo.presentationTimeUs < 0) {
                    state.encodeInfo.presentationTimeUs = 0;
                }
                // Bounding the buffer to offset and size makes writeSampleData read exactly this
                // sample.
                outputBuffer.position(state.encodeInfo.offset);
                outputBuffer.limit(state.encodeInfo.offset + state.encodeInfo.size);
                muxer.writeSampleData(state.muxerTrackIndex, outputBuffer, state.encodeInfo);
            }
            encoder.releaseOutputBuffer(outputIndex, false);
            if ((state.encodeInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                state.encoderDone = true;
                return true;
            }
            outputIndex = encoder.dequeueOutputBuffer(state.encodeInfo, 0);
        }
        return workDone;
    }

    private static boolean feedFrameToInput(
        MediaCodec decoder,
        MediaCodec encoder,
        int outputIndex,
        long ptsUs,
        int offset,
        int size
    ) {
        // Waits up to RETRY_TIMEOUT_US for an encoder input buffer. On timeout it returns false
        // without touching the decoder buffer, so the caller can keep the frame and retry.
        int inputIndex = encoder.dequeueInputBuffer(RETRY_TIMEOUT_US);
        if (inputIndex < 0) {
            return false;
        }
        boolean copied = false;
        Image outputImage = null;
        Image inputImage = null;
        // The Image route copies through each side's crop rect and strides and resamples when
        // sizes differ; both images are closed before the raw buffers are touched.
        try {
            outputImage = decoder.getOutputImage(outputIndex);
            inputImage = encoder.getInputImage(inputIndex);
            if (outputImage != null && inputImage != null) {
                copied = copyCroppedImage(outputImage, inputImage);
            }
        } catch (Exception e) {
            Logger.error("VideoRangeEncoder", e);
        } finally {
            closeImage(outputImage);
            closeImage(inputImage);
        }
        ByteBuffer inputBuffer = encoder.getInputBuffer(inputIndex);
        if (!copied) {
            // Fall back to a raw byte copy of the decoded buffer
            ByteBuffer outputBuffer = decoder.getOutputBuffer(outputIndex);
            if (outputBuffer == null || inputBuffer == null) {
                // A dequeued input slot must go back to the encoder, so it is queued empty with
                // the frame's time; the false return keeps the decoded frame pending.
                encoder.queueInputBuffer(
                    inputIndex,
                    0,
                    0,
                    ptsUs,
                    0
                );
                return false;
            }
            inputBuffer.clear();
            ByteBuffer source = outputBuffer.duplicate();
            // Copies no more than the encoder buffer holds. For example, a 1920x1080 frame of
            // 3,110,400 bytes fits whole into a 1920x1088 buffer of 3,133,440 bytes.
            int copySize = Math.min(size, inputBuffer.remaining());
            source.position(offset);
            source.limit(offset + copySize);
            inputBuffer.put(source);
            encoder.queueInputBuffer(
                inputIndex,
                0,
                copySize,
                ptsUs,
                0
            );
            // A zero-length copy counts as not fed, so the decoded frame is retried.
            return copySize > 0;
        }
        // After an Image copy the data fills the input buffer's layout, so its whole capacity is
        // queued as the frame.
        encoder.queueInputBuffer(
            inputIndex,
            0,
            inputBuffer != null ? inputBuffer.capacity() : 0,
            ptsUs,
            0
        );
        return true;
    }

    private static void closeImage(Image image) {
        if (image == null) {
            return;
        }
        try {
            image.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Samples the source crop rect into the overlap size of the two crop rects, plane by plane. It
     * returns false, leaving the raw fallback to run, when the plane counts differ, the overlap is
     * empty, or any access throws.
     */
    private static boolean copyCroppedImage(Image src, Image dst) {
        try {
            Image.Plane[] srcPlanes = src.getPlanes();
            Image.Plane[] dstPlanes = dst.getPlanes();
            if (srcPlanes.length != dstPlanes.length) {
                return false;
            }
            Rect srcRect = src.getCropRect();
            Rect dstRect = dst.getCropRect();
            // The copy covers the overlap of the two crop sizes; the source crop is then sampled
            // down into it when it is larger.
            int copyWidth = Math.min(srcRect.width(), dstRect.width());
            int copyHeight = Math.min(srcRect.height(), dstRect.height());
            if (copyWidth <= 0 || copyHeight <= 0) {
                return false;
            }
            // When the encoder's crop is larger than the copied area, it is painted black first so
            // the uncovered border has defined values.
            if (dstRect.width() > copyWidth || dstRect.height() > copyHeight) {
                fillCropPadding(dst);
            }
            for (int i = 0; i < srcPlanes.length; i++) {
                // Planes after the first are chroma at half resolution, rounded up; for example, a
                // copy width of 1079 gives 540 chroma columns.
                int planeWidth = i == 0 ? copyWidth : (copyWidth + 1) / 2;
                int planeHeight = i == 0 ? copyHeight : (copyHeight + 1) / 2;
                int srcPlaneWidth = i == 0 ? srcRect.width() : (srcRect.width() + 1) / 2;
                int srcPlaneHeight = i == 0 ? srcRect.height() : (srcRect.height() + 1) / 2;
                // Offsets are in bytes: the crop origin, halved for chroma, times the plane's
                // pixel or row stride.
                int srcOffsetX = (i == 0 ? srcRect.left : srcRect.left / 2) * srcPlanes[i].getPixelStride();
                int srcOffsetY = (i == 0 ? srcRect.top : srcRect.top / 2) * srcPlanes[i].getRowStride();
                int dstOffsetX = (i == 0 ? dstRect.left : dstRect.left / 2) * dstPlanes[i].getPixelStride();
                int dstOffsetY = (i == 0 ? dstRect.top : dstRect.top / 2) * dstPlanes[i].getRowStride();
                ByteBuffer srcBuffer = srcPlanes[i].getBuffer().duplicate();
                ByteBuffer dstBuffer = dstPlanes[i].getBuffer().duplicate();
                int srcPixelStride = srcPlanes[i].getPixelStride();
                int dstPixelStride = dstPlanes[i].getPixelStride();
                int srcRowStride = srcPlanes[i].getRowStride();
                int dstRowStride = dstPlanes[i].getRowStride();
                // Whole-row bulk copies are used only when both sides are tightly packed and the
                // plane sizes match.
                if (srcPixelStride == 1 && dstPixelStride == 1
                    && srcPlaneWidth == planeWidth && srcPlaneHeight == planeHeight) {
                    byte[] row = new byte[planeWidth];
                    for (int y = 0; y < planeHeight; y++) {
                        int srcIndex = srcOffsetY + y * srcRowStride + srcOffsetX;
                        int dstIndex = dstOffsetY + y * dstRowStride + dstOffsetX;
                        srcBuffer.position(srcIndex);
                        srcBuffer.get(row, 0, planeWidth);
                        dstBuffer.position(dstIndex);
                        dstBuffer.put(row, 0, planeWidth);
                    }
                } else {
                    for (int y = 0; y < planeHeight; y++) {
                        // Nearest-neighbour sampling: each output row and column picks the source
                        // row and column at the same relative position. For example, with 1920
                        // source columns and 1280 output columns, x = 1 reads 1 and x = 2 reads 3.
                        // The long product keeps y times the source size from overflowing.
                        int srcY = (int) ((long) y * srcPlaneHeight / planeHeight);
                        int srcRowIndex = srcOffsetY + srcY * srcRowStride + srcOffsetX;
                        int dstRowIndex = dstOffsetY + y * dstRowStride + dstOffsetX;
                        for (int x = 0; x < planeWidth; x++) {
                            int srcX = (int) ((long) x * srcPlaneWidth / planeWidth);
                            byte value = srcBuffer.get(srcRowIndex + srcX * srcPixelStride);
                            dstBuffer.put(dstRowIndex + x * dstPixelStride, value);
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
            Logger.error("VideoRangeEncoder", e);
            return false;
        }
    }

    // Fills the crop area with black (Y = 16, chroma = 128)
    private static void fillCropPadding(Image dst) {
        Image.Plane[] planes = dst.getPlanes();
        Rect dstRect = dst.getCropRect();
        // Plane 0 gets luma black and the chroma planes get the neutral value, each over its crop
        // area halved for chroma.
        for (int i = 0; i < planes.length; i++) {
            byte fill = i == 0 ? (byte) 16 : (byte) 128;
            int planeWidth = i == 0 ? dstRect.width() : (dstRect.width() + 1) / 2;
            int planeHeight = i == 0 ? dstRect.height() : (dstRect.height() + 1) / 2;
            int offsetX = (i == 0 ? dstRect.left : dstRect.left / 2) * planes[i].getPixelStride();
            int offsetY = (i == 0 ? dstRect.top : dstRect.top / 2) * planes[i].getRowStride();
            fillPlane(planes[i], offsetX, offsetY, planeWidth, planeHeight, fill);
        }
    }

    /**
     * Writes value into a width by height block of the plane, starting at the given byte offsets.
     * Tightly packed rows are written in bulk. Otherwise each sample is set with an absolute put,
     * leaving the interleaved bytes between samples unchanged.
     */
    private static void fillPlane(Image.Plane plane, int offsetX, int offsetY, int width, int height, byte value) {
        ByteBuffer buffer = plane.getBuffer().duplicate();
        int pixelStride = plane.getPixelStride();
        int rowStride = plane.getRowStride();
        if (pixelStride == 1) {
            byte[] row = new byte[width];
            Arrays.fill(row, value);
            for (int y = 0; y < height; y++) {
                int index = offsetY + y * rowStride + offsetX;
                buffer.position(index);
                buffer.put(row, 0, width);
            }
        } else {
            for (int y = 0; y < height; y++) {
                int rowIndex = offsetY + y * rowStride + offsetX;
                for (int x = 0; x < width; x++) {
                    buffer.put(rowIndex + x * pixelStride, value);
                }
            }
        }
    }

    /**
     * Returns true only when the end-of-stream buffer was queued by this call. It waits up to
     * RETRY_TIMEOUT_US for an input buffer and gives up otherwise, so transcodeTrack must call it
     * again. After success it does nothing.
     */
    private static boolean queueEndOfStream(MediaCodec encoder, TranscodeState state) {
        if (state.encoderEosQueued) {
            return false;
        }
        int inputIndex = encoder.dequeueInputBuffer(RETRY_TIMEOUT_US);
        if (inputIndex >= 0) {
            encoder.queueInputBuffer(
                inputIndex,
                0,
                0,
                0,
                MediaCodec.BUFFER_FLAG_END_OF_STREAM
            );
            state.encoderEosQueued = true;
            return true;
        }
        return false;
    }

    /**
     * The first frame (lastPtsUs still -1) is always kept, and a zero interval disables skipping.
     * Example at a 30 fps target on a 60 fps source: frames at 0, 16,666, 33,333 and 50,000 µs are
     * kept, skipped, kept and skipped against the 26,666 µs limit.
     */
    private static boolean shouldSkipFrame(TranscodeState state, long ptsUs) {
        if (state.minIntervalUs <= 0 || state.lastPtsUs < 0) {
            return false;
        }
        return ptsUs - state.lastPtsUs < state.minIntervalUs;
    }

    /**
     * The rate may be stored as an integer or a float; a float is truncated, so 29.97 becomes 29.
     * A missing or non-positive rate gives 30, and anything above 60 gives 60.
     */
    private static int getClampedFrameRate(MediaFormat format) {
        if (!format.containsKey(KEY_FORMAT_FRAME_RATE)) {
            return DEFAULT_FRAME_RATE;
        }
        int frameRate;
        try {
            frameRate = format.getInteger(KEY_FORMAT_FRAME_RATE);
        } catch (Exception e) {
            frameRate = (int) format.getFloat(KEY_FORMAT_FRAME_RATE);
        }
        if (frameRate <= 0) {
            frameRate = DEFAULT_FRAME_RATE;
        }
        return Math.min(frameRate, MAX_FRAME_RATE);
    }

    /**
     * One scale factor fits the long side within 1920 and the short side within 1080 and is never
     * above 1, so orientation is kept and the video is never enlarged. For example, 3840x2160
     * becomes 1920x1080, 1440x1440 becomes 1080x1080, and 1000x563 becomes 1000x562 after the even
     * rounding.
     */
    private static int[] computeScaledSize(int width, int height) {
        int inputWidth = Math.max(width, 1);
        int inputHeight = Math.max(height, 1);
        int maxSide = Math.max(inputWidth, inputHeight);
        int minSide = Math.min(inputWidth, inputHeight);
        float scale = Math.min(MAX_LONG_SIDE / (float) maxSide, MAX_SHORT_SIDE / (float) minSide);
        scale = Math.min(1.0f, scale);
        int outWidth = roundDownToEven(Math.round(inputWidth * scale));
        int outHeight = roundDownToEven(Math.round(inputHeight * scale));
        return new int[]{outWidth, outHeight};
    }

    /**
     * Clears the low bit and enforces a minimum of 2; for example, 563 gives 562 and 1 gives 2.
     */
    private static int roundDownToEven(int value) {
        return Math.max(value & ~1, 2);
    }

    /**
     * Uses the inclusive crop span (right - left + 1) when both keys exist and the span lies in
     * 1..fallback. Otherwise it takes fallbackFallback if positive and smaller, else the larger of
     * the two. For example, crop 0..1079 with a fallback of 1088 gives 1080, and no crop keys with
     * 1920 and 1920 gives 1920.
     */
    private static int getCropDimension(MediaFormat format, String leftKey, String rightKey, int fallback, int fallbackFallback) {
        if (format.containsKey(leftKey) && format.containsKey(rightKey)) {
            int left = format.getInteger(leftKey);
            int right = format.getInteger(rightKey);
            int value = right - left + 1;
            if (value > 0 && value <= fallback) {
                return value;
            }
        }
        if (fallbackFallback > 0 && fallbackFallback < fallback) {
            return fallbackFallback;
        }
        return Math.max(fallback, fallbackFallback);
    }

    /**
     * Returns the default only when the key is absent; a present key is read as an integer.
     */
    private static int getIntOrDefault(MediaFormat format, String key, int defaultValue) {
        if (!format.containsKey(key)) {
            return defaultValue;
        }
        return format.getInteger(key);
    }

    /**
     * Tries decoders in the order of listDecoderNames and returns the first that configures and
     * starts. A null name means the platform default for the mime. The surface is null in buffer
     * mode. Returns null when every candidate fails or the list is empty.
     */
    private static MediaCodec createDecoder(String mime, MediaFormat format, Surface surface, boolean preferSoftware) {
        List<String> decoderNames = listDecoderNames(mime, preferSoftware);
        for (String name : decoderNames) {
            MediaCodec decoder = null;
            try {
                if (name == null) {
                    decoder = MediaCodec.createDecoderByType(mime);
                } else {
                    decoder = MediaCodec.createByCodecName(name);
                }
                decoder.configure(format, surface, null, 0);
                decoder.start();
                return decoder;
            } catch (Exception e) {
                Logger.error("VideoRangeEncoder", e);
                releaseCodec(decoder);
            }
        }
        return null;
    }

    // A null entry stands for the platform default decoder for the mime type
    private static List<String> listDecoderNames(String mime, boolean preferSoftware) {
        // Starts with the default-decoder entry; every software decoder found for the mime is
        // collected separately.
        List<String> names = new ArrayList<>();
        List<String> softwareNames = new ArrayList<>();
        names.add(null);
        try {
            MediaCodecList codecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            for (MediaCodecInfo info : codecList.getCodecInfos()) {
                if (info.isEncoder()) {
                    continue;
                }
                if (!supportsMimeType(info, mime)) {
                    continue;
                }
                if (isSoftwareCodec(info)) {
                    softwareNames.add(info.getName());
                }
            }
        } catch (Exception e) {
            Logger.error("VideoRangeEncoder", e);
        }
        List<String> ordered = new ArrayList<>();
        // With preferSoftware the default entry is left out entirely, so only software decoders
        // are tried.
        if (preferSoftware) {
            ordered.addAll(softwareNames);
        } else {
            ordered.addAll(names);
            ordered.addAll(softwareNames);
        }
        return ordered;
    }

    /**
     * From Android Q the platform's hardware flag decides. Earlier releases fall back to common
     * software codec name patterns.
     */
    private static boolean isSoftwareCodec(MediaCodecInfo info) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return !info.isHardwareAccelerated();
        }
        String name = info.getName().toLowerCase();
        return name.startsWith("omx.google.")
            || name.startsWith("c2.android.")
            || name.contains(".sw.")
            || name.contains("software");
    }

    /**
     * Creates the default AVC encoder only to read its name, without configuring it, and releases
     * it in finally. Any failure counts as false, which keeps the surface path enabled.
     */
    private static boolean isMtkAvcEncoder() {
        MediaCodec encoder = null;
        try {
            encoder = MediaCodec.createEncoderByType(MIME_TYPE_AVC);
            String name = encoder.getName().toUpperCase();
            return name.contains("MTK");
        } catch (Exception e) {
            Logger.error("VideoRangeEncoder", e);
        } finally {
            if (encoder != null) {
                try {
                    encoder.release();
                } catch (Exception ignored) {
                }
            }
        }
        return false;
    }

    /**
     * The source bitrate comes from the track format, or otherwise from file size over duration.
     * It is scaled by the drop in pixel area, and only when neither source exists is it estimated
     * from output pixels and frame rate. The result is clamped to 500,000..20,000,000. For
     * example, 16,000,000 at 3840x2160 scaled to 1920x1080 gives 4,000,000.
     */
    private static int computeTargetBitrate(
        MediaFormat format,
        String mime,
        int rawWidth,
        int rawHeight,
        int outWidth,
        int outHeight,
        long fileSize,
        int durationMs,
        int frameRate
    ) {
        int inputBitrate = getBitrate(format);
        boolean hasBitrate = inputBitrate > 0;
        boolean hasEstimatedBitrate = false;
        int targetBitrate;
        if (!hasBitrate) {
            inputBitrate = estimateBitrateFromDuration(fileSize, durationMs);
            hasEstimatedBitrate = inputBitrate > 0;
        }
        if (hasBitrate || hasEstimatedBitrate) {
            targetBitrate = scaleBitrateByArea(inputBitrate, rawWidth, rawHeight, outWidth, outHeight);
        } else {
            targetBitrate = estimateBitrateFromPixels(mime, outWidth, outHeight, frameRate);
        }
        return MathUtils.clamp(targetBitrate, MIN_BITRATE, MAX_BITRATE);
    }

    /**
     * Bytes times 8000 over milliseconds gives bits per second for the whole file; audio is then
     * subtracted unless that would leave nothing. For example, 50,000,000 bytes over 100,000 ms
     * gives 4,000,000 minus 128,000 = 3,872,000. Returns 0 when size or duration is unknown.
     */
    private static int estimateBitrateFromDuration(long fileSize, int durationMs) {
        if (fileSize <= 0 || durationMs <= 0) {
            return 0;
        }
        long estimatedBitrate = fileSize * 8000L / durationMs;
        long targetBitrate = estimatedBitrate - AUDIO_BITRATE;
        if (targetBitrate <= 0) {
            targetBitrate = estimatedBitrate;
        }
        if (targetBitrate > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return (int) targetBitrate;
    }

    /**
     * Only scales down: when the output is as large as the source, or either area is non-positive,
     * the input bitrate is returned unchanged. The multiplication is done in long to avoid
     * overflow.
     */
    private static int scaleBitrateByArea(int inputBitrate, int srcWidth, int srcHeight, int outWidth, int outHeight) {
        long srcPixels = (long) srcWidth * srcHeight;
        long outPixels = (long) outWidth * outHeight;
        if (srcPixels <= 0 || outPixels <= 0 || outPixels >= srcPixels) {
            return inputBitrate;
        }
        return (int) (inputBitrate * outPixels / srcPixels);
    }

    /**
     * Pixels per second times a bits-per-pixel factor; for example, AVC at 1280x720 and 30 fps
     * gives 27,648,000 x 0.1 = 2,764,800.
     */
    private static int estimateBitrateFromPixels(String mime, int width, int height, int frameRate) {
        float factor = MIME_TYPE_HEVC.equals(mime) ? BITRATE_FACTOR_HEVC : BITRATE_FACTOR_AVC;
        long pixels = (long) width * height * Math.max(frameRate, 1);
        return (int) (pixels * factor);
    }

    /**
     * A missing or non-positive bitrate is reported as 0, which computeTargetBitrate treats as
     * unknown.
     */
    private static int getBitrate(MediaFormat format) {
        if (!format.containsKey(KEY_FORMAT_BITRATE)) {
            return 0;
        }
        int bitrate = format.getInteger(KEY_FORMAT_BITRATE);
        return bitrate > 0 ? bitrate : 0;
    }

    /**
     * Releases the codec before its input surface; a null holder, from a failed creation, is
     * ignored.
     */
    private static void releaseCodecHolder(CodecHolder holder) {
        if (holder == null) {
            return;
        }
        releaseCodec(holder.codec);
        if (holder.surface != null) {
            try {
                holder.surface.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Stop errors are ignored so that release is still attempted; release errors are only logged,
     * so cleanup never throws.
     */
    private static void releaseCodec(MediaCodec codec) {
        if (codec == null) {
            return;
        }
        try {
            codec.stop();
        } catch (Exception ignored) {
        }
        try {
            codec.release();
        } catch (Exception e) {
            Logger.error("VideoRangeEncoder", e);
        }
    }

    /**
     * width and height are the requested output size, not any aligned size given to the codec;
     * transcodeTrack uses them as the crop for the muxed track's format.
     */
    private static final class CodecHolder {
        final MediaCodec codec;
        final Surface surface;
        final int width;
        final int height;

        CodecHolder(MediaCodec codec, Surface surface, int width, int height) {
            this.codec = codec;
            this.surface = surface;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Holds the progress of one transcodeTrack run and is shared by all its stage methods; a new
     * instance is made for each attempt.
     */
    private static final class TranscodeState {
        /**
         * Holds the last dequeued decoder output; while a pending frame waits, it must not be
         * overwritten.
         */
        final MediaCodec.BufferInfo decodeInfo = new MediaCodec.BufferInfo();
        final MediaCodec.BufferInfo encodeInfo = new MediaCodec.BufferInfo();
        /**
         * Rebased times of frames rendered to the encoder surface, in render order; only the
         * surface path adds to it.
         */
        final ArrayDeque<Long> ptsQueue = new ArrayDeque<>();
        /**
         * -1 means no decoded frame is waiting for an encoder input buffer.
         */
        int pendingDecodeIndex = -1;
        /**
         * -1 until a frame is kept, which lets shouldSkipFrame keep the first frame.
         */
        long lastPtsUs = -1;
        /**
         * 0 disables frame skipping.
         */
        long minIntervalUs;
        boolean extractorDone;
        boolean decoderDone;
        /**
         * Set once the encoder's end of input has been signalled or queued, so it happens only
         * once.
         */
        boolean encoderEosQueued;
        /**
         * Buffer mode only: an end-of-stream or past-range frame was seen, so the encoder's end of
         * stream is still owed.
         */
        boolean eosRequested;
        boolean encoderDone;
        /**
         * -1 until TrackAdder returns a track; samples are written only while it is non-negative.
         */
        int muxerTrackIndex = -1;
        int srcWidth;
        int srcHeight;
    }

    /**
     * The two limits apply to the longer and shorter side, whatever the orientation.
     */
    private static final int MAX_LONG_SIDE = 1920;
    private static final int MAX_SHORT_SIDE = 1080;
    private static final int DEFAULT_FRAME_RATE = 30;
    private static final int MAX_FRAME_RATE = 60;
    /**
     * Seconds between requested key frames.
     */
    private static final int I_FRAME_INTERVAL_SEC = 2;
    /**
     * Bits per second taken off the file-based estimate for the audio share.
     */
    private static final long AUDIO_BITRATE = 128000;
    /**
     * Bits per pixel per frame for the pixel-based estimate; HEVC uses the smaller factor below.
     */
    private static final float BITRATE_FACTOR_AVC = 0.1f;
    private static final float BITRATE_FACTOR_HEVC = 0.07f;
    /**
     * Clamp range in bits per second for every computed target bitrate.
     */
    private static final int MIN_BITRATE = 500000;
    private static final int MAX_BITRATE = 20000000;
    private static final String MIME_TYPE_AVC = "video/avc";
    private static final String MIME_TYPE_HEVC = "video/hevc";
    private static final String KEY_FORMAT_MIME = MediaFormat.KEY_MIME;
    private static final String KEY_FORMAT_WIDTH = MediaFormat.KEY_WIDTH;
    private static final String KEY_FORMAT_HEIGHT = MediaFormat.KEY_HEIGHT;
    private static final String KEY_FORMAT_FRAME_RATE = MediaFormat.KEY_FRAME_RATE;
    private static final String KEY_FORMAT_BITRATE = MediaFormat.KEY_BIT_RATE;
    /**
     * Inclusive crop keys, read from source formats and written to encoder and output formats.
     */
    private static final String KEY_FORMAT_CROP_LEFT = "crop-left";
    private static final String KEY_FORMAT_CROP_TOP = "crop-top";
    private static final String KEY_FORMAT_CROP_RIGHT = "crop-right";
    private static final String KEY_FORMAT_CROP_BOTTOM = "crop-bottom";
    /**
     * Microseconds to wait for an encoder input buffer before returning a retryable failure.
     */
    private static final int RETRY_TIMEOUT_US = 10000;
    /**
     * Microseconds transcodeTrack waits when a pass made no progress.
     */
    private static final int IDLE_TIMEOUT_US = 1000;
}
