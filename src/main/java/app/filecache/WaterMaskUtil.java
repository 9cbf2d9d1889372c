/*
 * Builds text watermark effects for a video engine from an effect package unpacked on disk.
 * getEffectPath rebuilds that package on every call, preferring a downloaded zip named by the
 * current WaterService result's md5 and falling back to the bundled asset. Both add methods then
 * tile the video with consecutive 6-second effects that show the watermark name and user ID. A
 * lazily created shared instance is exposed through getInstance.
 */
package app.filecache;

import android.content.Context;
import android.text.TextUtils;

import app.ar.filter.EffectEngine;
import app.ar.filter.FilterEngine;
import com.ai.fly.base.R;
import com.ai.fly.base.bean.WaterResult;
import com.ai.fly.material.edit.WaterService;
import com.bi.basesdk.AppService;
import com.dralavo.commonutil.util.AppCacheFileUtil;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.BasicFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.log.Logger2;
import app.media.util.FileUtils;
import tv.athena.core.axis.Axis;

/**
 * <p> 水印相关功能 , 判断是否选择了我的水印，选择了用自己的水印，没有用就用官方水印</p>
 */
public class WaterMaskUtil {

    private static final String TAG = "MaskUtil";
    /**
     * Directory under the BasicConfig root that prepareEffect deletes and refills; effectFile is
     * the path handed to the engine.
     */
    public final String effectDir;
    public final String effectFile;

    /**
     * Length in milliseconds of each watermark segment; both add methods advance the start and end
     * times by this step.
     */
    private static final int CHANGE_WATERMARK_INTERVAL = 6 * 1000;

    public static LazyValue<WaterMaskUtil> SINGLETON = new LazyValue<WaterMaskUtil>() {
        @Override
        public WaterMaskUtil createValue() {
            return new WaterMaskUtil();
        }
    };

    public static WaterMaskUtil getInstance() {
        return SINGLETON.getValue();
    }

    public WaterMaskUtil() {
        effectDir = BasicConfig.getInstance().getRootDir() + File.separator + "sodaEffect";
        effectFile = effectDir + File.separator + "effect0.ofeffect";
    }

    /**
     * 添加官方水印
     */
    public List<Integer> addOfficialWatermark(FilterEngine engine,Context context, String nickName, double duration) {
        List<Integer> editTickerEffectId = new ArrayList<>();
        // Unpacks the effect package again before any effect is added, so each call pays for a
        // delete and an extract.
        String path = getEffectPath(context);
        Logger2.info(TAG, "addOfficialWaterMask begin nickNam=%s, duration=%.2f", nickName, duration);
        WaterService waterService = Axis.Companion.getService(WaterService.class);
        WaterResult waterResult = waterService != null ? waterService.getCurWaterResult() : null;
        // Uses the server watermark name, or a fixed default when no WaterService or result
        // exists. Unlike addWatermarkForDuration, it does not fall back to the app name.
        String curWaterName = waterResult != null ? waterResult.name : "VFly";
        // With a nickname, the text becomes the name plus ID and the nickname. An empty nickname
        // leaves the text blank, so not even the name is shown.
        if (!TextUtils.isEmpty(nickName))// 添加我的id
            nickName = curWaterName + " ID:" + nickName;
        int maskStartTime = 0;//水印开始时间，默认开始时间是0毫秒
        int maskEndTime = CHANGE_WATERMARK_INTERVAL;//记录当前循环水印结束时间
        boolean isFirst = true;//初始样式是否靠左对齐，之后均为居中对齐
        // The do-while adds at least one segment and continues while the next start is at or below
        // duration, so the last segment may run past the end. Example: duration 13000 gives
        // [0,6000], [6000,12000] and [12000,18000], then stops at start 18000. Only the first
        // segment is left-aligned.
        do {
            Logger2.info(TAG,"maskStartTime " + maskStartTime + " maskEndTime " + maskEndTime + " durationTime " + duration);
            int id = engine.addEffect(14, "-1");

            Map<String, Object> materialValue = new HashMap<>(2);
            //对齐方式 0代表左、3代表中
            materialValue.put("0:Location", isFirst ? 0 : 3);
            //文本对象
            if (TextUtils.isEmpty(nickName)) {
                materialValue.put("0:Text", "");
            } else {
                materialValue.put("0:Text", nickName);
            }
            Map<Integer, Object> effectValue = new HashMap<>(3);
            // Key 1 carries the effect file path, key 2 the text and alignment map, and key 64
            // this segment's start and end times.
            effectValue.put(1, path);
            effectValue.put(2, materialValue);
            long[] timeRange = new long[]{(long) maskStartTime, (long) maskEndTime};
            effectValue.put(64, timeRange);
            //材质值
            engine.setParams(id, effectValue);
            Logger2.info(TAG,"official watermark editTickerEffectId " + id + " startTime " + maskStartTime + " endTime " + maskEndTime);
            isFirst = false;
            editTickerEffectId.add(id);
            maskStartTime = maskEndTime;
            maskEndTime = maskStartTime + CHANGE_WATERMARK_INTERVAL;

        } while (maskStartTime <= duration);
        Logger2.info(TAG, "addOfficialWaterMask end nickNam=%s", nickName);
        return editTickerEffectId;
    }

