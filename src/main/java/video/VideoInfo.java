/*
 * Plain holder for a video's width, height, rotation, frame count, duration in microseconds and
 * file size.
 */
package video;

public class VideoInfo {
  private int width;
  private int height;
  private int rotation;
  private int frameCount;
  private long durationUs;
  private long fileSize;

  public int getFrameCount() {
    return frameCount;
  }

  public long getDurationUs() {
    return durationUs;
  }

  public int getHeight() {
    return height;
  }

  public int getRotation() {
    return rotation;
  }

  public int getWidth() {
    return width;
  }

  public void setFrameCount(int frameCount) {
    this.frameCount = frameCount;
  }

  public void setDurationUs(long durationUs) {
    this.durationUs = durationUs;
  }

  /** The duration in milliseconds, as the metadata gives it. */
  public void setDuration(int durationMs) {
    // Converts to microseconds with a long multiplier, so 1500 becomes 1500000 without int
    // overflow.
    this.durationUs = durationMs * 1000L;
  }

  public long getFileSize() {
    return fileSize;
  }

  public void setFileSize(long fileSize) {
    this.fileSize = fileSize;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public void setRotation(int rotation) {
    this.rotation = rotation;
  }

  public void setWidth(int width) {
    this.width = width;
  }
}
