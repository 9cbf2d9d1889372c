/*
 * Runs a video export as an Rx chain and reports it to a ResultObserver. export() first prepares
 * the bean on an io thread, adding watermark effect ids, and notifies an optional ExportCallback.
 * It then runs exportPipeline, which has three steps: an optional clip of the source video; a step
 * that copies the engine's filter config into the bean and removes the watermark effects; and
 * doExport, which builds a MediaProcessor and blocks until it ends. Results and failures arrive on
 * the main thread, where the exporting flag and the CompositeDisposable of running exports are
 * updated. cancel() disposes every tracked export.
 */
package app.videoedit.export;

import android.content.Context;
import android.text.TextUtils;

import app.ar.filter.EffectEngine;
import app.media.util.FileUtils;
import app.jalvevan.JalveVan;
import app.video.editor.FfmpegHelper;

import com.zalsaza.audio.FFTProcessor;
import com.zalsaza.ymrmodel.MediaSampleExtraInfo;
import com.yy.bi.videoeditor.bean.VideoExportBean;

import androidx.annotation.NonNull;

import com.zalsaza.mediarecord.MediaListener;
import app.mediasdk.api.processor.MediaProcessor;
import app.media.sdk.rhythm.RhythmCallback;
import app.mediasdk.audio.AudioReader;
import app.media.mixer.AudioMixer;
import app.mediasdk.util.path.AudioPathUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import app.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExportVideoHandler {
    private static final String TAG = "ExportVideoHandler";
    /**
     * The application context is taken from the given context, so the handler does not keep the
     * context that was passed in.
     */
    public final Context appContext;
    /**
     * True from subscription until a result or failure reaches the main-thread observer; all
     * exports on this handler share it.
     */
    public boolean exporting = false;
    /**
     * Holds each export's ExportVideoDisposable while it runs, so cancel() can dispose it.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    public ExportVideoHandler(Context context) {
        appContext = context.getApplicationContext();
    }

    public boolean isExporting() {
        return exporting;
    }

    public void export(EffectEngine effectEngine, VideoExportBean videoExportBean,
            ResultObserver<String> callback, ExportCallback exportCallback) {
        // Wraps the caller's callback, which receives forwarded events until the wrapper is
        // disposed.
        ExportVideoDisposable disposable = new ExportVideoDisposable(callback);
        // Final observer of the chain: it updates the exporting flag and the tracked disposables
        // before forwarding each event to the wrapper.
        ResultObserver<String> downstream = new ResultObserver<String>() {
            @Override
            public void onFailure(Throwable e) {
                Logger.error(TAG, "save onFailure", e);
                exporting = false;
                disposable.onFailure(e);
                removeDisposable(disposable);
            }

            @Override
            public void onProgressChanged(int progress) {
                super.onProgressChanged(progress);
                disposable.onProgressChanged(progress);
            }

            @Override
            public void onResult(String s) {
                exporting = false;
                // The callback gets the bean's dstPath, the same value the pipeline's final map
                // emits.
                disposable.onResult(videoExportBean.dstPath);
                // CompositeDisposable.delete removes the entry without disposing it, since the
                // export has already finished.
                removeDisposable(disposable);
            }

            @Override
            public void onSubscribe(Disposable d) {
                exporting = true;
                disposable.setUpstream(d);
                addDisposable(disposable);
                // Passes the wrapper instead of d, so a caller who disposes it also unblocks the
                // export wait and releases the processor.
                disposable.onSubscribe(disposable);
            }
        };
        prepareBean(effectEngine, videoExportBean)
                .observeOn(Schedulers.io())
                .doOnNext(item -> {
                    if (exportCallback != null) {
                        exportCallback.onBeanReady(videoExportBean);
                    }
                })
                .flatMap(item -> startExport(effectEngine, videoExportBean, disposable, item))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(downstream);
    }

    public final void addDisposable(Disposable disposable) {
        this.disposables.add(disposable);
    }

    public final void removeDisposable(Disposable disposable) {
        if (disposable != null && this.disposables != null) {
            this.disposables.delete(disposable);
        }
    }

    /**
     * Returns the pipeline for the given bean; the fourth parameter is the same object as item.
     */
    private ObservableSource<String> startExport(
            EffectEngine wrapper, VideoExportBean item,
            ExportVideoDisposable disposable, VideoExportBean videoExportBean) throws Exception {
        return exportPipeline(wrapper, item, disposable);
    }

    public final Observable<VideoExportBean> prepareBean(
            EffectEngine wrapper, VideoExportBean item) {
        // Subscribes on the main thread, then runs the watermark lookup on an io thread.
        return Observable.just(wrapper)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .map(new WatermarkMapper(item));
    }

    public static VideoExportBean applyWatermark(VideoExportBean videoExportBean, EffectEngine wrapper) throws Exception {
        List<Integer> watermarkIds;
        // Ids are looked up only when the flag equals 1; if the flag differs, or the lookup gives
        // null or empty, watermarkEffectIds keeps its previous value.
        if (videoExportBean.watermark == 1) {
            watermarkIds = JalveVan.getInstance().getWatermark().loadIndexes(wrapper, videoExportBean.videoDuration);
        } else {
            watermarkIds = null;
        }
        if (watermarkIds != null && !watermarkIds.isEmpty()) {
            videoExportBean.watermarkEffectIds = new ArrayList<>(watermarkIds);
        }
        return videoExportBean;
    }

    public final Observable<String> exportPipeline(
            EffectEngine wrapper, VideoExportBean item, @NonNull ExportVideoDisposable disposable) {
        // Emits an "export" signal once the source video is ready; the signal only triggers the
        // next stages.
        Observable<String> source = Observable.create(emitter -> {
                    // Clipping happens only when effect mapping is on and the duration is
                    // positive; it keeps the range from 0 to that duration.
                    if (item.videoEditBean.useEffectMapping &&
                            item.videoEditBean.videoDuration > 0) {
                        String srcVideoPath = item.videoEditBean.srcVideoPath;
                        // For example, "/d/v.mp4" becomes "/d/v_1.mp4", and "/d/v" becomes
                        // "/d/v_1.mp4".
                        String dstPath = srcVideoPath.contains(".mp4")
                                ? srcVideoPath.replace(".mp4", "_1.mp4") : srcVideoPath + "_1.mp4";
                        FfmpegHelper ffmpegHelper = new FfmpegHelper();
                        ffmpegHelper.setMediaListener(new MediaListener() {
                            @Override
                            public void onExtraInfo(int what, String message) {
                            }

                            @Override
                            public void onProgress(float progress) {
                            }

                            @Override
                            public void onEnd() {
                                Logger.debug(TAG, "ExportVideoHandler.export.onEnd()");
                                ffmpegHelper.release();
                                // The clipped file replaces the source, so later stages read the
                                // same srcVideoPath and get the clipped video.
                                FileUtils.moveFile(dstPath, srcVideoPath);
                                emitter.onNext("export");
                            }

                            @Override
                            public void onError(int code, String message) {
                                Logger.debug(TAG, "ExportVideoHandler.export.onError(),"
                                        + code + "," + message);
                                ffmpegHelper.release();
                                // A clip failure still emits, so the export continues with the
                                // unclipped source.
                                emitter.onNext("export");
                            }
                        });
                        Logger.debug(TAG, "begin clip video");
                        ffmpegHelper.clipVideo(srcVideoPath, 0,
                                (int)item.videoEditBean.videoDuration, dstPath);
                        Logger.debug(TAG, "end clip video");
                    } else {
                        emitter.onNext("export");
                    }
                });
        source = source.observeOn(Schedulers.io())
                .doOnNext(signal -> {
                    Logger.info(TAG, "apply export");
                    if (wrapper == null) {
                        throw new Exception("playerFilterSessionWrapper is null");
                    }

                    if (item == null) {
                        throw new Exception("videoExportBean is null");
                    }
                    // Read before the watermark effects are removed below, so item.filter is taken
                    // while those effects are still in the engine.
                    String filterConfig = wrapper.getFilterConfig();
                    Logger.info(TAG, "filterConfig=>" + filterConfig);
                    item.filter = filterConfig;
                    if (item.watermark == 1) {
                        if (!item.watermarkEffectIds.isEmpty()) {
                            for (Integer id : item.watermarkEffectIds) {
                                wrapper.removeEffect(id);
                            }
                            // Emptying the list keeps a later pass of this step from removing the
                            // same ids again.
                            item.watermarkEffectIds = Collections.emptyList();
                        }
                    }
                }).observeOn(Schedulers.io())
                .doOnNext(signal -> doExport(item, disposable, signal))
                .map(signal -> {
                    Logger.info(TAG, "end export");
                    return item.dstPath;
                });
        return source;
    }

    private void doExport(
            VideoExportBean videoExportBean,
            ExportVideoDisposable disposable,
            String filter) throws Exception {
        Logger.info(TAG, "start export");
        if (appContext == null) {
            throw new Exception("mContext is null");
        }
        if (videoExportBean != null && videoExportBean.videoEditBean != null) {
            String desPath = videoExportBean.dstPath;
            String srcPath = videoExportBean.videoEditBean.srcVideoPath;
            if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(desPath)) {
                throw new Exception("srcPath or desPath is empty!");
            }
            File bgVideoFile = new File(srcPath);
            if (!bgVideoFile.exists()) {
                throw new Exception("bg video is no find");
            }
            AudioMixer audioMixer = new AudioMixer(appContext);
            String bgMusicPath = videoExportBean.videoEditBean.bgMusicPath;
            float bgVideoVolRate = videoExportBean.videoEditBean.bgVideoVolRate;
            float bgMusicVolRate = videoExportBean.videoEditBean.bgMusicVolRate;
            audioMixer.setMusicVolume(bgMusicVolRate);
            audioMixer.setVideoVolume(bgVideoVolRate);
            // Magic audio comes first; the background music path is used only when no magic audio
            // path is set.
            if (!AudioPathUtils.isEmpty(videoExportBean.magicAudioFilePath)) {
                audioMixer.setMagicAudioPath(videoExportBean.magicAudioFilePath);
            } else if (!TextUtils.isEmpty(bgMusicPath)) {
                audioMixer.setMusicPath(bgMusicPath);
            }
            int bitrate = videoExportBean.getVideoBitrate();
            // Looks for a model/of_face directory beside the source, so "/d/v.mp4" gives
            // "/d/model/of_face"; the path is passed on only if that directory exists.
            File file = new File(new File(videoExportBean.videoEditBean.srcVideoPath).getParent()
                    + File.separator + "model" + File.separator + "of_face");
            String giaPath = null;
            if (file.exists()) {
                giaPath = file.getPath();
            }
            MediaProcessor processor = new MediaProcessor(appContext, srcPath, desPath, audioMixer,
                    true, false, giaPath);
            processor.setEncodeType(21);
            // Divided by 1000, so a bitrate of 4000000 is passed as 4000.0.
            processor.setBitrate(bitrate / 1000.0F);
            RhythmSampler sampler = null;
            // The sampler reads bgMusicPath to give the processor rhythm data; it is released
            // after the wait below.
            if (videoExportBean.videoEditBean.needFrequency) {
                sampler = new RhythmSampler(videoExportBean.videoEditBean.bgMusicPath);
                processor.setRhythmCallback(sampler);
            }
            if (!TextUtils.isEmpty(videoExportBean.filter)) {
                processor.setFilter(videoExportBean.filter);
                processor.getFilter().setConfig(videoExportBean.filter);
            }
            // Listener and processor are attached to the disposable before export, so onEnd and
            // onError release the latch and dispose() can stop this processor.
            processor.setMediaListener(disposable);
            disposable.setProcessor(processor);
            Exception exportError = null;
            try {
                processor.export();
            } catch (Exception e) {
                // A synchronous failure releases the latch so that await cannot hang. success
                // stays false, so this exception is thrown unless the export was disposed.
                exportError = e;
                disposable.getLatch().countDown();
            }
            try {
                // Blocks the io thread until onEnd, onError, dispose or a synchronous failure
                // counts the latch down.
                disposable.getLatch().await();
            } catch (InterruptedException e) {
                // On interruption the latch is released and execution goes on; the outcome check
                // below then uses whatever the listener recorded.
                disposable.getLatch().countDown();
                Logger.error(TAG, "export error ", e);
            }
            if (sampler != null) {
                sampler.release();
            }
            // Released here in case dispose() never ran; the synchronized null check turns a later
            // background release into a no-op.
            disposable.releaseProcessor();
            // Throws only when the run failed and was not disposed; the listener's error is used
            // first, then the synchronous exception, then a generic one.
            if (!disposable.isSuccess() && !disposable.isDisposed()) {
                Exception err = disposable.getError();
                if (err == null) {
                    err = exportError;
                }
                if (err == null) {
                    err = new Exception("export end error");
                }
                throw err;
            }
            return;
        }
        throw new Exception("videoExportBean or videoEditBean is null");
    }

    /**
     * CompositeDisposable.clear disposes every tracked export and empties the set, and the handler
     * can still start new exports afterwards.
     */
    public void cancel() {
        if (this.disposables != null) {
            this.disposables.clear();
        }
    }

    public interface ExportCallback {
        void onBeanReady(VideoExportBean videoExportBean);
    }

    /**
     * Rhythm callback that runs an FFT over the background music in step with the processor's
     * sample timestamps and attaches the spectrum to the sampled frames.
     */
    public static class RhythmSampler implements RhythmCallback {

        public AudioReader audioReader;

        public FFTProcessor fftProcessor;
        /**
         * frameCounter counts calls to onSampleTimed; readOffset is the read position, advanced in
         * the same units it is compared with against deltaMS.
         */
        public int frameCounter = 0;
        public int readOffset = 0;

        public RhythmSampler(String path) {
            this.fftProcessor = new FFTProcessor();
            this.fftProcessor.setFftSize(1024);
            this.fftProcessor.setEnabled(true);
            this.audioReader = new AudioReader(Integer.MAX_VALUE);
            this.audioReader.open(path, 0, -1, false);
            this.audioReader.seek(0);
        }

        @Override
        public void onSample(MediaSampleExtraInfo mediaSampleExtraInfo) {

        }

        @Override
        public void onSampleTimed(MediaSampleExtraInfo mediaSampleExtraInfo, long deltaMS) {
            Logger.info(TAG, "sample deltaMS " + deltaMS);

            // skip every other frame
            if (++frameCounter % 2 != 1) {
                return;
            }

            byte[] buffer = new byte[3528];
            // Reads until readOffset is within 20 of deltaMS: with deltaMS 100 and full reads,
            // readOffset goes 0, 20, 40, 60, 80 and then stops, after four reads.
            while (readOffset + 20 < deltaMS) {
                Logger.info(TAG, "read start position " + readOffset);
                int readBytes = audioReader.read(buffer, buffer.length, readOffset);
                if (readBytes <= 0) {
                    break;
                }

                this.fftProcessor.process(buffer, 0, readBytes, 2);
                // A full 3528-byte read advances by 20 and 1764 bytes by 10; fewer than 177 bytes
                // gives 0, which ends the loop so it cannot spin.
                int frameCount = 20 * readBytes/buffer.length;
                if (frameCount <= 0) {
                    break;
                }
                readOffset += frameCount;
            }

            applySpectrum(mediaSampleExtraInfo);
        }

        public void release() {
            this.fftProcessor.release();
            this.audioReader.close();
        }

        public final void applySpectrum(MediaSampleExtraInfo mediaSampleExtraInfo) {
            if (mediaSampleExtraInfo != null) {
                // Fetches 512 spectrum values and scales each by 255 into a byte, so 0.5 becomes
                // 127.
                float[] raw = new float[512];
                byte[] data = new byte[512];
                this.fftProcessor.getSpectrum(raw, raw.length);
                for (int i = 0; i < 512; i++) {
                    byte db = (byte)(raw[i] * 255);
                    if (db < Byte.MIN_VALUE || db > Byte.MAX_VALUE) {
                        continue;
                    }
                    data[i] = db;
                }
                Logger.debug(TAG, "spectrum data " + data);
                mediaSampleExtraInfo.setRhythmFrequencyData(data);
            }
        }
    }
}
