/*
 * Bundles the fixed state for copying one track's samples into a muxer: extractor, shared buffer
 * and BufferInfo, muxer, muxing settings, flag array, progress consumer and total duration. It
 * acts as a GopRemuxer.SampleFilter: each accept call adds only the time bounds and forwards
 * everything to GopRemuxer.writeSample. The same buffer, BufferInfo and flags array objects are
 * passed on every call.
 */
package video;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;

public final class TrackCopyParams implements GopRemuxer.SampleFilter {
  public final MediaExtractor extractor;
  public final ByteBuffer buffer;
  public final MediaCodec.BufferInfo bufferInfo;
  public final MediaMuxer muxer;
  public final MuxerParams params;
  /**
   * The array is shared by reference with GopRemuxer.writeSample on each call.
   */
  public final boolean[] flags;
  public final androidx.core.util.Consumer progressCallback;
    public final long durationUs;

  public TrackCopyParams(
      MediaExtractor extractor,
      ByteBuffer buffer,
      MediaCodec.BufferInfo bufferInfo,
      MediaMuxer muxer,
      MuxerParams params,
      boolean[] flags,
          androidx.core.util.Consumer callback,
      long durationUs) {
    this.extractor = extractor;
    this.buffer = buffer;
    this.bufferInfo = bufferInfo;
    this.muxer = muxer;
    this.params = params;
    this.flags = flags;
    this.progressCallback = callback;
    this.durationUs = durationUs;
  }

  /**
   * Returns whatever GopRemuxer.writeSample returns for these bounds.
   */
  @Override
  public boolean accept(long startUs, int endUs, long safeExtractEnd) {
    return GopRemuxer.writeSample(
        extractor,
        buffer,
        bufferInfo,
        muxer,
        params,
        flags,
        progressCallback,
        durationUs,
        startUs,
        endUs,
        safeExtractEnd);
  }
}
