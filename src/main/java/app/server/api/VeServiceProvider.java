/*
 * Acts as the ServiceFactory that hands the editor module its dependencies. Most getters construct
 * a new object on every call, so callers needing shared state should keep the instance they
 * receive. The media picker comes from the Axis registry, and the editor bridge is the
 * InterceptorHolder singleton. The UI config, TTS and theme getters return null, so callers must
 * handle their absence.
 */
package app.server.api;

import com.ai.fly.biz.material.edit.localvideoedit.report.VeStatisticImpl;
import com.yy.bi.videoeditor.mediapicker.IMediaPicker;
import com.yy.bi.videoeditor.serverapi.ServerAPIService;
import com.yy.bi.videoeditor.serviceimage.ServerImageService;

import androidx.annotation.Nullable;

import ad.material.input.InterceptorHolder;

import app.jalvevan.CacheDirProvider;
import app.jalvevan.ProEditor;
import app.jalvevan.ReportService2;
import app.jalvevan.ServiceFactory;
import app.jalvevan.StatisticsService;
import app.jalvevan.ThemeService;
import app.jalvevan.ToastService;
import app.jalvevan.TtsService;
import app.jalvevan.UiConfig;
import app.jalvevan.UserInfoService;
import app.jalvevan.VenusService2;
import app.jalvevan.ViewFactory;
import com.yy.bi.videoeditor.interfaces.intercept.EditorBridge;

import org.jetbrains.annotations.NotNull;

import tv.athena.core.axis.Axis;

/**
 * ve-service和外部依赖提供者
 */
public class VeServiceProvider implements ServiceFactory {
    @Override
    public @Nullable
    ViewFactory getWatermark() {
        return new WatermarkEffectProvider();
    }

    @Override
    public IMediaPicker getMediaPicker() {
        // This may be null if no IMediaPicker is registered with Axis.
        return Axis.Companion.getService(IMediaPicker.class);
    }

    @Override
    @org.jetbrains.annotations.Nullable
    public @Nullable
    UiConfig getUiConfig() {
        return null;
    }

    @NotNull
    @Override
    public ServerAPIService getServerApi() {
        return new ServerApiRepositoryImpl();
    }

    @Override
    public CacheDirProvider getCache() {
        return new VeFileDirProvider();
    }

    @Override
    public @Nullable
    TtsService getTts() {
        return null;
    }

    @Override
    public @Nullable
    VenusService2 getVenus() {
        return new VenusCartoonImpl();
    }

    @Override
    public @Nullable
    ThemeService createThemeSrv() {
        return null;
    }

    @Override
    public @Nullable
    ToastService getToast() {
        return new ToastHelperImpl();
    }

    @Override
    public @Nullable
    ReportService2 getReport() {
        return new CrashReporterImpl();
    }

    @Override
    public @Nullable
    EditorBridge getEditorBridge() {
        return InterceptorHolder.INSTANCE;
    }

    @Override
    public ProEditor getProEditor() {
        return new VideoEditorBridge();
    }

    @Override
    public @Nullable
    StatisticsService getStatistics() {
        return new VeStatisticImpl();
    }


    @Nullable
    @Override
    public ServerImageService getServerImage() {
        // Each call constructs a new ServerImageServiceImpl, which creates its Retrofit API and
        // registers another interceptor with CommonService.
        return new ServerImageServiceImpl();
    }

    @Override
    public @Nullable
    UserInfoService getUserInfo() {
        return new UserInfoImpl();
    }
}
