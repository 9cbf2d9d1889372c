/*
 * Glide app module that sizes caching to the device when Glide starts. applyOptions classes the
 * device as low-RAM if its large memory class is below memoryCacheLimit, or if it runs below
 * Lollipop. A low-RAM device gets half-scale decoding and skips the memory cache. Other devices
 * get an LRU memory cache. Disk caching is turned off when 100 MB or less of external storage is
 * free; otherwise a disk cache of a tenth of the free space is set, capped at 100 MB, and
 * StorageFlags records the outcome. registerComponents sends GlideUrl loads through a shared
 * OkHttp client and adds loaders for ImageResource and Uri models.
 */
package com.bi.basesdk.image;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bi.baseapi.image.ImageResource;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.Excludes;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpLibraryGlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.engine.bitmap_recycle.YYLruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.http.DiskCache;
import com.yy.mobile.http.OkhttpClientMgr;

import app.glide.GlideImageModelLoader;
import com.bumptech.glide.load.model.UrlUriLoader;
import app.core.naming.BitmapFileWriter;

import java.io.File;
import java.io.InputStream;

import app.log.Logger;

/**
 * Glide configuration
 */
@Excludes(OkHttpLibraryGlideModule.class)
@GlideModule
public class GlideConfiguration extends AppGlideModule {

    /**
     * Threshold in MB, compared with ActivityManager.getLargeMemoryClass(), which also reports MB.
     * applyOptions reads it once, when Glide initialises.
     */
    public static int memoryCacheLimit = 127;

    /**
     * Ignores the requested size and always asks for half scale: a 2000x1000 source targets about
     * 1000x500. QUALITY rounding lets Glide favour image quality over memory when it picks a
     * sample size.
     */
    public static final class LowMemoryDownsampleStrategy extends DownsampleStrategy {
        public static final LowMemoryDownsampleStrategy INSTANCE =
                new LowMemoryDownsampleStrategy();

        public static LowMemoryDownsampleStrategy getInstance() {
            return INSTANCE;
        }

        @Override
        public float getScaleFactor(
                int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight) {
            return 0.5f;
        }

        @Override
        public SampleSizeRounding getSampleSizeRounding(
                int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight) {
            return SampleSizeRounding.QUALITY;
        }
    }

