/*
 * Switch lookup for TimelineConverter.VideoEffectType: indexing by ordinal gives 1 for
 * NormalEffect, 2 for MergedVideoEffect and 0 for any other constant; sizing by values().length
 * keeps every ordinal in range.
 */
package app.timeline;

import com.ai.material.videoeditor3.timeline.TimelineConverter;

/**
 * Maps VideoEffectType ordinals to switch case numbers.
 */
public final class EffectTypeSwitchMap {
    public static final int[] $SwitchMap$com$ai$material$videoeditor3$timeline$TimelineConverter$VideoEffectType = new int[TimelineConverter.VideoEffectType.values().length];

    static {
        $SwitchMap$com$ai$material$videoeditor3$timeline$TimelineConverter$VideoEffectType[TimelineConverter.VideoEffectType.NormalEffect.ordinal()] = 1;
        $SwitchMap$com$ai$material$videoeditor3$timeline$TimelineConverter$VideoEffectType[TimelineConverter.VideoEffectType.MergedVideoEffect.ordinal()] = 2;
    }
}
