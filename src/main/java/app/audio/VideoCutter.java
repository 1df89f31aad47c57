/*
 * Copies or re-encodes the audio track of a media file into a MediaMuxer, keeping only samples
 * between a start and end time. remuxAudioTrack runs first: it probes the audio track and adds an
 * output track to the muxer. It records in MuxerParams whether later samples are copied as AAC,
 * with or without ADTS headers removed, or handed to AudioAacTranscoder. cut then seeks, reads
 * each sample in the range and writes it with timestamps shifted to start at zero. Written
 * timestamps are forced to increase strictly, and progress is reported as output time divided by
 * the clip length.
 */
package app.audio;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;

import androidx.core.math.MathUtils;
import util.CancelSignal;
import util.Logger;
import video.MuxerParams;

public abstract class VideoCutter {
    private static final String TAG = "VideoCutter";

    /**
     * Receives progress as a fraction that writeSample clamps to 0..1.
     */
    public interface ProgressCallback {
        void onProgress(float progress);
    }

    /**
     * 先 seek 到开始点,再按 offset(基于 startUs)写入样本。
     */
    public static void cut(MediaExtractor extractor, MediaMuxer muxer, MuxerParams params,
                           int inputBufSize, long startUs, long endUs,
                           CancelSignal cancelSignal, androidx.core.util.Consumer<Float> progress) {
        // A null consumer turns off progress reporting; otherwise it is wrapped so the internal
        // code needs only the ProgressCallback type.
        cutTrack(extractor, muxer, params, inputBufSize, startUs, endUs, cancelSignal,
                progress == null ? null : new ProgressConsumerAdapter(progress));
    }

    private static void cutTrack(MediaExtractor extractor, MediaMuxer muxer, MuxerParams params,
                                 int inputBufSize, long startUs, long endUs,
                                 CancelSignal cancelSignal, ProgressCallback progress) {
        // A negative index means remuxAudioTrack found no audio track or could not add one, so
        // there is nothing to cut.
        if (params.getAudioMuxerIndex() < 0 || params.getAudioExtractorIndex() < 0) return;

        try {
            seekTrack(extractor, params, startUs);
            if (params.isTranscodeAudio()) {
                MediaFormat inFmt = params.getFormat();
                if (inFmt == null) return;
                AudioAacTranscoder.transcode(extractor, muxer, params, inFmt, startUs, endUs,
                        cancelSignal, progress);
            } else {
                copySamples(extractor, muxer, params, inputBufSize, startUs, endUs,
                        cancelSignal, progress);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            // Runs even after a failure, so the audio track is left unselected and any codec
            // stored in params is stopped and released.
            try {
                extractor.unselectTrack(params.getAudioExtractorIndex());
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            releaseCodec(params);
        }
    }

    private static void seekTrack(MediaExtractor extractor, MuxerParams params, long startUs) {
        // The video track, if any, is selected only for the seek and then unselected, so later
        // reads return audio samples only.
        extractor.selectTrack(params.getAudioExtractorIndex());
        int videoIdx = params.getVideoExtractorIndex();
        if (videoIdx >= 0) extractor.selectTrack(videoIdx);
        // The seek can land before startUs, so copySamples skips the early samples rather than
        // writing them.
        extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        if (videoIdx >= 0) extractor.unselectTrack(videoIdx);
    }

    private static void copySamples(MediaExtractor extractor, MediaMuxer muxer, MuxerParams params,
                                    int inputBufSize, long startUs, long endUs,
                                    CancelSignal cancelSignal, ProgressCallback progress) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(inputBufSize);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Clamped to at least 1 so the progress division never divides by zero when endUs is not
        // after startUs.
        long duration = Math.max(endUs - startUs, 1L);
        // -1 means nothing has been written yet, so writeSample applies no ordering check to the
        // first sample.
        long lastOutputUs = -1L;
        boolean stripAdts = params.isStripAdts();
        int sampleRate = getSampleRate(params);

        while (!cancelSignal.isCancelled()) {
            buffer.clear();
            int size = extractor.readSampleData(buffer, 0);
            // A negative size means the extractor has no more samples.
            if (size < 0) break;
            long sampleUs = extractor.getSampleTime();
            if (sampleUs < startUs) {
                extractor.advance();
                continue;
            }
            if (sampleUs > endUs) break;
            // Timestamps are rebased, so a sample at startUs is written at 0.
            long offset = sampleUs - startUs;
            if (stripAdts && AdtsParser.isAdtsHeader(buffer, 0, size)) {
                lastOutputUs = writeAdtsFrames(muxer, params, buffer, size, offset, sampleRate,
                        duration, lastOutputUs, info, progress);
            } else if (size > 0) {
                // 非 ADTS 样本整块写出
                lastOutputUs = writeSample(muxer, params, buffer, 0, size, offset, duration,
                        lastOutputUs, sampleRate, info, progress);
            }
            extractor.advance();
        }
    }

    /**
     * Falls back to 44100 Hz when the stored format has no positive sample rate; the value only
     * sets the expected AAC frame spacing.
     */
    private static int getSampleRate(MuxerParams params) {
        MediaFormat format = params.getFormat();
        if (format != null && format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
            int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            if (sampleRate > 0) return sampleRate;
        }
        return 44100;
    }

    private static boolean isAacMime(String mime) {
        // Accepts both the platform AAC MIME constant and the plain "audio/aac" string as AAC.
        return MediaFormat.MIMETYPE_AUDIO_AAC.equals(mime) || "audio/aac".equals(mime);
    }

    /**
     * 拷贝编解码配置(csd-0)为独立缓冲区;缺失或为空时返回 null。
     */
    private static ByteBuffer copyCsd0(MediaFormat format) {
        // A key that is missing, a null buffer and an empty buffer all give null, which makes
        // remuxAudioTrack transcode unless a config can be built from an ADTS header.
        if (!format.containsKey("csd-0")) return null;
        ByteBuffer source = format.getByteBuffer("csd-0");
        if (source == null) return null;
        // The copy is taken from a duplicate, so the format's own buffer keeps its position and
        // limit.
        ByteBuffer copy = source.duplicate();
        copy.rewind();
        if (copy.remaining() <= 0) return null;
        ByteBuffer buffer = ByteBuffer.allocate(copy.remaining());
        buffer.put(copy);
        buffer.flip();
        return buffer;
    }

    /**
     * Only fills keys the format lacks, and only with positive values parsed from the probed ADTS
     * header; existing values are never overwritten.
     */
    private static void fillAudioConfig(MediaFormat format, ByteBuffer adtsBuffer) {
        int adtsSize = adtsBuffer.remaining();
        if (!format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
            int sampleRate = AdtsParser.getSampleRate(adtsBuffer, 0, adtsSize);
            if (sampleRate > 0) format.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
        }
        if (!format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
            int channels = AdtsParser.getChannelConfig(adtsBuffer, 0, adtsSize);
            if (channels > 0) format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channels);
        }
    }

