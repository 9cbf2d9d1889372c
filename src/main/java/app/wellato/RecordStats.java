/*
 * Accumulates the record and edit choices of one session for statistics. It uses code strings that
 * grow by "_0"/"_1" segments, sets that drop repeated ids, list fields next to several sets, and a
 * face history. The face history pairs faceIndexMap, with one slot per addFace keyed 0..n-1, and
 * faceIds, the distinct non-empty ids in first-seen order. addFace pushes a slot and removeFace
 * pops the highest one. getFaceIdsJoined turns faces, or else magic music ids, into a '#'-joined
 * string. reset restores the defaults of the collections and code strings.
 */
package app.wellato;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;

import app.log.Logger;

public class RecordStats {
    public HashSet<Integer> captureReadyModes = new HashSet<>(); // 拍摄开始模式

    public int captureTimeMode; // 拍摄时长模式

    public String countDownCode = "0"; // 倒计时
    public String flashCode = "0";// 闪光灯

    public String facingCode = "0";
    public String shadowCode = "0";
    public float faceScaleX, faceScaleY, faceOffsetX, faceOffsetY; //脸型缩放
    public int faceCount;
    public String selectedCount; // 本地选择的片段数量
    public int clipType; // 本地片段类型：3 图片和视频，4 仅图片，2 其他
    public String musicId;

    /**
     * Keys are the map size at insertion, and removeFace only removes the highest key, so the keys
     * stay contiguous from 0.
     */
    public ArrayMap<Integer, String> faceIndexMap = new ArrayMap<>();// 人脸id 索引
    /**
     * Holds each non-empty face id once, in first-seen order. Empty faces never enter it.
     */
    public ArrayList<String> faceIds = new ArrayList(); // 人脸id

    public HashSet<String> magicMusicIds = new HashSet<>(); // 魔法变音
    public HashSet<Integer> expressionIds = new HashSet<>(); // 表情id 去重

    public HashSet<Integer> mixedIds = new HashSet<>();
    public ArrayList<Integer> mixedIdList = new ArrayList<>();

    public HashSet<Integer> typeIdSet = new HashSet<>();
    public ArrayList<Integer> typeIdList = new ArrayList<>();

    public HashSet<Integer> effectIdSet = new HashSet<>();
    public ArrayList<Integer> effectIdList = new ArrayList<>();
    public HashSet<Float> speedSet = new HashSet<>();
    public HashSet<String> recordedTags = new HashSet<>(); //标签 去重

    public String musicFlag = "0"; // 背景乐切换

    /** Effects drawn in the edit screen, as "category-item" entries joined by "_": effects, brushes, text effects. */
    public String effectIds, brushIds, textEffectIds;

    public HashSet<String> emojiIds = new HashSet<>(); // 心情文件id 去重
    public ArrayList<String> emojiIdList = new ArrayList<>();

    public HashSet<Integer> filterIdSet = new HashSet<>(); // 滤镜id 去重
    public ArrayList<Integer> filterIdList = new ArrayList<>();

    public HashSet<String> hashedIds = new HashSet<>(); //hashid
    public ArrayList<String> hashedIdList = new ArrayList<>();

    public HashSet<Integer> clickModeSet = new HashSet<>(); //点击模式
    public HashSet<Integer> facingSet = new HashSet<>();

    public String extraInfo, extraTag, extraType, extraSource, extraMode, extraScene,
            extraLabel, extraName, extraValue, extraDesc, extraData;

    /** Music choice of the edit screen for the stats: the music id ("0" none) and how it was picked ("4" from the list). */
    public String extraParamP = "0", extraParamL = "0";
    /** Background-music source of the recording for the stats (StatisticsServiceImpl): time and source code per source. */
    public String extraParamH = "0", extraParamI = "0", extraParamJ = "0", extraParamK = "0";
    /** Where the edit screen was entered from, for the stats: "1" draft of a recording, "2" local video, "99" reopened draft. */
    public String editSource = "";
    public long lastUpdateTime = 0;
    /**
     * Set by RecordStatistics.fillRecordStats when a new magic music id arrives without any face
     * id, and cleared by addFace.
     */
    public boolean needReset = false;

    /**
     * 脸型切换
     */
    public void addFace(String faceId) {
        // An empty or null id still takes a slot (value ""), but faceIds is unchanged. For
        // example, addFace("a"), addFace(""), addFace("a") and addFace("b") give slots {0:a, 1:"",
        // 2:a, 3:b} and faceIds [a, b].
        if (TextUtils.isEmpty(faceId)){
            faceIndexMap.put(faceIndexMap.size(), "");
        }else {
            // An id already in some slot only gets a new slot. An unseen id is also appended to
            // faceIds.
            if (faceIndexMap.containsValue(faceId)) {
                faceIndexMap.put(faceIndexMap.size(), faceId);
            } else {
                faceIds.add(faceId);
                faceIndexMap.put(faceIndexMap.size(), faceId);
            }
            // needReset is cleared only by a non-empty face added while no magic music id is
            // recorded.
            if(needReset && magicMusicIds.isEmpty()){
                needReset = false;
            }
        }
        Log.i("RecordStats", "addFace====== size=" + faceIds.size() +" indexSize=" + faceIndexMap.size());
    }

