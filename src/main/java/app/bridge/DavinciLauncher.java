/*
 * Starts the image editor and reads back its result. start fills a DavinciOption with the app's
 * segmenter, statistics reporter, image picker, category service, logger, theme, dialog factory
 * and watermark, then hands it to the editor2 launcher. getResult passes the returned Intent to
 * that launcher's companion parser.
 */
package app.bridge;

import android.content.Context;
import android.content.Intent;

import com.velrolin.imageeditor.DavinciDialogFactory;
import com.velrolin.imageeditor.R;
import com.dralavo.davinci.DavinciOption;
import com.dralavo.davinci.DavinciResult;

import app.common.util.DebugFlags;

public class DavinciLauncher {
    //// fire and forget
    public static void start(Context context, Intent intentSelectMedia) {
        DavinciOption options = new DavinciOption();

        options.setSegmentClass(VenusSegmenter.class);
        options.setStatisticClass(StatisticsReporter.class);
        options.setImagePicker(ImagePickerImpl.class);
        options.setIntent(intentSelectMedia);

        options.setDebug(DebugFlags.isDebug());

        options.setDavinciService(CategoryRepository.class);

        options.setActivityThemeStyle(R.style.DeAppTheme);
        options.setDialogFactory(DavinciDialogFactory.class);

        options.setDavinciLog(CrashlyticsLogger.class);

        options.setFinishActivityWhenCompleted(true);

        options.setUseWatermark(true);
        // The watermark is addressed as an android.resource URI built from this app's package name
        // and the drawable's integer resource id.
        options.setWatermarkUri("android.resource://" + context.getPackageName() + "/" + R.drawable.ic_image_editor_watermark);

        app.editor2.DavinciLauncher.start(context, options);

        // Only asks the runtime to collect garbage after launching; the JVM may ignore the
        // request.
        Runtime.getRuntime().gc(); //force call gc..
    }

    public static DavinciResult getResult(Intent data) {
        return app.editor2.DavinciLauncher.Companion.parseResult(data);
    }
}
