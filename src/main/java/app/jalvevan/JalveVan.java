/*
 * Process-wide registry for the video editor's pluggable services. setFactory installs a
 * ServiceFactory class. Each getter then asks that factory once and caches the answer if it is
 * non-null. For most services a Default*Impl is used when the factory is absent or returns null,
 * but the server API, server image, theme and editor bridge stay null instead. Once a value is
 * cached it is kept, so setFactory must run before the first getter call; a later factory does not
 * replace values already chosen, except that releaseVenus lets the Venus service be rebuilt. The
 * theme helpers combine the optional ThemeService with UiConfig's theme type to choose the style.
 */
package app.jalvevan;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.yy.bi.videoeditor.common.R;
import com.yy.bi.videoeditor.interfaces.DefaultStatisticsImpl;
import com.yy.bi.videoeditor.mediapicker.IMediaPicker;
import com.yy.bi.videoeditor.serverapi.ServerAPIService;
import com.yy.bi.videoeditor.serviceimage.ServerImageService;

import com.yy.bi.videoeditor.interfaces.intercept.EditorBridge;

import tv.athena.klog.api.KLog;

import tv.athena.util.RuntimeInfo;

public class JalveVan {
    /**
     * Created eagerly in the static initializer; getInstance returns this same object.
     */
    public static final JalveVan instance;

