/*
 * Keeps one shared RecordStats accumulator for the record screen and many fire-and-forget report
 * methods. fillRecordStats reads a RecordModel and the presenter's current filter plus the
 * expression service, and appends to the accumulator's code strings, sets and face history. That
 * state persists across calls until clearFaceInfo clears the face part or resetWellatoInfo clears
 * the rest. Each report method builds a fresh String map, usually with uid and country from
 * service lookups that fall back to 0 and "". It then passes the map to StatsReporter under an
 * event name.
 */
package app.wellato;

import android.text.TextUtils;
import android.util.Log;

import com.ai.fly.base.service.CommonService;
import com.ai.fly.login.LoginService;
import com.bi.minivideo.main.camera.record.capturebutton.ClickModel;
import com.bi.minivideo.main.camera.record.game.data.GameItem;
import com.bi.minivideo.main.camera.record.game.data.GroupExpandJson;
import com.bi.minivideo.main.camera.record.lua.game.LuaGameEvent;
import com.bi.minivideo.main.camera.record.model.RecordModel;
import com.bi.minivideo.main.expression.ExpressionInfo;
import com.bi.minivideo.main.expression.IExpressionCore;

import java.util.HashMap;
import java.util.Map;

import app.core.main.camera.record.component.record.RecordPresenter;
import app.stats.StatsReporter;
import tv.athena.core.axis.Axis;

/**
 * 录制页通用统计
 */
public class RecordStatistics {
    private static final Map<Integer, RecordStats> recordStatsMap = new HashMap<>();
    /**
     * The single accumulator shared by every caller. fillRecordStats writes it, and clearFaceInfo
     * and resetWellatoInfo empty it.
     */
    public static final RecordStats recordStats = new RecordStats();

    public static LuaGameEvent.GameStatistic gameStatistic;

