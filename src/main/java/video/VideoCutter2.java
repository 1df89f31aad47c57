/*
 * Trims a source video to a millisecond range on a background thread, writing first to a cache
 * file and then moving or copying it to the output path, recording it and scanning it into the
 * media store. start2 stores the request and sets a static running flag. doCut picks a strategy by
 * trim length: a direct MP4 cut or transcoding for short ranges, a ladder of remux attempts ending
 * in transcoding for medium ones, and legacy remux alone for long ones. Progress and the result
 * reach the caller through a main-looper Handler, and one CancelSignal is checked between steps
 * and handed to each cutting call.
 */
package video;

import app.database.ImageCacheManager;
import util.CancelSignal;
import util.FileUtils;
import util.Logger;
import utils.StringUtil;
import event.DataRefreshEvent;
import org.greenrobot.eventbus.EventBus;
import media.BaseAdapter2;
import androidx.core.math.MathUtils;
import app.common.FileUtil;

import android.app.Application;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.ContextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import operation.FileCopyTask;
import operation.FileNode;

import resolver.DefaultResolver;

import task.RecordStore;
import task.TaskExecutor;

public class VideoCutter2 {
    private static final String TAG = "VideoCutter";

    // 正在剪切
    private static boolean running;

    public static boolean isRunning() {
        return running;
    }

    // 开始时间 ms单位
    private long startTime;

    // 结束时间 ms单位
    private long endTime;

    // 原始视频路径
    private String sourcePath;

    // 输出文件的路径
    private String outputPath;

    // 回调
    private CutCallback callback;

    // 素材
    private ImageEntity entity;

    /**
     * The same signal is passed to every cutting and remuxing call, and the handler checks it to
     * suppress callbacks after cancel().
     */
    private final CancelSignal canceller = new CancelSignal();

    /**
     * 读取视频元数据
     */
    private static VideoInfo readMetadata(String filePath) {
        // Any failure while reading is logged and leaves the strings null, so the matching fields
        // fall back to 0 below.
        MediaMetadataRetriever retriever = null;
        String rotationStr = null;
        String durationStr = null;
        String widthStr = null;
        String heightStr = null;

        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);

            rotationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        } catch (Exception e) {
            Logger.d(TAG, e);
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception e) {
                    Logger.d(TAG, e);
                }
            }
        }

        VideoInfo info = new VideoInfo();
        info.setWidth(StringUtil.parseInt(widthStr, 0));
        info.setHeight(StringUtil.parseInt(heightStr, 0));
        info.setRotation(StringUtil.parseInt(rotationStr, 0));
        info.setDuration(StringUtil.parseInt(durationStr, 0));
        // File.length() returns 0 for a missing file, and doCut then substitutes the entity size
        // when it has one.
        info.setFileSize(new File(filePath).length());
        return info;
    }


    /**
     * 取消剪切
     */
    public void cancel() {
        // This only raises the signal. The worker still finishes its current step and posts a
        // completion message, which resets running but skips onComplete.
        canceller.cancel();
    }

    /**
     * Bound to the main looper, so the callbacks run on the UI thread whichever thread posts.
     * Message 0 carries a Float progress value and message 1 a Boolean success flag.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 进度
                    if (!canceller.isCancelled() && callback != null) {
                        callback.onProgress((Float) msg.obj);
                    }
                    break;
                case 1:
                    if (!canceller.isCancelled() && callback != null) {
                        // On success the caller receives outputPath; on failure it receives null.
                        callback.onComplete(((boolean) msg.obj) ? outputPath : null);
                    }
                    // These are cleared even after cancellation, so running becomes false only
                    // once this message is delivered.
                    callback = null;
                    entity = null;
                    running = false;
                    break;
            }
        }
    };

    /**
     * 开始剪切视频
     */
    public void start2(ImageEntity entity, String path, long startTime, long endTime, CutCallback callback) {
        // A request made while another cut runs is dropped without any callback.
        if (running) {
            return;
        }
        this.sourcePath = entity.getPath();
        this.startTime = startTime;
        this.endTime = endTime;
        this.outputPath = path;
        this.entity = entity;
        this.callback = callback;
        running = true;
        // doCut runs on a plain new thread and reports back only through the handler.
        new Thread() {
            @Override
            public void run() {
                doCut();
            }
        }.start();
    }

    /**
     * 直接 remux 视频轨道
     */
    private boolean remuxVideo(MediaExtractor extractor, MediaMuxer muxer, VideoInfo info, long startTimeUs, long endTimeUs) {
        // With copyVideo true, the video track is added to the muxer here, before start(), because
        // a started MediaMuxer accepts no new tracks.
        MuxerParams param = collectTracks(extractor, muxer, true);
        if (!param.hasVideoExtractor() && !param.hasAudioMuxer()) {
            throw new IllegalStateException("no tracks");
        }

        try {
            muxer.start();
            if (param.hasVideoExtractor()) {
                // Video progress is scaled into 0–0.8, leaving 0.8–1.0 for the audio copy. For
                // example, 0.5 is reported as 0.4.
                GopRemuxer.GopRemuxResult result = GopRemuxer.remuxGop(extractor, muxer, param,
                        calcBufferSize(param, info), startTimeUs, endTimeUs, canceller,
                        progress -> handler.obtainMessage(0, progress * 0.8f).sendToTarget());
                // Returning true on cancel makes doCut stop the already started muxer; its
                // cancellation check then reports failure.
                if (canceller.isCancelled()) {
                    app.audio.VideoCutter.releaseCodec(param);
                    return true;
                }
                if (!result.success) {
                    throw new IllegalStateException("video remux failed");
                }
                // Audio is then cut over the bounds the remuxer actually produced rather than the
                // requested ones.
                startTimeUs = result.startUs;
                endTimeUs = result.endUs;
            }

            if (param.hasAudioMuxer() && !canceller.isCancelled()) {
                copyTracks(extractor, muxer, param, info, startTimeUs, endTimeUs);
            } else {
                app.audio.VideoCutter.releaseCodec(param);
            }
            return true;
        } catch (RuntimeException e) {
            app.audio.VideoCutter.releaseCodec(param);
            throw e;
        }
    }

    /**
     * legacy 方式 remux 视频轨道
     */
    private boolean remuxVideoLegacy(MediaExtractor extractor, MediaMuxer muxer, VideoInfo info, long startTimeUs, long endTimeUs) {
        // Follows the same steps as remuxVideo but uses LegacyRemuxer, and doCut uses it as the
        // next fallback.
        MuxerParams param = collectTracks(extractor, muxer, true);
        if (!param.hasVideoExtractor() && !param.hasAudioMuxer()) {
            throw new IllegalStateException("no tracks");
        }

        try {
            muxer.start();
            if (param.hasVideoExtractor()) {
                LegacyRemuxer.LegacyRemuxResult result = LegacyRemuxer.remuxLegacy(extractor, muxer, param,
                        calcBufferSize(param, info), startTimeUs, endTimeUs, canceller,
                        progress -> handler.obtainMessage(0, progress * 0.8f).sendToTarget());
                if (canceller.isCancelled()) {
                    app.audio.VideoCutter.releaseCodec(param);
                    return true;
                }
                if (!result.success) {
                    throw new IllegalStateException("video legacy remux failed");
                }
                startTimeUs = result.startUs;
                endTimeUs = result.endUs;
            }

            if (param.hasAudioMuxer() && !canceller.isCancelled()) {
                copyTracks(extractor, muxer, param, info, startTimeUs, endTimeUs);
            } else {
                app.audio.VideoCutter.releaseCodec(param);
            }
            return true;
        } catch (RuntimeException e) {
            app.audio.VideoCutter.releaseCodec(param);
            throw e;
        }
    }

    /**
     * 校验裁剪区间内的视频轨道，没有视频轨道时视为通过
     */
    private boolean trimVideoTrack(MediaExtractor extractor, long startTimeUs, long endTimeUs) {
        // A source without a video track passes. Any exception counts as invalid, so doCut skips
        // the GOP remux and goes straight to the legacy one.
        int videoTrack = findVideoTrack(extractor);
        if (videoTrack < 0) {
            return true;
        }

        try {
            return GopRemuxer.isTrimmedDurationValid(extractor, videoTrack, startTimeUs, endTimeUs, 2_000_000L, canceller);
        } catch (Exception e) {
            Logger.d(TAG, e);
            return false;
        }
    }

    /**
     * 查找视频轨道
     */
    private static int findVideoTrack(MediaExtractor extractor) {
        // Returns the index of the first track whose MIME starts with video/, or -1 when there is
        // none.
        int trackCount = extractor.getTrackCount();
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("video/")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 重新编码（仅视频，音频直接 remux）
     */
    private boolean remuxVideoOnly(MediaExtractor extractor, MediaMuxer muxer, VideoInfo info, long startTimeUs, long endTimeUs) {
        // With copyVideo false, the video track is not added yet. The transcoder's output format
        // is only known once encoding starts. The one-element array lets the lambda report that
        // the muxer was started.
        MuxerParams param = collectTracks(extractor, muxer, false);
        boolean[] muxingStarted = {false};

        try {
            if (param.hasVideoExtractor()) {
                // 选中视频轨道
                extractor.selectTrack(param.getVideoExtractorIndex());
                MediaFormat inputFormat = extractor.getTrackFormat(param.getVideoExtractorIndex());

                // 创建 TrackAdder
                VideoTranscoder.TrackAdder trackAdder = format -> {
                    // The TrackAdder adds the encoded track and starts the muxer in one step, so
                    // any track collectTracks added must already be in place.
                    param.setVideoMuxerIndex(muxer.addTrack(format));
                    muxer.start();
                    muxingStarted[0] = true;
                    return param.getVideoMuxerIndex();
                };

                // 执行视频转码
                boolean success = VideoTranscoder.transcode(
                        extractor, inputFormat, info, muxer,
                        startTimeUs, endTimeUs, canceller,
                        trackAdder, progress -> handler.obtainMessage(0, progress * 0.8f).sendToTarget()
                );

                // 取消选中视频轨道
                extractor.unselectTrack(param.getVideoExtractorIndex());

                // A failed transcode caused by cancellation is not an error. The caller learns
                // from the return value whether stop() is needed.
                if (!success && !canceller.isCancelled()) {
                    throw new IllegalStateException("video encode failed");
                }
            } else if (param.hasAudioMuxer()) {
                // 如果没有视频轨道，直接启动 muxer
                muxer.start();
                muxingStarted[0] = true;
            }

            // 复制音频轨道
            if (muxingStarted[0] && param.hasAudioMuxer() && !canceller.isCancelled()) {
                copyTracks(extractor, muxer, param, info, startTimeUs, endTimeUs);
            } else {
                app.audio.VideoCutter.releaseCodec(param);
            }
            return muxingStarted[0];
        } catch (Exception e) {
            app.audio.VideoCutter.releaseCodec(param);
            throw e;
        }
    }

    /**
     * 收集并复制轨道信息
     */
    private MuxerParams collectTracks(MediaExtractor extractor, MediaMuxer muxer, boolean copyVideo) {
        // Tracks whose MIME is null or neither audio nor video are ignored. The setters are called
        // for each matching track in index order.
        MuxerParams param = new MuxerParams();
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime != null) {
                if (mime.startsWith("audio/")) {
                    param.setAudioExtractorIndex(i);
                    param.setBufferSize(getMaxInputSize(format));
                } else if (mime.startsWith("video/")) {
                    param.setVideoExtractorIndex(i);
                    if (copyVideo) {
                        param.setVideoMuxerIndex(muxer.addTrack(format));
                    }
                    param.setBufferSize(getMaxInputSize(format));
                }
            }
        }

        // The audio track is handled by the shared helper after the loop, so the muxer is still
        // unstarted at this point.
        app.audio.VideoCutter.remuxAudioTrack(extractor, muxer, param);
        return param;
    }

    /**
     * 复制音视频轨道数据（cut + 进度回调）
     */
    private void copyTracks(MediaExtractor extractor, MediaMuxer muxer, MuxerParams param, VideoInfo info, long startTimeUs, long endTimeUs) {
        // With video, audio progress fills 0.8–1.0; without video, it fills 0–1. For example,
        // audio at 0.5 reports 0.9 with video and 0.5 without.
        boolean hasVideo = param.getVideoMuxerIndex() >= 0;
        float videoWeight = hasVideo ? 0.8f : 0f;
        float audioWeight = hasVideo ? 0.2f : 1f;
        app.audio.VideoCutter.cut(extractor, muxer, param, calcBufferSize(param, info),
                startTimeUs, endTimeUs, canceller,
                progress -> handler.obtainMessage(0, videoWeight + audioWeight * progress).sendToTarget());
    }

    /**
     * 计算缓冲区大小
     */
    private static int calcBufferSize(MuxerParams param, VideoInfo info) {
        // The buffer is the largest of the frame area, 2 MiB and the track's max input size, then
        // clamped to 2–16 MiB. For example, 1920×1080 gives 2073600, which becomes 2097152, while
        // 3840×2160 gives 8294400, kept as is unless the track asks for more.
        int bufferSize = info.getWidth() * info.getHeight();
        bufferSize = Math.max(param.getBufferSize(), Math.max(bufferSize, 2097152));
        return MathUtils.clamp(bufferSize, 2097152, 16777216);
    }

    /**
     * 获取最大输入大小
     */
    private static int getMaxInputSize(MediaFormat format) {
        // Yields 0 when the format omits the key, so calcBufferSize falls back to its other
        // bounds.
        return !format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE) ? 0 : format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
    }

    /**
     * 发布输出（重命名或复制 + 扫描）
     */
    private void publishOutput(String path, File tmpFile) {
        // path is the temp file in the cache, and the destination always comes from the outputPath
        // field.
        File destFile = new File(outputPath);
        File parentFile = destFile.getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }

        // Renaming is the fast path. It fails when, for example, source and destination sit on
        // different filesystems, and then the slower copy task below is used.
        if (tmpFile.renameTo(destFile)) {
            notifyFinished();
            return;
        }

        List<FileNode> nodes = new ArrayList<>();
        // The adapter supplies only the source path and the target path. It has no Uri or extra
        // data.
        nodes.add(new FileNode(new BaseAdapter2() {
            @Override
            public Uri getUri(int type) {
                return null;
            }

            @Override
            public String getTargetPath() {
                return outputPath;
            }

            @Override
            public String getExtra() {
                return null;
            }


            @Override
            public String getPath() {
                return path;
            }
        }));
        FileCopyTask task = new FileCopyTask(ContextHolder.getInstance().getApplication(), nodes);
        task.setResolver(new DefaultResolver());
        task.setOption(null);
        task.setListener(new FileCopyTask.Listener() {
            @Override
            public void onFinished(List items, int count) {
                // A zero count means nothing was copied, so failure is reported directly to the
                // handler.
                if (count > 0) {
                    notifyFinished();
                } else {
                    handler.obtainMessage(1, Boolean.FALSE).sendToTarget();
                }
            }
        });
        TaskExecutor.getInstance().execute(task);

    }

    /**
     * 通知完成
     */
    private void notifyFinished() {
        // onCutSuccess can block for up to three seconds waiting for the media scan. When called
        // on the main looper, it is moved to a new thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread() {
                @Override
                public void run() {
                    onCutSuccess();
                }
            }.start();
        } else {
            onCutSuccess();
        }
    }

    /**
     * 释放 Extractor
     */
    private void releaseExtractor(MediaExtractor extractor) {
        // Null is accepted, and release errors are only logged so the finally block in doCut
        // always releases both objects.
        if (extractor != null) {
            try {
                extractor.release();
            } catch (Exception e) {
                Logger.d(TAG, e);
            }
        }
    }

    /**
     * 释放 Muxer
     */
    private void releaseMuxer(MediaMuxer muxer) {
        if (muxer != null) {
            try {
                muxer.release();
            } catch (Exception e) {
                Logger.d(TAG, e);
            }
        }
    }

    /**
     * 视频剪切
     */
    private void doCut() {
        // The temp file takes the output file's name inside the cache Trim directory, so only the
        // final publish touches the destination.
        String path = FileUtil.getCachePath("Trim") + new File(outputPath).getName();
        File tmpFile = new File(path);
        MediaExtractor extractor = null;
        MediaMuxer muxer = null;
        try {
            FileUtils.prepareFile(path, true);

            VideoInfo info = readMetadata(sourcePath);
            // The entity's size is used when the file length could not be read.
            if (info.getFileSize() <= 0 && entity != null && entity.getSize() > 0) {
                info.setFileSize(entity.getSize());
            }
            // The extractor and muxer work in microseconds. For example, 1500 ms becomes 1500000
            // µs, while trimDuration stays in milliseconds.
            long startTimeUs = startTime * 1000;
            long endTimeUs = endTime * 1000;
            long trimDuration = endTime - startTime;

            boolean cutOk = false;
            // muxer 已启动，结束时需要 stop
            boolean muxerStarted = false;

            // 阶段0: kernel cut
            if (trimDuration <= 20000) {
                // For ranges up to 20 s, MP4 sources first try VideoCutter.cut, whose progress is
                // reported unscaled. Other formats go straight to transcoding.
                if (FileUtil.isMp4Path(sourcePath)) {
                    cutOk = VideoCutter.cut(sourcePath, path, startTime, endTime, canceller,
                            progress -> handler.obtainMessage(0, (float) progress).sendToTarget());
                }

                if (!cutOk && !canceller.isCancelled()) {
                    // The fallback removes any partial output from the failed cut before opening a
                    // fresh extractor and muxer on the same path.
                    FileUtils.delete(path, true);
                    extractor = new MediaExtractor();
                    extractor.setDataSource(sourcePath);
                    muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                    // The rotation read from metadata is carried over as the orientation hint of
                    // the new file.
                    muxer.setOrientationHint(info.getRotation());
                    muxerStarted = remuxVideoOnly(extractor, muxer, info, startTimeUs, endTimeUs);
                }
            } else {
                // Longer ranges always need the extractor and muxer, so they are opened before the
                // strategy is chosen.
                extractor = new MediaExtractor();
                extractor.setDataSource(sourcePath);
                muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                muxer.setOrientationHint(info.getRotation());

                // For ranges of 20–120 s the steps are validation, then GOP remux, then legacy
                // remux, then transcoding, each tried only if the last did not succeed and no
                // cancel arrived.
                if (trimDuration <= 120000) {
                    boolean durationOk = trimVideoTrack(extractor, startTimeUs, endTimeUs);
                    if (durationOk && !canceller.isCancelled()) {
                        try {
                            cutOk = remuxVideo(extractor, muxer, info, startTimeUs, endTimeUs);
                        } catch (Exception e) {
                            Logger.d(TAG, e);
                            // A failed attempt may have started the muxer and selected extractor
                            // tracks, so both are released and reopened on a cleared file before
                            // the next attempt.
                            releaseExtractor(extractor);
                            releaseMuxer(muxer);
                            extractor = null;
                            muxer = null;
                            FileUtils.delete(path, true);
                            extractor = new MediaExtractor();
                            extractor.setDataSource(sourcePath);
                            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                            muxer.setOrientationHint(info.getRotation());
                        }
                    }

                    if (!cutOk && !canceller.isCancelled()) {
                        try {
                            cutOk = remuxVideoLegacy(extractor, muxer, info, startTimeUs, endTimeUs);
                        } catch (Exception e) {
                            Logger.d(TAG, e);
                            releaseExtractor(extractor);
                            releaseMuxer(muxer);
                            extractor = null;
                            muxer = null;
                            FileUtils.delete(path, true);
                            extractor = new MediaExtractor();
                            extractor.setDataSource(sourcePath);
                            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                            muxer.setOrientationHint(info.getRotation());
                        }
                    }

                    if (!cutOk && !canceller.isCancelled()) {
                        muxerStarted = remuxVideoOnly(extractor, muxer, info, startTimeUs, endTimeUs);
                    } else {
                        // When a remux succeeded, or a cancel arrived with the muxer already
                        // started, cutOk decides whether stop() is called.
                        muxerStarted = cutOk;
                    }
                } else {
                    // legacy remux
                    try {
                        // A failure here releases the muxer and deletes the temp file; muxerStarted
                        // stays false and the missing-output check reports it.
                        muxerStarted = remuxVideoLegacy(extractor, muxer, info, startTimeUs, endTimeUs);
                    } catch (Exception e) {
                        Logger.d(TAG, e);
                        releaseMuxer(muxer);
                        muxer = null;
                        FileUtils.delete(path, true);
                    }
                }
            }

            // stop() finalises the MP4. When the muxer never started, it is only released in the
            // finally block.
            if (muxerStarted) {
                muxer.stop();
            }

            // A cancel, or a missing or empty temp file, is reported as failure without
            // publishing.
            if (canceller.isCancelled() || !tmpFile.exists() || tmpFile.length() <= 0) {
                handler.obtainMessage(1, Boolean.FALSE).sendToTarget();
                return;
            }

            publishOutput(path, tmpFile);
        } catch (Exception e) {
            // Any exception from setup or a strategy ends as a failure message. The finally block
            // releases both objects even after publishOutput has handed off a copy task.
            handler.obtainMessage(1, Boolean.FALSE).sendToTarget();
        } finally {
            releaseExtractor(extractor);
            releaseMuxer(muxer);
        }
    }

    /**
     * 更新媒体库记录
     */
    private void insertMediaStore() {
        // Nothing is recorded or scanned when the published file is missing or empty.
        File file = new File(outputPath);
        if (!file.exists() || file.length() <= 0) {
            return;
        }

        ImageEntity cutEntity = buildEntity(file);
        if (cutEntity != null) {
            try {
                // The record is keyed by the output path. A failure here is logged and the media
                // scan still runs.
                RecordStore.getInstance().put(outputPath, ImageCacheManager.toRecord(cutEntity));
            } catch (Exception e) {
                Logger.d(TAG, e);
            }
        }

        scanMediaFile();
    }

    private ImageEntity buildEntity(File file) {
        // entity is still set at this point because the completion message that clears it is
        // posted after insertMediaStore.
        if (entity == null) {
            return null;
        }
        ImageEntity cutEntity = entity.copy();
        // The copy starts from the source metadata. Identity, time and location fields are reset
        // so the cut is stored as a new item.
        cutEntity.setId(0L);
        cutEntity.setCollectTime(0L);
        cutEntity.setLockTime(0L);
        cutEntity.setTrashTime(0L);
        cutEntity.setDateTaken(0L);

        cutEntity.setPath(outputPath);
        cutEntity.setSize(file.length());
        cutEntity.setDateAdded(System.currentTimeMillis());
        cutEntity.setLastModified(file.lastModified());
        cutEntity.setBucketId(FileUtil.getParentHash(outputPath));

        File parentFile = file.getParentFile();
        if (parentFile != null) {
            cutEntity.setBucketName(parentFile.getName());
        }

        // The duration is the requested range, never negative. For example, 3000 to 8000 ms gives
        // 5000.
        cutEntity.setDuration(Math.max(endTime - startTime, 0L));
        cutEntity.setOrientation(0);
        cutEntity.setAddress(null);
        cutEntity.setLabel(null);
        return cutEntity;
    }

    private void scanMediaFile() {
        Application app = ContextHolder.getInstance().getApplication();
        if (app == null) {
            return;
        }

        // The latch waits up to three seconds for the scan callback. On a timeout the flow simply
        // continues, and an interrupt is restored on the thread.
        CountDownLatch latch = new CountDownLatch(1);
        try {
            MediaScannerConnection.scanFile(
                    app,
                    new String[]{outputPath},
                    new String[]{"video/mp4"},
                    (path, uri) -> latch.countDown()
            );
            latch.await(3000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            Logger.d(TAG, e);
        }
    }

    private void onCutSuccess() {
        // The record, the scan and the refresh event all come before the success message, so when
        // onComplete runs the new file is already recorded and the scan has finished or timed out.
        insertMediaStore();
        EventBus.getDefault().post(DataRefreshEvent.create(0));
        handler.obtainMessage(1, Boolean.TRUE).sendToTarget();
    }
}
