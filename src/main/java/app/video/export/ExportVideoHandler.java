/*
 * Runs a video export as an RxJava chain and reports the result to the caller's observer on the
 * main thread. startExport first calls applyFilter on an io thread; in export mode 1 this adds
 * watermark effects and records their ids. The pipeline then copies the engine's session id into
 * the bean, removes the recorded effects, and calls executeExport, which configures a
 * MediaProcessor and blocks on the ExportDisposable latch until the export ends, fails or is
 * cancelled. The exporting flag and a composite of active exports are shared across calls, so
 * clearDisposables can cancel every running export.
 */
package app.video.export;

import android.content.Context;
import android.text.TextUtils;

import com.zalsaza.audio.FFTProcessor;
import com.zalsaza.ymrmodel.MediaSampleExtraInfo;

import androidx.annotation.NonNull;

import app.filecache.WaterMaskUtil;
import app.log.Logger2;
import com.yy.mobile.util.StringUtils;
import app.mediasdk.audio.AudioReader;
import app.ar.filter.EffectEngine;
import app.media.mixer.AudioMixer;
import app.media.sdk.rhythm.RhythmCallback;
import app.mediasdk.api.processor.MediaProcessor;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;

/**
 * 导出视频类
 */

public class ExportVideoHandler {

    public final Context appContext;
    /**
     * Holds the ExportDisposable of each running export. Clearing the composite disposes every
     * entry, and removing one through removeDisposable disposes it too.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set when an export subscribes and reset only by the success and failure callbacks.
     */
    public boolean exporting;

