/*
 * Lets the user pick an effect item from category tabs, then press and hold on the video preview
 * to paint that effect over a stretch of the timeline; global items are instead applied to the
 * whole video at once. A touch down on the touch area opens activeSession at the current progress
 * and resumes playback. Touch up, or the arc progress reaching a full turn, runs completeRunnable,
 * which seals the end point and pushes the session onto appliedSessions and the draft. Each time
 * the panel is shown, appliedSessions is copied into snapshotSessions. Undo can therefore disable
 * older effects instead of deleting them, and cancel can restore that snapshot. The host supplies
 * the seek bar, arc view, undo button and touch area through the setters, and item lists and
 * download states arrive through EffectBrushViewModel live data.
 */
package com.bi.minivideo.main.camera.edit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.design.widget.TabLayoutEx;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bi.baseui.dialog.ArcProgressView;
import com.bi.baseui.dialog.ConfirmDialog;
import com.bi.baseui.videoseekbar.VideoFrameSeekBar;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.component.DynamicBaseComponent;
import com.bi.minivideo.main.camera.component.WebIcon;
import com.bi.minivideo.main.camera.edit.model.EffectCategory;
import com.bi.minivideo.main.camera.edit.model.EffectItem;
import com.bi.minivideo.main.camera.edit.model.LocalEffectCategory;
import com.bi.minivideo.main.camera.edit.model.LocalEffectItem;
import com.bi.minivideo.main.camera.edit.model.RecoverEffectSession;
import com.bi.minivideo.main.camera.edit.model.StickerGroupExpandJson;
import com.bi.minivideo.main.camera.edit.view.ModStack;
import com.bi.minivideo.main.camera.record.presenter.orangefilter.OFEventCallBackManager;
import com.bi.minivideo.main.camera.record.presenter.orangefilter.OFEventCallback;
import com.bi.minivideo.ofdebug.OfDebugCmdLiveData;
import com.bi.minivideo.opt.RecordPrivate;
import com.bi.minivideo.widget.ScrollControlLinearLayoutManager;
import com.google.common.collect.Sets;
import com.trello.rxlifecycle3.android.FragmentEvent;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.MLog;

import app.ar.filter.EffectEngine;
import app.video.decode.FilterInfo;
import app.publish.BrushEffectStatisticHelper;
import app.publish.PlayerListener;
import app.video.main.camera.edit.effect.audio.MagicAudioUtil;
import app.video.effect.ui.base.EditActivityFragment;
import app.video.effect.ui.base.EffectHolder;
import effect.memcheck.EffectMemCheckHelper;
import effect.state.EffectState;
import app.music.edit.viewmodel.ActionResult;
import app.music.edit.viewmodel.EffectBrushViewModel;
import app.video.main.camera.edit.record.util.BreakPointUtil;
import app.wellato.RecordStatistics;
import app.debug.OfDebugEvent;
import app.widget.LoadingDialog2;

import io.objectbox.relation.ToMany;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

import yang.brickfw.BrickInfo;
import yang.brickfw.BrickRecyclerView;
import yang.brickfw.OnBrickEvent;
import yang.brickfw.OnBrickItemClick;

/**
 * 画笔元子页
 */
