package app.jalvevan;

import androidx.annotation.Nullable;

import com.yy.bi.videoeditor.mediapicker.IMediaPicker;
import com.yy.bi.videoeditor.serverapi.ServerAPIService;
import com.yy.bi.videoeditor.serviceimage.ServerImageService;

import com.yy.bi.videoeditor.interfaces.intercept.EditorBridge;

/**
 * Every method may return null. JalveVan substitutes defaults except for server API, server
 * image, theme and editor bridge. Non-null results are cached after the first call, and
 * implementations need a public no-arg constructor for setFactory.
 */
public interface ServiceFactory {
    @Nullable
    IMediaPicker getMediaPicker();

    @Nullable
    ViewFactory getWatermark();

    @Nullable
    ServerAPIService getServerApi();

    @Nullable
    ToastService getToast();

    @Nullable
    ProEditor getProEditor();

    @Nullable
    StatisticsService getStatistics();

    @Nullable
    TtsService getTts();

    @Nullable
    UserInfoService getUserInfo();

    @Nullable
    VenusService2 getVenus();

    @Nullable
    ServerImageService getServerImage();

    @Nullable
    ReportService2 getReport();

    @Nullable
    UiConfig getUiConfig();

    @Nullable
    ThemeService createThemeSrv();

    @Nullable
    CacheDirProvider getCache();

    @Nullable
    EditorBridge getEditorBridge();
}