    /**
     * Each call adds to the existing state instead of replacing it: code strings grow by one
     * segment, sets gain values, and the face history gains one slot. model, recordPresenter,
     * model.mClickModel and the IExpressionCore service must be non-null, because each is
     * dereferenced without a check.
     */
    public static void fillRecordStats(RecordModel model, RecordPresenter recordPresenter) {
        int readyMode = model.mCaptureReadyMode;
        // Only positive ready modes are recorded. Mode 3 maps to 1 and every other positive mode
        // maps to 2.
        if (readyMode > 0) {
            recordStats.captureReadyModes.add(readyMode == 3 ? 1 : 2);
        }
        // Appends "_1" when the countdown time is below the max capture time mode, otherwise "_0".
        // Starting from "0", two calls with the first below and the second not give "0_1_0".
        recordStats.countDownCode = recordStats.countDownCode + ((model.mCountDownTime < model.mCaptureMaxTimeMode) ? "_1" : "_0");
        recordStats.flashCode = recordStats.flashCode + (model.isFlashOn ? "_1" : "_0");
        // The set stores 1 for isFacing == 1 and 2 otherwise.
        if (1 == model.isFacing) {
            recordStats.facingSet.add(1);
        } else {
            recordStats.facingSet.add(2);
        }
        // The code string uses the digits reversed from facingSet: "_2" for isFacing == 1 and "_1"
        // otherwise.
        recordStats.facingCode = recordStats.facingCode + (model.isFacing == 1 ? "_2" : "_1");

        recordStats.shadowCode = recordStats.shadowCode + (model.isShadow ? "_1" : "_0");

        // The expression service is called on directly, so a missing service ends the method here
        // with a NullPointerException.
        ExpressionInfo currentExpression = Axis.Companion.getService(IExpressionCore.class).getCurrentExpression(GroupExpandJson.ExpressionType.EFFECT);
        // Without a current effect expression carrying both id and type, an empty face is added.
        // That still takes an index slot, so the face history gets exactly one slot per call.
        if ((currentExpression == null) || currentExpression.mImgId == null || currentExpression.mType == null) {
            recordStats.addFace("");
            Log.i("RecordStats", "add null face after==============" + "  size==" + recordStats.getFaceIds().size());
        } else {
            recordStats.addFace(currentExpression.mImgId);
            Log.i("RecordStats", "addface after==============" + currentExpression.mImgId + "  size==" + recordStats.getFaceIds().size());

        }
        // The same service is queried again for the music-magic expression, and the variable is
        // reused.
        currentExpression = Axis.Companion.getService(IExpressionCore.class).getCurrentExpression(GroupExpandJson.ExpressionType.MUSIC_MAGIC);
        if (currentExpression != null) {
            if (currentExpression.mImgId != null && currentExpression.mType != null) {
                // Only new magic music ids are added. needReset becomes true when a magic id
                // arrives while no face id has been recorded yet; addFace clears it again later.
                if (!recordStats.magicMusicIds.contains(currentExpression.mImgId)) {
                    recordStats.magicMusicIds.add(currentExpression.mImgId);
                    recordStats.needReset = recordStats.getFaceIds().isEmpty();
                }
                Log.i("RecordStats", "addMagicMusic after==============" + currentExpression.mImgId + " size==" + recordStats.magicMusicIds.size());
            }
        }

        // The music id is only overwritten when positive, so a later call without music keeps the
        // earlier id and musicFlag "1".
        if (model.mMusicId > 0) {
            recordStats.musicId = String.valueOf(model.mMusicId);
            recordStats.musicFlag = "1";
        }
        recordStats.speedSet.add(model.mSpeed);
        // The filter id is added only when the whole controller → filter → info chain exists and
        // the id is positive. The HashSet drops repeats.
        if (recordPresenter.getEffectController() != null && recordPresenter.getEffectController().getCurrentFilter() != null
                && recordPresenter.getEffectController().getCurrentFilter().getInfo() != null && recordPresenter.getEffectController().getCurrentFilter().getInfo().id > 0) {
            recordStats.expressionIds.add(recordPresenter.getEffectController().getCurrentFilter().getInfo().id);
        }
        // Face scale and offset are reset to fixed defaults (100, 100, 0, 0) on every fill.
        recordStats.faceScaleX = 100;
        recordStats.faceScaleY = 100;
        recordStats.faceOffsetX = 0;
        recordStats.faceOffsetY = 0;
        recordStats.captureTimeMode = model.mCaptureMaxTimeMode;
        // CLICK maps to 1 and any other click model maps to 2. equals is called on the model's
        // value, which must therefore be non-null.
        if (model.mClickModel.equals(ClickModel.CLICK)) {
            recordStats.clickModeSet.add(1);
        } else {
            recordStats.clickModeSet.add(2);
        }

    }

    /**
     * 清除脸信息
     */
    public static void clearFaceInfo() {
        // Clears only faceIds, the face index map and the magic music ids. The other accumulated
        // stats stay.
        recordStats.clearFaceState();
    }

    /**
     * Clears the accumulator through RecordStats.reset, which leaves some scalar fields (for
     * example musicId and captureTimeMode) untouched.
     */
    public static void resetWellatoInfo() {
        Log.i("RecordStats", "resetRecodWellatoInfo");
        recordStats.reset();
    }


    /**
     * 录制页点击设置按钮.
     *
     * @eventname recordSettingClick
     */
    public static void reportSettingClick() {
        // Base payload shared by most events: uid as a decimal string and the country, or "" when
        // the service is missing.
        Map<String, String> fields = new HashMap<>();
        fields.put("uid", "" + getUid());
        fields.put("country", getCountry());
        StatsReporter.getInstance().report("recordSettingClick", "content", fields);
    }

    /** The record home panel came back to the foreground. */
    public static void reportHomeResume() {
        reportRecordHome("recordHomeResume", null);
    }

    /** The clip preview was left with "finish"; changed tells whether the kept length differs from before. */
    public static void reportClipChanged(boolean changed) {
        // Sends uid but no country field. changed is encoded as "1" or "0".
        Map<String, String> fields = new HashMap<>();
        fields.put("uid", "" + getUid());
        fields.put("changed", changed ? "1" : "0");
        StatsReporter.getInstance().report("recordClipFinish", "content", fields);
    }

