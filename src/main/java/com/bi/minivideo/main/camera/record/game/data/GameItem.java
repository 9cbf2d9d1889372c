package com.bi.minivideo.main.camera.record.game.data;

/**
 * One entry of the game (expression) panel: the server bean plus its list state (group,
 * position, selection) and its download state (0 none, 1 downloading, 2 ready), progress (0..100)
 * and files.
 */
public class GameItem {
    public int id;
    public GroupExpandJson.ExpressionType type;
    public int categoryID;
    public int position;
    /** 0 for the "no music" placeholder of a music group, 1 for a real item. */
    public int itemType;
    public boolean isSelected;
    public int downloadState;
    public int progeress;
    public String zipPath;
    public String unzipPath;
    public GameBean mGame;
    private boolean isRecommend;

    public GameBean getGameBean() {
        return mGame;
    }

    public void setGameBean(GameBean gameBean) {
        this.mGame = gameBean;
    }

    public void setIsRecommend(boolean isRecommend) {
        this.isRecommend = isRecommend;
    }

    public boolean isRecommendType() {
        return isRecommend;
    }

    @Override
    public String toString() {
        return "GameItem{id=" + id + ", type=" + type + ", category=" + categoryID + ", position=" + position
                + ", state=" + downloadState + ", progress=" + progeress + "}";
    }
}
