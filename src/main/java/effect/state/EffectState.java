package effect.state;

import com.bi.minivideo.main.camera.edit.model.LocalEffectItem;
import com.google.common.base.Objects;

import app.objectbox.store.IdentifiedEntity;

/**
 * 按类型、时长、宽高、旋转和特效 id 判断相等
 */
public class EffectState extends IdentifiedEntity {

    public int rank;

    public int width;

    public int height;

    public int rotation;

    public int duration;

    public int effectType;

    public LocalEffectItem item;

    public int orientation;

    public int index;

    public String label;

    /** The effect engine's last event result for this effect, kept so a saved draft can restore it. */
    public String resultJson;

    /**
     * rank, orientation, index and label are ignored. Both states need a non-null item with info,
     * since equals dereferences them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EffectState state = (EffectState) o;
        return effectType == state.effectType &&
                duration == state.duration &&
                width == state.width&&
                height == state.height&&
                rotation == state.rotation&&
                item.getInfo().id == state.item.getInfo().id;
    }

    /**
     * Built from effectType, duration, the item's info id, width, height and rotation.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(effectType, duration,
                item.getInfo().id,
                width, height, rotation);
    }
}