    /** The record home panel was shown. */
    public static void reportHomeShow() {
        reportRecordHome("recordHomeShow", null);
    }

    /** "Upload a video" was tapped on the record home panel. */
    public static void reportShootVideoClick() {
        reportRecordHome("recordHomeShootVideoClick", null);
    }

    /** "Shoot" was tapped on the record home panel. */
    public static void reportShootCameraClick() {
        reportRecordHome("recordHomeShootCameraClick", null);
    }

    /** Where shooting was started from ("from"), with the topic it came with, if any. */
    public static void reportShootFrom(String from, String topic) {
        Map<String, String> fields = new HashMap<>();
        // Null from or topic becomes "" so the map never holds a null value for these keys.
        fields.put("from", from == null ? "" : from);
        fields.put("topic", topic == null ? "" : topic);
        reportRecordHome("recordShootFrom", fields);
    }

    /** The record screen was shown; state says how it was entered, topic is the topic passed in. */
    public static void reportRecordShow(String state, String topic) {
        Map<String, String> fields = new HashMap<>();
        // Null state or topic becomes "".
        fields.put("state", state == null ? "" : state);
        fields.put("topic", topic == null ? "" : topic);
        reportRecordHome("recordShow", fields);
    }

    /** The finish button was tapped: "2" while still recording, "1" when the merge starts at once. */
    public static void reportFinishClick(String type) {
        Map<String, String> fields = new HashMap<>();
        // A null type becomes "".
        fields.put("type", type == null ? "" : type);
        reportRecordHome("recordFinishClick", fields);
    }

    /**
     * Builds uid and country first and then copies extra over them, so an extra key named uid or
     * country would replace the base value. A null extra sends only the base fields.
     */
    private static void reportRecordHome(String event, Map<String, String> extra) {
        Map<String, String> fields = new HashMap<>();
        fields.put("uid", "" + getUid());
        fields.put("country", getCountry());
        if (extra != null) {
            fields.putAll(extra);
        }
        StatsReporter.getInstance().report(event, "content", fields);
    }

    /**
     * Same base payload as the other click events, with only uid and country.
     */
    public static void reportShowGiveUpClick() {
        Map<String, String> fields = new HashMap<>();
        fields.put("uid", "" + getUid());
        fields.put("country", getCountry());
        StatsReporter.getInstance().report("recordShowGiveUpClick", "content", fields);
    }

    public static void reportGiveUpClick() {
        Map<String, String> fields = new HashMap<>();
        fields.put("uid", "" + getUid());
        fields.put("country", getCountry());
        StatsReporter.getInstance().report("recordGiveUpClick", "content", fields);
    }

    /**
     * 变速点击上报.
     *
     * @eventname recordSpeedClick
     */
    public static void reportSpeedClick(String isOn) {
        Map<String, String> fields = new HashMap<>();
        fields.put("uid", "" + getUid());
        fields.put("country", getCountry());
        // TextUtils.isEmpty guards null before equals. Only "1" gives the on label 开; null, empty
        // or any other value gives the off label 关.
        fields.put("isOn", !TextUtils.isEmpty(isOn) && isOn.equals("1") ? "开" : "关");
        StatsReporter.getInstance().report("recordSpeedClick", "content", fields);
    }

    /**
     * 详细变速上报.
     *
     * @eventname recordSpeedChange
     */
    public static void reportSpeedChange(String speed) {
        Map<String, String> fields = new HashMap<>();
        fields.put("uid", "" + getUid());
        fields.put("country", getCountry());
        // Nested ternaries map "2" to 慢 (slow), "3" to 标准 (standard), "4" to 快 (fast) and "5" to
        // 极快 (very fast). Null, empty or any other value, including "1", falls through to 极慢 (very
        // slow).
        fields.put("speed", !TextUtils.isEmpty(speed) && speed.equals("2") ? "慢" : !TextUtils.isEmpty(speed) && speed.equals("3") ? "标准" :
                !TextUtils.isEmpty(speed) && speed.equals("4") ? "快" : !TextUtils.isEmpty(speed) && speed.equals("5") ? "极快" : "极慢");
        StatsReporter.getInstance().report("recordSpeedChange", "content", fields);
    }