public class VideoEffectBrushFragment extends EditActivityFragment implements View.OnTouchListener,
        PlayerListener, View.OnClickListener {
    // view declare
    public VideoFrameSeekBar progressSeekBar;
    /**
     * Handed in by the host. showArcProgress installs a sweep listener on it and completeRunnable
     * removes that listener, so a drawing ends when the arc completes a full turn.
     */
    public ArcProgressView arcProgressView;
    public View progressView;
    public TextView loadingText;
    public View loadingView;
    public ImageView playButton;
    public LinearLayout progressLayout;
    /**
     * Created on first use by showTip and reused afterwards; dismissLoading does nothing while it
     * is still null.
     */
    public LoadingDialog2 loadingDialog2;

    /**
     * Supplied through setUndoButton. It is made visible whenever appliedSessions gains an entry
     * and hidden when undo empties the stack. hideFragment detaches its click listener, so
     * setUndoButton must run again before undo works on the next showing.
     */
    public View undoButton;
    /**
     * Supplied through setTouchArea. Its measured width and height bound touch coordinates and
     * give the centre used for previews, scale and rotation. hideFragment removes this fragment as
     * its touch listener.
     */
    public View touchArea;
    public TabLayoutEx tabLayout;
    public BrickRecyclerView brushRecyclerView;
    public TextView tipsText;

    /**
     * Read from the fragment arguments in onAttach. Values 1, 2 and 4 choose which toast strings
     * handleTouch shows and which statistics field saveEffectIds fills. Value 4 also routes touch
     * actions to the font edit panel, and restored draft sessions are filtered by this id.
     */
    public int iconId; // 以类型存储

    // debug declare
    public LocalEffectItem debugItem;
    private static final String TAG = "VideoEffectBrushFragment";

    /**
     * Mirrors the last onHiddenChanged value. addOperation does nothing while it is true, so items
     * that finish downloading while the panel is hidden are not applied.
     */
    public boolean hidden;
    private static final String ICON_ID = "ICON_ID";
    private static final String UED_URL = "UED_URL";
    public String uedUrl;

    /**
     * Milliseconds a touch must stay down before onTimerFired hides the brush guide.
     */
    private static final int GUIDE_DISMISS_DELAY = 500;
    /**
     * Non-null only while a guide-dismiss timer is pending. scheduleTimer starts one only when
     * this is null, and cancelTimer disposes and clears it on touch up or cancel.
     */
    public Disposable timerSubscription;

    // 输出参数
    public EffectParams effectParams = new EffectParams();
    /**
     * Text from the panel's onTextChanged callback. At touch down it is sent with setEffectTexts,
     * but only when effectConfigs is empty.
     */
    public String inputText;
    /**
     * Accumulated from onSendConfig and pushed to the engine once, when a drawing starts or a
     * preview is added. resetEffectState clears it when another item is picked.
     */
    public Map<String, Object> effectConfigs = new HashMap<>();   // Key: ConfigName  Value: Data
    /**
     * Accumulated from the panel's onTouch callback and re-sent to the engine on every ACTION_MOVE
     * of the active drawing, unlike effectConfigs, which is sent once.
     */
    public Map<String, Object> dynamicConfigs = new HashMap<>();

    // 应用的特效
    public ModStack<EffectState> appliedSessions = new ModStack<>();

    // 保存上次进入页面的数据
    public Stack<EffectState> snapshotSessions = new Stack<>();
    // 被撤销的特效
    public Stack<EffectState> undoneSessions = new Stack<>();
    // 某特效已使用次数
    public Map<Integer, Integer> effectCounts = new HashMap<>();
    /**
     * Set by onMagicItemClick after resetEffectState. handleTouch refuses to draw while it is null
     * or its state is not 5, and hideFragment clears it.
     */
    public LocalEffectItem selectedItem; // 当前选中主特效
    /**
     * Effect added by addPreviewEffectInternal to show the selected item centred on a paused,
     * repeatedly rendered frame. Scale, colour, rotation and config callbacks act on it, and
     * stopPreviewEffect removes it and sets it back to null.
     */
    public EffectState previewSession;
    /**
     * The drawing in progress between touch down and completeRunnable. While it is set, onProgress
     * stretches its mask to the playhead and handleTouch consumes touch events. completeRunnable
     * pushes it and sets it back to null.
     */
    public EffectState activeSession; // 当前编辑的特效Session;

    /**
     * Created lazily on the main looper by getHandler and used to post completeRunnable and arc
     * updates.
     */
    public Handler handler;
    // 上次提示素材下载失败的时间
    public long lastToastTime = 0L;

    // 当前的特效分类位置
    public int selectedTabIndex = -1;

    // 检测特效内存
    public EffectMemCheckHelper memoryGuard;

    // 数据刷新交给viewModel处理
    public EffectBrushViewModel brushDataProvider;

    /**
     * Static, so all instances of this fragment share one pool. The first initBrushRecycler adopts
     * its list's pool, and later ones reuse it until onDestroy clears it and sets it to null.
     */
    public static RecyclerView.RecycledViewPool sharedRecycledViewPool;


    // 滚动控制
    public ScrollControlLinearLayoutManager layoutManager;

    /**
     * Posts the delayed steps of a long press on a list item: 150 ms to select the item, then 100
     * ms more to start drawing.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Arguments are read back in onAttach, so instances must come from here or carry the same two
     * keys; a missing id reads as 0.
     */
    public static VideoEffectBrushFragment newInstance(String uedUrl, int id) {
        VideoEffectBrushFragment fragment = new VideoEffectBrushFragment();
        Bundle bundle = new Bundle();
        bundle.putString(UED_URL, uedUrl);
        bundle.putInt(ICON_ID, id);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Listens to engine events for effects registered through setupEffectCallback. Only game-data
     * events are handled: the result JSON is stored on the first draft session whose apply id
     * matches, so it is kept with the draft.
     */
    public OFEventCallBackManager.EffectEventListener operationCallback = new OFEventCallBackManager.EffectEventListener() {
        @Override
        public void onEffectEvent(int effectApplyId, int effectEvent, String resultJson) {
            if (effectEvent == OFEventCallback.OFEventCallBack_OF_GAME_DATA) {
                ToMany<RecoverEffectSession> addedEffects = getEditDraftController().getEditPrivate().mAddedEffects;
                for (RecoverEffectSession session : addedEffects) {
                    if (session.mEffectApplyId == effectApplyId) {
                        session.resultJson = resultJson;
                        break;
                    }
                }
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs before onCreate, so iconId and uedUrl are ready when onCreate asks the activity for
        // the view model keyed by them.
        iconId = getArguments().getInt(ICON_ID);
        uedUrl = getArguments().getString(UED_URL);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity hands out the view model for this iconId and url. The two observers deliver
        // per-item download updates to onEffectPrepared and list loading states to
        // onBrushDataResult, both bound to this fragment's lifecycle.
        brushDataProvider = getEditActivity().getStickerViewModel(iconId, uedUrl);
        brushDataProvider.getItemUpdateLiveData().observe(this, this::onEffectPrepared);
        brushDataProvider.getStateLiveData().observe(this, this::onBrushDataResult);
        // Tracks effect starts, ends and removals so handleTouch can refuse a new drawing when
        // isMemoryAvailable reports false.
        memoryGuard = new EffectMemCheckHelper(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        MLog.debug(TAG, "onCreateView");
        return inflater.inflate(R.layout.fragment_video_effect_brush, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        MLog.debug(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The order below matters. The seek bar must exist before restoreDraftEffects draws masks
        // on it. Tabs and the list must be built before brushDataProvider.refresh is called, since
        // its results rebuild them.
        super.onViewCreated(view, savedInstanceState);
        // 进度条
        progressLayout = (LinearLayout) view.findViewById(R.id.edit_progress_layout);
        // Adds the seek bar into the progress layout and marks recorded break points on it. The
        // seek bar is either supplied earlier by setProgressSeekBar or created inside the call.
        initProgressBar(progressLayout);

        // 类别选项
        initTabs(view);

        // Play
        playButton = (ImageView) view.findViewById(R.id.edit_play_btn);
        playButton.setOnClickListener(this);

        // Confirm&Cancel
        View confirm = view.findViewById(R.id.icon_confirm);
        confirm.setOnClickListener(this);
        View cancel = view.findViewById(R.id.icon_cancel);
        cancel.setOnClickListener(this);

        // 画笔
        initBrushRecycler(view);

        // loading
        loadingView = view.findViewById(R.id.brush_loading);
        loadingText = (TextView) view.findViewById(R.id.content);
        progressView = view.findViewById(R.id.loading_progress);

        // 下载列表数据
        brushDataProvider.refresh();
        MLog.debug(TAG, "begin getBrushDataResult");

        // debug command
        observeDebugCommands();

        // 恢复草稿的滤镜
        restoreDraftEffects();

        // Starts the panel paused at the beginning, with this fragment registered so progress
        // callbacks reach onProgress.
        getEditPanelController().addPlayerListener(this);
        getEditPanelController().pause();
        getEditPanelController().seekTo(0L);
        // 注册监听器
        registerFilterListener();

        // 拦截逃逸面板的点击事件
        view.setOnClickListener(view1 -> { });
    }

    /**
     * Does nothing until a tab has been selected (the index starts at -1). Otherwise it stores the
     * list's LinearLayoutManager state in the view model under the current tab index, where
     * refreshBrushList reads it back when that tab is shown again.
     */
    public final void saveTabScrollState() {
        if (selectedTabIndex < 0) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) brushRecyclerView.getLayoutManager();
        Parcelable links = layoutManager.onSaveInstanceState();
        // 保存滚动状态到viewModel
        brushDataProvider.saveTabState(selectedTabIndex, links);
    }

    /**
     * Ties debug command updates to the view lifecycle so they stop once the view is destroyed.
     */
    public final void observeDebugCommands() {
        OfDebugCmdLiveData.INSTANCE.observe(getViewLifecycleOwner(), this::onDebugMaterialUpdated);
    }

    /**
     * Acts only when debugItem is set. If appliedSessions is not empty, sessions in undoneSessions
     * are first removed from the engine, the draft and the applied stack. The debug item is then
     * set to state 3 and re-downloaded, and a toast is shown.
     */
    private void onDebugMaterialUpdated(OfDebugEvent event) {
        if (debugItem != null) {
            if (!appliedSessions.isEmpty()) {
                for (EffectState session : undoneSessions) {
                    removeEffect(session);
                    removeEffectFromDraft(session);
                    appliedSessions.remove(session);
                }
                undoneSessions.clear();
            }
            LocalEffectItem item = debugItem;
            item.state = 3;
            brushDataProvider.downloadEffect(item);
            showToastText("\u5df2\u66f4\u65b0\u8c03\u8bd5\u7d20\u6750");
        }
    }

    @Override
    public void onProgress(long duration, long total) {
        // Called by the player as playback advances, so the seek bar follows the playhead.
        progressSeekBar.setProgress(duration);
        // 更新当前播放的特效状态
        if (activeSession != null) {
            // While a drawing is active, its end point follows the playhead and the mask is
            // redrawn from the start point to here on each tick. The item's icon is used if it has
            // one, its colour otherwise; exclusive is 1 for any exclusiveTag other than "-1".
            activeSession.height = (int) duration;
            if (!TextUtils.isEmpty(activeSession.item.signIconPath)) {
                int exclusive = !TextUtils.equals(activeSession.item.exclusiveTag, "-1") ? 1 : 0;
                progressSeekBar.putBitmapMask(activeSession.effectType, activeSession.width,
                        activeSession.height, activeSession.item.signIconPath, exclusive);
            } else {
                int exclusive = !TextUtils.equals(activeSession.item.exclusiveTag, "-1") ? 1 : 0;
                progressSeekBar.putMask(activeSession.effectType, activeSession.width,
                        activeSession.height, activeSession.item.signColor, exclusive);
            }
        }
    }

    @Override
    public void onPlayStarted() {
        playButton.setImageResource(R.drawable.edit_ico_pause);
        // Starting playback removes any preview so it does not stay rendered over the played
        // video.
        stopPreviewEffect();
    }

    @Override
    public void onPlayStopped() {
        playButton.setImageResource(R.drawable.edit_ico_play);
    }

    @Override
    public void onPlayReset() {
    }

    @Override
    public void onPrepared() {
    }

    /**
     * Must be called before onViewCreated if the host wants its own seek bar; otherwise
     * initProgressBar creates one.
     */
    public void setProgressSeekBar(VideoFrameSeekBar progressSeekBar) {
        this.progressSeekBar = progressSeekBar;
    }

    /**
     * If the seek bar already exists, the arc view is linked to it now; otherwise this method does
     * not make the link.
     */
    public void setArcProgressView(ArcProgressView arcProgressView) {
        this.arcProgressView = arcProgressView;
        if (progressSeekBar != null) {
            progressSeekBar.setArcProgressView(arcProgressView);
        }
    }

    /**
     * Sets the seek bar's maximum to the video duration, routes user seeks to
     * onSeekBarProgressChanged, and draws break points read from the draft's record data.
     */
    public final void initProgressBar(ViewGroup group) {
        if (progressSeekBar == null) {
            MLog.info(TAG, "mVideoProgress == null");
            progressSeekBar = new VideoFrameSeekBar(getContext());
        }
        group.addView(progressSeekBar);
        progressSeekBar.setFrameSeekBarListener(() -> MLog.info(TAG, "onTouchUp:"));
        progressSeekBar.setMax(getEditPanelController().getDuration());
        progressSeekBar.setOnSeekBarChangeListener((progress, fromUser) -> onSeekBarProgressChanged(progress, fromUser));
        // The draft record may be missing, in which case an empty string is parsed instead.
        RecordPrivate recordPrivate = getEditDraftController().getDraftDao()
                .getRecordPrivate(getEditDraftController().getCurDraftId());
        List breakPoints = BreakPointUtil.parseBreakPoints(recordPrivate != null ? recordPrivate.mBreakPointTimes : "");
        // With no break points the method returns here, before the indicator drawable is set.
        if (breakPoints.size() <= 0) {
            return;
        }
        // Break points are scaled so the last one lands on the seek bar maximum. Example: a
        // maximum of 15000 and break points [0, 5000, 10000, 20000] give a ratio of 0.75 and
        // scaled points [0, 3750, 7500, 15000].
        List<Integer> scaledBreakPoints = new ArrayList<>();
        try {
            // 断点时间按进度条最大值等比换算
            float ratio = (float) progressSeekBar.getMax() / ((Integer) breakPoints.get(breakPoints.size() - 1)).intValue();
            for (Integer point : (List<Integer>) breakPoints) {
                scaledBreakPoints.add((int) (point.intValue() * ratio));
            }
        } catch (Exception e) {
            MLog.error(TAG, "cal percent error:", e, new Object[0]);
        }
        // 首尾两个断点不显示
        if (scaledBreakPoints.size() > 2) {
            // Only the inner points are drawn: in the example above, subList(1, 3) leaves [3750,
            // 7500]. Two or fewer points draw nothing.
            progressSeekBar.setBreakPoint(scaledBreakPoints.subList(1, scaledBreakPoints.size() - 1));
        }
        // The themed getDrawable overload exists only from Lollipop on, so older devices use the
        // older call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressSeekBar.setBreakPointIndicatorDrawable(getResources()
                    .getDrawable(R.drawable.edit_ico_break_point, getActivity().getTheme()));
        } else {
            progressSeekBar.setBreakPointIndicatorDrawable(getResources().getDrawable(R.drawable.edit_ico_break_point));
        }
    }

    /**
     * Only changes flagged as made by the user move the player, and playback is paused so the
     * chosen frame stays in place. Changes reported with fromUser false are ignored.
     */
    private void onSeekBarProgressChanged(long progress, boolean fromUser) {
        if (fromUser && getEditPanelController() != null) {
            getEditPanelController().seekTo(progress);
            if (getEditPanelController().isPlaying()) {
                getEditPanelController().pause();
            }
        }
    }

    @Override
    public void showFragment() {
        super.showFragment();
        // Reloads the current tab's items, restarts the per-panel exposure statistics, and records
        // the current category as seen.
        refreshBrushList();
        // 重置流量统计
        BrushEffectStatisticHelper.reset();
        reportCurrentType();
    }

    /**
     * Tells the statistics helper which category id is on screen, using getCurrentTypeId, which
     * gives 0 when there is no tab or tag.
     */
    public final void reportCurrentType() {
        BrushEffectStatisticHelper.markTypeUpdated(getCurrentTypeId());
    }

    @Override
    public void hideFragment() {
        super.hideFragment();
        // Leaving the panel removes any preview, detaches the touch and undo listeners, and closes
        // side panels. It also deselects the item, so the next visit starts without a selection.
        stopPreviewEffect();
        touchArea.setOnTouchListener(null);
        undoButton.setOnClickListener(null);
        undoButton.setVisibility(View.INVISIBLE);
        if (getEditActivity() != null) {
            getEditActivity().clearPanels();
        }

        clearSelectedItem();
        selectedItem = null;
        // Statistics gathered during this visit are reported before being reset.
        BrushEffectStatisticHelper.reportAll();
        BrushEffectStatisticHelper.reset();

        // Cancelled so a pending guide timer does not fire after the panel is gone.
        cancelTimer();
    }

    @Override
    public void onClick(View v) {
        // Play toggles the player and swaps the icon at once; onPlayStarted and onPlayStopped also
        // set the icon when the player reports.
        if (v.getId() == R.id.edit_play_btn) {
            if (getEditPanelController() == null) {
                MLog.error(TAG, "onClick effectHolder == null");
                return;
            }
            MLog.info(TAG, "play");
            if (getEditPanelController().isPlaying()) {
                getEditPanelController().pause();
                playButton.setImageResource(R.drawable.edit_ico_play);
            } else {
                getEditPanelController().resume();
                playButton.setImageResource(R.drawable.edit_ico_pause);
            }
        } else if (v.getId() == R.id.edit_undo) {
            undo();
        } else if (v.getId() == R.id.icon_cancel) {
            cancelEffectEdit();
        } else if (v.getId() == R.id.icon_confirm) {
            // Confirm keeps the current effects. Undone sessions are dropped for good, the panel
            // closes, and the applied effect ids are stored for statistics.
            finishEffect();
            saveEffectIds();
            if (getEditActivity() != null && !getEditActivity().isDestroyed()) {
                getEditActivity().hideCharactorGuide(false);
                getEditActivity().hideFingerGuide();
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 释放View Pool
        if (sharedRecycledViewPool != null) {
            // The pool is static, so the instance being destroyed empties and releases it, and the
            // next instance's initBrushRecycler adopts a fresh pool.
            sharedRecycledViewPool.clear();
            sharedRecycledViewPool = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with addPlayerListener in onViewCreated so the player stops calling back into a
        // destroyed view.
        if (getEditPanelController() != null) {
            getEditPanelController().removePlayerListener(VideoEffectBrushFragment.this);
        } else {
            MLog.error(TAG, "onDestroyView effectHolder == null");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The flag is stored before anything else so addOperation sees the new visibility.
        this.hidden = hidden;
        MLog.info(TAG, "hidden " + hidden);
        // Becoming visible starts a new editing visit. The player is paused and rewound, progress
        // is reset, and the current applied effects are recorded as the snapshot that undo and
        // cancel compare against.
        if (!hidden) {
            if (getEditPanelController() != null) {
                getEditPanelController().pause();
                getEditPanelController().seekTo(0L);
            }
            progressSeekBar.setProgress(0L);

            //重置上次编辑
            appliedSessions.markMod(); // 标识起始
            // snapshotSessions becomes a copy of appliedSessions as it stands now, and
            // undoneSessions starts empty for this visit.
            snapshotSessions.clear();
            snapshotSessions.addAll(appliedSessions);
            undoneSessions.clear();

            // The filter info listener is registered again on each showing so arc progress keeps
            // reaching this fragment.
            registerFilterListener();
            memoryGuard.onEffectCancel();
        } else {
            // Hiding tells the memory guard the edit has ended; showing calls onEffectCancel on it
            // instead.
            memoryGuard.onEditEnd();
        }
    }

    /**
     * Back behaves like the cancel button and returns false in every case.
     */
    public boolean onBackPressed() {
        // 取消编辑
        cancelEffectEdit();
        return false;
    }

    // 恢复草稿保存的特效
    public final void restoreDraftEffects() {
        // Only drafts reopened with KEY_DATA_VIDEO_FROM equal to 2 are restored; any other entry
        // keeps the stacks empty.
        MLog.info(TAG, "no need to recover");
        // 非草稿进入的情况
        int from = getEditActivity().getIntent().getIntExtra("KEY_DATA_VIDEO_FROM", 0);
        if (from != 2) {
            MLog.warn(TAG, "not from draft");
            return;
        }

        // Sessions whose mIconId differs from this fragment's iconId are skipped, so each panel
        // restores only its own.
        ToMany<RecoverEffectSession> effectSessions = getEditDraftController().getEditPrivate().mAddedEffects;
        if (effectSessions == null) {
            MLog.warn(TAG, "no effect to recover");
            return;
        }

        for (RecoverEffectSession session : effectSessions) {
            MLog.debug(TAG, "iconId [sessionId:%d][addedEffect:%d][frag:%d]",
                    session.mEffectSessionId, session.mIconId, iconId);
            if (session.mIconId != iconId) {
                continue;
            }
            MLog.debug(TAG, "recoverAddedEffects [startPoint:%d][endPoint:%d][paramId:%d][sessionId:%d][effectId:%d]",
                    session.mStartPoint, session.mEndPoint, session.mParamId,
                    session.mEffectSessionId, session.mEffectApplyId);
            // Each restored session gets its mask back on the seek bar, keyed by its session id
            // and spanning its saved start and end points.
            if (!TextUtils.isEmpty(session.signIconPath)) {
                int exclusive = !TextUtils.equals(session.exclusiveTag, "-1") ? 1 : 0;
                progressSeekBar.putBitmapMask(session.mEffectSessionId, session.mStartPoint, session.mEndPoint,
                        session.signIconPath, exclusive);
            } else {
                int exclusive = !TextUtils.equals(session.exclusiveTag, "-1") ? 1 : 0;
                progressSeekBar.putMask(session.mEffectSessionId, session.mStartPoint, session.mEndPoint,
                        session.signColor, exclusive);
            }

            // Restored sessions go onto the applied stack in draft order and are counted per
            // effect info id, so limitCount checks include them.
            appliedSessions.push(session.toEffectSessionData());

            int count = 0;
            if (effectCounts.get(session.mEffectInfoId) != null) {
                count = effectCounts.get(session.mEffectInfoId);
            }
            effectCounts.put(session.mEffectInfoId, count + 1);
        }
        // This checks the whole draft list, not only the matching sessions, and needs undoButton
        // to have been supplied before the view is created.
        if (!effectSessions.isEmpty()) {
            undoButton.setVisibility(View.VISIBLE);
            undoButton.requestLayout();
        }
        // The restored set becomes the snapshot, so cancelling right after entry changes nothing.
        snapshotSessions.clear();
        snapshotSessions.addAll(appliedSessions);
    }

    /**
     * Shows the item's tip in a loading dialog, reusing one dialog across calls.
     */
    public final void showTip(String tip) {
        if (loadingDialog2 == null) {
            loadingDialog2 = new LoadingDialog2();
        }
        loadingDialog2.setMessage(tip);
        loadingDialog2.showLoading(getActivity(), TAG);
    }

    public final void dismissLoading() {
        if (loadingDialog2 == null) {
            return;
        }
        loadingDialog2.hide();
    }

    /**
     * Compares the applied and snapshot stacks as sets: equal union and intersection sizes mean
     * they hold the same sessions. Example: applied {A, B} and snapshot {A} give a union of size 2
     * and an intersection of size 1, so the discard dialog is shown. Equal sets simply close the
     * panel.
     */
    public final void cancelEffectEdit() {
        MLog.info(TAG, "back effect");
        // 有改动时弹框确认，确认后撤销所有操作

        HashSet<EffectState> appliedSessionSet = Sets.newHashSet(appliedSessions);
        HashSet<EffectState> snapshotSessionSet = Sets.newHashSet(snapshotSessions);
        Set<EffectState> union = Sets.union(appliedSessionSet, snapshotSessionSet);
        Set<EffectState> intersection = Sets.intersection(appliedSessionSet, snapshotSessionSet);
        // With no changes, the tab scroll state is saved and the panel returns to mode 0 with its
        // guides hidden.
        if (union.size() == intersection.size()) {
            saveTabScrollState();
            if (getEditActivity() == null) {
                return;
            }
            getEditActivity().changeMode(0);
            getEditActivity().hideFingerGuide();
            getEditActivity().hideCharactorGuide(false);
        } else {
            // The sets built above are passed on, so revertSessions works from the state at the
            // moment back was pressed.
            showDiscardDialog(() -> {
                revertSessions(appliedSessionSet, snapshotSessionSet);
            });
        }
    }

    /**
     * Works with or without a pending timer, and leaves timerSubscription null in both cases.
     */
    public final void cancelTimer() {
        if (timerSubscription != null && !timerSubscription.isDisposed()) {
            timerSubscription.dispose();
        }
        timerSubscription = null;
    }

    /**
     * Starts a single 500 ms timer on the main thread only while the finger guide is visible and
     * no timer is pending; errors from the timer are swallowed.
     */
    public final void scheduleTimer() {
        if (timerSubscription == null && getEditActivity() != null && getEditActivity().isFingerGuideVisible()) {
            timerSubscription = Observable.timer(GUIDE_DISMISS_DELAY, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribe(this::onTimerFired, throwable -> { });
        }
    }

    /**
     * Clears the field first so a later touch can schedule a new timer.
     */
    private void onTimerFired(Long aLong) throws Exception {
        timerSubscription = null;
        getEditActivity().hideBrushGuide(iconId);
    }

    /**
     * The dialog cannot be dismissed by touching outside. Only the confirm button runs confirmRun;
     * no action is attached to the cancel button.
     */
    public final void showDiscardDialog(Runnable confirmRun) {
        ConfirmDialog confirmDialog = new ConfirmDialog.Builder().title(getString(R.string.edit_video_discard_current_changes))
                .cancelText(getString(R.string.edit_video_back_confirm_stay))
                .confirmText(getString(R.string.edit_video_back_confirm_back))
                .canceledOnTouchOutside(false)
                .confirmListener(new ConfirmDialog.Builder.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        confirmRun.run();
                    }
                })
                .showFullScreen(true)
                .build();
        confirmDialog.showInActivity(getActivity());
    }

    /**
     * Restores the snapshot taken when the panel was shown, then closes the panel.
     */
    private void revertSessions(HashSet<EffectState> appliedSessionSet, HashSet<EffectState> snapshotSessionSet) {
        // 撤销新添加的特效
        Set<EffectState> difference = Sets.difference(appliedSessionSet, snapshotSessionSet);
        // Sessions added during this visit (in applied but not in the snapshot) are removed from
        // the engine, seek bar, audio and draft, and their usage count entry is dropped.
        for (EffectState session : difference) {
            removeEffect(session);
            removeEffectFromDraft(session);
            effectCounts.remove(session.item.info.id);
            appliedSessions.remove(session);
        }

        // 清除上次预览数据
        progressSeekBar.cleanLastStartPoint();

        // Without a panel controller the undone sessions cannot be restored, so the method stops
        // here with the new sessions already removed.
        if (getEditPanelController() == null) {
            MLog.error(TAG, "showBackDialog effectHolder == null");
            return;
        }

        // 恢复已撤销的特效
        for (EffectState session : undoneSessions) {
            // An undone session from the snapshot was only disabled and muted by undo. Here it is
            // re-enabled, unmuted and has its mask shown again, and it is written back to the
            // draft that undo removed it from.
            if (snapshotSessions.contains(session)) {
                // 已经撤销，现在恢复回来
                getEditPanelController().getEffectEngine().setEffectEnabled(session.rank, true);
                progressSeekBar.setMaskVisible(session.effectType, true);
                getEditPanelController().setAudioVolume(session.index, 1);
                // 添加到草稿
                addEffectToDraft(session);
            } else {
                removeEffect(session);
                removeEffectFromDraft(session);
            }
        }
        // The applied stack is rebuilt from the snapshot in its original order, and the engine's
        // filter config is saved to the draft.
        appliedSessions.clear();
        appliedSessions.addAll(snapshotSessions);
        saveFilterConfig();
        if (!appliedSessions.isEmpty()) {
            undoButton.setVisibility(View.VISIBLE);
        }

        getEditActivity().hideFingerGuide();
        getEditActivity().hideCharactorGuide(false);
        saveTabScrollState();
        getEditActivity().changeMode(0);
    }

    /**
     * Removes the session's seek bar mask, its engine effect and its audio, and informs the memory
     * guard. The draft entry is handled separately by removeEffectFromDraft.
     */
    public final void removeEffect(EffectState session) {
        if (getEditPanelController() == null) {
            MLog.error(TAG, "removeEffect effectHolder == null");
            return;
        }
        progressSeekBar.removeMask(session.effectType);
        getEditPanelController().getEffectEngine().removeEffect(session.duration, session.rank);
        getEditPanelController().removeAudio(session.index);
        memoryGuard.onEffectRemoved(session);
    }

    /**
     * Changes only the item's selected flag and its list cell; callers reset the selectedItem
     * field themselves.
     */
    public final void clearSelectedItem() {
        if (selectedItem != null && selectedItem.selected) {
            selectedItem.selected = false;
            refreshItemState(selectedItem);
        }
    }

    /**
     * Called before another item is selected so that configs, text, preview, scale, rotation and
     * colour from the previous item do not carry over.
     */
    public final void resetEffectState() {
        // 清空输出参数
        effectConfigs.clear();
        dynamicConfigs.clear();
        inputText = null;
        stopPreviewEffect();
        // Reset Params
        effectParams.reset();

        clearSelectedItem();

        EditActivity editActivity = getEditActivity();
        if (editActivity != null) {
            editActivity.clearPanels();
        }
    }

    /**
     * 单独处理，防止数据混乱
     */
    public final void stopPreviewEffect() {
        // Returns at once when no preview exists, so it can be called on any path that might leave
        // a preview behind.
        if (previewSession == null) {
            return;
        }
        if (getEditPanelController() == null) {
            MLog.error(TAG, "stopPreviewEffect EffectHolder null");
        }

        // Applied effects were disabled while previewing so only the preview showed; they are
        // re-enabled first.
        setAppliedEffectsEnabled(true);
        // 预览暂停
        getEditPanelController().stopRepeatRender();
        // The engine stops rendering the preview and its audio is removed. The last frame is then
        // redrawn without it before previewSession is cleared.
        EffectEngine engine = getEditPanelController().getEffectEngine();
        engine.removeEffect(previewSession.duration, previewSession.rank);
        // EffectHolder移除特效
        getEditPanelController().removeAudio(previewSession.index);
        getEditPanelController().renderLastFrame();
        previewSession = null;
    }

    /**
     * Enables or disables each applied effect in the engine by its rank, and does nothing if the
     * engine is missing or the stack is empty.
     */
    public final void setAppliedEffectsEnabled(boolean enabled) {
        EffectEngine engine = getEditPanelController().getEffectEngine();
        if (engine == null) {
            return;
        }
        if (appliedSessions == null || appliedSessions.isEmpty()) {
            return;
        }
        for (EffectState session : appliedSessions) {
            engine.setEffectEnabled(session.rank, enabled);
        }
    }

    /**
     * Confirming makes undos final: sessions that were only disabled are now removed from the
     * engine and the applied stack. Their draft entries were already removed by undo.
     */
    public void finishEffect() {
        MLog.info(TAG, "finish effect");
        for (EffectState undoneSession : undoneSessions) {
            removeEffect(undoneSession);
            appliedSessions.remove(undoneSession);
        }
        undoneSessions.clear();

        saveTabScrollState();
        getEditActivity().changeMode(0);
    }

    /**
     * Pops the most recent session. A session added in this visit is removed outright. One from
     * the snapshot is only disabled and muted, then pushed onto undoneSessions so cancel can bring
     * it back.
     */
    public void undo() {
        MLog.info(TAG, "undo effect");
        // An empty stack only hides the undo button.
        if (appliedSessions.isEmpty()) {
            MLog.info(TAG, "undo but no session");
            undoButton.setVisibility(View.INVISIBLE);
            return;
        }

        if (getEditPanelController() == null) {
            MLog.error(TAG, "undo effectHolder == null");
            return;
        }

        // 先暂停
        getEditPanelController().pause();

        // 先撤销UI
        EffectState session = appliedSessions.pop();
        // Playback jumps to the undone session's start point, which is stored in width.
        getEditPanelController().seekTo(session.width);
        progressSeekBar.cleanLastStartPoint();
        progressSeekBar.setProgress(session.width);
        progressSeekBar.setMaskVisible(session.effectType, false);

        // 判断是否需要删除特效
        boolean needRemove = !snapshotSessions.contains(session);
        // Membership in the snapshot decides between full removal and a reversible disable.
        if (needRemove) {
            getEditPanelController().getEffectEngine().removeEffect(session.duration, session.rank);
            memoryGuard.onEffectRemoved(session);
            // 移除特效
            getEditPanelController().removeAudio(session.index);
        } else {
            // 撤销，使其不显示
            getEditPanelController().getEffectEngine().setEffectEnabled(session.rank, false);
            // 静音这个声音
            getEditPanelController().setAudioVolume(session.index, 0);
            // 撤销列表
            undoneSessions.push(session);
        }
        MLog.info(TAG, "EffectSession: %s NeedRemove: %s ", session.rank, needRemove);
        // The frame is redrawn so the removed or disabled effect disappears while paused.
        getEditPanelController().renderLastFrame();

        // 从Draft中除去
        removeEffectFromDraft(session);
        // 保存滤镜配置
        saveFilterConfig();

        if (appliedSessions.isEmpty()) {
            undoButton.setVisibility(View.INVISIBLE);
        }

        // 删除统计
        LocalEffectItem item = session.item;
        // The usage count for the item's effect id drops by one, so the item's limitCount allows
        // another use.
        if (item != null) {
            int id = item.info.id;
            int count = 0;
            if (effectCounts.get(id) != null) {
                count = effectCounts.get(id);
            }
            effectCounts.put(id, count - 1);
        }
    }

    /**
     * Sets the index to 0 and selects the first tab.
     */
    public final void selectFirstTab(List<LocalEffectCategory> categories) {
        // 默认选中第一个分类
        selectedTabIndex = 0;
        tabLayout.selectTab(0);
    }

    // 保存特效Id，用于统计
    public final void saveEffectIds() {
        // Builds category-item pairs joined by underscores. Example: items (3, 11) and (3, 12)
        // give "3-11_3-12_", and cutting at the last underscore leaves "3-11_3-12".
        if (appliedSessions.isEmpty()) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        for (EffectState session : appliedSessions) {
            sb.append(session.item.getCategoryId() + "-" + session.item.info.id);
            sb.append("_");
        }
        String effectIds = sb.toString().substring(0, sb.toString().lastIndexOf("_"));

        // iconId chooses which statistics field receives the string: 1 for effect ids, 2 for brush
        // ids, 4 for text effect ids.
        if (1 == iconId) {
            RecordStatistics.recordStats.effectIds = effectIds;
        }
        if (2 == iconId) {
            RecordStatistics.recordStats.brushIds = effectIds;
        }
        if (4 == iconId) {
            RecordStatistics.recordStats.textEffectIds = effectIds;
        }
    }

    /**
     * 保存滤镜配置到草稿
     */

    public final void saveFilterConfig() {
        // Copies the engine's current filter config into the draft and applies it; an empty config
        // leaves the saved one unchanged.
        MLog.info(TAG, "updateFilterConfig");
        if (getEditPanelController() == null) {
            MLog.error(TAG, "updateFilterConfig effectHolder == null");
            return;
        }

        String config = getEditPanelController().getEffectEngine().getFilterConfig();
        if (!TextUtils.isEmpty(config)) {
            getEditDraftController().getEditPrivate().mEffectConfigJson = config;
            getEditDraftController().applyEditPrivate(true);
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Maps a raw touch to the engine's coordinate space by clamping it to the area and then
        // normalizing. Example on a 1080 by 1920 area: a touch at (-20, 960) clamps to (0, 960)
        // and maps to (-1, 0).
        if (touchArea == null) {
            MLog.error(TAG, "onTouch touchArea == null");
            return false;
        }
        if (getEditPanelController() == null) {
            MLog.error(TAG, "effectHolder == null");
            return false;
        }
        float left = event.getX();
        float top = event.getY();
        if (left < 0) {
            left = 0;
        } else if (left > touchArea.getMeasuredWidth()) {
            left = touchArea.getMeasuredWidth();
        }
        if (top < 0) {
            top = 0;
        } else if (top > touchArea.getMeasuredHeight()) {
            top = touchArea.getMeasuredHeight();
        }
        left = normalizeX(left, touchArea.getMeasuredWidth());
        top = normalizeY(top, touchArea.getMeasuredHeight());
        MLog.debug(TAG, "onTouch [%f,%f][translate %f,%f]", event.getX(), event.getY(), left, top);
        // The result of handleTouch is returned as whether this listener consumed the event.
        return handleTouch(event.getAction(), left, top);
    }

    /**
     * OF坐标x轴从[-1,1]
     */
    public final float normalizeX(float x, float width) {
        // Example: width 1080 and x 270 give 2 * 270 / 1080 - 1 = -0.5.
        return 2 * x / width - 1;
    }

    /**
     * OF坐标y轴从[1,-1]
     */
    public final float normalizeY(float y, float height) {
        // Screen y grows downward but this axis grows upward. Example: height 1920 and y 480 give
        // 1 - 2 * 480 / 1920 = 0.5.
        return 1 - 2 * y / height;
    }

    /**
     * 处理Touch事件
     *
     * @param action
     * @param translateX
     * @param translateY
     */
    public final boolean handleTouch(int action, float translateX, float translateY) {
        // Drives one drawing. DOWN validates the selection and starts an effect at the current
        // progress with playback resumed, MOVE repositions it, and UP or CANCEL end the gesture.
        // Coordinates arrive already normalized.
        boolean ret = true;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // The guide timer starts on every down, even when the checks below reject the
                // touch.
                scheduleTimer();
                // The checks below run in order. Each one rejects with a toast and returns true,
                // so the gesture is swallowed without starting a drawing.
                if (selectedItem == null) {
                    if (iconId == 1) {
                        showToast(R.string.edit_video_select_effect_tip);
                    } else if (iconId == 2) {
                        showToast(R.string.edit_video_select_brush_tip);
                    } else if (iconId == 4) {
                        showToast(R.string.edit_video_select_text_effect);
                    }
                    MLog.warn(TAG, "no effect selected");
                    return true;
                }

                // 判断特效准备中
                if (selectedItem.state != 5) {
                    // State 5 is the only state accepted; any other state shows the downloading
                    // toast.
                    showToast(R.string.edit_video_effect_file_is_downloading);
                    MLog.warn(TAG, "effect had not prepared");
                    return true;
                }

                if (TextUtils.isEmpty(selectedItem.effectPath)) {
                    // 判断特效是否存在
                    showToast(R.string.edit_video_effect_file_not_found);
                    MLog.warn(TAG, "effect path empty");
                    return true;
                }

                // 已到视频末尾
                if (progressSeekBar.getProgress() == progressSeekBar.getMax()) {
                    // Drawing cannot start with the playhead at the very end, where no span is
                    // left to cover.
                    showToast(R.string.edit_video_effect_end_tip);
                    MLog.warn(TAG, "video end");
                    return true;
                }

                // 判断同一个特效使用的个数不能超过定义的上限
                if (selectedItem.limitCount != 0) {
                    // A limitCount of 0 means no per-item limit. Example: with limitCount 3 and
                    // effectCounts holding 3 for this id, the fourth use is rejected.
                    if (effectCounts.get(selectedItem.info.id) != null
                            && effectCounts.get(selectedItem.info.id) >= selectedItem.limitCount) {
                        showToastText(getString(R.string.edit_video_effect_limit_warn, selectedItem.limitCount));
                        MLog.warn(TAG, "reach limit");
                        return true;
                    }
                }

                //特效数已达上限禁止再加
                if (appliedSessions.size() >= 40) {
                    // At most 40 effects can be applied at once in this panel; the toast is shown
                    // with duration 40.
                    showToastTextWithDuration(getString(R.string.edit_video_add_reach_limit), 40);
                    MLog.warn(TAG, "reach account limit");
                    return true;
                }

                //特效含动态贴纸或者动态文字时，需要监控内存使用率
                if (!memoryGuard.isMemoryAvailable()) {
                    if (iconId == 1) {
                        showToast(R.string.edit_video_effect_memory_lack);
                    } else if (iconId == 2) {
                        showToast(R.string.edit_video_graffiti_memory_lack);
                    } else if (iconId == 4) {
                        showToast(R.string.edit_video_text_effect_memory_lack);
                    }
                    MLog.warn(TAG, "reach memory limit");
                    return true;
                }

                // The item's chosen speed applies while drawing; ACTION_UP sets the speed back to
                // 1.
                getEditPanelController().setPlaySpeed(selectedItem.currentSpeed);

                //初始化本次特效数据
                activeSession = new EffectState();
                // The new session records the panel iconId in orientation, the tab position in
                // rotation, the item, and the start progress in width.
                activeSession.orientation = iconId;
                activeSession.rotation = tabLayout.getSelectedTabPosition();
                activeSession.item = selectedItem;
                activeSession.width = (int) progressSeekBar.getProgress();
                memoryGuard.onEffectStart();

                EffectEngine engine = getEditPanelController().getEffectEngine();
                // The effect id is obtained for the item's exclusiveTag, and engine events for it
                // are routed to operationCallback.
                int effectId = engine.newExclusiveEffectId(selectedItem.exclusiveTag);
                setupEffectCallback(effectId);
                // The draft's session counter is bumped, and its new value keys this session's
                // seek bar mask, so ids keep growing across reopened drafts.
                getEditDraftController().getEditPrivate().sessionIdCounter += 1;
                activeSession.effectType = getEditDraftController().getEditPrivate().sessionIdCounter;
                activeSession.rank = effectId;
                // index holds the handle of the item's audio, started at the current playback
                // position; undo and removal use it.
                activeSession.index = getEditPanelController().addMagicAudioToPlay(
                        getEditPanelController().getCurrentPosition(), MagicAudioUtil.getAudioPath(selectedItem.effectPath));
                // 记录本次特效数据
                MLog.debug(TAG, "setEditStickerEffectPath [effectPath:%s][effectId:%d]", selectedItem.effectPath, effectId);

                // 先设参数，后起特效
                int paramId = engine.setEditStickerEffectPathAt(selectedItem.effectPath, effectId, translateX, translateY,
                        this.effectParams.rotation, this.effectParams.scale, false);
                // The sticker is placed at the touch point with the current rotation and scale.
                // duration holds the returned param id, which later engine calls pass together
                // with rank.
                activeSession.duration = paramId;

                // 应用颜色参数
                applyColorParam(engine, paramId, effectId);

                // 禁用拖动
                progressSeekBar.setCanTouchSeekBar(false);
                // Seek bar dragging stays disabled until completeRunnable re-enables it, and the
                // start point is marked for display.
                progressSeekBar.setLastStartPointPos(activeSession.width);
                // EffectHolder的播放器设置
                getEditPanelController().setRepeat(false);
                // Playback runs forward from the start point without repeat, while onProgress
                // extends the mask.
                getEditPanelController().resume();

                // 开始绘制，停止播放上次预览的特效
                stopPreviewEffect();
                getEditActivity().pauseEditor();

                MLog.debug(TAG, "changeEditStickerEffectParam [x:%f][y:%f][paramId:%d][effectId:%d]", translateX, translateY, paramId, effectId);
                // Configs from onSendConfig take precedence; plain text is sent only when none
                // were sent and inputText is not empty.
                if (effectConfigs != null && effectConfigs.size() > 0) {
                    engine.setEffectConfigs(activeSession.rank, effectConfigs);
                } else {
                    if (!StringUtils.isEmpty(inputText)) {        // 纯文字
                        engine.setEffectTexts(new String[]{inputText}, activeSession.duration, activeSession.rank);
                    }
                }

                notifyTouchAction(MotionEvent.ACTION_DOWN);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                // MOVE only updates the position, rotation and scale of the active drawing and
                // re-sends dynamicConfigs; with no active drawing it just logs.
                EffectEngine engine = getEditPanelController().getEffectEngine();

                if (activeSession != null) {
                    MLog.debug(TAG, "changeEditStickerEffectParam [x:%f][y:%f][paramId:%d][effectId:%d][Rotation:%s][Scale:%s]",
                            translateX, translateY, activeSession.duration, activeSession.rank, effectParams.rotation, effectParams.scale);

                    engine.changeEffectParam(translateX, translateY, effectParams.rotation,
                            effectParams.scale, activeSession.duration, activeSession.rank, true);
                    if (dynamicConfigs != null && dynamicConfigs.size() > 0) {
                        engine.setEffectConfigs(activeSession.rank, dynamicConfigs);
                    }

                } else {
                    MLog.debug(TAG, "changeEditStickerEffectParam hasAutoStop!!!");
                }

                notifyTouchAction(MotionEvent.ACTION_MOVE);
                break;
            case MotionEvent.ACTION_CANCEL:
                MLog.debug(TAG, "touch cancel");
                // CANCEL only stops the guide timer and notifies the font panel; activeSession is
                // left as it is.
                cancelTimer();
                notifyTouchAction(MotionEvent.ACTION_CANCEL);
                break;
            case MotionEvent.ACTION_UP:
                MLog.info(TAG, "touch up");

                // UP seals the drawing synchronously through completeRunnable, which does nothing
                // if no drawing is active.
                cancelTimer();
                completeRunnable.run();
                // 恢复正常播放速度
                getEditPanelController().setPlaySpeed(1);
                // The font panel is notified after the drawing has been sealed.
                notifyTouchAction(MotionEvent.ACTION_UP);
                break;
            default:
                break;
        }

        return activeSession == null ? false : ret; // 没有正在编辑的特效时不消费事件
    }

    public final void notifyTouchAction(int action) {
        // 文字特效页把触摸动作交给面板处理
        if (iconId == 4) {
            getEditActivity().getPanelManager().updateFontEditTouchState(action);
        }
    }

    public final void applyColorParam(EffectEngine engine, int paramId, int effectId) {
        // -1 marks that no colour was chosen. Example: colour 0xFFFF8000 sends red 1.0, green 128
        // / 255 ≈ 0.502 and blue 0.
        if (effectParams.color != -1) { // 设置了颜色值
            engine.setEffectColor(effectId, paramId, Color.red(effectParams.color) / 255.0f,
                    Color.green(effectParams.color) / 255.0f, Color.blue(effectParams.color) / 255.0f);
        }
    }

    /**
     * Ends the active drawing. It runs on ACTION_UP and is posted when the arc reaches a full
     * turn. It returns early when no session is active, so a second trigger for the same drawing
     * does nothing.
     */
    public Runnable completeRunnable = new Runnable() {
        @Override
        public void run() {
            EffectHolder holder = getEditPanelController();
            if (activeSession == null || holder == null) {
                return;
            }

            // Drops any copy still queued by onSweepAngleChanged so it cannot run after this one.
            getHandler().removeCallbacks(completeRunnable);
            // Seek bar dragging comes back, the arc hides, playback pauses, and repeat is turned
            // back on.
            progressSeekBar.setCanTouchSeekBar(true);
            progressSeekBar.hideArcProgressView();
            if (holder.isPlaying()) {
                holder.pause();
            }
            holder.setRepeat(true);
            progressSeekBar.markCompleted();

            // 结束位置存储
            activeSession.height = (int) progressSeekBar.getProgress();

            MLog.debug(TAG, "changeEditStickerEffectParam [startPoint:%d][endPoint:%d][paramId:%d][effectId:%d]",
                    activeSession.width, activeSession.height, activeSession.duration, activeSession.rank);
            // The engine shows the effect from width to height (the progress at start and at end)
            // with the item's fade out. The session's audio is then stopped at the current
            // position.
            holder.getEffectEngine().setEffectTimeWithFadeout(activeSession.width, activeSession.height,
                    (long) activeSession.item.fadeoutDuration, activeSession.duration, activeSession.rank);

            // 停掉正在播放的声音
            holder.stopPlayAudio(activeSession.index, holder.getCurrentPosition());
            // 放入已执行的特效队列
            appliedSessions.push(activeSession);
            // Pushed to the applied stack and written to the draft together, so undo and draft
            // restore see the same sessions.
            addEffectToDraft(activeSession);

            // 保存滤镜数据
            saveFilterConfig();

            memoryGuard.onEffectEnd(activeSession);

            // The arc listener is removed before activeSession is cleared so that further angle
            // changes do not post again.
            arcProgressView.setSweepAngleListener(null);
            // 设置当前没有编辑的特效
            activeSession = null;

            undoButton.setVisibility(View.VISIBLE);
            undoButton.requestLayout();

            // 统计资源使用次数
            if (selectedItem != null) {
                // The usage count for the selected item's id rises by one, feeding the limitCount
                // check in handleTouch.
                EffectItem info = selectedItem.info;
                if (info != null) {
                    int id = info.id;
                    int count = 0;
                    if (effectCounts.get(id) != null) {
                        count = effectCounts.get(id);
                    }
                    effectCounts.put(id, count + 1);
                }
            }
        }
    };

    /**
     * 注意：这里需要放MainLooper里，videoProgress改变是在MainLooper，画笔绘制也在MainLooper，避免时间错乱
     */
    public final Handler getHandler() {
        // Created on first use; posting here keeps arc handling and completion on the main thread
        // with progress updates.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public final void registerFilterListener() {
        if (getEditPanelController() == null) {
            MLog.error(TAG, "setFilterInfoListener effectHolder == null");
            return;
        }
        // The engine reports filter info per effect. Handling is posted to the main handler
        // because showArcProgress updates views.
        getEditPanelController().getEffectEngine().setFilterInfoListener(
                (effectId, filterInfo) -> onFilterInfoReceived(effectId, filterInfo));
    }

    private void onFilterInfoReceived(int effectId, FilterInfo filterInfo) {
        MLog.debug(TAG, "setFilterInfoListener " + effectId);
        getHandler().post(() -> showArcProgress(filterInfo));
    }

    /**
     * Ignored unless a drawing is active and an item is selected. The arc's duration is the item's
     * durationMS truncated when it is positive, otherwise the engine-reported duration, and 0
     * shows no arc. Example: durationMS 2500.7 gives 2500.
     */
    private void showArcProgress(FilterInfo filterInfo) {
        if (activeSession == null) {
            return;
        }
        LocalEffectItem item = this.selectedItem;
        if (item == null) {
            return;
        }
        float durationMS = item.durationMS;
        int duration;
        if (durationMS > 0.0F) {
            duration = (int) durationMS;
        } else {
            duration = filterInfo.effectInfo.duration;
        }
        MLog.debug(TAG, "getDuration " + duration);
        if (duration != 0) {
            if (progressSeekBar != null) {
                progressSeekBar.showArcProgressView(duration);
            }
            if (arcProgressView != null) {
                arcProgressView.setSweepAngleListener(angle -> onSweepAngleChanged(angle));
            }
        }
    }

    // 转满一圈时结束本次特效
    private void onSweepAngleChanged(float angle) {
        // A full turn ends the drawing; the post keeps completion on the main handler.
        if (angle >= 360.0F) {
            getHandler().post(completeRunnable);
        }
    }

    // 触摸事件
    public boolean touching = false;
    /**
     * Sum of x and y recorded at the item's touch down.
     */
    public float touchDownDistance = 0;

    @OnBrickEvent(eventType = 0, value = "magicItem")
    public void onPrepareEffect(BrickInfo brickInfo, Object... obj) {
        // Tapping a list item starts its download through the view model, whose updates come back
        // to onEffectPrepared.
        LocalEffectItem effectItem = (LocalEffectItem) brickInfo.getExtra();
        // 先确保下载
        brushDataProvider.downloadEffect(effectItem);
        MLog.debug(TAG, "onPrepareEffect effectItem.zipPath=" + effectItem.info.md5);
    }


    /**
     * Tabs are added only for non-null categories that have icons and whose extend type is
     * GRAFFITI; then the first tab is selected.
     */
    public final void updateBrushData(List<LocalEffectCategory> localCategoryList) {
        MLog.info(TAG, "updateBrushData() dynamic addBrickListView");
        for (LocalEffectCategory localCategory : localCategoryList) {
            if (localCategory == null) {
                continue;
            }
            if (localCategory.icons == null || localCategory.icons.size() == 0) {
                continue;
            }
            // 只添加涂鸦分类
            EffectCategory category = localCategory.category;
            StickerGroupExpandJson extendObj = category.getExtendObj();
            if (extendObj.type == StickerGroupExpandJson.StickerType.GRAFFITI) {
                addCategoryTab(category);
            }
        }
        selectFirstTab(localCategoryList);
    }

    public final void selectItem(LocalEffectItem effectItem) {
        effectItem.selected = true;
        refreshItemState(effectItem);
    }

    /**
     * Called for each item update from the view model. State 6 shows the download failure toast at
     * most once per 5 seconds: failures at 0 s, 3 s and 6 s toast at 0 s and 6 s. Reaching state 5
     * while still selected applies the item, and every update redraws the item's cell.
     */
    private void onEffectPrepared(@Nullable LocalEffectItem item) {
        if (item == null) {
            return;
        }
        MLog.info(TAG, "mEffectPrepareResult Success set Item : MD5: %s State: %s", item.info.md5, item.state);
        int state = item.state;
        if (state == 6) {
            // 下载失败提示，5秒内只提示一次
            if (System.currentTimeMillis() - lastToastTime > 5000L) {
                showToastText(getResources().getString(R.string.edit_video_no_network_download_material_failed));
                lastToastTime = System.currentTimeMillis();
            }
        } else if (state == 5 && selectedItem == item) {
            applySelectedEffect(item);
        }
        refreshItemState(item);
    }

    /**
     * Maps view model states to the list area. State 4 rebuilds the tabs from fresh categories and
     * hides the loading view, 5 shows an error text with tap to retry, and 1 shows the loading
     * spinner.
     */
    private void onBrushDataResult(ActionResult result) {
        if (result == null) {
            return;
        }
        MLog.info(TAG, "getBrushDataResult [result:%s]", result);
        if (result.getState() == 4L) {
            MLog.info(TAG, "getBrushDataResult() ");
            tabLayout.removeAllTabs();
            updateBrushData(brushDataProvider.getCategories());
            loadingView.setVisibility(View.GONE);
        } else if (result.getState() == 5L) {
            loadingView.setVisibility(View.VISIBLE);
            // A positive tips value is used as a string resource id; otherwise the generic failure
            // text is shown.
            if (result.getTips() > 0) {
                loadingText.setText(result.getTips());
            } else {
                loadingText.setText(R.string.load_failed_biugo);
            }
            progressView.setVisibility(View.GONE);
            // 错误后点击重试
            loadingView.setOnClickListener(this::retryLoadBrushData);
        } else if (result.getState() == 1L) {
            loadingView.setVisibility(View.VISIBLE);
            loadingText.setText(R.string.loading);
            progressView.setVisibility(View.VISIBLE);
        }
    }

    private void retryLoadBrushData(View view) {
        brushDataProvider.refresh();
    }

    /**
     * The category id goes into the tab tag, where getCurrentTypeId reads it back; tabs are added
     * without being selected.
     */
    public final void addCategoryTab(EffectCategory category) {
        TabLayoutEx.Tab tab = tabLayout.newTab();
        // 这里记录分类Id
        tab.setTag(category.id);
        tab.setText(category.name);
        tab.setTabTips(category.getGrafitTagTips());
        tabLayout.addTab(tab, false);
    }

    /**
     * Finds the list cell whose item shares the same info object (a reference comparison) and
     * rebinds the first match; if none is found, it logs a warning.
     */
    public final void refreshItemState(LocalEffectItem effectItem) {
        List<BrickInfo> itemList = brushRecyclerView.getCompletedBrickInfoList();
        for (int i = 0; i < itemList.size(); ++i) {
            if (((LocalEffectItem) itemList.get(i).getExtra()).info == effectItem.info) {
                brushRecyclerView.updateItem(i, 1);
                MLog.debug(TAG, "Update Item State! MD5: %s State: %s  Attach:%s", effectItem.info.md5, effectItem.state, brushRecyclerView.isAttachedToWindow());
                return;
            }
        }
        MLog.warn(TAG, "Update Item State Failed! Not Found Item MD5: %s State: %s ", effectItem.info.md5, effectItem.state);
    }

    @OnBrickItemClick("magicItem")
    public void onMagicItemClick(BrickInfo bi, View view) {
        LocalEffectItem item = (LocalEffectItem) bi.getExtra();
        MLog.info(TAG, "OnMagicItemClick View: %s  Item MD5:%s  ", view.hashCode(), item.info.md5);

        // Items in states 0, 6 and 1 start a download, and the item is still selected below
        // whatever its state.
        if (item.state == 0
                || item.state == 6
                || item.state == 1) {
            brushDataProvider.downloadEffect(item);
        }

        // 点击时候item.selected还是之前的，所以用view去判断
        if (view.isSelected()) {
            // The view's selected flag reflects the cell before this click, so tapping the already
            // selected item does nothing further.
            return;
        }

        //在这里重置effect相关状态
        resetEffectState();

        // 标记点击Item为当前特效，必须放到resetEffectState之后
        selectItem(item);
        // selectedItem is set after selectItem. The item is applied now if ready, or later by
        // onEffectPrepared when it reaches state 5.
        selectedItem = item;
        if (item.state == 5) {
            applySelectedEffect(item);
        } else {
            MLog.info(TAG, "Cur Item Not Prepared! Please Wait");
        }

        // In the text panel, a visible character guide is replaced by the finger guide.
        if (iconId == 4 && getEditActivity().isCharactorGuideVisible()) {
            getEditActivity().showFingerGuide(iconId);
            getEditActivity().hideCharactorGuide(false);
        }
    }

    public final void applySelectedEffect(LocalEffectItem effectItem) {
        MLog.info(TAG, "onPrepared Selected Effect %s ", effectItem.info.md5);
        // Applies only if the item is still the selected one, flagged selected and ready; a stale
        // download callback falls through to the log.
        if (effectItem == selectedItem && effectItem.selected && effectItem.state == 5) {
            addOperation(selectedItem);
        } else {
            MLog.info(TAG, "Some thing wrong with prepared Effect %s ", effectItem.info.md5);
        }
    }

    /**
     * Logs the draft's session ids with their iconIds, then appends a draft copy of this state.
     */
    public final void addEffectToDraft(EffectState data) {
        MLog.info(TAG, "addEffectToDraft [id:%d][iconId:%d]", data.effectType, iconId);
        ToMany<RecoverEffectSession> effectSessions = getEditDraftController().getEditPrivate().mAddedEffects;
        StringBuilder sb = new StringBuilder("[");
        for (RecoverEffectSession session : effectSessions) {
            sb.append("(");
            sb.append(session.mEffectSessionId);
            sb.append(" ");
            sb.append(session.mIconId);
            sb.append(")");
            sb.append(",");
        }
        sb.append("]");
        MLog.info(TAG, "addEffectToDraft " + sb.toString());
        // With an ObjectBox ToMany, add changes only the in-memory list; applyChangesToDb writes
        // it out.
        effectSessions.add(RecoverEffectSession.fromEffectSessionData(data));
        // 注意！！！List add不会写到数据库
        effectSessions.applyChangesToDb();
    }

    public final void removeEffectFromDraft(EffectState data) {
        MLog.info(TAG, "removeEffectFromDraft [id:%d][iconId:%d]", data.effectType, iconId);
        ToMany<RecoverEffectSession> effectSessions = getEditDraftController().getEditPrivate().mAddedEffects;
        StringBuilder sb = new StringBuilder("[");
        for (RecoverEffectSession session : effectSessions) {
            sb.append("(");
            sb.append(session.mEffectSessionId);
            sb.append(" ");
            sb.append(session.mIconId);
            sb.append(")");
            sb.append(",");
        }
        sb.append("]");
        MLog.info(TAG, "removeEffectFromDraft " + sb.toString());
        // Finds the entry by building a new draft copy from the state and calling indexOf, so
        // removal depends on RecoverEffectSession equality matching that copy. A miss only logs a
        // warning.
        int index = effectSessions.indexOf(RecoverEffectSession.fromEffectSessionData(data));
        if (index != -1) {
            effectSessions.remove(index);
            // 注意这里执行之后才生效
            effectSessions.applyChangesToDb();
        } else {
            MLog.warn(TAG, "removeEffectFromDraft but not exist");
        }
    }

    /**
     * Applies a ready, selected item. It asks the panel manager to build the item's UI with
     * callbacks that steer the preview and later drawings, and shows or hides the tip. Global
     * items are applied to the whole video at once.
     */
    public final void addOperation(LocalEffectItem effectItem) {
        if (hidden) {
            return;
        }
        int count = 0;
        MLog.info(TAG, "addOperation effectPath=" + effectItem.effectPath);

        getEditActivity().getPanelManager().parseUiConfig(selectedItem, new DynamicBaseComponent.OnConfigCallback() {
            @Override
            public void onSpeedChanged(float scale) {
                // The speed chosen in the panel is kept on the item and used at the next touch
                // down.
                selectedItem.currentSpeed = scale;
            }

            @Override
            public void onScale(float scale) {
                // Scale and rotation changes apply only to a preview, re-placed at the touch area
                // centre; later drawings read the new values from effectParams.
                if (previewSession == null) {
                    return;
                }
                if (getEditPanelController() == null) {
                    MLog.error(TAG, "onScale effectHolder == null");
                    return;
                }
                effectParams.scale = scale;
                float translateX = normalizeX(touchArea.getMeasuredWidth() / 2, touchArea.getMeasuredWidth());
                float translateY = normalizeY(touchArea.getMeasuredHeight() / 2, touchArea.getMeasuredHeight());
                getEditPanelController().getEffectEngine().changeEffectParam(translateX, translateY, effectParams.rotation,
                        effectParams.scale, previewSession.duration, previewSession.rank, true);
            }

            @Override
            public void onColor(int color) {
                if (previewSession == null) {
                    return;
                }
                if (getEditPanelController() == null) {
                    MLog.error(TAG, "onColor effectHolder == null");
                    return;
                }
                // The colour is kept in effectParams for later drawings and applied to the preview
                // now.
                effectParams.color = color;
                applyColorParam(getEditPanelController().getEffectEngine(), previewSession.duration, previewSession.rank);
            }

            @Override
            public void onRotate(int rotation) {
                if (previewSession == null) {
                    return;
                }
                if (getEditPanelController() == null) {
                    MLog.error(TAG, "onRotate effectHolder == null");
                    return;
                }
                effectParams.rotation = rotation;
                float translateX = normalizeX(touchArea.getMeasuredWidth() / 2, touchArea.getMeasuredWidth());
                float translateY = normalizeY(touchArea.getMeasuredHeight() / 2, touchArea.getMeasuredHeight());
                getEditPanelController().getEffectEngine().changeEffectParam(translateX, translateY, effectParams.rotation,
                        effectParams.scale, previewSession.duration, previewSession.rank, true);
            }

            @Override
            public void onTouch(MotionEvent event, HashMap<String, Object> dynamicConfig,
                                float translateX, float translateY) {
                // The panel's own touch surface feeds handleTouch with already normalized
                // coordinates. Its dynamic config is merged first so that MOVE can send it.
                if (dynamicConfig != null) {
                    dynamicConfigs.putAll(dynamicConfig);
                }
                if (getEditPanelController() == null) {
                    MLog.error(TAG, "onTouch effectHolder == null");
                    return;
                }
                handleTouch(event.getAction(), translateX, translateY);
            }

            @Override
            public void onTextChanged(String text) {
                inputText = text;
            }

            @Override
            public void onSendConfig(HashMap<String, Object> dynamicConfig) {
                // Merged into effectConfigs for future drawings, and sent to the preview at once
                // when there is one.
                effectConfigs.putAll(dynamicConfig);
                MLog.info(TAG, "onSendConfig Data: %s ", dynamicConfig);
                if (previewSession == null) {
                    MLog.error(TAG, "mPreviewEffectSession null");
                    return;
                }
                EffectHolder effectHolder = getEditPanelController();
                if (effectHolder != null) {
                    EffectEngine engine = effectHolder.getEffectEngine();
                    if (engine != null) {
                        engine.setEffectConfigs(previewSession.rank, dynamicConfig);
                    }
                }
            }

            @Override
            public void onComponentSelected(boolean isFirstUse, boolean startFromBegin, DynamicBaseComponent baseComponent, boolean show) {
                Activity activity = getEditActivity();
                if (activity == null || activity.isDestroyed()) {
                    return;
                }
                // Choosing a component stops the old preview in every branch; a new one is added
                // only on first use with startFromBegin.
                if (isFirstUse) {
                    stopPreviewEffect();
                    if (startFromBegin) {
                        addPreviewEffectInternal();
                    }
                } else {
                    stopPreviewEffect();
                }
                // First use of a WebIcon component swaps the character guide for the finger guide.
                if (baseComponent instanceof WebIcon && isFirstUse && getEditActivity() != null
                        && !getEditActivity().isDestroyed()) {
                    getEditActivity().hideCharactorGuide(true);
                    getEditActivity().showFingerGuide(iconId);
                }
                // A component shown while an item is selected is reported with the category id,
                // iconId, item id and the component's key.
                if (selectedItem != null && show) {
                    RecordStatistics.reportEffectComponentShow(String.valueOf(getCurrentTypeId()), String.valueOf(getIconId()), String.valueOf(selectedItem.info.id), baseComponent.effectKey);
                }
            }

            // Run by the timer in onShowGuide; it checks the activity again because the activity
            // may be gone after the delay.
            private void showCharactorGuideDelayed(Long aLong) throws Exception {
                if (getEditActivity() == null || getEditActivity().isDestroyed()) {
                    return;
                }
                getEditActivity().showCharactorGuide();
            }

            @Override
            public void onShowGuide() {
                EditActivity activity = getEditActivity();
                if (activity == null || activity.isDestroyed()) {
                    return;
                }
                // In the text panel, when the character guide should show, it appears after 300
                // ms, bound to the view lifecycle; otherwise the finger guide appears at once.
                if (iconId == 4 && activity.shouldShowCharactorGuide(false)) {
                    Observable.timer(300, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                            .subscribe(this::showCharactorGuideDelayed, throwable -> { });
                } else {
                    getEditActivity().showFingerGuide(iconId);
                }
            }

            @Override
            public void onChangeWebResourceFile() {
                if (getEditPanelController() == null) {
                    MLog.error(TAG, "onChangeWebResourceFile effectHolder == null");
                    return;
                }
                getEditPanelController().getEffectEngine().changeWebResourceFile();
            }
        });
        // A non-empty tip on the item is shown in the loading dialog; otherwise any earlier tip is
        // dismissed.
        if (!TextUtils.isEmpty(selectedItem.info.tip)) {
            showTip(selectedItem.info.tip);
        } else {
            dismissLoading();
        }
        // Global items do not wait for a touch. The effect is created, timed for the whole video,
        // marked across the whole seek bar and pushed as applied right away.
        if (selectedItem.globalEffect) {
            if (getEditPanelController() == null) {
                MLog.error(TAG, "addOperation effectHolder == null");
                return;
            }
            //初始化本次特效数据
            activeSession = new EffectState();
            activeSession.orientation = iconId;
            activeSession.rotation = tabLayout.getSelectedTabPosition();
            activeSession.item = selectedItem;

            EffectEngine engine = getEditPanelController().getEffectEngine();
            int effectId = engine.newExclusiveEffectId(selectedItem.exclusiveTag);
            setupEffectCallback(effectId);
            // Unlike drawn sessions, which are keyed by the draft counter, a global session's mask
            // key is its effect id.
            activeSession.effectType = effectId;
            activeSession.rank = effectId;
            activeSession.index = getEditPanelController().addMagicAudioToPlay(
                    getEditPanelController().getCurrentPosition(), MagicAudioUtil.getAudioPath(selectedItem.effectPath));

            // 记录本次特效数据
            MLog.debug(TAG, "setEditStickerEffectPath [effectPath:%s][effectId:%d]", selectedItem.effectPath, effectId);

            int paramId = engine.setEditStickerEffectPath(selectedItem.effectPath, effectId, true);
            // 全局特效作用于整段视频
            engine.setEffectTime(-1L, -1L, paramId, effectId);
            // The preceding setEffectTime call with -1 for both start and end is what spans the
            // whole video.
            activeSession.duration = paramId;

            // 应用颜色参数
            applyColorParam(engine, paramId, effectId);

            // The seek bar is enabled and repeat turned on so the whole video can loop with the
            // effect.
            progressSeekBar.setEnabled(true);

            getEditPanelController().setRepeat(true);

            if (activeSession != null) {
                // The mask spans from 0 to the seek bar maximum, using the icon if the item has
                // one and its colour otherwise.
                activeSession.height = (int) progressSeekBar.getMax();
                if (!TextUtils.isEmpty(activeSession.item.signIconPath)) {
                    int exclusive = !TextUtils.equals(activeSession.item.exclusiveTag, "-1") ? 1 : 0;
                    progressSeekBar.putBitmapMask(activeSession.effectType, 0L,
                            activeSession.height, activeSession.item.signIconPath, exclusive);
                } else {
                    int exclusive = !TextUtils.equals(activeSession.item.exclusiveTag, "-1") ? 1 : 0;
                    progressSeekBar.putMask(activeSession.effectType, 0L, activeSession.height,
                            activeSession.item.signColor, exclusive);
                }
            }

            // 记录本次特效数据
            appliedSessions.push(activeSession);
            // activeSession is cleared at once, since a global effect has no drawing phase for
            // touch events to drive.
            activeSession = null;
            undoButton.setVisibility(View.VISIBLE);
            undoButton.requestLayout();

            // 统计资源使用次数
            int id = selectedItem.info.id;
            // count starts at 0 above, so an item with no entry gets 1.
            if (effectCounts.get(id) != null) {
                count = effectCounts.get(id);
            }
            effectCounts.put(id, count + 1);
        }
    }

    /**
     * A new callback manager per effect id routes engine events for that id to operationCallback;
     * it is registered under config key 16.
     */
    public final void setupEffectCallback(int effectId) {
        OFEventCallBackManager manager = new OFEventCallBackManager();
        manager.setEffectID(effectId);
        manager.setListener(operationCallback);
        EffectEngine engine = getEditPanelController().getEffectEngine();
        Map<Integer, Object> configs = new HashMap<>();
        configs.put(16, manager);
        engine.setEffectCallbacks(effectId, configs);
    }

    /**
     * 处理列表Item的触摸事件
     *
     * @param brickInfo
     * @param obj
     */
    @OnBrickEvent(eventType = 2, value = "magicItem")
    public void onMagicItemTouch(BrickInfo brickInfo, Object... obj) {//不可删除，由Brick框架回调
        // obj[0] carries the MotionEvent and obj[1] the cell view, as read here and in
        // onItemTouchDown.
        MotionEvent event = (MotionEvent) obj[0];

        // A press starts the long-press chain: if the finger is still down after 150 ms, the item
        // is clicked, and 100 ms later drawing starts.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
            System.currentTimeMillis();
            // 记录按下距离用于比较是否为滑动
            touchDownDistance = event.getX() + event.getY();

            // 按住一段时间后视为长按
            mainHandler.postDelayed(() -> onItemTouchDown(obj, brickInfo), 150);
        }
        // Release re-enables list scrolling and ends any drawing the long press started with a
        // synthetic UP. The UP branch of handleTouch does not read the (0, 0) position.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touching = false;
            layoutManager.setScrollEnabled(true);
            // 补充UP事件
            handleTouch(MotionEvent.ACTION_UP, 0, 0);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && touching) {
            Math.abs(touchDownDistance - (event.getX() + event.getY()));
        }
    }

    /**
     * Checks touching again because the finger may have lifted during the 150 ms delay.
     */
    private void onItemTouchDown(Object[] obj, BrickInfo brickInfo) {
        if (touching) {
            onMagicItemClick(brickInfo, (View) obj[1]);
            mainHandler.postDelayed(() -> startLongTouchEffect(), 100);
        }
    }

    // 长按列表Item时直接开始绘制
    private void startLongTouchEffect() {
        // Locks list scrolling, then starts and moves a drawing at (0, 0), the centre of the
        // normalized space.
        if (touching) {
            layoutManager.setScrollEnabled(false);
            handleTouch(MotionEvent.ACTION_DOWN, 0, 0);
            handleTouch(MotionEvent.ACTION_MOVE, 0, 0);
        }
    }

    /**
     * 初始化brush
     */
    public final void initBrushRecycler(View view) {
        brushRecyclerView = (BrickRecyclerView) view.findViewById(R.id.brush_recyclerview);
        // Horizontal list whose layout manager can lock scrolling during a long-press drawing.
        layoutManager = new ScrollControlLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        brushRecyclerView.setLayoutManager(layoutManager);
        // This fragment receives the brick events, matched by the magicItem annotations.
        brushRecyclerView.setEventHandler(this);

        brushRecyclerView.setDefaultAnimator(false);
        brushRecyclerView.setItemViewCacheSize(2);
        brushRecyclerView.setHasFixedSize(true);
        // The first list adopts its own pool as the shared one, and later lists take the shared
        // pool.
        if (sharedRecycledViewPool == null) {
            sharedRecycledViewPool = brushRecyclerView.getRecycledViewPool();
        } else {
            brushRecyclerView.setRecycledViewPool(sharedRecycledViewPool);
        }
        brushRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                MLog.info(TAG, "onScrollStateChanged State: %s", newState);
                // Exposure is reported whenever scrolling settles, and once after the first scroll
                // of a category while its show flag is set.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    MLog.info(TAG, "onScrollStateChanged mTypeId:" + getCurrentTypeId());
                    reportVisibleItems();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                MLog.info(TAG, "onScrolled:%s", dx);
                // 只判断有一次就好了
                if (BrushEffectStatisticHelper.isShowing(getCurrentTypeId())) {
                    BrushEffectStatisticHelper.setShowFlag(getCurrentTypeId(), false);
                    MLog.info(TAG, "onScrolled mTypeId:" + getCurrentTypeId());
                    reportVisibleItems();
                }
            }
        });
    }


    public final void reportVisibleItems() {
        // 上报可视范围内的item
        LinearLayoutManager layoutManager = (LinearLayoutManager) brushRecyclerView.getLayoutManager();
        // Only fully visible cells count. An empty or unlaid-out list yields -1 here, and the loop
        // stops at once on a negative index.
        int start = layoutManager.findFirstCompletelyVisibleItemPosition();
        int end = layoutManager.findLastCompletelyVisibleItemPosition();

        for (int i = start; i <= end; ++i) {
            int count = brushRecyclerView.getAdapter().getItemCount();
            if (i < 0 || i >= count) {
                break;
            }
            BrickInfo brickInfo = brushRecyclerView.getBrickInfo(i);
            if (brickInfo != null) {
                LocalEffectItem localEffectItem = (LocalEffectItem) brickInfo.getExtra();
                if (localEffectItem != null) {
                    BrushEffectStatisticHelper.addExpressionId(getCurrentTypeId(), localEffectItem.info.id);
                }
            } else {
                MLog.warn(TAG, "brickInfo is null");
            }
        }
    }

    public final void initTabs(View view) {
        tabLayout = (TabLayoutEx) view.findViewById(R.id.edit_brush_tab);
        tipsText = (TextView) view.findViewById(R.id.edit_brush_tips);
        // 无需Indicator
        tabLayout.setNeedIndicator(false);
        // 添加Item监听
        tabLayout.addOnTabSelectedListener(new TabLayoutEx.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayoutEx.Tab tab) {
                // 保存状态
                if (selectedTabIndex >= 0 && selectedTabIndex != tab.getPosition()) {
                    // The scroll position of the tab being left is saved before the index changes,
                    // since saveTabScrollState stores it under selectedTabIndex.
                    saveTabScrollState();
                }
                // 更新选中索引
                selectedTabIndex = tab.getPosition();

                // The list is reloaded for the new tab, its tips are shown when present, and the
                // category is reported.
                refreshBrushList();

                if (!TextUtils.isEmpty(tab.getTabTips())) {
                    tipsText.setText(tab.getTabTips());
                }
                reportCurrentType();
            }

            @Override
            public void onTabUnselected(TabLayoutEx.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayoutEx.Tab tab) {

            }
        });
    }

    /**
     * 添加预览的特效
     */
    public final void addPreviewEffectInternal() {
        // Adds a preview of the selected item: a fresh, non-exclusive effect id with its audio,
        // colour and configs, placed at the touch area centre. It then pauses the player, starts
        // repeated rendering, hides the finger guide and disables applied effects so only the
        // preview shows.
        if (selectedItem == null) {
            return;
        }
        EffectEngine engine = getEditPanelController().getEffectEngine();
        int effectId = engine.newEffectId();
        setupEffectCallback(effectId);
        EffectState session = new EffectState();
        previewSession = session;
        session.effectType = effectId;
        session.rank = effectId;
        session.item = selectedItem;
        session.index = getEditPanelController().addMagicAudioToPlay(
                getEditPanelController().getCurrentPosition(), MagicAudioUtil.getAudioPath(selectedItem.effectPath));
        int paramId = engine.setEditStickerEffectPath(selectedItem.effectPath, effectId, true);
        previewSession.duration = paramId;
        applyColorParam(engine, paramId, effectId);
        if (effectConfigs != null && effectConfigs.size() > 0) {
            engine.setEffectConfigs(previewSession.rank, effectConfigs);
        }
        // 预览显示在触摸区域中心
        float translateX = normalizeX(touchArea.getMeasuredWidth() / 2, touchArea.getMeasuredWidth());
        float translateY = normalizeY(touchArea.getMeasuredHeight() / 2, touchArea.getMeasuredHeight());
        engine.changeEffectParam(translateX, translateY, effectParams.rotation, effectParams.scale, paramId, effectId, true);
        getEditPanelController().pause();
        getEditPanelController().startRepeatRender();
        getEditActivity().hideFingerGuide();
        setAppliedEffectsEnabled(false);
    }

    public TabLayoutEx.Tab getCurrentTab() {
        if (tabLayout == null) {
            return null;
        }
        int index = tabLayout.getSelectedTabPosition();
        return tabLayout.getTabAt(index);
    }

    /**
     * 通过Tag存入的分类Id
     *
     * @return 涂鸦组 ID
     */
    public int getCurrentTypeId() {
        // The tag set by addCategoryTab is narrowed from Double or Long, and any other tag is cast
        // to int. Example: a Double of 12.0 gives 12.
        TabLayoutEx.Tab tab = getCurrentTab();
        if (tab == null) {
            return 0;
        }
        Object tag = tab.getTag();
        if (tag == null) {
            return 0;
        }
        // 有时候是小数
        if (tag instanceof Double) {
            return ((Double) tag).intValue();
        }
        if (tag instanceof Long) {
            return ((Long) tag).intValue();
        }
        return (int) tag;
    }


    public void setUndoButton(View undoButton) {
        this.undoButton = undoButton;
        this.undoButton.setOnClickListener(this);
        // Shows the button right away if effects were already applied, such as those restored from
        // a draft.
        if (!appliedSessions.isEmpty()) {
            this.undoButton.setVisibility(View.VISIBLE);
        }
    }

    public int getIconId() {
        return iconId;
    }

    /**
     * Installs this fragment as the area's touch listener; it must be called again after
     * hideFragment, which removes the listener.
     */
    public void setTouchArea(View touchArea) {
        MLog.info(TAG, "setTouchArea");
        this.touchArea = touchArea;
        // 接受触摸事件
        touchArea.setOnTouchListener(this);
    }

    /**
     * 刷新当前分类的列表
     */
    public final void refreshBrushList() {
        // With a tab chosen, the list shows that tab's items and restores its saved scroll
        // position or starts at the top. With no tab chosen, the data is requested again.
        if (selectedTabIndex >= 0) {
            brushRecyclerView.setSingleTypeData(MAGIC_ITEM, brushDataProvider.getItems(selectedTabIndex));
            // 恢复对应的滚动状态
            Parcelable links = brushDataProvider.getSavedState(selectedTabIndex);
            if (links != null) {
                brushRecyclerView.getLayoutManager().onRestoreInstanceState(links);
            } else {
                brushRecyclerView.getLayoutManager().scrollToPosition(0);
            }
        } else {
            if (brushDataProvider != null) {
                brushDataProvider.refresh();
            }
            MLog.info(TAG, " Cur Tab Index %s ", selectedTabIndex);
        }
    }

    /**
     * Brick type name used for list items; it must match the magicItem annotations.
     */
    private static final String MAGIC_ITEM = "magicItem";

    /**
     * Placement and colour settings shared by the preview and drawings, reset when another item is
     * picked.
     */
    public class EffectParams {
        /**
         * -1 means no colour was chosen, and applyColorParam skips it.
         */
        public int color = -1;
        public float scale = 1;
        public int rotation = 0;

        public void reset() {
            color = -1;
            scale = 1;
            rotation = 0;
        }
    }
}
