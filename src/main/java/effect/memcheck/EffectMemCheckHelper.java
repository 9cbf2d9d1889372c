/*
 * Decides whether another effect may be added on low-memory devices by tracking available memory
 * around each effect. onEditStart resets the shared static count and total and records the
 * starting free memory. For each effect, isMemoryAvailable counts the effect when allowed,
 * onEffectStart samples free memory, and onEffectEnd books the drop against that effect;
 * onEffectRemoved gives it back. The count, total and start memory are static and shared by all
 * instances, while the per-effect map and start sample belong to one instance.
 */
package effect.memcheck;

import android.content.Context;

import com.yy.mobile.util.log.MLog;

import effect.state.EffectState;
import app.video.main.ui.camera.edit.util.MemoryUtil;

import java.util.HashMap;
import java.util.Map;

public class EffectMemCheckHelper {

    /**
     * Baseline for the 60% rule in isMemoryAvailable; it holds whatever the last onEditStart
     * measured.
     */
    public static long startAvailMemory;
    // 总内存大于2GB的手机，无需关心内存限制。
    private static final long MEMROY_THREAD = 2 * 1024 * 1024 * 1024L;

    // 单个(组)/单次(组)特效使用的最大内存（单次编辑中使用的所有（某一组）资源累加）大于200m，不允许再添加。
    private static final long EFFECT_MEMROY_THREAD = 200 * 1024 * 1024L;

    /**
     * Rises only in isMemoryAvailable and falls only in onEffectRemoved.
     */
    public static int effectCount;                 // 目前添加了多少个特效

    public static long totalUseMemory;             // 当前使用的总内存大小

    /**
     * Starts false, so until it is set every check passes and still raises the count.
     */
    public boolean enabled;                        // 内存检查是否可用

    public Context context;

    public long effectStartMemory;

    /**
     * Effects never booked by onEffectEnd are absent, so removing them changes neither count nor
     * total.
     */
    public Map<EffectState, Long> effectMemoryMap = new HashMap<>();


    public EffectMemCheckHelper(Context context) {
        this.context = context;
        enabled = false;
    }

    public static void onEditStart(Context context) {

        effectCount = 0;
        totalUseMemory = 0;

        startAvailMemory = MemoryUtil.getAvailableMemory(context);
        MLog.info("EffectMemCheckHelper", "Edit Start AvailMemory: %s ", startAvailMemory / 1024 / 1024);
    }

    public boolean isMemoryAvailable() {

        boolean isValid = true;

        long availMemory = MemoryUtil.getAvailableMemory(context);
        long totalMemory = MemoryUtil.getTotalMemory(context);

        // Refusal needs all of these: check enabled, total memory at most MEMROY_THREAD, and at
        // least 5 effects counted.
        if (enabled) {
            if (totalMemory <= MEMROY_THREAD) {
                //内存不大于2GB的，满足以下两个条件之一不可用
                //已添加五个素材后开始限制
                if (effectCount >= 5) {
                    if (totalUseMemory < EFFECT_MEMROY_THREAD) {
                        // Example: start 1000MB, so the cutoff is 600MB; 550MB free refuses, 650MB
                        // free allows if the booked total is under 200MB.
                        if (availMemory > (startAvailMemory * 0.6)) {
                            //当前使用的素材内存小于200M，且可用内存大于初始值的60%时，可以继续添加
                            isValid = true;
                        } else {
                            isValid = false;
                        }
                    } else {
                        isValid = false;
                    }
                } else {
                    isValid = true;
                }

            } else {
                isValid = true;
            }
        }

        // Only allowed effects are counted, so a refused request leaves the count unchanged.
        if (isValid) {
            effectCount++;
        }
        MLog.info("EffectMemCheckHelper", "total use:%dM, available:%b, count:%d, current mem:%d, is check:%b",
                totalUseMemory / 1024 / 1024, isValid, effectCount, availMemory / 1024 / 1024, enabled);
        return isValid;
    }

    public void onEffectEnd(EffectState effectState) {

        long currentMemory = MemoryUtil.getAvailableMemory(context);

        // Needs onEffectStart first; a rise in free memory would go negative, so it is clamped to
        // 0.
        long useMemory = effectStartMemory - currentMemory;
        if (useMemory < 0) { //有可能溢出负数
            useMemory = 0;
        }

        totalUseMemory += useMemory;
        effectMemoryMap.put(effectState, useMemory);
        MLog.info("EffectMemCheckHelper", "effect end, use mem:%d", useMemory / 1024 / 1024);
    }

    public void onEffectRemoved(EffectState effectState) {
        Long memSize = effectMemoryMap.get(effectState);
        if (memSize == null) {
            return;
        }
        totalUseMemory -= memSize;
        // Decrements the shared count even though the count was raised in isMemoryAvailable.
        effectCount--;
        effectMemoryMap.remove(effectState);
        MLog.info("EffectMemCheckHelper", "effect remove, release mem:%d", memSize / 1024 / 1024);
    }

    public void onEffectStart() {
        effectStartMemory = MemoryUtil.getAvailableMemory(context);
        MLog.info("EffectMemCheckHelper", "effect start, avail mem:%d", effectStartMemory / 1024 / 1024);
    }

    public void onEditEnd() {
    }

    public void onEffectCancel() {
    }

    public interface EffectMemCheckCallback {
    }

}