    /**
     * Same tiling as addOfficialWatermark, but with an int duration and the name chosen by
     * getWatermarkName.
     */
    public List<Integer> addWatermarkForDuration(EffectEngine engine, Context context, String nickName, int duration) {
        List<Integer> editTickerEffectId = new ArrayList<>();
        String path = getEffectPath(context);
        Logger2.info(TAG, "duration " + duration + " Path: " + path);
        WaterService waterService = Axis.Companion.getService(WaterService.class);
        String curWaterName = getWatermarkName(context,waterService != null ? waterService.getCurWaterResult() : null);
        if (!TextUtils.isEmpty(nickName))
            nickName = curWaterName + " ID:" + nickName;
        int maskStartTime = 0;//水印开始时间，默认开始时间是0毫秒
        int maskEndTime = CHANGE_WATERMARK_INTERVAL;//记录当前循环水印结束时间
        boolean isFirst = true;
        do {
            Logger2.info(TAG,"maskStartTime " + maskStartTime + " maskEndTime " + maskEndTime + " durationTime " + duration);
            int id = engine.addEffect(14, "-1");
            Map<String, Object> materialValue = new HashMap<>(2);
            //对齐方式 0代表左、3代表中
            materialValue.put("0:Location", isFirst ? 0 : 3);
            //文本对象
            if (TextUtils.isEmpty(nickName)) {
                materialValue.put("0:Text", "");
            } else {
                materialValue.put("0:Text", nickName);
            }

            Map<Integer, Object> effectValue = new HashMap<>(3);
            effectValue.put(1, path);
            effectValue.put(2, materialValue);
            long[] timeRange = new long[]{(long) maskStartTime, (long) maskEndTime};
            effectValue.put(64, timeRange);
            //材质值
            engine.setParams(id, effectValue);
            isFirst = false;
            Logger2.info(TAG,"official watermark editTickerEffectId " + id + " startTime " + maskStartTime + " endTime " + maskEndTime);
            editTickerEffectId.add(id);

            maskStartTime = maskEndTime;
            maskEndTime = maskStartTime + CHANGE_WATERMARK_INTERVAL;
        } while (maskStartTime <= duration);

        return editTickerEffectId;
    }

    /**
     * Deletes effectDir and rebuilds it. If the .waterUpdate cache holds a downloaded zip named by
     * the current result's md5, it is copied in and unzipped; otherwise the bundled
     * waterEffect.zip asset is copied into effectDir.
     */
    public final void prepareEffect(Context context) {
        BasicFileUtils.removeDir(effectDir);
        WaterService waterService = Axis.Companion.getService(WaterService.class);
        WaterResult res = waterService != null ? waterService.getCurWaterResult() : null;
        new File(effectDir).mkdirs();
        boolean success = false;
        File effectZip = new File(effectDir, "waterEffect.zip");
        if (res != null) {
            File dir = AppCacheFileUtil.getCacheDir(".waterUpdate");
            File zipFile = new File(dir, res.md5 + ".zip");
            if (zipFile.exists()) {
                try {
                    if (!effectZip.exists()) {
                        effectZip.createNewFile();
                    }
                    // FileUtils here is the imported app.media.util class, whose single-type
                    // import shadows this package's FileUtils. success is set whenever the call
                    // returns without throwing.
                    FileUtils.copyFile(zipFile, effectZip);
                    success = true;
                } catch (Exception e) {
                    Logger2.error(TAG, e, "复制下发的水印文件失败");
                }
            }
        }
        if (success) {
            FileUtils.unzipFile(effectZip.getPath(), effectDir);
        } else {
            FileUtils.copyFromAssets(context, "waterEffect.zip", effectDir);
        }

    }

    /**
     * A non-null result wins even when its name is null, which then becomes the empty string. Only
     * a null result falls back to the AppService name and then the app_name resource.
     */
    public final String getWatermarkName(Context context,WaterResult waterResult) {
        String waterName = waterResult != null ? waterResult.name : "";
        if (waterResult == null) {
            AppService appService = Axis.Companion.getService(AppService.class);
            waterName = appService != null ? appService.appName() : "";
            if (TextUtils.isEmpty(waterName)) {
                waterName = context.getString(R.string.app_name);
            }
        }
        return waterName != null ? waterName : "";
    }

    public String getEffectPath(Context context) {
        prepareEffect(context);
        return effectFile;
    }
}
