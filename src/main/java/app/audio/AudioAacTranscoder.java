/*
 * Re-encodes one audio track to AAC inside a time window and writes the encoded samples to a muxer
 * track. The data path runs from the extractor to the decoder, through frame conversion, then to
 * the AAC encoder and the muxer. One TranscodeState carries stage flags, format details and the
 * last timestamp through every helper in the loop, and those helpers interleave. probeOutputFormat
 * starts a separate encoder only to learn a muxer-ready output format, and that format carries the
 * codec-specific data. Every codec created here is stopped and released before the public method
 * returns.
 */
package app.audio;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import androidx.core.math.MathUtils;
import util.CancelSignal;
import util.Logger;
import video.MuxerParams;

public abstract class AudioAacTranscoder {
    private static final String TAG = "AudioAacTranscoder";

    /**
     * Mutable state shared by all loop helpers. The four done flags mark the stages in order:
     * decoder input ended, decoder output ended, encoder EOS queued and encoder output ended.
     * decodedChannelCount stays 0 until the decoder reports a format. lastPresentationUs is -1
     * until the first encoder input is queued.
     */
    private static final class TranscodeState {
        boolean inputDone;
        boolean decodeDone;
        boolean encoderInputDone;
        boolean encodeDone;
        boolean wroteSamples;
        final MediaCodec.BufferInfo decodeInfo = new MediaCodec.BufferInfo();
        final MediaCodec.BufferInfo encodeInfo = new MediaCodec.BufferInfo();
        int channelCount = 2;
        int sampleRate = 44_100;
        int pcmEncoding = AudioFormat.ENCODING_PCM_16BIT;
        int decodedChannelCount;
        long lastPresentationUs = -1L;
    }

    /**
     * Starts a throwaway encoder configured like the real one and waits for its output format. It
     * returns an AAC format built from that, or null if any step fails. The encoder is released in
     * the finally block on every path.
     */
    @Nullable
    public static MediaFormat probeOutputFormat(@NonNull MediaFormat sourceFormat) {
        MediaCodec encoder = null;
        try {
            encoder = createEncoder(sourceFormat);
            if (encoder == null) {
                return null;
            }
            final MediaFormat outputFormat = readOutputFormat(encoder);
            return outputFormat != null ? buildAacFormat(outputFormat, sourceFormat) : null;
        } catch (Exception e) {
            Logger.error(TAG, e);
            return null;
        } finally {
            releaseCodec(encoder);
        }
    }

    /**
     * Returns true only if at least one encoded sample reached the muxer and the run was not
     * cancelled. Both codecs are released in finally even when only one was created. MediaMuxer
     * rules mean the muxer must already be started with the audio track added.
     */
    public static boolean transcode(
            @NonNull MediaExtractor extractor,
            @NonNull MediaMuxer muxer,
            @NonNull MuxerParams params,
            @NonNull MediaFormat sourceFormat,
            long startUs,
            long endUs,
            @NonNull CancelSignal cancelSignal,
            VideoCutter.ProgressCallback progressCallback) {
        MediaCodec decoder = null;
        MediaCodec encoder = null;
        try {
            decoder = createDecoder(sourceFormat);
            encoder = createEncoder(sourceFormat);
            if (decoder == null || encoder == null) {
                return false;
            }
            return runTranscodeLoop(
                    extractor,
                    decoder,
                    encoder,
                    muxer,
                    params.getAudioMuxerIndex(),
                    sourceFormat,
                    startUs,
                    endUs,
                    cancelSignal,
                    progressCallback);
        } catch (Exception e) {
            Logger.error(TAG, e);
            return false;
        } finally {
            releaseCodec(decoder);
            releaseCodec(encoder);
        }
    }

