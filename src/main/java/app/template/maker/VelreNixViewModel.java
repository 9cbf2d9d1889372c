/*
 * Keeps the state of a template editing screen and passes edits to a TemplateSession looked up by
 * index from TemplateSessionManager. Many methods read session without a null check, so
 * initSession must succeed before they are called. addEffect and addInitEffects also need an
 * EffectEngine from setPlayerSession, and they return quietly without one. Async session work goes
 * through newCall, whose callbacks publish results to effectLiveData, initEffectsLiveData or
 * appliedContextLiveData and clear loadingLiveData. The remaining methods read session data
 * directly or build analytics parameter maps from session counts and the chosen music.
 */
package app.template.maker;

import android.text.TextUtils;
import android.util.Pair;

import com.ai.fly.login.LoginService;
import com.dralavo.velrenix.TemplateSessionManager;
import com.dralavo.velrenix.bean.EffectConfig;
import com.dralavo.velrenix.bean.EffectContext;
import com.dralavo.velrenix.bean.EffectItem;
import com.dralavo.velrenix.bean.EffectWrapper;
import com.dralavo.velrenix.post.bean.CustomTmpPostParam;
import com.yy.bi.videoeditor.mediapicker.MusicBean;
import com.yy.bi.videoeditor.pojo.InputBean;

import app.ar.filter.EffectEngine;
import app.livedata.SingleLiveEvent;
import app.cache.call.CallResult;
import app.cache.call.CallViewModelLite;
import app.log.Logger2;
import app.velrenix.TemplateSession;
import app.filecache.ImageTagsKt;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import tv.athena.core.axis.Axis;

/**
 * newCall, inherited from CallViewModelLite, takes an Observable and a callback that receives a
 * CallResult; the callbacks here read its data field first and fall back to its error field.
 */
public class VelreNixViewModel extends CallViewModelLite {
    private static final String TAG = "VelreNixViewModel";

    /**
     * Stays null until initSession finds a session, and is replaced on each initSession call.
     */
    public TemplateSession session;
    /**
     * When this is null, addEffect and addInitEffects log or return without starting any work.
     */
    public EffectEngine playerSession;

    public final MutableLiveData<EffectItem> effectItemLiveData = new MutableLiveData<>();
    /**
     * Receives the contexts built by addInitEffects in the same order as getEffectConfigs.
     */
    public final MutableLiveData<List<EffectContext>> initEffectsLiveData = new MutableLiveData<>();
    public final MutableLiveData<EffectContext> effectLiveData = new MutableLiveData<>();
    /**
     * Set only when removeEffectAsync reports a Boolean true for the context passed to
     * checkEffectContext.
     */
    public final MutableLiveData<EffectContext> appliedContextLiveData = new MutableLiveData<>();
    public final MutableLiveData<EffectItem> selectedItemLiveData = new MutableLiveData<>();

    // 背景音乐状态
    public final MutableLiveData<MusicBean> musicLiveData = new MutableLiveData<>();

    public final MutableLiveData<Pair<File, Integer>> fileLiveData = new MutableLiveData<>();
    public final MutableLiveData<Pair<File, Integer>> maskFileLiveData = new MutableLiveData<>();
    public final MutableLiveData<Pair<String, Integer>> stringPairLiveData = new MutableLiveData<>();
    public final MutableLiveData<Integer> intLiveData = new MutableLiveData<>();
    public final MutableLiveData<Boolean> flagLiveData = new MutableLiveData<>();


    /**
     * Driven by showLoading and hideLoading, and kept apart from loadingLiveData, which tracks
     * matting work in the add-effect calls.
     */
    public final MutableLiveData<Boolean> progressVisibleLiveData = new MutableLiveData<>();
    /**
     * Raised only when a config needs matting, and cleared by both add callbacks whether the call
     * succeeded or failed.
     */
    public final MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>();
    public final SingleLiveEvent<Boolean> eventLiveData = new SingleLiveEvent<>();
    public final MutableLiveData<Boolean> toggleLiveData = new MutableLiveData<>();

    /**
     * A missing LoginService counts as not a member, so the method returns true in that case.
     */
    public boolean isNotMember() {
        LoginService loginService = Axis.Companion.getService(LoginService.class);
        return loginService != null ? !loginService.isMember() : true;
    }

