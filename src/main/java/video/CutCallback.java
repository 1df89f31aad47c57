/*
 * Receives float progress updates and a path when the work completes.
 */
package video;

public interface CutCallback {
    void onProgress(float progress);

    void onComplete(String path);

}