    private static boolean runTranscodeLoop(
            MediaExtractor extractor,
            MediaCodec decoder,
            MediaCodec encoder,
            MediaMuxer muxer,
            int audioTrackIndex,
            MediaFormat sourceFormat,
            long startUs,
            long endUs,
            CancelSignal cancelSignal,
            @Nullable VideoCutter.ProgressCallback progressCallback) {

        final TranscodeState state = new TranscodeState();
        // Clamped to 1–2 channels in the same way as createEncoder, so the PCM frames built here
        // match the encoder's configuration. For example, a 6-channel source gives 2.
        state.channelCount = MathUtils.clamp(getIntOrDefault(sourceFormat, MediaFormat.KEY_CHANNEL_COUNT, 2), 1, 2);
        state.sampleRate = getIntOrDefault(sourceFormat, MediaFormat.KEY_SAMPLE_RATE, 44_100);

        // Floored at 1 so the progress division never divides by zero when endUs <= startUs.
        long totalDurationUs = Math.max(endUs - startUs, 1L);

        // Each pass feeds the decoder, drains it into the encoder, then drains the encoder without
        // blocking. progressed records whether any stage moved.
        while (!state.encodeDone && !cancelSignal.isCancelled()) {
            boolean progressed = false;
            progressed |= feedDecoder(extractor, decoder, state, endUs, 0);
            progressed |= drainDecoder(decoder, encoder, muxer, audioTrackIndex, state, startUs, endUs, totalDurationUs, progressCallback, 0);
            progressed |= drainEncoder(encoder, muxer, audioTrackIndex, state, 0);

            // If no encoder input buffer was free, encoderInputDone stays false and this retries
            // on the next pass.
            if (state.decodeDone && !state.encoderInputDone) {
                queueEncoderEos(encoder, state);
            }

            // When no stage moved, this waits up to 1 ms for encoder output instead of spinning.
            if (!progressed) {
                if (!state.encodeDone) {
                    drainEncoder(encoder, muxer, audioTrackIndex, state, 1_000);
                } else if (!state.decodeDone) {
                    drainDecoder(decoder, encoder, muxer, audioTrackIndex, state, startUs, endUs, totalDurationUs, progressCallback, 1_000);
                } else if (!state.inputDone) {
                    feedDecoder(extractor, decoder, state, endUs, 1_000);
                }
            }
        }

        return state.wroteSamples && !cancelSignal.isCancelled();
    }

