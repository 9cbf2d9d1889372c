/*
 * A fragment that shows two category panels, effects and music magic, each backed by a ViewPager
 * of groups, plus a clear control and a tap-to-dismiss mask. The host calls newInstance with its
 * layout, then setPresenter, then initComponent, and later showComponent or hideComponent.
 * onCreateView binds the views, attaches to the presenter and starts loading. The presenter
 * answers through the GameView callbacks: showGameData reads group lists and item maps from it and
 * fills the adapters, and onProgress moves the effect pager to a group. Item clicks arrive as Sly
 * bus messages while the fragment is subscribed, and the fragment posts its own bus messages for
 * scrolling, item updates and show/hide state.
 */
package com.bi.minivideo.main.camera.record.game.compoent;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.appsflyer.AppsFlyerLib;
import com.bi.baseui.basecomponent.BaseActivity;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.game.data.GameData;
import com.bi.minivideo.main.camera.record.game.data.GameItem;
import com.bi.minivideo.main.camera.record.game.data.GroupExpandJson;
import com.bi.minivideo.main.camera.record.game.event.OnHideLoadingEvent;
import com.bi.minivideo.main.camera.record.game.event.OnItemClickEvent;
import com.bi.minivideo.main.camera.record.game.event.OnScrollToPositionEvent;
import com.bi.minivideo.main.camera.record.game.event.OnShowLoadingEvent;
import com.bi.minivideo.main.camera.record.game.event.OnUpdateAllEvent;
import com.bi.minivideo.main.camera.record.game.event.OnUpdateItemEvent;
import com.bi.minivideo.main.camera.record.game.preload.ExpressionRecordPresenter;
import com.bi.minivideo.main.camera.record.model.RecordModel;
import com.bi.minivideo.main.events.RecordDialogsShow_EventArgs;
import com.bi.minivideo.main.expression.ExpressionInfo;
import com.bi.minivideo.main.expression.IExpressionCore;
import com.bi.minivideo.ofdebug.OfDebugCmdLiveData;
import com.dralavo.commonutil.system.RuntimeContext;
import com.yy.mobile.ui.widget.PagerSlidingTabStrip;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.log.MLog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.core.naming.StringUtil2;
import app.util.permission.ToastUtil;
import app.debug.OfDebugEvent;
import app.core.video.main.camera.record.game.GameModelUtil;
import app.game.ui.GameTypePagerAdapter;
import app.game.model.data.GameDataState;
import game.download.GameView;
import app.core.main.camera.record.component.setting.RecordSettingFragment;
import app.wellato.RecordStatistics;

import java.util.List;
import java.util.Map;

import app.log.Logger;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.axis.Axis;
import tv.athena.core.sly.Sly;

public class GameComponent extends Fragment implements GameView {
    /**
     * Host layout that holds the R.id.expression_fragment container, not this fragment's own view.
     * When it is null, showComponent and hideComponent skip their transactions but still post
     * their messages, and initComponent does nothing.
     */
    public View contentView;
    public ViewPager viewPager;
    public ViewPager viewPager2;
    public GameTypePagerAdapter effectAdapter;
    public GameTypePagerAdapter musicAdapter;
    public PagerSlidingTabStrip tabStrip;
    public TextView loadingText;
    public TextView emptyText;

    /**
     * Group lists last read from the presenter for each category. They stay null until
     * showGameData or updateMagicMusic runs, so the adapters are first built from null and filled
     * later through updateData.
     */
    public List<GameDataState> effectItems;
    public List<GameDataState> musicItems;
    public TextView tabCategory1;
    public TextView tabCategory2;
    public View category1View;
    public View category2View;
    /**
     * Set when effect data arrives while the music panel is hidden. highlightCategory(1) then
     * loads the music data once and clears the flag.
     */
    public boolean needsMusicRefresh = false;
    /**
     * True from pager binding until the first onPageScrolled callback, which uses it to restore
     * the saved effect selection exactly once.
     */
    public boolean pendingPageScroll = false;
    /**
     * hasEmptyTab marks that a category has no items, and emptyTabIndex says which one (0 effect,
     * 1 music). The index keeps its previous value when hasEmptyTab is cleared.
     */
    public boolean hasEmptyTab = false;
    public int emptyTabIndex = -1;