    /**
     * 录制页美颜点击上报.
     *
     * @eventname recordBeautyClick
     */
    public static void reportBeautyClick() {
        Map<String, String> fields = new HashMap<>();
        fields.put("uid", "" + getUid());
        fields.put("country", getCountry());
        StatsReporter.getInstance().report("recordBeautyClick", "content", fields);
    }

    /**
     * Reports a camera switch with only the base uid and country.
     */
    public static void reportSwitchCamera() {
        Map<String, String> fields = new HashMap<>();
        fields.put("uid", "" + getUid());
        fields.put("country", getCountry());
        StatsReporter.getInstance().report("recordSwitchCamera", "content", fields);
    }

    /**
     * 录制页美颜开关点击上报.
     *
     * @eventname recordSetBeautyClick
     */
    public static void reportSetBeautyClick(String isOn) {
        Map<String, String> fields = new HashMap<>();
        fields.put("uid", "" + getUid());
        fields.put("country", getCountry());
        // Same mapping as reportSpeedClick: only "1" gives 开, anything else gives 关.
        fields.put("isOn", !TextUtils.isEmpty(isOn) && isOn.equals("1") ? "开" : "关");
        StatsReporter.getInstance().report("recordSetBeautyClick", "content", fields);
    }


    /**
     * Reports a tap on the local video entry with the base fields only.
     */
    public static void reportLocalVideoEntryClick() {

        Map<String, String> fields = new HashMap<>();
        fields.put("uid", "" + getUid());
        fields.put("country", getCountry());
        StatsReporter.getInstance().report("localVideoEntryClick", "content", fields);
    }

    /**
     * 录制页录完点击完成按钮上报.
     *
     * @eventname recordDoneToEdit
     */
    public static void reportDoneToEdit(String duration, String recordedExpressIds) {
        Map<String, String> fields = new HashMap<>();
        fields.put("uid", "" + getUid());
        fields.put("country", getCountry());
        // Null or empty ids and duration become "", so both keys are always present.
        fields.put("recordExpressIds", TextUtils.isEmpty(recordedExpressIds) ? "" : recordedExpressIds);
        fields.put("duration", TextUtils.isEmpty(duration) ? "" : duration);
        StatsReporter.getInstance().report("recordDoneToEdit", "content", fields);
    }

    /**
     * Reports a pause with the base fields only.
     */
    public static void reportPauseCaptureClick() {
        Map<String, String> fields = new HashMap<>();
        fields.put("uid", "" + getUid());
        fields.put("country", getCountry());
        StatsReporter.getInstance().report("recordPauseCaptureClick", "content", fields);
    }

    /**
     * 录制页开始录制点击上报.
     *
     * @eventname recordStartCaptureClick
     */
    public static void reportStartCaptureClick(String startCaptureWay, String emojiId, String filterId) {
        Map<String, String> fields = new HashMap<>();
        fields.put("uid", "" + getUid());
        fields.put("country", getCountry());
        // emojiId and filterId are put as given, with no "" default, unlike the other string
        // fields.
        fields.put("emojiId", emojiId);
        fields.put("filterId", filterId);
        // Only "2" is reported as longPress. Null, empty or any other value is reported as click.
        fields.put("startType", !TextUtils.isEmpty(startCaptureWay) && startCaptureWay.equals("2") ? "longPress" : "click");
        StatsReporter.getInstance().report("recordStartCaptureClick", "content", fields);
    }