    /**
     * The first dequeue uses timeoutUs and later ones poll with 0. The method returns true once
     * any buffer or status has been handled. Any negative index other than the two format statuses
     * ends the drain.
     */
    private static boolean drainDecoder(
            MediaCodec decoder,
            MediaCodec encoder,
            MediaMuxer muxer,
            int audioTrackIndex,
            TranscodeState state,
            long startUs,
            long endUs,
            long totalDurationUs,
            @Nullable VideoCutter.ProgressCallback progressCallback,
            int timeoutUs) {
        if (state.decodeDone) {
            return false;
        }

        boolean progressed = false;
        int outputIndex = decoder.dequeueOutputBuffer(state.decodeInfo, timeoutUs);
        while (outputIndex != MediaCodec.INFO_TRY_AGAIN_LATER && !state.decodeDone) {
            if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                final MediaFormat outputFormat = decoder.getOutputFormat();
                // Falls back to the clamped source count when the decoder omits the key. On API
                // 24+ the PCM encoding is recorded so that float output can be converted.
                state.decodedChannelCount = getIntOrDefault(outputFormat, MediaFormat.KEY_CHANNEL_COUNT, state.channelCount);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && outputFormat.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
                    state.pcmEncoding = outputFormat.getInteger(MediaFormat.KEY_PCM_ENCODING);
                }
            } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // output buffers are fetched per index
            } else if (outputIndex < 0) {
                return progressed;
            } else {
                final boolean reachedEnd = (state.decodeInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                // Only non-empty buffers whose timestamp lies in [startUs, endUs] are re-encoded,
                // and writePcmToEncoder releases those buffers itself. Example progress: start
                // 2_000_000, end 12_000_000, pts 7_000_000 gives 5_000_000 / 10_000_000 = 0.5.
                if (state.decodeInfo.size > 0
                        && state.decodeInfo.presentationTimeUs >= startUs
                        && state.decodeInfo.presentationTimeUs <= endUs) {
                    writePcmToEncoder(decoder, outputIndex, encoder, muxer, audioTrackIndex, state, startUs);
                    if (progressCallback != null) {
                        float value = MathUtils.clamp(
                                (float) (state.decodeInfo.presentationTimeUs - startUs) / totalDurationUs,
                                0F,
                                1F);
                        progressCallback.onProgress(value);
                    }
                } else {
                    // Buffers outside the window are returned without being encoded.
                    decoder.releaseOutputBuffer(outputIndex, false);
                }

                // Passing endUs ends encoder input at once, even though the decoder has not yet
                // reached its own EOS.
                if (reachedEnd || state.decodeInfo.presentationTimeUs > endUs) {
                    if (!state.encoderInputDone) {
                        queueEncoderEos(encoder, state);
                    }
                }

                // decodeDone is set only by the decoder's EOS flag, never just by passing endUs.
                if (reachedEnd) {
                    state.decodeDone = true;
                    return true;
                }
            }

            outputIndex = decoder.dequeueOutputBuffer(state.decodeInfo, 0);
            progressed = true;
        }

        return progressed;
    }

    /**
     * Uses the same dequeue pattern as drainDecoder. Each data buffer is written to the muxer
     * track and then released.
     */
    private static boolean drainEncoder(
            MediaCodec encoder,
            MediaMuxer muxer,
            int audioTrackIndex,
            TranscodeState state,
            int timeoutUs) {
        if (state.encodeDone) {
            return false;
        }

        boolean progressed = false;
        int outputIndex = encoder.dequeueOutputBuffer(state.encodeInfo, timeoutUs);
        while (outputIndex != MediaCodec.INFO_TRY_AGAIN_LATER && !state.encodeDone) {
            if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // the new output format is not used here
            } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // output buffers are fetched per index
            } else if (outputIndex < 0) {
                return progressed;
            } else {
                final ByteBuffer outputBuffer = encoder.getOutputBuffer(outputIndex);
                // Codec-config buffers are not written as samples. The codec-specific data instead
                // travels in the csd-0 key that buildAacFormat copies.
                if ((state.encodeInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    state.encodeInfo.size = 0;
                }
                if (outputBuffer != null && state.encodeInfo.size > 0) {
                    // Bounds the buffer to the valid range so writeSampleData sends only this
                    // sample's bytes.
                    outputBuffer.position(state.encodeInfo.offset);
                    outputBuffer.limit(state.encodeInfo.offset + state.encodeInfo.size);
                    muxer.writeSampleData(audioTrackIndex, outputBuffer, state.encodeInfo);
                    state.wroteSamples = true;
                }
                encoder.releaseOutputBuffer(outputIndex, false);

                if ((state.encodeInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    state.encodeDone = true;
                    return true;
                }
            }

            outputIndex = encoder.dequeueOutputBuffer(state.encodeInfo, 0);
            progressed = true;
        }

        return progressed;
    }

    /**
     * Copies one whole extractor sample into each free decoder input buffer, reading from the
     * extractor's current position. When the extractor runs out (size < 0) or the next sample is
     * past endUs, it queues an empty EOS buffer and stops feeding.
     */
    private static boolean feedDecoder(
            MediaExtractor extractor,
            MediaCodec decoder,
            TranscodeState state,
            long endUs,
            int timeoutUs) {
        if (state.inputDone) {
            return false;
        }

        boolean progressed = false;
        int inputIndex = decoder.dequeueInputBuffer(timeoutUs);
        while (inputIndex >= 0 && !state.inputDone) {
            progressed = true;
            final ByteBuffer inputBuffer = decoder.getInputBuffer(inputIndex);
            // progressed is already true, so the caller's loop keeps going even though this index
            // was not filled.
            if (inputBuffer == null) {
                return true;
            }
            inputBuffer.clear();
            final int size = extractor.readSampleData(inputBuffer, 0);
            final long sampleTimeUs = extractor.getSampleTime();
            if (size < 0 || sampleTimeUs > endUs) {
                decoder.queueInputBuffer(
                        inputIndex,
                        0,
                        0,
                        0L,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                state.inputDone = true;
                return true;
            }

            decoder.queueInputBuffer(inputIndex, 0, size, sampleTimeUs, 0);
            // Advances only after queueing, so the next iteration reads the following sample.
            extractor.advance();
            inputIndex = decoder.dequeueInputBuffer(0);
        }
        return progressed;
    }

    /**
     * Splits one decoder output buffer across as many encoder inputs as it needs, converting
     * frames where required. The decoder buffer is released on every exit, because each break
     * falls through to the final release.
     */
    private static void writePcmToEncoder(
            MediaCodec decoder,
            int outputIndex,
            MediaCodec encoder,
            MediaMuxer muxer,
            int audioTrackIndex,
            TranscodeState state,
            long startUs) {
        final ByteBuffer outputBuffer = decoder.getOutputBuffer(outputIndex);
        if (outputBuffer == null || state.decodeInfo.size <= 0) {
            decoder.releaseOutputBuffer(outputIndex, false);
            return;
        }

        outputBuffer.position(state.decodeInfo.offset);
        outputBuffer.limit(state.decodeInfo.offset + state.decodeInfo.size);

        // Before the decoder reports its format, the decoded layout is assumed to be the clamped
        // source channel count.
        final int decodedChannels = state.decodedChannelCount > 0
                ? state.decodedChannelCount
                : Math.max(state.channelCount, 1);
        final int encodedChannels = Math.max(state.channelCount, 1);
        final boolean decodedIsFloat = state.pcmEncoding == AudioFormat.ENCODING_PCM_FLOAT;
        // Example: 6 float channels give 6 * 4 = 24 bytes per decoded frame, and stereo 16-bit
        // gives 2 * 2 = 4 bytes per encoded frame.
        final int decodedFrameBytes = decodedChannels * (decodedIsFloat ? Float.BYTES : Short.BYTES);
        final int encodedFrameBytes = encodedChannels * Short.BYTES;
        // Timestamps are rebased so output starts at 0 at startUs. Any value at or before the
        // previous one is bumped to last + 1.
        long presentationUs = Math.max(state.decodeInfo.presentationTimeUs - startUs, 0L);
        // keep encoder timestamps strictly increasing
        if (state.lastPresentationUs >= 0 && presentationUs <= state.lastPresentationUs) {
            presentationUs = state.lastPresentationUs + 1;
        }

        // Loops while at least one whole decoded frame remains. A trailing partial frame is
        // dropped with the buffer.
        while (outputBuffer.remaining() >= decodedFrameBytes) {
            // May drain encoder output to free an input buffer, and gives up by breaking when none
            // is free.
            final int inputIndex = dequeueEncoderInput(encoder, muxer, audioTrackIndex, state);
            if (inputIndex < 0) {
                break;
            }

            final ByteBuffer inputBuffer = encoder.getInputBuffer(inputIndex);
            if (inputBuffer == null) {
                break;
            }

            inputBuffer.clear();
            int framesWritten;
            int bytesWritten;
            // Fast path for 16-bit input with a matching channel count, where bytes copy
            // unchanged. The limit is narrowed so that put copies only whole frames, then
            // restored. Example: 8192 bytes free in the encoder buffer and 10000 remaining in the
            // decoder buffer, with 4-byte frames, copies 2048 frames (8192 bytes).
            if (!decodedIsFloat && decodedChannels == encodedChannels) {
                final int copyBytes = Math.min(inputBuffer.remaining(), outputBuffer.remaining());
                final int framesToCopy = copyBytes / encodedFrameBytes;
                bytesWritten = framesToCopy * encodedFrameBytes;
                if (bytesWritten <= 0) {
                    break;
                }
                final int originalLimit = outputBuffer.limit();
                outputBuffer.limit(outputBuffer.position() + bytesWritten);
                inputBuffer.put(outputBuffer);
                outputBuffer.limit(originalLimit);
                framesWritten = framesToCopy;
            } else {
                // Both buffers are set to little-endian so getShort, getFloat and putShort read
                // and write native PCM byte order.
                outputBuffer.order(ByteOrder.LITTLE_ENDIAN);
                inputBuffer.order(ByteOrder.LITTLE_ENDIAN);
                final int maxFramesByInput = inputBuffer.remaining() / encodedFrameBytes;
                final int maxFramesByOutput = outputBuffer.remaining() / decodedFrameBytes;
                framesWritten = Math.min(maxFramesByInput, maxFramesByOutput);
                if (framesWritten <= 0) {
                    break;
                }
                bytesWritten = convertSamples(
                        outputBuffer,
                        inputBuffer,
                        framesWritten,
                        decodedChannels,
                        encodedChannels,
                        decodedIsFloat);
            }

            // Each queued chunk advances the timestamp by its frame count. Example: 1024 frames at
            // 44100 Hz gives 1_024_000_000 / 44100 = 23219 µs.
            encoder.queueInputBuffer(inputIndex, 0, bytesWritten, presentationUs, 0);
            state.lastPresentationUs = presentationUs;
            if (state.sampleRate > 0) {
                presentationUs += framesWritten * 1_000_000L / state.sampleRate;
            }
        }

        decoder.releaseOutputBuffer(outputIndex, false);
    }

    /**
     * Polls up to 100 times with a 10 ms timeout each, about 1 s in all, and discards any data
     * buffers while waiting. It returns null if no format change is reported.
     */
    @Nullable
    private static MediaFormat readOutputFormat(@NonNull MediaCodec encoder) {
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        for (int i = 0; i < 100; i++) {
            final int outputIndex = encoder.dequeueOutputBuffer(info, 10_000);
            if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                return encoder.getOutputFormat();
            } else if (outputIndex >= 0) {
                encoder.releaseOutputBuffer(outputIndex, false);
            }
        }
        Logger.warn(TAG, "AAC 编码器未吐出 output format");
        return null;
    }

    /**
     * Configures a decoder straight from the source format's MIME type. It returns null when the
     * MIME type is absent or setup throws, and releases a partly built codec.
     */
    @Nullable
    private static MediaCodec createDecoder(@NonNull MediaFormat sourceFormat) {
        final String mime = sourceFormat.getString(MediaFormat.KEY_MIME);
        if (mime == null) {
            return null;
        }

        MediaCodec decoder = null;
        try {
            decoder = MediaCodec.createDecoderByType(mime);
            decoder.configure(sourceFormat, null, null, 0);
            decoder.start();
            return decoder;
        } catch (Exception e) {
            Logger.error(TAG, e);
            releaseCodec(decoder);
            return null;
        }
    }

    /**
     * AAC-LC at the source sample rate with 1–2 channels. The bitrate is 64 kbps per channel,
     * capped at 128 kbps: mono gets 64 kbps, stereo 128 kbps. On API 24+ it asks for 16-bit PCM
     * input, matching the shorts that writePcmToEncoder queues.
     */
    @Nullable
    private static MediaCodec createEncoder(@NonNull MediaFormat sourceFormat) {
        final int sampleRate = getIntOrDefault(sourceFormat, MediaFormat.KEY_SAMPLE_RATE, 44_100);
        final int channelCount = MathUtils.clamp(getIntOrDefault(sourceFormat, MediaFormat.KEY_CHANNEL_COUNT, 2), 1, 2);
        final MediaFormat format = MediaFormat.createAudioFormat(
                MediaFormat.MIMETYPE_AUDIO_AAC,
                sampleRate,
                channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, Math.min(128_000, channelCount * 64_000));
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 64 * 1024);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            format.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
        }

        MediaCodec encoder = null;
        try {
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            return encoder;
        } catch (Exception e) {
            Logger.error(TAG, e);
            releaseCodec(encoder);
            return null;
        }
    }

    /**
     * Sample rate and channel count come from the encoder's output format, then from the source,
     * then from the defaults 44100 and 2. Bitrate, profile and max input size are copied only if
     * the encoder reported them.
     */
    private static MediaFormat buildAacFormat(
            @NonNull MediaFormat encoderOutputFormat,
            @NonNull MediaFormat sourceFormat) {
        final MediaFormat outputFormat = MediaFormat.createAudioFormat(
                MediaFormat.MIMETYPE_AUDIO_AAC,
                getIntOrDefault(encoderOutputFormat, MediaFormat.KEY_SAMPLE_RATE,
                        getIntOrDefault(sourceFormat, MediaFormat.KEY_SAMPLE_RATE, 44_100)),
                getIntOrDefault(encoderOutputFormat, MediaFormat.KEY_CHANNEL_COUNT,
                        getIntOrDefault(sourceFormat, MediaFormat.KEY_CHANNEL_COUNT, 2)));
        if (encoderOutputFormat.containsKey(MediaFormat.KEY_BIT_RATE)) {
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE,
                    encoderOutputFormat.getInteger(MediaFormat.KEY_BIT_RATE));
        }
        if (encoderOutputFormat.containsKey(MediaFormat.KEY_AAC_PROFILE)) {
            outputFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
                    encoderOutputFormat.getInteger(MediaFormat.KEY_AAC_PROFILE));
        }
        if (encoderOutputFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
            outputFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE,
                    encoderOutputFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
        }
        final ByteBuffer csd0 = encoderOutputFormat.getByteBuffer("csd-0");
        if (csd0 != null) {
            outputFormat.setByteBuffer("csd-0", copyBuffer(csd0));
        }
        return outputFormat;
    }

    /**
     * Copies from the buffer's start, whatever its position, without moving the source's own
     * position. flip leaves the copy readable from index 0.
     */
    private static ByteBuffer copyBuffer(@NonNull ByteBuffer source) {
        ByteBuffer duplicate = source.duplicate();
        duplicate.rewind();
        ByteBuffer copy = ByteBuffer.allocate(duplicate.remaining());
        copy.put(duplicate);
        copy.flip();
        return copy;
    }

    /**
     * Works on interleaved frames. For each frame it writes outputChannels 16-bit samples, fills
     * absent input channels with 0 and skips surplus input channels. Example: with 6 float input
     * channels and 2 output channels, it reads channels 0–1 and then skips 4 * 4 = 16 bytes. The
     * return value is the number of bytes written.
     */
    private static int convertSamples(
            @NonNull ByteBuffer input,
            @NonNull ByteBuffer output,
            int frameCount,
            int inputChannels,
            int outputChannels,
            boolean inputIsFloat) {
        int written = 0;
        for (int frame = 0; frame < frameCount; frame++) {
            for (int channel = 0; channel < outputChannels; channel++) {
                short value;
                if (channel < inputChannels) {
                    if (inputIsFloat) {
                        value = floatToPcm16(input.getFloat());
                    } else {
                        value = input.getShort();
                    }
                } else {
                    value = 0;
                }
                output.putShort(value);
                written += Short.BYTES;
            }
            final int skipChannels = inputChannels - outputChannels;
            if (skipChannels > 0) {
                input.position(input.position() + skipChannels * (inputIsFloat ? Float.BYTES : Short.BYTES));
            }
        }
        return written;
    }

    /**
     * Scales by 32767 and saturates. For example, 1.0 gives 32767, -1.0 gives -32767 and 1.5
     * clamps to 32767.
     */
    private static short floatToPcm16(float value) {
        final int scaled = (int) (value * Short.MAX_VALUE);
        if (scaled > Short.MAX_VALUE) {
            return Short.MAX_VALUE;
        }
        if (scaled < Short.MIN_VALUE) {
            return Short.MIN_VALUE;
        }
        return (short) scaled;
    }

    /**
     * Waits up to 10 ms for an input buffer. If none is free, it drains encoder output for 1 ms
     * and retries once. A negative result means no buffer was available.
     */
    private static int dequeueEncoderInput(
            MediaCodec encoder,
            MediaMuxer muxer,
            int audioTrackIndex,
            TranscodeState state) {
        int inputIndex = encoder.dequeueInputBuffer(10_000);
        if (inputIndex >= 0) {
            return inputIndex;
        }
        drainEncoder(encoder, muxer, audioTrackIndex, state, 1_000);
        return encoder.dequeueInputBuffer(10_000);
    }

    /**
     * If no input buffer comes within 10 ms, encoderInputDone stays false so that callers try
     * again later.
     */
    private static void queueEncoderEos(MediaCodec encoder, TranscodeState state) {
        final int inputIndex = encoder.dequeueInputBuffer(10_000);
        if (inputIndex < 0) {
            return;
        }
        encoder.queueInputBuffer(
                inputIndex,
                0,
                0,
                0L,
                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        state.encoderInputDone = true;
    }

    private static int getIntOrDefault(@NonNull MediaFormat format, String key, int defaultValue) {
        return format.containsKey(key) ? format.getInteger(key) : defaultValue;
    }

    /**
     * stop failures are ignored so that release still runs.
     */
    private static void releaseCodec(@Nullable MediaCodec codec) {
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
            Logger.error(TAG, e);
        }
    }
}
