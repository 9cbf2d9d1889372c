/*
 * Singleton client for the effect catalogue service. It builds the request parameters shared by
 * every call: version name, a channel key that depends on the environment, device model and a
 * texture-support header. Filters and games go straight to the service. Magic effects go through a
 * CachedFetch keyed by a hash of their URL, so a failed request falls back to the last saved
 * result. Decals are reduced to their first sticker entry.
 */
package effect.remote;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.livedata2.SingletonHolder;
import app.http.AltClientRepository;
import app.http.AppInfo2;
import app.http.EnvHost;
import app.http.EnvUrlResolver;
import app.mini.main.camera.edit.effect.data.decal.DecalResult;

import com.bi.baseapi.uriprovider.Env;
import com.bi.minivideo.main.camera.edit.model.EffectDataResult;
import com.bi.minivideo.main.camera.record.game.data.GameData;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.MD5Utils;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.pref.CommonPref;

import app.sdk.media.device.util.DeviceFeatureUtils;

import io.reactivex.Observable;

public class EffectRepository extends AltClientRepository<EffectService> {

    public static SingletonHolder<EffectRepository> factory = new SingletonHolder<EffectRepository>() {
        @Override
        public EffectRepository create() {
            return new EffectRepository();
        }
    };

    /**
     * Cached texture-support list. getTextureSupport fills it on first use, and later calls return
     * it unchanged.
     */
    public String textureSupport = "";

    public static EffectRepository getInstance() {
        return factory.get();
    }

    public EffectRepository() {
    }

    public Observable<GameData> fetchGameData() {
        return api.fetchGames(getVersion(), 2, getModel(), getTextureSupport());
    }

    public final String getVersion() {
        return AppInfo2.getVersionName();
    }

    /**
     * Depends on the inherited env: the product environment gets its own key, and every other
     * environment gets the test key.
     */
    public final String getAppKey() {
        if (env == Env.Product) {
            return "PRODUCT_CHANNEL_KEY";
        } else {
            return "TEST_CHANNEL_KEY";
        }
    }

    public final String getModel() {
        return Build.MODEL;
    }

    public final String getTextureSupport() {
        if (!TextUtils.isEmpty(textureSupport)) {
            return textureSupport;
        }

        // In debuggable builds, a non-empty value saved under this preference overrides device
        // detection and is cached like a computed one.
        String debugValue = CommonPref.instance().getString("debug_support_texture");
        if (BasicConfig.getInstance().isDebuggable() && !
                TextUtils.isEmpty(debugValue)) {
            textureSupport = debugValue;
            return textureSupport;
        }

        // "normal" and "rgba4444" are always listed, and compressed formats are added from bits of
        // the device mask. A mask of 6 gives normal,rgba4444,etc1,etc2, and a mask of 2 gives
        // normal,rgba4444,etc1. Without an app context the mask stays 0.
        StringBuilder builder = new StringBuilder("normal");
        builder.append(",rgba4444");
        Context context = BasicConfig.getInstance().getAppContext();
        int textureCompressed = 0;
        if (context != null) {
            textureCompressed = DeviceFeatureUtils.getCompressedTextureTypes(context);
        }
        if ((textureCompressed & 2) > 0) {
            builder.append(",etc1");
        }
        if ((textureCompressed & 4) > 0) {
            builder.append(",etc2");
        }
        textureSupport = builder.toString();
        return textureSupport;
    }

    @Override
    public EnvHost getEnvHost() {
        return new EnvHost() {
            @Override
            public String getPreUrl() {
                return getProductUrl();
            }

            @Override
            public String getProductUrl() {
                return "https://effects.example/";
            }

            @Override
            public String getBaseUrl() {
                // The setting "vfly.server.url" (the local stand-in server of tests and the start
                // command) serves the effect catalogue under /effects/.
                String serverUrl = System.getProperty("vfly.server.url");
                // The value is used as is, with "/effects/" appended, so a value ending in a slash
                // yields a double slash.
                if (serverUrl != null && !serverUrl.isEmpty()) {
                    return serverUrl + "/effects/";
                }
                return EnvUrlResolver.resolveUrl(this);
            }

            @Override
            public String getTestUrl() {
                return "https://effects-test.example";
            }
        };
    }

    @Override
    public Class<EffectService> getType() {
        return EffectService.class;
    }

    public Observable<EffectDataResult> fetchFilters() {
        return api.fetchFilters(getAppKey(),getVersion(),2,getModel(),getTextureSupport());
    }

    public Observable<EffectDataResult> fetchMagicData(String magicKey) {
        CachedFetch<EffectDataResult> fetch = new CachedFetch<EffectDataResult>(
                String.format("magic_data_%s", MD5Utils.getMD5String(magicKey)), EffectDataResult.class) {
            @Override
            public Observable<EffectDataResult> loadFromRemote() {
                MLog.info("EffectDataRepository", "loadFromRemote");
                // magicKey is sent as the full request URL, not as a query parameter.
                return api.fetchEffects(magicKey, getAppKey(), getVersion(), 2, getModel(), getTextureSupport());
            }
        };
        return fetch.getObservable();
    }

    // 获取贴纸数据
    public Observable<DecalResult> fetchDecals() {
        // Decals use a fixed absolute URL instead of the base URL and are not cached.
        return api.fetchDecal("https://effects.example/decal/common",getAppKey(),getVersion(),2,getModel(),getTextureSupport())
                .map(StickerFilter.instance);
    }

    public static DecalResult filterStickers(DecalResult result) throws
            Exception {

        // Keeps only the first item whose type is "Sticker", mutating and returning the same
        // result. With no match the list ends up empty. For example, items [Text, Sticker,
        // Sticker] leave only the first Sticker.
        DecalResult.DecalItem item = null;
        for (DecalResult.DecalItem item1 : result.items) {
            if (item1.type.equals("Sticker")) {
                item = item1;
                break;
            }
        }
        result.items.clear();
        if (item != null) {
            result.items.add(item);
        }
        return result;
    }

}