    /**
     * 录制页倒计时设置点击上报.
     *
     * @eventname recordSetCountDownClick
     */
    public static void reportSetCountDownClick(String countDownType) {
        Map<String, String> fields = new HashMap<>();
        fields.put("uid", "" + getUid());
        fields.put("country", getCountry());
        // "1" maps to 3s, "2" to 6s, and anything else, including null, to 关 (off).
        fields.put("countDownTime", !TextUtils.isEmpty(countDownType) && countDownType.equals("1") ? "3s" :
                !TextUtils.isEmpty(countDownType) && countDownType.equals("2") ? "6s" : "关");
        StatsReporter.getInstance().report("recordSetCountDownClick", "content", fields);
    }

    /**
     * 录制页分段录制删除片段点击上报.
     *
     * @eventname recordDelClipVideoClick
     */
    public static void reportDelClipVideoClick(String videoId) {
        Map<String, String> fields = new HashMap<>();
        fields.put("uid", "" + getUid());
        fields.put("country", getCountry());
        StatsReporter.getInstance().report("recordDelClipVideoClick", "content", fields);
    }


    /**
     * 编辑页特效组件展示上报: the component (effect key) of an effect shown in an effect panel.
     *
     * @eventname editEffectComponentShow
     */
    public static void reportEffectComponentShow(String typeId, String iconId, String effectId, String effectKey) {
        Map<String, String> fields = new HashMap<>();
        fields.put("uid", "" + getUid());
        fields.put("country", getCountry());
        // Each of the four ids becomes "" when null or empty.
        fields.put("typeId", TextUtils.isEmpty(typeId) ? "" : typeId);
        fields.put("iconId", TextUtils.isEmpty(iconId) ? "" : iconId);
        fields.put("effectId", TextUtils.isEmpty(effectId) ? "" : effectId);
        fields.put("effectKey", TextUtils.isEmpty(effectKey) ? "" : effectKey);
        StatsReporter.getInstance().report("editEffectComponentShow", "content", fields);
    }