    /**
     * Looks up the context before removing it so that the callback still holds the EffectContext
     * object; an unknown id is logged and no call is started.
     */
    public void checkEffectContext(int contextId) {
        EffectContext item = session.findContext(contextId);
        if (item == null) {
            Logger2.logFormat(TAG, "找不到关联的特效上下文 %d", contextId);
            return;
        }

        newCall(session.removeEffectAsync(contextId),
                e -> onContextChecked(item, e));
    }

    /**
     * Passing null resets the session output instead of setting it; the return value is whatever
     * the session reports after the change.
     */
    public File updateFile(File toFile) {
        if (toFile != null) {
            session.setOutput(toFile);
        } else {
            session.resetOutput();
        }

        return session.getOutput();
    }

    public void setPlayerSession(EffectEngine playerSession) {
        this.playerSession = playerSession;
    }

    /**
     * A null data field, such as after a failed call, publishes nothing; only a Boolean true
     * publishes the item.
     */
    private void onContextChecked(EffectContext item, CallResult result) {
        Object o = result.data;
        if (o != null && (boolean) o) {
            appliedContextLiveData.setValue(item);
        }
    }


    public void showLoading() {
        progressVisibleLiveData.setValue(true);
    }

    public void hideLoading() {
        progressVisibleLiveData.setValue(false);
    }

    public void applyEffectWrapper(EffectWrapper wrapper) {
        // The callback is null, so neither the result nor an error of the transform update is
        // observed here.
        newCall(session.updateTransformAsync(wrapper), null);
    }

    public void addEffect(EffectConfig config) {
        if (playerSession == null) {
            Logger2.logFormat(TAG, "addEffect PlayerFilterSessionWrapper=null 当前没有关联的播放会话");
            return;
        }

        // A config whose first input has type segmentimage, for example, shows loading until
        // onAddEffectResult clears it.
        if (needsMatting(config)) {
            loadingLiveData.setValue(true);
        }

        newCall(session.addEffect(playerSession, config),
                e -> onAddEffectResult(e));
    }

    //增加初始化的特效
    public void addInitEffects() {
        if (playerSession == null) {
            return;
        }

        List<EffectConfig> list = getEffectConfigs();
        if (anyNeedsMatting(list)) {
            loadingLiveData.setValue(true);
        }
        List<Observable<EffectContext>> addEffectObservable = new ArrayList<>();
        for (EffectConfig config : list) {
            Observable<EffectContext> addEvent = session.addEffect(playerSession,
                    config);
            addEffectObservable.add(addEvent);
        }

        // concat subscribes to each addEffect only after the previous one completes, which keeps
        // the config order; if one fails, the whole list fails and onAddInitEffects only logs.
        newCall(Observable.concat(addEffectObservable).toList(),
                e -> onAddInitEffects(e));
    }

    private void onAddInitEffects(CallResult result) {
        Object o = result.data;
        if (o != null) {
            // Data takes priority over error; the loading flag is reset below in every case, even
            // when no config needed matting.
            initEffectsLiveData.setValue((List<EffectContext>) o);
        } else if (result.error != null) {
            Logger2.e(TAG, result.error, "addInitEffects fail");
        }
        loadingLiveData.setValue(false);
    }


    private void onAddEffectResult(CallResult result) {
        Object o = result.data;
        if (o != null) {
            // Publishes one context per successful addEffect; a failure is only logged.
            effectLiveData.setValue((EffectContext) o);
        } else if (result.error != null) {
            Logger2.e(TAG, result.error, "addEffect fail");
        }

        loadingLiveData.setValue(false);
    }

    /**
     * @return false 说明当前视频对应的会话不存在
     */
    public boolean initSession(int index) {
        // Returns false when the manager has no session at that index, which leaves session null.
        session = Axis.Companion.getService(TemplateSessionManager.class)
                .getSession(index);
        return session != null;
    }

    public CustomTmpPostParam getPostParam(String name) {
        return session.buildPostParam(name);
    }


    public File getFile() {
        return session.getOutput();
    }

    public File getVideoFile() {
        return session.getBgVideoFile();
    }

    public TemplateSession.BgVideoInfo getVideoInfo() {
        return session.getBgInfo();
    }

    public EffectContext getEffectContext(int sp) {
        return session.findContext(sp);
    }