    /**
     * 探测音轨,决定直接拷贝 AAC 样本还是转码为 AAC。
     */
    public static void remuxAudioTrack(MediaExtractor extractor, MediaMuxer muxer, MuxerParams params) {
        // Must run before cut and before the muxer starts, since MediaMuxer accepts addTrack only
        // before start.
        int trackIdx = params.getAudioExtractorIndex();
        if (trackIdx < 0) {
            Logger.info(TAG, "无音轨 tracks=" + extractor.getTrackCount());
            return;
        }
        MediaFormat inFmt = extractor.getTrackFormat(trackIdx);
        params.setFormat(inFmt);

        String mime = inFmt.getString(MediaFormat.KEY_MIME);
        ByteBuffer adtsProbe = readCodecConfig(extractor, params);
        boolean adtsHeader = adtsProbe != null
                && AdtsParser.isAdtsHeader(adtsProbe, 0, adtsProbe.remaining());
        // The format flag or a header found in the first sample are each enough to mark the stream
        // as ADTS.
        boolean isAdts = (inFmt.containsKey(MediaFormat.KEY_IS_ADTS)
                && inFmt.getInteger(MediaFormat.KEY_IS_ADTS) != 0)
                || adtsHeader;

        ByteBuffer csd0 = copyCsd0(inFmt);
        // When the format has no csd-0, an AudioSpecificConfig is built from the probed ADTS
        // header, so ADTS AAC can still be copied.
        if (csd0 == null && adtsHeader) {
            csd0 = AdtsParser.buildAudioSpecificConfig(adtsProbe, 0, adtsProbe.remaining());
        }
        if (adtsHeader) fillAudioConfig(inFmt, adtsProbe);

        boolean partialSync = adtsProbe != null
                && AdtsParser.isPartialSyncHeader(adtsProbe, 0, adtsProbe.remaining());

        // 直拷条件:带 csd-0 的 AAC,且探测样本不是半同步头
        if (isAacMime(mime) && csd0 != null && !partialSync
                && addAacTrack(muxer, params, inFmt, csd0, isAdts)) {
            if (isAdts) {
                Logger.info(TAG, "音频拷贝 AAC-ADTS mime=" + mime + " tracks=" + extractor.getTrackCount());
            }
            return;
        }

        // 否则转码为 AAC
        if (isAdts && (!inFmt.containsKey(MediaFormat.KEY_IS_ADTS)
                || inFmt.getInteger(MediaFormat.KEY_IS_ADTS) == 0)) {
            // Records ADTS framing in the format handed to the transcoder when it was found only
            // from the probed header.
            inFmt.setInteger(MediaFormat.KEY_IS_ADTS, 1);
        }
        MediaFormat outFmt = AudioAacTranscoder.probeOutputFormat(inFmt);
        if (outFmt == null) {
            Logger.info(TAG, "音频转码准备失败 mime=" + mime + " tracks=" + extractor.getTrackCount());
            return;
        }
        try {
            int muxerIdx = muxer.addTrack(outFmt);
            params.setAudioMuxerIndex(muxerIdx);
            params.setTranscodeAudio(true);
            Logger.info(TAG, "音频转码为 AAC mime=" + mime + " tracks=" + extractor.getTrackCount());
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    private static ByteBuffer readCodecConfig(MediaExtractor extractor, MuxerParams params) {
        int trackIndex = params.getAudioExtractorIndex();
        int videoIdx = params.getVideoExtractorIndex();
        // 64 KiB is the largest first sample this probe can read.
        ByteBuffer buffer = ByteBuffer.allocateDirect(64 * 1024);
        try {
            extractor.selectTrack(trackIndex);
            if (videoIdx >= 0) extractor.selectTrack(videoIdx);
            // Reads from the start of the file, whatever clip range cut is later given.
            extractor.seekTo(0L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            if (videoIdx >= 0) extractor.unselectTrack(videoIdx);
            int size = extractor.readSampleData(buffer, 0);
            if (size <= 0) return null;
            // Copied into a heap array so the probe does not share the direct buffer and can be
            // parsed from index 0.
            byte[] bytes = new byte[size];
            buffer.position(0);
            buffer.get(bytes, 0, size);
            return ByteBuffer.wrap(bytes);
        } catch (Exception e) {
            Logger.error(TAG, e);
            return null;
        } finally {
            try {
                // Leaves the audio track unselected; seekTrack selects it again before cutting.
                extractor.unselectTrack(trackIndex);
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }
    }

    private static boolean addAacTrack(MediaMuxer muxer, MuxerParams params, MediaFormat inFmt,
                                       ByteBuffer csd0, boolean isAdts) {
        try {
            MediaFormat outFmt = createAacFormat(inFmt, csd0);
            int muxerIdx = muxer.addTrack(outFmt);
            params.setAudioMuxerIndex(muxerIdx);
            // ADTS input keeps its headers in each sample, so copySamples must remove them before
            // writing raw AAC to the muxer.
            params.setStripAdts(isAdts);
            params.setTranscodeAudio(false);
            return true;
        } catch (Exception e) {
            Logger.error(TAG, e);
            params.setAudioMuxerIndex(-1);
            return false;
        }
    }

    private static MediaFormat createAacFormat(MediaFormat inFmt, ByteBuffer csd0) {
        // Missing sample rate and channel count default to 44100 Hz and 2 channels; bit rate, max
        // input size and duration are copied only when present.
        int sampleRate = getIntOrDefault(inFmt, MediaFormat.KEY_SAMPLE_RATE, 44100);
        int channelCount = getIntOrDefault(inFmt, MediaFormat.KEY_CHANNEL_COUNT, 2);
        MediaFormat outFmt = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
        if (inFmt.containsKey(MediaFormat.KEY_BIT_RATE)) {
            outFmt.setInteger(MediaFormat.KEY_BIT_RATE, inFmt.getInteger(MediaFormat.KEY_BIT_RATE));
        }
        if (inFmt.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
            outFmt.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, inFmt.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
        }
        if (inFmt.containsKey(MediaFormat.KEY_DURATION)) {
            outFmt.setLong(MediaFormat.KEY_DURATION, inFmt.getLong(MediaFormat.KEY_DURATION));
        }
        outFmt.setByteBuffer("csd-0", csd0);
        return outFmt;
    }

    public static void releaseCodec(MuxerParams params) {
        android.media.MediaCodec codec = params.getCodec();
        if (codec != null) {
            // stop and release each have their own try, so a failing stop does not prevent
            // release; clearing the field makes a second call do nothing.
            try {
                codec.stop();
            } catch (Exception ignored) {
            }
            try {
                codec.release();
            } catch (Exception ignored) {
            }
            params.setCodec(null);
        }
    }

    /**
     * 输出时间戳严格单调递增:不晚于上一帧、或早于推算帧时间 1ms 以上的样本丢弃,
     * 早于推算帧时间不足 1ms 的对齐到推算时间
     */
    private static long writeSample(MediaMuxer muxer, MuxerParams params, ByteBuffer buffer,
                                    int offset, int size, long presentationUs, long durationUs,
                                    long lastOutputUs, int sampleRate,
                                    MediaCodec.BufferInfo info, ProgressCallback progress) {
        if (size <= 0) return lastOutputUs;
        long outputTimeUs = presentationUs;
        if (lastOutputUs >= 0) {
            // Example at 48000 Hz with lastOutputUs 100000: expectUs is 121333. A sample at 121000
            // is 333 µs early and is moved to 121333. A sample at 120000 is 1333 µs early and is
            // dropped. A sample at 100000 is not later than the previous one and is dropped. One
            // at 130000 is kept as is.
            long expectUs = lastOutputUs + aacFrameDurationUs(sampleRate, 1);
            if (outputTimeUs <= lastOutputUs) return lastOutputUs;
            if (expectUs - outputTimeUs > 1000) return lastOutputUs;
            if (expectUs - outputTimeUs > 0) outputTimeUs = expectUs;
        }
        info.offset = offset;
        info.size = size;
        info.flags = 0;
        info.presentationTimeUs = outputTimeUs;
        muxer.writeSampleData(params.getAudioMuxerIndex(), buffer, info);
        if (progress != null) {
            progress.onProgress(MathUtils.clamp(
                    outputTimeUs / (float) durationUs, 0, 1));
        }
        // The caller must keep this value as the new lastOutputUs; a dropped sample returns the
        // old one unchanged.
        return outputTimeUs;
    }

    private static long writeAdtsFrames(MediaMuxer muxer, MuxerParams params, ByteBuffer buffer,
                                        int size, long presentationUs, int sampleRate, long durationUs,
                                        long lastOutputUs, MediaCodec.BufferInfo info,
                                        ProgressCallback progress) {
        // A single extractor sample may hold several ADTS frames; each frame's header is skipped
        // and only its payload is written.
        long outputTimeUs = presentationUs;
        int offset = 0;
        while (offset < size) {
            int remaining = size - offset;
            int frameSize = AdtsParser.getFrameLength(buffer, offset, remaining);
            int headerSize = AdtsParser.getHeaderSize(buffer, offset, remaining);
            if (frameSize <= 0 || headerSize <= 0) {
                // 解析不出完整 ADTS 帧:此处不是 ADTS 头时,剩余数据整块写出
                if (remaining > 0 && !AdtsParser.isAdtsHeader(buffer, offset, remaining)) {
                    return writeSample(muxer, params, buffer, offset, remaining,
                            outputTimeUs, durationUs, lastOutputUs, sampleRate, info, progress);
                }
                break;
            }
            int payloadSize = frameSize - headerSize;
            if (payloadSize > 0) {
                long written = writeSample(muxer, params, buffer, offset + headerSize, payloadSize,
                        outputTimeUs, durationUs, lastOutputUs, sampleRate, info, progress);
                // Only a sample that was actually written moves the timeline, and it moves to the
                // time used, which may have been aligned forward.
                if (written > lastOutputUs) {
                    lastOutputUs = written;
                    outputTimeUs = written;
                }
            }
            // The next frame's time advances by 1024 samples per raw data block, so two blocks at
            // 44100 Hz add 2 × 23219 = 46439 µs.
            outputTimeUs += aacFrameDurationUs(sampleRate,
                    AdtsParser.getRawBlockCount(buffer, offset, remaining));
            offset += frameSize;
        }
        return lastOutputUs;
    }

    private static long aacFrameDurationUs(int sampleRate, int blockCount) {
        int rate = sampleRate > 0 ? sampleRate : 44100;
        int blocks = Math.max(blockCount, 1);
        // Integer division truncates, so one block is 1024 × 1000000 / 44100 = 23219 µs at 44100
        // Hz and 21333 µs at 48000 Hz; a block count below 1 counts as 1.
        return 1024L * blocks * 1_000_000L / rate;
    }

    private static int getIntOrDefault(MediaFormat format, String key, int defaultValue) {
        // Only the presence of the key is checked before the integer is read.
        return format.containsKey(key) ? format.getInteger(key) : defaultValue;
    }
}