    /**
     * 录制页点击档次和表情按钮上报.
     */
    public static void reportExpressionClick(int typeId, GameItem gameItem) {
        // A null item reports nothing. This overload sends no uid or country.
        if (gameItem == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("typeId", String.valueOf(typeId)); //分类id
        params.put("effectId", String.valueOf(gameItem.id));//特效id
        // A missing game bean gives the name "none name" instead of failing.
        params.put("effectName", gameItem.getGameBean() != null ? gameItem.getGameBean().name : "none name");//特效name

        StatsReporter.getInstance().report("recordExpressionClick", "content", params);
    }


    /**
     * 录制页表情贴纸面板点击上报: the sticker's id and the panel it was tapped in.
     */
    public static void reportExpressionClick(String effectId, String from) {
        Map<String, String> params = new HashMap<>();
        // Only effectId is defaulted to "". from goes in as given, and no uid or country is added.
        params.put("effectId", TextUtils.isEmpty(effectId) ? "" : effectId);
        params.put("from", from);
        StatsReporter.getInstance().report("recordExpressionClick", "content", params);
    }

    /**
     * 档次切换按钮点击上报.
     *
     * @eventname recordEffectTypeClick
     */
    public static void reportEffectTypeClick() {
        Map<String, String> fields = new HashMap<>();
        fields.put("uid", "" + getUid());
        fields.put("country", getCountry());
        StatsReporter.getInstance().report("recordEffectTypeClick", "content", fields);
    }

    /**
     * 录制页点击表情按钮上报.
     *
     * @eventname expressBtnClick
     */
    public static void reportExpressBtnClick() {
        Map<String, String> fields = new HashMap<>();
        fields.put("uid", "" + getUid());
        fields.put("country", getCountry());
        StatsReporter.getInstance().report("expressBtnClick", "content", fields);
    }

    /**
     * 录制页点击闪光灯按钮上报.
     *
     * @eventname recordFlashBtnClick
     */
    public static void reportFlashBtnClick() {
        Map<String, String> fields = new HashMap<>();
        fields.put("uid", "" + getUid());
        fields.put("country", getCountry());
        StatsReporter.getInstance().report("recordFlashBtnClick", "content", fields);
    }

    /**
     * 录制页闪光灯按钮曝光上报.
     *
     * @eventname recordFlashBtnExpose
     */
    public static void reportFlashBtnExpose() {
        Map<String, String> fields = new HashMap<>();
        fields.put("uid", "" + getUid());
        fields.put("country", getCountry());
        StatsReporter.getInstance().report("recordFlashBtnExpose", "content", fields);
    }

    public static void reportCloseClick() {
        Map<String, String> fields = new HashMap<>();
        fields.put("uid", "" + getUid());
        fields.put("country", getCountry());
        StatsReporter.getInstance().report("recordCloseClick", "content", fields);
    }

    public static void reportEditMusicClick() {

        Map<String, String> fields = new HashMap<>();
        fields.put("uid", "" + getUid());
        fields.put("country", getCountry());
        StatsReporter.getInstance().report("recordEditMusicClick", "content", fields);
    }


    public static void reportCloseMusicClick() {

        Map<String, String> fields = new HashMap<>();
        fields.put("uid", "" + getUid());
        fields.put("country", getCountry());
        StatsReporter.getInstance().report("recordCloseMusicClick", "content", fields);
    }


    public static void reportChangeMusicClick() {

        Map<String, String> fields = new HashMap<>();
        fields.put("uid", "" + getUid());
        fields.put("country", getCountry());
        StatsReporter.getInstance().report("recordChangeMusicClick", "content", fields);
    }


    public static void reportAddMusicClick() {

        Map<String, String> fields = new HashMap<>();
        fields.put("uid", "" + getUid());
        fields.put("country", getCountry());
        StatsReporter.getInstance().report("recordAddMusicClick", "content", fields);
    }

    public static void reportMagicMusicTypeClick() {

        Map<String, String> fields = new HashMap<>();
        fields.put("uid", "" + getUid());
        fields.put("country", getCountry());
        StatsReporter.getInstance().report("recordMagicMusicTypeClick", "content", fields);
    }

    /**
     * Looks the service up on every call and returns "" when it is unavailable.
     */
    public static String getCountry() {
        CommonService commonService = Axis.Companion.getService(CommonService.class);
        if (commonService != null) {
            return commonService.getCountry();
        }

        return "";
    }

    /**
     * Returns 0 when the login service is unavailable. Callers turn the value into a string with
     * "" + uid.
     */
    public static long getUid() {
        LoginService loginService = Axis.Companion.getService(LoginService.class);
        if (loginService != null) {
            return loginService.getUid();
        }

        return 0;
    }

    public static void reportPageShow() {
    }

    public static void reportPageLeave() {
    }

    public static void reportPositionChange(int first, int second) {
    }

    public static void reportSelectionChange(int first, int second) {
    }

    public static void reportItemApply(int first, int second, long time, String text) {
    }

    public static void reportDetails(String first, String second, String third, String fourth) {
    }

    public static void reportEntryClick() {
    }

    public static void reportToggle(boolean isOn) {
    }

    public static void reportEntryExpose() {
    }

    public static void reportPanelShow() {
    }

    public static void reportValuePair(String first, String second) {
    }

    public static void reportValueTriple(String first, String second, String third) {
    }

    public static void reportValue(String value) {
    }

    public static void reportPanelHide() {
    }

    public static void reportGuideShow() {
    }

    public static void reportIndex(int index) {
    }

    public static void reportTabClick(String value) {
    }

    public static void reportItemClick(String value) {
    }

    public static void reportLevels(int first, int second, int third) {
    }

    public static void reportItemExpose(String value) {
    }

    public static void reportGuideClick() {
    }

    /** A game's guide was left for recording (statisticId names the game's guide). */
    public static void reportGuideGoRecord(String statisticId) {
        // Sends only the guide id as given, with no uid or country.
        Map<String, String> fields = new HashMap<>();
        fields.put("guideId", statisticId);
        StatsReporter.getInstance().report("recordGuideGoRecord", "content", fields);
    }

    /** A game's guide was closed. */
    public static void reportGuideHide(String statisticId) {
        // Same payload as reportGuideGoRecord, under the hide event.
        Map<String, String> fields = new HashMap<>();
        fields.put("guideId", statisticId);
        StatsReporter.getInstance().report("recordGuideHide", "content", fields);
    }

    public static void reportSourceClick(String value) {
    }

    public static void reportBackClick() {
    }

    public static void reportKeyValue(String key, String value) {
    }

    public static void reportConfirmClick() {
    }

    /** Local media picker and clip editor events. */
    private static void reportLocal(String event, Map<String, String> fields) {
        // Adds uid and country into the caller's map and so modifies it. The map must therefore be
        // mutable, which is why callers pass a new HashMap.
        fields.put("uid", "" + getUid());
        fields.put("country", getCountry());
        StatsReporter.getInstance().report(event, "content", fields);
    }

    /** A drag on the clip seek bar: from is the page (1 single clip, 2 multi clip), type the handle. */
    public static void reportClipTouch(int from, int type) {
        Map<String, String> fields = new HashMap<>();
        // Ints are sent as decimal strings, for example from 2 and type 1 give "2" and "1".
        fields.put("from", String.valueOf(from));
        fields.put("type", String.valueOf(type));
        reportLocal("localClipTouch", fields);
    }

    public static void reportRotate() {
        // A fresh empty map, because reportLocal writes into it.
        reportLocal("localClipRotate", new HashMap<>());
    }

    /** An action on the clip editor page: from is the page, action the button. */
    public static void reportEditEvent(int from, int action) {
        Map<String, String> fields = new HashMap<>();
        fields.put("from", String.valueOf(from));
        fields.put("action", String.valueOf(action));
        reportLocal("localEditEvent", fields);
    }

    /** An action while cutting one clip: from is the page, action the button. */
    public static void reportClipEvent(int from, int action) {
        Map<String, String> fields = new HashMap<>();
        fields.put("from", String.valueOf(from));
        fields.put("action", String.valueOf(action));
        reportLocal("localClipEvent", fields);
    }

    public static void reportBackToSelect(int from) {
        Map<String, String> fields = new HashMap<>();
        fields.put("from", String.valueOf(from));
        reportLocal("localBackToSelect", fields);
    }

    public static void reportBack(int from) {
        Map<String, String> fields = new HashMap<>();
        fields.put("from", String.valueOf(from));
        reportLocal("localBack", fields);
    }

    /** The next button of the picker: state 1 on the editor page, 2 on the lists. */
    public static void reportNextClick(int state, int selectedCount, int durationSec) {
        Map<String, String> fields = new HashMap<>();
        // selectedCount and durationSec are stringified as they are, so zero gives "0".
        fields.put("state", String.valueOf(state));
        fields.put("count", String.valueOf(selectedCount));
        fields.put("duration", String.valueOf(durationSec));
        reportLocal("localNextClick", fields);
    }

    /** The picker goes on to the editor: the kind of selection, its size, the draft and the source. */
    public static void reportNextStep(int selectionType, int count, long draftId, String source) {
        Map<String, String> fields = new HashMap<>();
        fields.put("type", String.valueOf(selectionType));
        fields.put("count", String.valueOf(count));
        fields.put("draftId", String.valueOf(draftId));
        // source goes in as given, without a null default. The long draftId is stringified.
        fields.put("source", source);
        reportLocal("localNextStep", fields);
    }

    /**
     * Reports an edit-screen event by its code (e.g. "0005" video volume moved, "0006" music
     * volume moved), with the base fields.
     */
    public static void reportEvent(String code) {
        Map<String, String> fields = new HashMap<>();
        fields.put("uid", "" + getUid());
        fields.put("country", getCountry());
        // code is sent both as a field and as the second report argument, where the other events
        // pass "content".
        fields.put("code", code);
        StatsReporter.getInstance().report("editEvent", code, fields);
    }
}