    /**
     * The map has a single key, effIds, holding the session's item ids.
     */
    public HashMap<String, String> getEffectIdsParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("effIds", session.getItemIds());
        return params;
    }


    public File getSaveFile() {
        return session.getExportFile();
    }

    public HashMap<String, String> getReportParams() {
        HashMap<String, String> params = new HashMap<>();
        MusicBean mb = musicLiveData.getValue();
        // Local music (isLocalMusic == 1) and no music at all both report musicId "0".
        if (mb != null && mb.isLocalMusic != 1) {
            params.put("musicId", String.valueOf(mb.musicId));
        } else {
            params.put("musicId", "0");
        }

        // Without a session, the map holds only musicId.
        if (session == null) {
            return params;
        }

        TemplateSession.BgVideoInfo bgVideoInfo = session.getBgInfo();
        if (bgVideoInfo == null) {
            params.put("videoId", "0");
        } else {
            params.put("videoId", String.valueOf(bgVideoInfo.bgVideoId));
        }

        params.put("inputCount", String.valueOf(session.countInputs()));
        params.put("effectCount", String.valueOf(session.getContextCount()));

        // For example, a patternId of 5 gives from=same and 0 gives from=normal.
        if (session.getPatternId() > 0) {
            params.put("from", "same");
        } else {
            params.put("from", "normal");
        }

        return params;
    }

    /**
     * 获得默认的第一个有输入的视效数据
     */
    @Nullable
    public InputBean getFirstInput(EffectItem item) {
        // Returns null for a null item and for a null or empty input list.
        if (item == null) {
            return null;
        }

        List<InputBean> list = item.getInputList();
        if (list != null && list.size() > 0) {
            return list.get(0);
        }

        return null;
    }

    public int getSessionIndex() {
        return session.countType1();
    }

    public List<EffectConfig> getEffectConfigs() {
        return session.getConfigs();
    }

    public int getSessionSize() {
        return session.maxBitrate();
    }

    public EffectContext getLastContext() {
        return session.findInputContext();
    }

    public int getEffectCount() {
        return session.getContextCount();
    }

    /**
     * Builds a set of the tags of the first input of every context, so tags shared between
     * contexts appear once.
     */
    public @NotNull
    Set<String> getInputTags() {
        Set<String> set = new HashSet<>();
        List<EffectContext> list = session.getContexts();
        if (list != null && list.size() > 0) {
            for (EffectContext context : list) {
                try {

                    List<InputBean> components = context.config.item
                            .component6();
                    if (components != null && components.size() > 0) {
                        // Tags come from ImageTagsKt.collectTags with a null second argument,
                        // applied to the first input only.
                        HashSet<String> segmentSet =
                                ImageTagsKt.collectTags(components.get(0),
                                        null);
                        if (segmentSet != null && segmentSet.size() > 0) {
                            set.addAll(segmentSet);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        return set;
    }

    public int getReplaceCount() {
        return session.countType2();
    }

    public boolean isVisualInput(EffectItem item) {
        if (item == null || item.getInputList() == null || item.getInputList()
                .size() <= 0) {
            return false;
        }
        InputBean bean = item.getInputList().get(0);
        // The match is case-sensitive, unlike needsMatting: a type of "Image" gives false here.
        return "image".equals(bean.type) || "segmentimage".equals(bean.type) || "headsegmentimage".equals(bean.type) || "video".equals(bean.type);
    }

    public boolean isFlagSet() {
        Boolean value = flagLiveData.getValue();
        // An unset value counts as false.
        return value != null && value;
    }

    /**
     * Only the first input is checked: types segmentimage or headsegmentimage (ignoring case) or a
     * non-empty sky or hair field need matting, so an "image" input with hair "x" returns true.
     */
    public final boolean needsMatting(EffectConfig config) {
        if (config == null) return false;

        EffectItem item = config.item;
        if (item == null) return false;

        if (item.getInputList() == null || item.getInputList().isEmpty()) {
            return false;
        }

        InputBean input = item.getInputList().get(0);
        // 检查 segmentimage 类型
        if ("segmentimage".equalsIgnoreCase(input.type)) return true;

        // 检查 headsegmentimage 类型
        if ("headsegmentimage".equalsIgnoreCase(input.type)) return true;

        // 检查 sky 字段
        if (!TextUtils.isEmpty(input.sky)) return true;

        // 检查 hair 字段
        if (!TextUtils.isEmpty(input.hair)) return true;
        return false;
    }

    public final boolean anyNeedsMatting(List<EffectConfig> configs) {
        // Stops at the first config that needs matting; a null or empty list gives false.
        if (configs == null || configs.isEmpty()) return false;
        for (EffectConfig config : configs) {
            if (needsMatting(config)) return true;
        }
        return false;
    }
}
