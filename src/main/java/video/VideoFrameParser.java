/*
 * Reads frames and basic metadata from a video through one cached MediaMetadataRetriever, reopened
 * when a different entity path is asked for. Every public method holds the same lock around
 * getRetriever and the read that follows. This keeps one thread from swapping or releasing the
 * retriever while another is using it. Failures, including OutOfMemoryError, are logged and turn
 * into null results or zero values.
 */
package video;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import com.prisario.gallery.entity.ImageEntity;

import util.Logger;
import utils.StringUtil;

public class VideoFrameParser {
	private final Object lock = new Object();
	private MediaMetadataRetriever retriever;
	private String currentPath;

	/**
	 * Called with the lock already held; Java monitors are reentrant, so locking again here and in
	 * release cannot deadlock. If setDataSource throws, the error is logged and the new retriever
	 * object is still returned.
	 */
	private MediaMetadataRetriever getRetriever(ImageEntity entity) {
		synchronized (this.lock) {
			if (this.retriever == null || !StringUtil.isEqual(entity.getPath(), this.currentPath)) {
				release();
				try {
					this.currentPath = entity.getPath();
					this.retriever = new MediaMetadataRetriever();
					this.retriever.setDataSource(this.currentPath);
				} catch (Exception ex) {
					Logger.error("VideoFrameParser", ex);
				} catch (OutOfMemoryError oom) {
					Logger.error("VideoFrameParser", oom);
				}
			}
			return this.retriever;
		}
	}

	public Bitmap getFrameAtTime(ImageEntity entity, int timeMs) {
		synchronized (this.lock) {
			MediaMetadataRetriever retriever = getRetriever(entity);
			if (retriever != null) {
				// Widening to long before multiplying avoids int overflow; 2000 ms gives 2000001
				// µs. OPTION_CLOSEST_SYNC returns the nearest key frame rather than the exact
				// frame.
				long timeUs = (timeMs * 1000L) + 1L;
				try {
					return retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
				} catch (Exception ex) {
					Logger.error("VideoFrameParser", ex);
				} catch (OutOfMemoryError oom) {
					Logger.error("VideoFrameParser", oom);
				}
				return null;
			}
			return null;
		}
	}

	public Bitmap getScaledFrame(ImageEntity entity, int timeMs, int width, int height) {
		synchronized (this.lock) {
			MediaMetadataRetriever retriever = getRetriever(entity);
			if (retriever != null) {
				try {
					// getScaledFrameAtTime exists only from API 27, so older devices get the
					// unscaled frame and width and height are ignored.
					if (Build.VERSION.SDK_INT < 27) {
						long timeUs = (timeMs * 1000L) + 1L;
						return retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
					}
					long timeUs = 1L + (timeMs * 1000L);
					return retriever.getScaledFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, width, height);
				} catch (Exception ex) {
					Logger.error("VideoFrameParser", ex);
				} catch (OutOfMemoryError oom) {
					Logger.error("VideoFrameParser", oom);
				}
				return null;
			}
			return null;
		}
	}

	/**
	 * Returns width, height, duration and rotation in that order, reading the four keys by their
	 * numeric codes. Any value that is missing or fails to read is passed to StringUtil.parseInt
	 * with fallback 0. The raw strings are read under the lock and parsed after it is released.
	 */
	public int[] getVideoMetadata(ImageEntity entity) {
		String width;
		String height;
		String duration;
		String rotation;
		synchronized (this.lock) {
			MediaMetadataRetriever retriever = getRetriever(entity);
			width = null;
			height = null;
			duration = null;
			rotation = null;
			if (retriever != null) {
				try {
					width = retriever.extractMetadata(18);
					height = retriever.extractMetadata(19);
					duration = retriever.extractMetadata(9);
					rotation = retriever.extractMetadata(24);
				} catch (Exception e) {
					Logger.error("VideoFrameParser", e);
				}
			}
		}
		return new int[]{StringUtil.parseInt(width, 0), StringUtil.parseInt(height, 0), StringUtil.parseInt(duration, 0), StringUtil.parseInt(rotation, 0)};
	}

	public void release() {
		synchronized (this.lock) {
			try {
				if (this.retriever != null) {
					this.retriever.release();
				}
			} catch (Exception ex) {
				Logger.error("VideoFrameParser", ex);
			} finally {
				// Cleared even if release throws, so the next getRetriever always opens a fresh
				// retriever.
				this.retriever = null;
			}
		}
	}
}