    /**
     * Empties the face history and the magic music ids together, so getFaceIdsJoined returns ""
     * afterwards.
     */
    public void clearFaceState() {
        Log.i("RecordStats", "clearHasFace====");
        faceIds.clear();
        faceIndexMap.clear();
        magicMusicIds.clear();
    }

    /**
     * Returns the internal list itself, so changes by the caller alter the stats.
     */
    public ArrayList<String> getFaceIds(){
        return faceIds;
    }

    /**
     * Face ids take precedence. Only when none exist are the magic music ids joined, in HashSet
     * iteration order rather than insertion order. With neither, the result is "".
     */
    public String getFaceIdsJoined() {
        if (faceIds.isEmpty()) {
            if (!magicMusicIds.isEmpty()){
                return join(magicMusicIds, "#");
            }
            return "";
        }
        return join(faceIds, "#");
    }

    /**
     * Appends a separator after every element and then cuts one trailing character, which is the
     * whole separator only when split is one character, as with "#". For example, [a, b] gives
     * "a#b#" and then "a#b".
     */
    public final String join(Iterable<String> list, String split) {
        StringBuilder sb = new StringBuilder();
        for (String str : list) {
            sb.append(str);
            sb.append(split);
        }
        // An empty input leaves the builder empty, so "" is returned.
        if (sb.length() > 0) {
            return sb.substring(0, sb.length() - 1);
        }
        return "";
    }

    /**
     * Undoes the latest addFace, and does nothing when there are no slots.
     */
    public void removeFace() {
        if (faceIndexMap.size() > 0) {
            // Only the last faceIds entry can ever be removed. It is read before the slot is
            // popped.
            String faceId = faceIds.isEmpty() ? null : faceIds.get(faceIds.size() - 1);
            String afterId = faceIndexMap.get(faceIndexMap.size() - 1);
            faceIndexMap.remove(faceIndexMap.size() - 1);

            // Popping the last slot clears faceIds and the magic music ids as well, so an empty
            // history also drops the magic ids.
            if (faceIndexMap.isEmpty()){
                faceIds.clear();
                magicMusicIds.clear();
            }else {
                try {
                    // The last face id is dropped only if it equals the popped slot, ignoring
                    // case, and no remaining slot still holds it. For example, slots {0:a, 1:b}
                    // with faceIds [a, b] leave [a]. Slots {0:a, 1:b, 2:a} leave [a, b], because b
                    // is last and differs from the popped a.
                    if (faceId != null && faceId.equalsIgnoreCase(afterId)) {
                        if (!faceIndexMap.containsValue(afterId)) {
                            faceIds.remove(faceIds.size() - 1);
                        }
                    }
                } catch (Exception e) {
                    Logger.error("RecordStats", "delete faceid fail", e);
                }
            }
        }
        Log.i("RecordStats", "removeFace====== size=" + faceIds.size() + " indexSize=" + faceIndexMap.size());
    }

    /**
     * Clears the collections and restores the code strings and musicFlag to "0", and sets the
     * three edit id strings to null. captureTimeMode, face scale and offsets, faceCount, musicId,
     * selectedCount, clipType, the extra fields, editSource, lastUpdateTime and needReset keep
     * their values.
     */
    public void reset(){
        effectIds = null;
        brushIds = null;
        textEffectIds = null;
        captureReadyModes.clear();

        countDownCode = "0"; // 倒计时
        flashCode = "0";// 闪光灯

        facingCode = "0";
        shadowCode = "0";

        faceIndexMap.clear();// 人脸id 索引
        faceIds.clear(); // 人脸id
        magicMusicIds.clear(); // 魔法变音
        expressionIds.clear(); // 表情id 去重
        mixedIds.clear();
        mixedIdList.clear();
        typeIdSet.clear();
        typeIdList.clear();
        effectIdSet.clear();
        effectIdList.clear();
        speedSet.clear();
        recordedTags.clear(); //标签 去重

        musicFlag = "0"; // 背景乐切换
        emojiIds.clear(); // 心情文件id 去重
        emojiIdList.clear();
        filterIdSet.clear(); // 滤镜id 去重
        filterIdList.clear();
        hashedIds.clear(); //hashid
        hashedIdList.clear();
        clickModeSet.clear(); //点击模式
        facingSet.clear();
    }
}
