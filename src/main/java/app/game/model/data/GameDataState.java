/*
 * Holds one game data entry's view state: the data bean it wraps, a progress value and a selection
 * flag that starts true.
 */
package app.game.model.data;

import com.bi.minivideo.main.camera.record.game.data.GameData;
import com.bi.minivideo.main.camera.record.game.data.GroupExpandJson;

public class GameDataState {
    public GameData.DataBean dataBean;
    public int progress;
    public boolean selected = true;

    public GameDataState() {
        GroupExpandJson.ExpressionType expressionType = GroupExpandJson.ExpressionType.EFFECT;
    }

    /**
     * Returns the bean's name, or an empty string while no bean has been set.
     */
    public String getName() {
        String name = "";
        if (dataBean != null) {
            name = dataBean.name;
        }
        return name;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setDataBean(GameData.DataBean dataBean) {
        this.dataBean = dataBean;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setExpressionType(GroupExpandJson.ExpressionType expressionType) {

    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