    static {
        instance = new JalveVan();
        // Lets AppCompat load vector drawables from resources throughout the process; this runs
        // once, when the class is first loaded.
        androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Null until setFactory succeeds; while it is null, every getter falls back to its default or
     * to null.
     */
    private ServiceFactory factory;
    /**
     * The volatile fields are read outside the lock by double-checked getters, so a thread that
     * sees a non-null value also sees a fully built service.
     */
    private volatile IMediaPicker mediaPicker;
    private volatile ProEditor proEditor;
    private volatile StatisticsService statistics;
    /**
     * This field and the other three non-volatile ones belong to getters with no default; while a
     * value stays null, the factory is asked again on every call.
     */
    private ServerImageService serverImage;
    private volatile TtsService tts;
    private volatile UserInfoService userInfo;
    private volatile VenusService2 venus;
    private volatile ToastService toast;
    private volatile ReportService2 report;
    private volatile UiConfig uiConfig;
    private ServerAPIService serverApi;
    private ThemeService themeSrv;
    private volatile CacheDirProvider cache;
    private volatile ViewFactory watermark;
    private EditorBridge editorBridge;

    public static JalveVan getInstance() {
        return instance;
    }

    @NonNull
    public CacheDirProvider getCache() {
        // Double-checked locking: the unlocked test skips the lock once the value is set, and the
        // test inside the lock stops two threads from both choosing a value.
        if (cache == null) {
            synchronized (this) {
                if (cache != null) return cache;
                // The factory's answer takes priority; a missing factory or a null answer falls
                // through to DefaultCacheImpl.
                cache = factory == null ? null : factory.getCache();
                if (cache == null) {
                    cache = new DefaultCacheImpl();
                    KLog.i("JalveVan", "use DefaultCacheImpl");
                }
            }
        }
        return cache;
    }

    public ServiceFactory getFactory() {
        return factory;
    }

    @NonNull
    public IMediaPicker getMediaPicker() {
        if (mediaPicker == null) {
            synchronized (this) {
                if (mediaPicker == null) {
                    // Unlike the other getters, this one makes the choice in a local variable and
                    // writes the field only once.
                    IMediaPicker picker = factory == null ? null : factory.getMediaPicker();
                    if (picker == null) {
                        picker = new DefaultMediaPickerImpl();
                        KLog.i("JalveVan", "use DefaultMediaPickerImpl");
                    }
                    mediaPicker = picker;
                }
            }
        }
        return mediaPicker;
    }

    @NonNull
    public ProEditor getProEditor() {
        if (proEditor == null) {
            synchronized (this) {
                if (proEditor != null) return proEditor;
                proEditor = factory == null ? null : factory.getProEditor();
                if (proEditor == null) {
                    proEditor = new DefaultProEditorImpl();
                    KLog.i("JalveVan", "use DefaultProEditorImpl");
                }
            }
        }
        return proEditor;
    }

    @NonNull
    public ReportService2 getReport() {
        if (report == null) {
            synchronized (this) {
                if (report != null) return report;
                report = factory == null ? null : factory.getReport();
                if (report == null) {
                    report = new DefaultReportImpl();
                    KLog.i("JalveVan", "use DefaultReportImpl");
                }
            }
        }
        return report;
    }

    @Nullable
    public ServerAPIService getServerApi() {
        if (serverApi == null) {
            synchronized (this) {
                // There is no default here; while the factory returns null, each call asks again
                // and logs the failure again.
                serverApi = factory == null ? null : factory.getServerApi();
                if (serverApi == null) {
                    KLog.i("JalveVan", "创建ServerAPIService实例失败，createServerAPIService返回null");
                }
            }
        }
        return serverApi;
    }

    @Nullable
    public ServerImageService getServerImage() {
        if (serverImage == null) {
            synchronized (this) {
                // Same retry-and-log behaviour as getServerApi.
                serverImage = factory == null ? null : factory.getServerImage();
                if (serverImage == null) {
                    KLog.i("JalveVan", "创建ServerImageService实例失败，createServerImageService返回null");
                }
            }
        }
        return serverImage;
    }


    @NonNull
    public StatisticsService getStatistics() {
        if (statistics == null) {
            synchronized (this) {
                if (statistics != null) return statistics;
                statistics = factory == null ? null : factory.getStatistics();
                if (statistics == null) {
                    // DefaultStatisticsImpl comes from the video editor library, not from this
                    // package.
                    statistics = new DefaultStatisticsImpl();
                    KLog.i("JalveVan", "use DefaultStatisticsImpl");
                }
            }
        }
        return statistics;
    }

    @NonNull
    public TtsService getTts() {
        if (tts == null) {
            synchronized (this) {
                if (tts != null) return tts;
                tts = factory == null ? null : factory.getTts();
                if (tts == null) {
                    tts = new DefaultTtsImpl();
                    KLog.i("JalveVan", "use DefaultTTSImpl");
                }
            }
        }
        return tts;
    }

    @Nullable
    public ThemeService getThemeSrv() {
        if (themeSrv == null) {
            synchronized (this) {
                // Asked without logging; a null ThemeService leaves the theme helpers on
                // VideoEditorTheme.
                themeSrv = factory == null ? null : factory.createThemeSrv();
            }
        }
        return themeSrv;
    }

    @Nullable
    public Drawable getThemedDrawable(@AttrRes int attr) {
        // Unlike getThemeResId, this method does not consult UiConfig's theme type, so only
        // ThemeService can override the base style.
        int themeRes = R.style.VideoEditorTheme;
        if (getThemeSrv() != null && getThemeSrv().getThemeRes() != 0)
            themeRes = getThemeSrv().getThemeRes();
        ContextThemeWrapper ctx = new ContextThemeWrapper(RuntimeInfo.getAppContext(), themeRes);
        // Reads attr from the chosen style; if the attribute is missing or is not a resource
        // reference, the id is 0 and the method returns null.
        TypedArray typedArray = ctx.obtainStyledAttributes(themeRes, new int[]{attr});
        try {
            int resourceId = typedArray.getResourceId(0, 0);
            if (resourceId == 0)
                return null;
            return androidx.core.content.res.ResourcesCompat.getDrawable(ctx.getResources(), resourceId, ctx.getTheme());
        } finally {
            // The TypedArray is recycled here even when the method returns null early.
            typedArray.recycle();
        }
    }

    @NonNull
    public LayoutInflater createInflater(@Nullable Context context) {
        // Null context falls back to RuntimeInfo.getAppContext().
        if (context == null)
            context = RuntimeInfo.getAppContext();
        // Wrapping the context in the editor theme lets inflated views resolve the editor's theme
        // attributes.
        return LayoutInflater.from(new ContextThemeWrapper(context, getThemeResId()));
    }

    @NonNull
    public LayoutInflater createFragmentInflater(@NonNull Fragment fragment) {
        // fragment.getContext() is null when the fragment is not attached, so call this only while
        // it is attached.
        ContextThemeWrapper ctx = new ContextThemeWrapper(fragment.getContext(), getThemeResId());
        // cloneInContext keeps the fragment inflater's factories and swaps in the themed context.
        return fragment.getLayoutInflater().cloneInContext(ctx);
    }

    public int getThemeResId() {
        int themeRes = R.style.VideoEditorTheme;
        if (getThemeSrv() != null && getThemeSrv().getThemeRes() != 0) {
            themeRes = getThemeSrv().getThemeRes();
        }

        // Theme type 1 overrides both the default and any ThemeService style. For example, a
        // ThemeService style of 0 with type 1 gives VideoEditorBiugoTheme, and a non-zero
        // ThemeService style with type 0 gives that style.
        if (getInstance().getUiConfig().getThemeType() == 1) {
            themeRes = R.style.VideoEditorBiugoTheme;
        }
        return themeRes;
    }

    @NonNull
    public ToastService getToast() {
        if (toast == null) {
            synchronized (this) {
                if (toast != null) return toast;
                toast = factory == null ? null : factory.getToast();
                if (toast == null) {
                    toast = new DefaultToastImpl();
                    KLog.i("JalveVan", "use DefaultToastImpl");
                }
            }
        }
        return toast;
    }

    @NonNull
    public UiConfig getUiConfig() {
        if (uiConfig == null) {
            synchronized (this) {
                if (uiConfig != null) return uiConfig;
                uiConfig = factory == null ? null : factory.getUiConfig();
                if (uiConfig == null) {
                    uiConfig = new DefaultUiConfigImpl();
                    KLog.i("JalveVan", "use DefaultUIConfigImpl");
                }
            }
        }
        return uiConfig;
    }

    @NonNull
    public UserInfoService getUserInfo() {
        if (userInfo == null) {
            synchronized (this) {
                if (userInfo != null) return userInfo;
                userInfo = factory == null ? null : factory.getUserInfo();
                if (userInfo == null) {
                    userInfo = new DefaultUserInfoImpl();
                    KLog.i("JalveVan", "use DefaultUserInfoImpl");
                }
            }
        }
        return userInfo;
    }

    @NonNull
    public VenusService2 getVenus() {
        if (venus == null) {
            synchronized (this) {
                if (venus != null) return venus;
                venus = factory == null ? null : factory.getVenus();
                if (venus == null) {
                    venus = new DefaultVenusImpl();
                    KLog.i("JalveVan", "use DefaultVenusImpl");
                }
            }
        }
        return venus;
    }

    /** Drops the Venus service, so that the next getVenus() builds a fresh one. */
    public synchronized void releaseVenus() {
        // Only the reference is cleared; the old service receives no call here, and the next
        // getVenus asks the factory again.
        venus = null;
    }

    @NonNull
    public ViewFactory getWatermark() {
        if (watermark == null) {
            synchronized (this) {
                if (watermark != null) return watermark;
                watermark = factory == null ? null : factory.getWatermark();
                if (watermark == null) {
                    watermark = new DefaultWatermarkImpl();
                    KLog.i("JalveVan", "use DefaultWatermarkImpl");
                }
            }
        }
        return watermark;
    }

    public EditorBridge getEditorBridge() {
        if (editorBridge == null) {
            synchronized (this) {
                // Like getServerApi, there is no default, and a null answer is retried on each
                // call.
                editorBridge = factory == null ? null : factory.getEditorBridge();
                if (editorBridge == null) {
                    KLog.i("JalveVan", "getEditorBridge returned null");
                }
            }
        }
        return editorBridge;
    }

    public void setFactory(Class<? extends ServiceFactory> clazz) {
        try {
            // newInstance needs a public no-arg constructor. A null class clears the factory,
            // while a constructor that throws leaves the previous factory in place and is only
            // logged. Services already cached keep their values in every case.
            factory = clazz == null ? null : clazz.newInstance();
        } catch (Exception e) {
            KLog.e("JalveVan", "setFactory failed.", e);
        }
    }
}
