package com.ai.fly.launch;

import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.MediaStore;

import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.nativeruntime.DefaultNativeRuntimeLoader;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.nio.ByteBuffer;

/**
 * The host set-up of the start command and the tests (found by Robolectric through
 * META-INF/services): before the Application is created, the device is set up as a phone is, with
 * free internal storage and mounted external storage with free space, its media library
 * (HostMediaLibrary), a media player that knows each file's or URL's real length (HostMediaRetriever),
 * its calendar provider (HostCalendar), its documents provider of external storage (HostDocuments), a
 * mobile network that Android has validated as reaching the internet and, as Android's runtime
 * always has one, a default handler for uncaught exceptions. Under native graphics, as Android's
 * runtime does at its start, the native runtime's JNI constants (the file descriptor and NIO buffer
 * classes) are set up here on the main thread: Robolectric's native runtime sets them up at their
 * first use through one shared JNI env slot, and two threads there at once (the image loader's
 * threads decoding pictures through file descriptors) aborted the JVM.
 */
public class HostDevice implements TestEnvironmentLifecyclePlugin {

    /** 32 GB of 4 KB blocks, half of them free. */
    private static final int BLOCKS = 8 * 1024 * 1024;

    @Override
    public void onSetupApplicationState() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // One external storage, as on a phone: the public folders (DCIM, Pictures, ...) lie under its root.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ShadowStatFs.registerStats(Environment.getDataDirectory(), BLOCKS, BLOCKS / 2, BLOCKS / 2);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), BLOCKS, BLOCKS / 2, BLOCKS / 2);
        ShadowStatFs.registerStats(System.getProperty("java.io.tmpdir"), BLOCKS, BLOCKS / 2, BLOCKS / 2);
        // The phone's media library in place of Robolectric's, which knows no file on the storage.
        System.setProperty("robolectric.installFakeMediaProvider", "false");
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new HostMediaLibrary());
        ShadowContentResolver.registerProviderInternal(CalendarContract.AUTHORITY, new HostCalendar());
        HostDocuments.install();
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(internet).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        Shadows.shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        new ShadowConnectivityManager().setNetworkCapabilities(ShadowNetwork.newInstance(ConnectivityManager.TYPE_MOBILE), internet);
        ShadowMediaPlayer.setMediaInfoProvider(HostMediaRetriever::playerInfo);
        DataSource.setFileDescriptorTransform(HostMediaRetriever::descriptorSource);
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            DefaultNativeRuntimeLoader.injectAndLoad();
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        }
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                System.err.println("FATAL EXCEPTION: " + thread.getName());
                e.printStackTrace();
            });
        }
    }
}