    /**
     * Computes free MB on primary external storage as block size times available blocks, with
     * integer division. For example, 4096-byte blocks × 2,621,440 available = 10,737,418,240
     * bytes, which is 10240 MB. Returns 0 when storage is not mounted or the directory is missing.
     */
    public static long getExternalStorageLeftMb() {
        long block = 0;

        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File sdcardDir = Environment.getExternalStorageDirectory();

            if (sdcardDir != null && sdcardDir.exists()) {
                StatFs sf = new StatFs(sdcardDir.getPath());
                long blockSize = sf.getBlockSizeLong();
                long availableBlocks = sf.getAvailableBlocksLong();
                block = blockSize * availableBlocks / 1024 / 1024;
            }

        }
        Logger.logFormat("GlideConfiguration", " %d MB External Storage Left", block);
        return block;
    }

    public static class StorageFlags {
        /**
         * Set by applyOptions on each run and false until it has run.
         */
        public static boolean isLowStorageDevice;
    }

    /**
     * A pool size of zero or less gives Glide's BitmapPoolAdapter, which does no pooling.
     */
    public static BitmapPool createBitmapPool(long bitmapPoolSize) {
        if (bitmapPoolSize > 0) {
            return new YYLruBitmapPool(bitmapPoolSize);
        } else {
            return new BitmapPoolAdapter();
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        // for memory cache
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // These options become the defaults for every request via setDefaultRequestOptions below.
        // Glide's RequestOptions methods change the instance in place, so their return values can
        // be ignored, as the CheckResult suppression allows.
        RequestOptions options = new RequestOptions();
        options.format(DecodeFormat.PREFER_RGB_565);
        options.disallowHardwareConfig();


        // memory
        // Provide a reduced memory footprint mode for devices with less memory
        Logger.info("GlideConfiguration", "GLIDE_MEMORY_CACHE_LIMIT =" + memoryCacheLimit);

        MemorySizeCalculator memorySizeCalculator = new MemorySizeCalculator.Builder(context).build();
        // The calculator's pool size is used for the bitmap pool on both low-RAM and normal
        // devices.
        long bitmapPoolSize = memorySizeCalculator.getBitmapPoolSize();
        final boolean isLowRamDevice;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isLowRamDevice =
                    activityManager.getLargeMemoryClass() < memoryCacheLimit;
        } else {
            isLowRamDevice = true;
        }
        // The low-RAM branch sets no memory cache on the builder, and skipMemoryCache in the
        // default options makes requests bypass whatever cache Glide installs.
        if (isLowRamDevice) {
            Logger.info("GlideConfiguration", "isLowRamDevice = true");
            options.downsample(LowMemoryDownsampleStrategy.getInstance());
            options.skipMemoryCache(true);
        } else {
            Logger.info("GlideConfiguration", "isLowRamDevice = false");

            builder.setMemoryCache(new LruResourceCache(memorySizeCalculator.getMemoryCacheSize()){
                // A size error is logged and counted as 0 so cache accounting carries on instead
                // of crashing the load.
                @Override public int getSize(@Nullable Resource<?> item) {
                    try {
                        return super.getSize(item);
                    } catch (IllegalStateException e) {
                        Logger.error("GlideConfiguration", "Catch Exception! ", e);
                    }
                    return 0;
                }
            });
        }

        builder.setIsActiveResourceRetentionAllowed(false);
        // disk
        long externalStorageLeftMb = getExternalStorageLeftMb();
        // 100 is both the low-storage threshold and the cap in MB. 500 MB free gives a 50 MB
        // cache, 3000 MB free gives 300 capped to 100, and 100 MB free disables disk caching with
        // no cache set.
        long diskSize = 100;
        if (externalStorageLeftMb <= diskSize) {
            StorageFlags.isLowStorageDevice = true;
            options.diskCacheStrategy(DiskCacheStrategy.NONE);
        } else {
            StorageFlags.isLowStorageDevice = false;
            diskSize = externalStorageLeftMb / 10;
            diskSize = diskSize <= 100 ? diskSize : 100;

            builder.setDiskCache(
                    new DiskLruCacheFactory(
                            DiskCache.getCacheDir(context, "glidecache").getAbsolutePath(),
                            diskSize * 1024 * 1024));
            // Also creates a glidecache directory under BitmapFileWriter's cache root, separate
            // from the DiskCache.getCacheDir path used for the cache itself.
            StringBuilder withGlideMKDir = new StringBuilder(BitmapFileWriter.getCacheRootPath(context));
            withGlideMKDir.append(File.separator);
            withGlideMKDir.append("glidecache");
            BitmapFileWriter.makeDirs(withGlideMKDir.toString(),true);
        }

        builder.setBitmapPool(createBitmapPool(bitmapPoolSize));
        Logger.logFormat("GlideConfiguration", "isLowStorageDevice = %b", StorageFlags.isLowStorageDevice);

        builder.setDefaultRequestOptions(options);
        // log
        if (BasicConfig.getInstance().isDebuggable()) {
            // Debuggable builds log everything, while other builds log only warnings and errors.
            builder.setLogLevel(Log.VERBOSE);
        } else {
            builder.setLogLevel(Log.WARN);
        }
        Logger.info("GlideConfiguration", "GlideConfiguration apply Options Success!");
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Turns off Glide's parsing of modules declared in the manifest, so only registrations
        // made in this class and its annotations apply.
        return false;
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        super.registerComponents(context, glide, registry);

        // Replaces the default GlideUrl loader so network fetches use the OkHttp client supplied
        // by OkhttpClientMgr.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(OkhttpClientMgr.getIns().getOkHttpClient(3)));
        // ImageResource models are loaded by GlideImageModelLoader, which delegates to whatever
        // String-to-InputStream loaders are registered.
        registry.append(ImageResource.class, InputStream.class, new ModelLoaderFactory<ImageResource, InputStream>() {
            @NonNull
            @Override
            public ModelLoader<ImageResource, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
                return new GlideImageModelLoader(multiFactory.build(String.class, InputStream.class));
            }

            @Override
            public void teardown() {
            }
        });
        // Prepended so these loaders are tried before Glide's built-in Uri loaders. UrlUriLoader
        // routes through GlideUrl, which reaches the OkHttp loader registered above.
        registry.prepend(Uri.class, InputStream.class, new ModelLoaderFactory<Uri, InputStream>() {
            @NonNull
            @Override
            public ModelLoader<Uri, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
                return new UrlUriLoader<>(multiFactory.build(GlideUrl.class, InputStream.class));
            }

            @Override
            public void teardown() {
            }
        });
    }

    /**
     * Same low-RAM rule as applyOptions, but it reads memoryCacheLimit at call time.
     */
    public final boolean isLowRamDevice(ActivityManager activityManager) {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return activityManager.getLargeMemoryClass() < memoryCacheLimit;
        } else {
            return true;
        }
    }
}
