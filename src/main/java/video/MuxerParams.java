/*
 * Mutable holder of the settings for one audio and video muxing job: extractor and muxer track
 * indices, an optional codec with its format, a read buffer size, and two audio handling flags.
 * Every index starts at -1, meaning not assigned, and the has methods test that sentinel. Callers
 * fill it through the setters as tracks are discovered, then read it back while copying samples.
 */
package video;

import android.media.MediaCodec;
import android.media.MediaFormat;

/**
 * 简单的封装用于传递音视频的合成配置
 */
public class MuxerParams {
    /**
     * 音频提取器的音轨索引
     */
    private int audioExtractorIndex = -1;
    /**
     * 视频提取器的音轨索引
     */
    private int videoExtractorIndex = -1;
    /**
     * 音频合成器的音轨索引
     */
    private int audioMuxerIndex = -1;
    /**
     * 视频合成器的音轨索引
     */
    private int videoMuxerIndex = -1;

    /**
     * Codec and format are set together by callers when audio goes through a codec; both stay null
     * otherwise.
     */
    private MediaCodec codec;
    private MediaFormat format;
    /**
     * Starting size; setBufferSize can only raise it.
     */
    private int bufferSize = 1024;
    private boolean stripAdts;
    private boolean transcodeAudio; //是否需要转码

    public MediaCodec getCodec() {
        return codec;
    }

    public int getAudioExtractorIndex() {
        return audioExtractorIndex;
    }

    public int getAudioMuxerIndex() {
        return audioMuxerIndex;
    }


    /**
     * True once an audio muxer track has been added, that is, once the index is no longer -1.
     */
    public boolean hasAudioMuxer() {
        return audioMuxerIndex != -1;
    }

    public MediaFormat getFormat() {
        return format;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public int getVideoExtractorIndex() {
        return videoExtractorIndex;
    }

    public int getVideoMuxerIndex() {
        return videoMuxerIndex;
    }

    public boolean isStripAdts() {
        return stripAdts;
    }

    public boolean isTranscodeAudio() {
        return transcodeAudio;
    }

    /**
     * True once a video extractor track index has been assigned.
     */
    public boolean hasVideoExtractor() {
        return videoExtractorIndex != -1;
    }


    public void setCodec(MediaCodec codec) {
        this.codec = codec;
    }

    public void setAudioExtractorIndex(int audioExtractorIndex) {
        this.audioExtractorIndex = audioExtractorIndex;
    }

    public void setAudioMuxerIndex(int audioMuxerIndex) {
        this.audioMuxerIndex = audioMuxerIndex;
    }


    public void setFormat(MediaFormat format) {
        this.format = format;
    }

    /**
     * Keeps the largest size seen: with the current value at 1024, passing 512 is ignored, passing
     * 4096 stores 4096, and zero or negative values are always dropped. This lets callers report
     * each track's maximum input size and end up with a buffer that fits all of them.
     */
    public void setBufferSize(int bufferSize) {
        if (bufferSize > 0 && bufferSize > this.bufferSize) {
            this.bufferSize = bufferSize;
        }
    }

    public void setStripAdts(boolean stripAdts) {
        this.stripAdts = stripAdts;
    }

    public void setTranscodeAudio(boolean transcodeAudio) {
        this.transcodeAudio = transcodeAudio;
    }


    public void setVideoExtractorIndex(int videoExtractorIndex) {
        this.videoExtractorIndex = videoExtractorIndex;
    }

    public void setVideoMuxerIndex(int videoMuxerIndex) {
        this.videoMuxerIndex = videoMuxerIndex;
    }

    /**
     * Codec and format are left out of the text.
     */
    @Override
    public String toString() {
        return "MuxerParams{" +
                "audioExtractorIndex=" + audioExtractorIndex +
                ", videoExtractorIndex=" + videoExtractorIndex +
                ", audioMuxerIndex=" + audioMuxerIndex +
                ", videoMuxerIndex=" + videoMuxerIndex +
                ", bufferSize=" + bufferSize +
                ", stripAdts=" + stripAdts +
                ", transcodeAudio=" + transcodeAudio +
                '}';
    }
}
