package com.bi.minivideo.main.camera.record.game.data;

import java.io.Serializable;
import java.util.List;

import app.gson.GsonUtil;

/**
 * The game (expression) list the effect server returns: groups of game beans, each group with an
 * extend JSON saying which kind of expression it holds.
 */
public class GameData implements Serializable {
    public List<DataBean> data;

    public static class DataBean implements Serializable {
        public int id;
        public String name;
        /** The group's extend JSON, parsed lazily by getExtendObj(). */
        public String extendJson;
        public List<GameBean> emoticons;

        private transient GroupExpandJson extendObj;

        /** The parsed extend JSON; a group without one counts as a plain effect group. */
        public GroupExpandJson getExtendObj() {
            if (extendObj == null) {
                GroupExpandJson parsed = null;
                if (extendJson != null && !extendJson.isEmpty()) {
                    try {
                        parsed = GsonUtil.fromJson(extendJson, GroupExpandJson.class);
                    } catch (Exception ignored) {
                        parsed = null;
                    }
                }
                if (parsed == null) {
                    parsed = new GroupExpandJson();
                }
                if (parsed.type == null) {
                    parsed.type = GroupExpandJson.ExpressionType.EFFECT;
                }
                extendObj = parsed;
            }
            return extendObj;
        }
    }
}
