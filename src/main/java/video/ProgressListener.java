package video;

/**
 * onProgress takes an int; ProgressDialog treats it as a percent.
 */
public interface ProgressListener {
  void onFinish();

  void onProgress(int i);
}