    public ExportVideoHandler(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Only export mode 1 adds watermarks. startTime is passed as text when positive and as an
     * empty string otherwise, and any returned ids are copied into the bean so they can be removed
     * later.
     */
    private VideoExportBean2 fetchAudioSamples(VideoExportBean2 videoExportBean,
                                               EffectEngine playerFilterSessionWrapper) throws Exception {
        List<Integer> filterIds = null;
        if (videoExportBean.exportMode == 1) {
            filterIds = WaterMaskUtil.getInstance().addWatermarkForDuration(playerFilterSessionWrapper,
                    appContext, videoExportBean.startTime > 0 ? videoExportBean.startTime + "" : "", videoExportBean.audioType);
        }
        if (filterIds != null && filterIds.size() > 0) {
            videoExportBean.filterIds = new ArrayList<>(filterIds);
        }
        return videoExportBean;
    }

    /**
     * Runs on an io thread and blocks it until the latch opens. It validates the context and bean,
     * mixes the audio, configures the processor, sets the ExportDisposable as its listener and
     * starts the export. It throws when inputs are missing, when the source file does not exist,
     * or when the export did not finish and was not cancelled.
     */
    private void executeExport(VideoExportBean2 videoExportBean,
                               ExportDisposable exportDisposable, String s) throws Exception {
        String srcPath;
        String desPath;
        String audioPath;
        float audioVolume;
        if (this.appContext != null) {
            if (videoExportBean != null && videoExportBean.editBean != null) {
                desPath = videoExportBean.outputPath;
                srcPath = videoExportBean.editBean.inputPath;
                audioPath = videoExportBean.editBean.audioPath;
                audioVolume = videoExportBean.editBean.audioVolume;
            } else {
                throw new Exception("videoExportBean or videoEditBean is null");
            }
        } else {
            throw new Exception("mContext is null");
        }

        MediaProcessor mediaProcessor;
        if (!TextUtils.isEmpty(srcPath) && !TextUtils.isEmpty(desPath)) {
            if (!new File(srcPath).exists()) {
                throw new Exception("bg video is no find");
            } else {
                AudioMixer audioMixer = new AudioMixer(this.appContext);
                audioMixer.setVideoVolume(videoExportBean.editBean.videoVolume);
                audioMixer.setMusicVolume(audioVolume);
                // A non-empty background music path takes precedence over the edit bean's audio
                // path; when both are empty, no music path is set.
                if (!StringUtils.isEmpty(videoExportBean.bgMusicPath)) {
                    audioMixer.setMusicPath(videoExportBean.bgMusicPath);
                } else if (!TextUtils.isEmpty(audioPath)) {
                    audioMixer.setMusicPath(audioPath);
                }

                // The duration is in milliseconds and is converted to seconds for the processor,
                // so 1200 becomes 1.2.
                int duration = videoExportBean.getDurationMs();
                mediaProcessor = new MediaProcessor(this.appContext, srcPath, desPath,
                        audioMixer, true, false, null);
                int FRAME_RATE_21 = 21;
                mediaProcessor.setFrameRate(FRAME_RATE_21);
                mediaProcessor.setDuration((float) duration / 1000.0F);
                RhythmExtractor extractor = null;
                // With rhythm on, the extractor decodes the edit bean's audio path even when a
                // background music path was mixed in instead.
                if (videoExportBean.withRhythm) {
                    extractor = new RhythmExtractor(videoExportBean.editBean.audioPath);
                    mediaProcessor.setRhythmCallback(extractor);
                }

                if (!TextUtils.isEmpty(videoExportBean.filterSessionId)) {
                    mediaProcessor.setFilterSessionId(videoExportBean.filterSessionId);
                    mediaProcessor.getEffectEngine().setSessionId(videoExportBean.filterSessionId);
                }

                // The listener and the back-reference must both be set before export, so that
                // callbacks reach the disposable and dispose can stop this processor.
                mediaProcessor.setMediaListener(exportDisposable);
                exportDisposable.setMediaProcessor(mediaProcessor);

                // If export throws, the latch is opened here so the wait below returns at once.
                // finished is still false, so unless the export was cancelled, the method then
                // throws the generic end error.
                try {
                    mediaProcessor.export();
                } catch (Exception e) {
                    exportDisposable.getLatch().countDown();
                    e.printStackTrace();
                }

                // 阻塞等待导出结束、出错或被取消
                try {
                    // An interrupt is treated like completion: the latch is opened and the outcome
                    // checks below still run.
                    exportDisposable.getLatch().await();
                } catch (InterruptedException e) {
                    exportDisposable.getLatch().countDown();
                    e.printStackTrace();
                }

                if (extractor != null) {
                    extractor.release();
                }

                exportDisposable.stopMediaProcessor();
                // Cancellation suppresses errors, so a disposed export returns normally. Otherwise
                // the error the processor recorded is thrown, or a generic one if none was
                // recorded.
                if (!exportDisposable.isFinished() && !exportDisposable.isDisposed()) {
                    Exception error = exportDisposable.getError();
                    if (error == null) {
                        error = new Exception("export end error");
                    }

                    throw error;
                }
            }
        } else {
            throw new Exception("srcPath or desPath is empty!");
        }
    }

    /**
     * Ignores its last argument, which is the same object as the bean because applyFilter returns
     * its input.
     */
    private ObservableSource buildExportChain(final EffectEngine playerFilterSessionWrapper,
                                              final VideoExportBean2 videoExportBean,
                                              final ExportDisposable exportDisposable,
                                              VideoExportBean2 videoExportBean2) throws Exception {
        return buildExportPipeline(playerFilterSessionWrapper, videoExportBean, exportDisposable);
    }

    public final void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public final void removeDisposable(Disposable disposable) {
        if (disposable != null && disposables != null) {
            disposables.remove(disposable);
        }
    }

    public final Observable<VideoExportBean2> loadExportBean(EffectEngine playerFilterSessionWrapper,
                                                             VideoExportBean2 videoExportBean) {
        // Starts on the main thread with the engine, then maps it on an io thread through
        // applyFilter, which emits the same bean it was given.
        return Observable.just(playerFilterSessionWrapper)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .map(new ExportResultMapper(this, videoExportBean));
    }

    public final Observable<String> buildExportPipeline(
            final EffectEngine playerFilterSessionWrapper,
            final VideoExportBean2 videoExportBean,
            @NonNull ExportDisposable exportDisposable
    ) {
        // Emits one item and never signals completion, so downstream receives a single output
        // path. Each step runs on an io thread, and any exception thrown in a step becomes
        // onError.
        return Observable.<String>create(emitter -> emitter.onNext("export"))
                .observeOn(Schedulers.io())
                .doOnNext(s -> {
                    if (playerFilterSessionWrapper == null) {
                        throw new Exception("playerFilterSessionWrapper is null");
                    }

                    if (videoExportBean == null) {
                        throw new Exception("videoExportBean is null");
                    }

                    videoExportBean.filterSessionId = playerFilterSessionWrapper.getSessionId();
                    // The ids recorded while loading are removed from the engine before export,
                    // and the list is then reset to empty so the same effects are not removed a
                    // second time.
                    if (videoExportBean.exportMode == 1
                            && !videoExportBean.filterIds.isEmpty()) {
                        Iterator iterator = videoExportBean.filterIds.iterator();

                        while (iterator.hasNext()) {
                            Integer id = (Integer) iterator.next();
                            playerFilterSessionWrapper.removeEffect(id);
                        }

                        videoExportBean.filterIds = Collections.emptyList();
                    }
                })
                .observeOn(Schedulers.io())
                .doOnNext(s -> executeExport(videoExportBean, exportDisposable, s))
                .map(s -> videoExportBean.outputPath);
    }


    /**
     * Feeds audio spectrum data to the processor during export. On alternate sample callbacks it
     * reads decoded audio up to the current position into an FFT and writes the 512-value spectrum
     * into the sample's rhythm data. It must be released once the export ends.
     */
    public class RhythmExtractor implements RhythmCallback {
        public FFTProcessor fftProcessor;
        public AudioReader decoder;
        public int frameCounter;
        //音频读取的frame数。
        public int consumedSamples = 0;

        /**
         * Opens the audio from its start with an FFT size of 1024; the decoder and the FFT stay
         * open until release.
         */
        public RhythmExtractor(String audioPath) {
            fftProcessor = new FFTProcessor();
            frameCounter = 0;
            fftProcessor.setFftSize(1024);
            fftProcessor.setEnabled(true);
            decoder = new AudioReader(Integer.MAX_VALUE);
            decoder.open(audioPath, 0L, -1L, false);
            decoder.seek(0L);
        }

        @Override
        public void onSample(MediaSampleExtraInfo info) {

        }

        @Override
        public void onSampleTimed(MediaSampleExtraInfo rhythmFrame, long position) {
            ++this.frameCounter;
            // Only odd-numbered calls (the first, third and so on) do any work, which halves how
            // often audio is read and the spectrum is updated.
            if (this.frameCounter % 2 == 1) {
                byte NUM_AUDIOFRAME_PER_VIDEO_FRAME = 20;
                int buffersize = 3528;
                byte[] buffer = new byte[buffersize];

                int readCount;
                // Keeps reading until consumedSamples is within 20 of position or the decoder
                // returns nothing. Each read adds readCount*20/3528, so a full 3528-byte buffer
                // adds 20 and a 1764-byte read adds 10.
                while (this.consumedSamples + NUM_AUDIOFRAME_PER_VIDEO_FRAME < position
                        && (readCount = this.decoder.read(buffer, buffersize, this.consumedSamples)) > 0) {
                    this.fftProcessor.process(buffer, 0, readCount, 2);
                    int consumed = (int) ((long) readCount * (long) NUM_AUDIOFRAME_PER_VIDEO_FRAME / (long) buffersize);
                    this.consumedSamples += consumed;
                }

                this.fillRhythmData(rhythmFrame);
            }
        }

        public void release() {
            this.fftProcessor.release();
            this.decoder.close();
        }

        public final void fillRhythmData(MediaSampleExtraInfo info) {
            if (info != null) {
                int COUNT = 512;
                float[] fft = new float[COUNT];
                byte[] toLong = new byte[COUNT];
                this.fftProcessor.getSpectrum(fft, fft.length);

                for (int i = 0; i < fft.length; ++i) {
                    // Scales each spectrum value by 255 and narrows it to a byte, so 0.4 becomes
                    // 102.
                    byte b = (byte) ((int) (fft[i] * 255.0F));
                    if (b >= -128 && b <= 127) {
                        toLong[i] = b;
                    }
                }

                info.setRhythmFrequencyData(toLong);
            }
        }
    }

    /**
     * Wraps the caller's observer in an ExportDisposable, builds the load-then-export chain, and
     * delivers the results on the main thread.
     */
    public void startExport(final EffectEngine playerFilterSessionWrapper,
                            final VideoExportBean2 videoExportBean, final ExportObserver<String> observe) {
        final ExportDisposable exportDisposable = new ExportDisposable(observe);
        final ExportObserver observer = new ExportObserver() {
            @Override
            public void onSubscribe(Disposable disposable) {
                exporting = true;
                exportDisposable.setMainDisposable(disposable);
                addDisposable(exportDisposable);
                // Gives the caller the wrapper rather than the raw Rx disposable, so the caller's
                // dispose also unblocks the export thread and stops the processor.
                exportDisposable.onSubscribe(exportDisposable);
            }

            @Override
            public void onFailure(Throwable t) {
                Logger2.log("ExportVideoHandler", "failed");
                t.printStackTrace();
                exporting = false;
                exportDisposable.onFailure(t);
                // Removing the wrapper disposes it, which releases the processor and detaches the
                // caller. This happens after forwarding, so the caller still receives this event.
                removeDisposable(exportDisposable);
            }

            @Override
            public void onPercent(int percent) {
                super.onPercent(percent);
                if (exportDisposable != null) {
                    exportDisposable.onPercent(percent);
                }

            }

            @Override
            public void onSuccess(Object o) {
                Logger2.log("ExportVideoHandler", "success");
                exporting = false;
                // Reports the bean's output path rather than the emitted item, although the two
                // hold the same value.
                exportDisposable.onSuccess(videoExportBean.outputPath);
                removeDisposable(exportDisposable);
            }
        };
        loadExportBean(playerFilterSessionWrapper, videoExportBean)
                .observeOn(Schedulers.io())
                .flatMap(videoExportBean1 -> buildExportChain(playerFilterSessionWrapper,
                        videoExportBean, exportDisposable, videoExportBean1))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 取消所有导出的事务。
     */
    public void clearDisposables() {
        // Disposes every tracked export, which opens each one's latch and stops its processor; the
        // handler stays usable for new exports afterward.
        if (disposables != null) {
            disposables.clear();
        }
    }

    /**
     * Rethrows any checked exception from fetchAudioSamples without declaring it, so the method
     * can run inside the Rx map, where the exception becomes onError.
     */
    @SneakyThrows
    public VideoExportBean2 applyFilter(VideoExportBean2 videoExportBean,
                                        EffectEngine playerFilterSessionWrapper) {
        fetchAudioSamples(videoExportBean, playerFilterSessionWrapper);
        return videoExportBean;
    }
}
