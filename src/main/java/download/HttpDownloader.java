/*
 * Downloads a request's URL over HTTP with OkHttp into a temporary file, then renames it onto the
 * target path. It returns 0 on success, 1 on failure and 3 when the CancelSignal fires. The loop
 * retries only after socket timeouts, up to the request's retry count, and every pass closes the
 * stream, file and response in finally. Progress goes to the DownloadListener as an initial offset
 * followed by per-chunk lengths. After the loop, the temp file's size is checked against the
 * expected total before finishDownload moves it into place.
 */
package download;

import android.os.SystemClock;
import android.util.Log;

import com.lb.library.ContextHolder;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;

import http.HttpClientHolder;
import http.HttpCodes;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import util.CancelSignal;
import util.FileUtils;
import util.IoUtils;
import util.Logger;
import util.ToastUtil;

public class HttpDownloader implements Downloader {
    @Override
    public int download(DownloadRequest request, CancelSignal signal, DownloadListener listener) {
        String realUrl = request.getUrl();
        if (Logger.debug) {
            Log.e("Downloader", "download start:" + realUrl);
        }
        // When the signal object also implements ResponseReceiver, it is given each Call before
        // execution and null in finally, so it only ever holds the call of the pass in progress.
        ResponseReceiver receiver = signal instanceof ResponseReceiver ? (ResponseReceiver) signal : null;
        String path = request.getTargetPath();
        int mode = request.getMode();
        long delay = request.getDelay();
        int retry = request.getRetries();
        File target = new File(path);
        File temp = new File(request.getTempPath());
        // succeed turns true only after a body has been read to its end or up to a cancel; r is 1
        // when the loop should try again after a timeout and 0 otherwise.
        boolean succeed = false;
        int r = 0;
        long totalSize = 0;
        while (!signal.isCancelled()) {
            Response response = null;
            InputStream is = null;
            RandomAccessFile raf = null;
            try {
                // mode 2 always downloads again; otherwise an existing non-empty target counts as done
                if (mode == 2 || (!target.exists() || target.length() <= 0)) {
                    request.prepare();
                    if (Logger.debug) {
                        Log.e("Downloader", "download realUrl:" + realUrl);
                    }
                    if (request.needsCdnCheck()) {
                        if (Logger.testMode) {
                            if (realUrl.contains("samplecdnone") || realUrl.contains("samplecdntwo")) {
                                ToastUtil.show(ContextHolder.getInstance().getContext(), "当前使用的是cdn服务器");
                            } else {
                                ToastUtil.show(ContextHolder.getInstance().getContext(), "当前使用的是OSS服务器, 请切换到cdn服务器");
                            }
                        }
                    }
                    Request.Builder builder = new Request.Builder()
                            .get().url(realUrl.replace(" ", "%20"));
                    long originalSize = 0;
                    // Mode 0 resumes: the bytes already in the temp file are kept and the server
                    // is asked for the rest. For example, a 1000-byte temp file sends bytes=1000-
                    // and writing starts at offset 1000.
                    if (mode == 0) {
                        originalSize = temp.length();
                        builder.header("range", "bytes=" + originalSize + "-");
                    }
                    Call call = HttpClientHolder.getInstance().getClient().newCall(builder.build());
                    if (receiver != null) {
                        receiver.onResponse(call);
                    }
                    if (!signal.isCancelled()) {
                        response = call.execute();
                        if (!signal.isCancelled()) {
                            int statusCode = response.code();
                            if (Logger.debug) {
                                Log.i("Downloader", "download response:" + realUrl + " code:" + statusCode);
                            }
                            if (HttpCodes.isSuccessful(statusCode)) {
                                ResponseBody body = response.body();
                                if (body != null) {
                                    MediaType mediaType = body.contentType();
                                    // 如果是html类型的, 并且不是由html结尾的, 则下载失败
                                    if (mediaType != null && "html".equals(mediaType.subtype())) {
                                        if (!realUrl.endsWith(".html")) {
                                            return 1;
                                        }
                                    }
                                    FileUtils.prepareFile(temp.getAbsolutePath(), mode != 0);
                                    is = body.byteStream();
                                    long contentLength = body.contentLength();
                                    // With the example above, a body of 4000 bytes gives totalSize
                                    // 5000, the full file size that the check after the loop
                                    // expects.
                                    totalSize = contentLength + originalSize;
                                    if (Logger.debug) {
                                        Log.i("Downloader", "download size:" + realUrl + " originalSize:" + originalSize + " totalSize:" + totalSize);
                                    }
                                    raf = new RandomAccessFile(temp, "rw");
                                    raf.seek(originalSize);
                                    // The first progress call gives the absolute offset, or 0 on a
                                    // retry, whose earlier chunks were already reported. Later
                                    // calls give only each chunk's length, so listeners must add
                                    // them up.
                                    listener.onProgress(realUrl, r == 1 ? 0 : originalSize, totalSize);
                                    byte[] buf = new byte[8192];
                                    int len;
                                    while ((len = is.read(buf)) != -1) {
                                        raf.write(buf, 0, len);
                                        if (signal.isCancelled()) {
                                            break;
                                        }
                                        listener.onProgress(realUrl, len, totalSize);
                                        if (Logger.testMode && delay > 0) {
                                            SystemClock.sleep(delay);
                                        }
                                    }
                                    succeed = true;
                                    // Resetting r after a full read makes the loop stop, even if
                                    // this pass followed a timeout.
                                    r = 0;
                                    if (signal.isCancelled()) {
                                        return 3;
                                    }
                                } else {
                                    return 1;
                                }
                            } else {
                                return 1;
                            }
                        } else {
                            return 3;
                        }
                    } else {
                        return 3;
                    }
                } else {
                    // Outside mode 2, an existing non-empty target is reported as fully
                    // downloaded, with its own length as both values, and no request is made.
                    long length = target.length();
                    listener.onProgress(realUrl, length, length);
                    return 0;
                }
            } catch (SocketTimeoutException ste) {
                // retry is post-decremented, so with getRetries() at 2 the first two timeouts set
                // r to 1 and loop again, and the third sets r to 0: three attempts in all.
                r = retry-- > 0 ? 1 : 0;
                Logger.error("Downloader", ste);
            } catch (Exception e) {
                Logger.error("Downloader", e);
                // Any other error ends the loop at once, without retrying.
                r = 0;
            } finally {
                if (receiver != null) {
                    receiver.onResponse(null);
                }
                IoUtils.close(is);
                IoUtils.close(raf);
                IoUtils.close(response);
            }
            if (r == 0) {
                break;
            }
        }

        if (signal.isCancelled()) {
            return 3;
        }
        if (Logger.debug) {
            Log.i("Downloader", "download result:" + realUrl + " succeed:" + succeed);
        }
        if (succeed) {
            long tempSize = temp.length();
            if (tempSize <= 0) {
                return 1;
            } else {
                // totalSize only counts as known when positive. If it is and the temp file
                // differs, for example 4990 bytes against 5000, the download fails and the temp
                // file stays in place.
                if (totalSize > 0 && tempSize != totalSize) {
                    return 1;
                }
                return finishDownload(request, temp, target);
            }
        } else {
            return 1;
        }
    }

    /**
     * Moves the finished temp file onto the target after FileUtils.prepareFile readies the target
     * path; a failed rename gives 1. Because it is protected, subclasses can replace this last
     * step.
     */
    protected int finishDownload(DownloadRequest request, File temp, File target) {
        FileUtils.prepareFile(target.getAbsolutePath(), true);
        if (!temp.renameTo(target)) {
            return 1;
        }
        return 0;
    }
}
