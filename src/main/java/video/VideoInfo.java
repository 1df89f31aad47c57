package video;

/**
 * Holds dimensions, rotation, frame count and duration; every field stays 0 until it is set.
 */
public class VideoInfo {
  private int width;
  private int height;
  private int rotation;
  private int frameCount;
  private long durationUs;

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