    public View maskView;
    public ExpressionRecordPresenter presenter;
    /**
     * Its selected state means no effect is applied. It is set when no effect is current or after
     * a clear, and it is cleared when an effect item is clicked.
     */
    public ImageView clearButton;

    public GameComponent() {
        MLog.info("GameComponent", "new GameListComponent");
    }

    public static GameComponent newInstance(View contentView) {
        GameComponent componentFragment = new GameComponent();
        componentFragment.contentView = contentView;
        return componentFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_component_layout, container, false);
        MLog.info("GameComponent", "onCreateView");
        // Views must be bound first, because resetLoadingState writes to loadingText and
        // emptyText, which bindViews assigns. The presenter must be set before this runs, or both
        // the attach and the load start are skipped.
        bindViews(view);
        if (presenter != null) {
            presenter.attachView(this);
        }
        resetLoadingState();
        observeDebugCommands();
        // Subscribes to the Sly bus so that @MessageBinding methods such as onItemClickEvent
        // receive messages. The matching unSubscribe is in onDestroy, not onDestroyView, so
        // delivery continues between those two callbacks.
        Sly.Companion.subscribe(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MLog.info("GameComponent", "onDestroy");
        Sly.Companion.unSubscribe(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MLog.info("GameComponent", "onDestroyView");
        if (presenter != null) {
            // Pairs with attachView in onCreateView, so the presenter drops this view each time
            // the view is destroyed, even while the fragment itself lives on.
            presenter.detachView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // The cast fails for a host that is not a BaseActivity. The exception is logged and
            // resume carries on.
            try {
                ((BaseActivity) getActivity()).onFragmentResumed();
            } catch (Exception e) {
                e.printStackTrace();
                MLog.error("GameComponent", "onResume ClassCastException", e, new Object[0]);
            }
        }
    }

    public final void observeDebugCommands() {
        // Observed with the view's lifecycle owner, so the observer is removed when the view is
        // destroyed and added again on the next onCreateView.
        OfDebugCmdLiveData.INSTANCE.observe(getViewLifecycleOwner(), (OfDebugEvent ev) -> onDebugResourceUpdated(ev));
    }

    private void onDebugResourceUpdated(OfDebugEvent ev) {
        // Only event 3 (a command received) is handled. It reloads both the effect and the music-magic lists.
        if (ev == null || ev.getEvent() != 3 || presenter == null) {
            return;
        }
        presenter.reloadExpressions(GroupExpandJson.ExpressionType.EFFECT);
        presenter.reloadExpressions(GroupExpandJson.ExpressionType.MUSIC_MAGIC);
        ToastUtil.showToast("已更新调试素材");
    }

    public final void resetLoadingState() {
        // Shows the loading text and hides the empty text before the presenter starts loading. The
        // result comes back through showGameData, which hides the loading text again.
        if (presenter != null) {
            loadingText.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            presenter.startLoad();
        }
    }

    public final void bindViews(View view) {
        bindCategoryViews(view);
        bindPagerViews(view);
        maskView = view.findViewById(R.id.rt_view_mask);
        // Tapping the mask hides the component through the activity's fragment manager.
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                    hideComponent(getActivity().getSupportFragmentManager());
                }
            }
        });

        clearButton = (ImageView) view.findViewById(R.id.img_clear);
        clearButton.setOnClickListener(this::onClearClick);
        // The clear button starts selected when the expression service is missing or has no
        // current effect.
        IExpressionCore core = Axis.Companion.getService(IExpressionCore.class);
        ExpressionInfo expressionInfo = core == null ? null : core.getCurrentExpression(GroupExpandJson.ExpressionType.EFFECT);
        if (expressionInfo == null) {
            clearButton.setSelected(true);
        }

        ProgressBar loading = (ProgressBar) view.findViewById(R.id.loading);
        loadingText = (TextView) view.findViewById(R.id.loading_text);
        emptyText = (TextView) view.findViewById(R.id.text_empty_data);
    }

    public final void bindCategoryViews(View view) {
        tabCategory1 = view.findViewById(R.id.layout_category1);
        tabCategory1.setOnClickListener(this::onCategory1Click);
        tabCategory2 = view.findViewById(R.id.layout_category2);
        tabCategory2.setOnClickListener(this::onCategory2Click);
        category1View = view.findViewById(R.id.layout_category_view1);
        category2View = view.findViewById(R.id.layout_category_view2);
    }

    public final void bindPagerViews(View view) {
        // Armed before the pager gets its adapter, so the first scroll callback after setup runs
        // the restore step.
        pendingPageScroll = true;
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPager2 = (ViewPager) view.findViewById(R.id.pager2);

        tabStrip = view.findViewById(R.id.tabs);
        // The underline is made transparent, and each tab's look is set by decorateTab instead.
        tabStrip.setUnderlineColor(Color.TRANSPARENT);
        tabStrip.setTabDecorator(this::decorateTab);
        setupViewPagers();
    }

    private void onCategory1Click(View v) {
        highlightCategory(0);
        updateEmptyTabVisibility(0);
        RecordStatistics.reportEffectTypeClick();
    }

    private void onCategory2Click(View v) {
        highlightCategory(1);
        updateEmptyTabVisibility(1);
        RecordStatistics.reportMagicMusicTypeClick();
    }

    public final void updateEmptyTabVisibility(int selectedIndex) {
        // The text shows only when some category is empty and it is the selected one. For example,
        // hasEmptyTab true with emptyTabIndex 1 shows it for index 1 and hides it for index 0.
        // Hiding uses INVISIBLE, so the view keeps its space.
        boolean visible = hasEmptyTab && selectedIndex == emptyTabIndex;
        emptyText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void decorateTab(int position, boolean selected, View view) {
        MLog.info("GameComponent", "setTabDecorator position:" + position + " selected:" + selected);
        try {
            // The tab strip calls this for each tab with its selected state. Styling goes to the
            // effect adapter, the one bound to the strip, and any error is only logged so it does
            // not propagate into the strip.
            if (view != null && effectAdapter != null) {
                effectAdapter.setTabSelected(view, position, selected);
            }
        } catch (Throwable e) {
            MLog.error("GameComponent", e);
        }
    }

    private void onClearClick(View v) {
        // Marks the no-effect state, cancels the current pick and clears the applied effect. The
        // static sticker-game flag in RecordSettingFragment is reset even when there is no
        // presenter.
        clearButton.setSelected(true);
        if (presenter != null) {
            presenter.cancelSelection();
            presenter.clearExpression(GroupExpandJson.ExpressionType.EFFECT);
        }
        RecordSettingFragment.stickerGameMode = false;
    }

    public void setDefaultIndex(int index) {
        // Ignored until a presenter is set.
        if (presenter != null) presenter.selectDefaultIndex(index);
    }

    public void setPresenter(ExpressionRecordPresenter presenter) {
        this.presenter = presenter;
    }

    public void setupViewPagers() {
        // Both adapters use the child fragment manager, but only the effect pager is tied to the
        // tab strip. The music pager gets no tab strip.
        effectAdapter = new GameTypePagerAdapter(getActivity(), getChildFragmentManager(), this.effectItems);
        viewPager.setAdapter(effectAdapter);
        tabStrip.setViewPager(viewPager);

        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        tabStrip.setOnPageChangeListener(new PagerSlidingTabStrip.SlidingTabListener() {

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                MLog.info("GameComponent", "onPageScrolled position:" + position);
                // Restore the current effect selection once, on the first scroll callback after binding
                if (pendingPageScroll) {
                    pendingPageScroll = false;
                    selectEffectGroup(position);
                    // Posted with zero delay, so the restore runs on a later main-thread turn
                    // after this scroll callback returns, rather than calling setCurrentItem from
                    // inside it.
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resumeSelection(GroupExpandJson.ExpressionType.EFFECT);
                        }
                    }, 0);
                }
            }

            @Override
            public void onPageSelected(int oldPosition, int newPosition) {
                MLog.info("GameComponent", "onPageSelected oldPosition:" + oldPosition + " newPosition:" + newPosition);
                // Each page change tells GameModelUtil which group is now shown, keyed by that
                // group's getProgress() value.
                selectEffectGroup(newPosition);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                MLog.info("GameComponent", "onPageScrollStateChanged");
            }
        });
        tabStrip.setTabPaddingLeftRight(0);

        musicAdapter = new GameTypePagerAdapter(getActivity(), getChildFragmentManager(), this.musicItems);
        viewPager2.setAdapter(musicAdapter);
    }

    public final void selectEffectGroup(int position) {
        // Skipped when effectItems is null or the position is out of range. A null group is skipped.
        if (effectItems == null || position < 0 || position >= effectItems.size()) {
            return;
        }
        GameDataState group = effectItems.get(position);
        if (group != null) {
            // For example, position 1 with groups whose getProgress() values are 3, 5 and 8
            // selects group 5.
            GameModelUtil.selectGroup(group.getProgress());
        }
    }

    public final void resumeSelection(GroupExpandJson.ExpressionType type) {
        IExpressionCore core = Axis.Companion.getService(IExpressionCore.class);
        if (core == null) {
            MLog.error("GameComponent", "service is null");
            return;
        }
        // Nothing happens when the service or the current expression of this type is missing.
        ExpressionInfo expressionInfo = core.getCurrentExpression(type);
        if (expressionInfo == null) {
            return;
        }
        // Both ids come from the expression's string fields through StringUtil2.parseId. Without a
        // presenter, the item index defaults to 0.
        int expressionId = StringUtil2.parseId(expressionInfo.mImgId);
        int groupId = StringUtil2.parseId(expressionInfo.mType);
        int itemIndex = presenter != null ? presenter.findItemPosition(type, groupId, expressionId) : 0;
        MLog.info("GameComponent", "resumeCurSelect position:" + itemIndex + " type:" + type);
        // onProgress drops the request when groupId is not positive or no effect group matches it.
        onProgress(itemIndex, groupId);
    }

    public final void highlightCategory(int type) {
        Logger.info("GameComponent", "resetCategoryWithIndex index=" + type);
        // Index 0 selects the effect panel and any other value selects the music panel. The
        // selected tab gets full white text, and the other gets a partly transparent white.
        if (type == 0) {
            tabCategory1.setBackgroundResource(R.drawable.bg_record_video_beauty_top_left);
            tabCategory1.setTextColor(Color.parseColor("#FFFFFFFF"));
            tabCategory2.setBackgroundResource(R.drawable.bg_record_video_beauty_top_right_unselect);
            tabCategory2.setTextColor(Color.parseColor("#66FFFFFF"));
            category1View.setVisibility(View.VISIBLE);
            category2View.setVisibility(View.INVISIBLE);
        } else {
            tabCategory1.setBackgroundResource(R.drawable.bg_record_video_beauty_top_left_unselect);
            tabCategory1.setTextColor(Color.parseColor("#66FFFFFF"));
            tabCategory2.setBackgroundResource(R.drawable.bg_record_video_beauty_top_right);
            tabCategory2.setTextColor(Color.parseColor("#FFFFFFFF"));
            category1View.setVisibility(View.INVISIBLE);
            category2View.setVisibility(View.VISIBLE);
            // Music data loads lazily, only on the first switch to this panel after effect data
            // arrived while it was hidden.
            if (needsMusicRefresh) {
                updateMagicMusic();
            }
        }
    }

    public final void updateMagicMusic() {
        Logger.info("GameComponent", "updateMagicMusic");
        if (presenter == null) {
            return;
        }
        // The flag is cleared before fetching, so a null group list is not retried on the next
        // switch.
        needsMusicRefresh = false;
        this.musicItems = presenter.getGroups(GroupExpandJson.ExpressionType.MUSIC_MAGIC);
        if (this.musicItems == null) {
            return;
        }
        Map<Integer, List<GameItem>> gameList = presenter.getGameItems(GroupExpandJson.ExpressionType.MUSIC_MAGIC);
        // Sets hasEmptyTab but leaves emptyTabIndex as showGameData last set it.
        if (FP.empty(gameList)) {
            hasEmptyTab = true;
        }
        // The message and the empty text show only when the music panel is on screen.
        if (FP.empty(gameList) && category2View.getVisibility() == View.VISIBLE) {
            showPath(getString(R.string.no_list_data));
            emptyText.setVisibility(View.VISIBLE);
        }
        fillAdapter(musicAdapter, musicItems, gameList);
    }

    public final void fillAdapter(GameTypePagerAdapter adapter, List<GameDataState> data, Map<Integer, List<GameItem>> gameList) {
        // A null adapter, as before setupViewPagers has run, makes this a no-op.
        if (adapter == null) {
            return;
        }
        adapter.updateData(data, gameList);
    }

    public void clearPresenter() {
        if (presenter != null) {
            presenter = null;
        }
    }

    public final void refreshTabStrip() {
        if (tabStrip != null) {
            // Rebuilds the tabs after the effect adapter gets new groups.
            tabStrip.notifyDataSetChanged();
        }
    }

    public void applyIndexes(int[] position) {
        if (presenter != null) {
            // The array goes to the presenter's setMaterialIds, and the call is a no-op without a
            // presenter.
            presenter.setMaterialIds(position);
        }
    }

    public void setRecordModel(RecordModel model) {
    }

    public void showComponent(FragmentManager fragmentManager) {
        Logger.info("GameComponent", "show component");
        if (contentView != null) {
            // An already visible fragment is hidden synchronously first, so the show below starts
            // from a hidden state and plays its enter animation.
            if (this.isVisible()) {
                Logger.info("GameComponent", "show isVisible");
                fragmentManager.beginTransaction().hide(this).commitNowAllowingStateLoss();
            }
            // The container is made visible before the transaction, so the fragment has a visible
            // host.
            contentView.findViewById(R.id.expression_fragment).setVisibility(View.VISIBLE);

            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(R.anim.record_game_bottom_in, R.anim.record_game_bottom_out);
            // The first show adds the fragment by replacing the container content under
            // tag_expression_fragment, and later shows only unhide it. Both commits allow state
            // loss, so they go through even after the activity has saved its state, and such a
            // change is not restored.
            if (!this.isAdded()) {
                Logger.info("GameComponent", "replace component");
                ft.replace(R.id.expression_fragment, this, "tag_expression_fragment");
                ft.commitAllowingStateLoss();
            } else {
                Logger.info("GameComponent", "show component");
                Logger.info("GameComponent", "findFragmentByTag(TAG_EXPRESSION_FRAGMENT) : " + fragmentManager.findFragmentByTag("tag_expression_fragment"));
                Logger.info("GameComponent", "isAdded() : " + this.isAdded());
                ft.show(this);
                ft.commitAllowingStateLoss();
            }
        }
        // These run even when contentView is null.
        GameModelUtil.notifyVisibilityChanged();
        Sly.Companion.postMessage(new OnShowLoadingEvent());
    }

    public void hideComponent(FragmentManager fragmentManager) {
        if (contentView != null) {
            FragmentTransaction ft_rect_ll = fragmentManager.beginTransaction();
            ft_rect_ll.setCustomAnimations(R.anim.record_game_bottom_in, R.anim.record_game_bottom_out);
            // The container itself stays visible and only the fragment is hidden, which is why
            // isShowing also checks isVisible().
            ft_rect_ll.hide(this).commitAllowingStateLoss();
        }
        // Clears GameModelUtil state, then announces that the record dialogs are closed and
        // loading is hidden.
        GameModelUtil.clearState();
        GameModelUtil.notifyVisibilityChanged();
        MLog.info("GameComponent", "hide");
        Sly.Companion.postMessage(new RecordDialogsShow_EventArgs(false));
        Sly.Companion.postMessage(new OnHideLoadingEvent());

    }

    public void requestUpdateAll() {
        Sly.Companion.postMessage(new OnUpdateAllEvent());
    }

    public boolean isShowing() {
        // True only when the fragment is visible and its container is VISIBLE. After initComponent
        // the container is INVISIBLE, so this stays false until showComponent.
        return isVisible() && (contentView != null && contentView.findViewById(R.id.expression_fragment).getVisibility() == View.VISIBLE);
    }

    public void initComponent(FragmentManager fragmentManager) {
        Logger.info("GameComponent", "init component");
        if (contentView != null) {
            // Pre-attaches the fragment with its container INVISIBLE. commitNow runs the replace
            // synchronously, so a later showComponent finds the fragment added and only shows it.
            contentView.findViewById(R.id.expression_fragment).setVisibility(View.INVISIBLE);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (!this.isAdded()) {
                Logger.info("GameComponent", "init replace");
                ft.replace(R.id.expression_fragment, this, "tag_expression_fragment");
                ft.commitNowAllowingStateLoss();
            }
        }

    }


    //    ---------------GameView----------------------
    @Override
    public void showLoading() {

    }


    @Override
    public void hideLoading() {
        ToastUtil.showResToast(R.string.game_not_found);
    }


    @Override
    public void showPath(String value) {
        ToastUtil.showToast(value);
    }

    @Override
    public void showGameData(GameData data) {
        // The loading text is hidden first, even when the presenter or the group list is missing
        // and nothing else changes.
        loadingText.setVisibility(View.GONE);
        if (presenter == null) {
            return;
        }
        effectItems = presenter.getGroups(GroupExpandJson.ExpressionType.EFFECT);
        if (effectItems == null) {
            return;
        }

        Map<Integer, List<GameItem>> gameList = presenter.getGameItems(GroupExpandJson.ExpressionType.EFFECT);
        Map<Integer, List<GameItem>> musicGameList = presenter.getGameItems(GroupExpandJson.ExpressionType.MUSIC_MAGIC);
        // Records which category is empty. An empty effect map with a non-empty music map gives
        // emptyTabIndex 0, and if both are empty 0 wins. If neither is empty, hasEmptyTab becomes
        // false and the index is left as it was.
        if (FP.empty(gameList) || FP.empty(musicGameList)) {
            hasEmptyTab = true;
            if (FP.empty(gameList)) {
                emptyTabIndex = 0;
            } else if (FP.empty(musicGameList)) {
                emptyTabIndex = 1;
            }
        } else {
            hasEmptyTab = false;
        }
        // The empty message shows only when the effect panel is on screen.
        if (FP.empty(gameList) && category1View.getVisibility() == View.VISIBLE) {
            showPath(getString(R.string.no_list_data));
            emptyText.setVisibility(View.VISIBLE);
        }
        fillAdapter(effectAdapter, effectItems, gameList);
        refreshTabStrip();

        // Music data is filled now only if its panel is visible. Otherwise it waits until the user
        // switches to that panel.
        if (category2View.getVisibility() == View.VISIBLE) {
            updateMagicMusic();
        } else {
            needsMusicRefresh = true;
        }
    }

    @Override
    public void onError(String message) {
        ToastUtil.showToast(message);
    }

    @Override
    public void onGameReady(GameItem item) {

    }

    @MessageBinding
    public void onItemClickEvent(OnItemClickEvent event) {
        MLog.info("GameComponent", "onItemClickEvent mGame.name=" + (event.gameItem != null ? event.gameItem.mGame.name : null));
        GameItem item = event.gameItem;
        int position = event.position;
        // Effect items take the clear button out of its selected state, and music items leave it
        // alone. Analytics fire for any non-null item, even without a presenter.
        if (item != null) {
            if (presenter != null) {
                if (item.type == GroupExpandJson.ExpressionType.EFFECT) {
                    clearButton.setSelected(false);
                }
                presenter.selectItem(position, item);
            }
            // AF event
            AppsFlyerLib.getInstance().trackEvent(RuntimeContext.getContext(), "expression_click_event", null);
            RecordStatistics.reportExpressionClick(event.typeId, item);
        }
    }

    @Override
    public void onProgress(int position, int typeId) {
        // For example, typeId 5 and position 2, with effect groups whose getProgress() values are
        // 3, 5 and 8: findItemIndex returns 1, the pager jumps to page 1 without animation, and
        // OnScrollToPositionEvent(5, 2) is posted. A typeId of 0 or less, a negative position or
        // no matching group stops early.
        if (typeId <= 0 || position < 0) {
            return;
        }
        int itemIndex = findItemIndex(typeId);
        if (itemIndex < 0) {
            return;
        }
        viewPager.setCurrentItem(itemIndex, false);
        Sly.Companion.postMessage(new OnScrollToPositionEvent(typeId, position));
    }

    @Override
    public void onStatusChanged(int position, int status) {
        // Forwards the status change as an OnUpdateItemEvent on the bus, without touching the
        // pager.
        Sly.Companion.postMessage(new OnUpdateItemEvent(position, status));
    }
//    ---------------GameView----------------------

    public final int findItemIndex(int typeId) {
        // Linear search for the first effect group whose getProgress() equals typeId. It returns
        // -1 when the list is null or empty or has no match.
        if (FP.empty(effectItems)) {
            return -1;
        }
        for (int i = 0; i < effectItems.size(); i++) {
            if (typeId == effectItems.get(i).getProgress()) {
                return i;
            }
        }
        return -1;
    }
}
