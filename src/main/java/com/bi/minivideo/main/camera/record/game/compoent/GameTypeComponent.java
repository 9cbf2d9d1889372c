/*
 * A fragment that shows one category of game items, selected by typeId, as a grid of bricks.
 * onCreateView reads the type from the arguments, inflates the layout and calls initView. initView
 * sets up the list, registers this fragment for brick events, adds exposure reporting on scroll
 * and fills the list through bindBricks from the GameItemSource. setDataSource must therefore run
 * before the view is created, or the list stays empty. Taps leave as OnItemClickEvent; scroll,
 * single-item and full-refresh messages arrive only between subscribe in onCreateView and
 * unSubscribe in onDestroyView, mostly filtered by typeId.
 */
package com.bi.minivideo.main.camera.record.game.compoent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.game.data.GameItem;
import com.bi.minivideo.main.camera.record.game.event.OnItemClickEvent;
import com.bi.minivideo.main.camera.record.game.event.OnScrollToPositionEvent;
import com.bi.minivideo.main.camera.record.game.event.OnUpdateAllEvent;
import com.bi.minivideo.main.camera.record.game.event.OnUpdateItemEvent;
import com.bi.minivideo.main.expression.IExpressionCore;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.log.MLog;

import androidx.annotation.Nullable;

import app.framework.common.ClickState;
import app.framework.feature.game.record.list.report.GameReporter;
import app.ui.dialog.AppBaseFragment;

import java.util.ArrayList;
import java.util.List;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.axis.Axis;
import tv.athena.core.sly.Sly;

import yang.brickfw.BrickInfo;
import yang.brickfw.BrickRecyclerView;
import yang.brickfw.OnBrickEvent;

public class GameTypeComponent extends AppBaseFragment {

    /**
     * data in this fragment
     */
    public GameItemSource dataSource;

    /**
     * view
     */
    public View rootView;

    /**
     * sub list
     */
    public BrickRecyclerView brickList;

    /**
     * arguments for typename
     */
    public String typeName = "";
    /**
     * Stays -1 until onCreateView reads KEY_TYPE_ID, which also defaults to -1 when the key is
     * absent; onUpdateItem rejects events whose typeId is -1.
     */
    public int typeId = -1;

    /**
     * onCreateView reads KEY_TYPE_NAME and KEY_TYPE_ID from this bundle.
     */
    public static GameTypeComponent newInstance(Bundle bundle) {
        GameTypeComponent fragment = new GameTypeComponent();
        fragment.setArguments(bundle);
        return fragment;
    }

    //------------------------------- public methods -----------------------------------//

    /**
     * set the data source
     */
    public void setDataSource(GameItemSource dataSource) {
        // Only stores the source and does not rebind; a source set after the view exists shows
        // only on the next bindBricks call.
        MLog.info("GameTypeComponent","setDataSource");
        this.dataSource = dataSource;
    }

    /**
     * The brick framework binds this to the event that GameTypeItem fires on a tap of a
     * GAME_TYPE_ITEM_TYPE brick. The posted event carries this page's typeId and the item's index
     * in its group.
     */
    @OnBrickEvent(eventType = GameTypeItem.GAME_LIST_TYPE_ITEM_SELECT_EVENT, value = "GAME_TYPE_ITEM_TYPE")
    public void onItemSelected(BrickInfo brickInfo, Object... args) {
        GameItem gameItem = (GameItem) brickInfo.getExtra();
        int pos = brickInfo.getPositionInfo().getIdxInGroup();
        MLog.info("GameTypeComponent", "onItemSelected item:" + gameItem + "position:" + pos + "name:"+typeName);
        // Set before the null check, so ClickState.type changes even when no event is posted.
        ClickState.type = "2";
        if (gameItem != null)
            Sly.Companion.postMessage(new OnItemClickEvent(typeId, pos, gameItem));
    }

    /**
     * set brick data
     */
    public final void bindBricks() {
        MLog.info("GameTypeComponent", "setBrickData" + dataSource + " " + typeName + " " + typeId);
        if(dataSource != null){
            List<GameItem> dataList = dataSource.getItems(typeId);
            // Returns without calling setBrickList, so the list keeps whatever bricks it already
            // shows.
            if(FP.empty(dataList)) {
                MLog.warn("GameTypeComponent", "dataList empty!");
                return;
            }


            List<BrickInfo> infoList = new ArrayList<>();
            for (GameItem data : dataList) {
                BrickInfo info = new BrickInfo("GAME_TYPE_ITEM_TYPE", data);
                // Each brick gets its own column setting: 4 for recommend-type items, 5 for all
                // others.
                if(data.isRecommendType()) {
                    info.setColumns(4);
                } else {
                    info.setColumns(5);
                }
                infoList.add(info);
            }
            // Replaces the whole brick list on every call.
            brickList.setBrickList(infoList);
        }

    }


    /**
     * init game list
     */
    public final void initView() {
        // Needs rootView, so this runs only after inflation in onCreateView.
        brickList = rootView.findViewById(R.id.game_list_view);
        brickList.setOrientation(RecyclerView.VERTICAL);
        brickList.setNormalLayout(getContext(), 20);
        // Registering this fragment is what lets onItemSelected receive item taps.
        brickList.setEventHandler(this);
        brickList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Exposure is reported each time scrolling comes to rest.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    MLog.info("GameTypeComponent", "onScrollStateChanged mTypeId:"+typeId);
                    reportExposure(recyclerView);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                MLog.info("GameTypeComponent", "onScrolled");
                // RecyclerView also calls onScrolled with zero deltas after a layout pass, so this
                // can report the first screen once per type before any user scroll; clearing the
                // flag in GameReporter stops it from repeating.
                if(GameReporter.isExposureNeeded(typeId)){
                    GameReporter.setExposureNeeded(typeId, false);
                    MLog.info("GameTypeComponent", "onScrolled mTypeId:"+typeId);
                    reportExposure(recyclerView);
                }
            }
        });
        bindBricks();

    }

    /**
     * 上报曝光
     */
    public final void reportExposure(RecyclerView recyclerView) {
        // The cast assumes setNormalLayout installed a GridLayoutManager.
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();//第一个
        int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();//最后一个
        for(int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++){
            int adapterTotal = brickList.getAdapter().getItemCount();
            int pos = i;
            // With no fully visible item, both ends are RecyclerView.NO_POSITION (-1), so i starts
            // at -1 and this returns at once. Any out-of-range position ends the loop rather than
            // skipping that position.
            if(pos < 0 || pos >= adapterTotal)
                return;
            BrickInfo brickInfo = brickList.getBrickInfo(pos);
            if(brickInfo != null){
                GameItem gameItem = (GameItem) brickInfo.getExtra();
                if(gameItem != null)
                    GameReporter.reportItem(gameItem.categoryID, gameItem.id);
            } else
                MLog.warn("GameTypeComponent", "brickInfo is null");

        }
    }


    //------------------------------- override methods -----------------------------------//

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_game_type, container, false);
        // getString returns null when the key is missing, which replaces the "" default.
        typeName = getArguments().getString("KEY_TYPE_NAME");
        typeId = getArguments().getInt("KEY_TYPE_ID", -1);

        MLog.info("GameTypeComponent", " Name:" + typeName);

        // Runs before subscribe, so brickList exists by the time any message handler can run.
        initView();
        // The page hears the panel's scroll and update messages while its view exists.
        Sly.Companion.subscribe(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MLog.info("GameTypeComponent", "onDestroy name:" + typeName);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the subscribe in onCreateView, so the handlers that touch brickList stop
        // receiving messages once the view is gone.
        Sly.Companion.unSubscribe(this);
        MLog.info("GameTypeComponent", "onDestroyView name:" + typeName);
    }

    /**
     * 定位精准位置
     */
    @MessageBinding
    public void onScrollToPosition(OnScrollToPositionEvent event){
        MLog.info("GameTypeComponent", "onScrollToPosition position:"+event.position +" type:"+event.type);
        // Each subscribed page receives every scroll event; only the page whose typeId matches
        // acts on it.
        if(event.type != typeId)
            return;

        int position = event.position;
        // Negative positions and positions at or above getCount() are ignored.
        if(position < 0 || brickList.getCount() <= position)
            return;
        MLog.info("GameTypeComponent", "onScrollToPosition position:"+event.position);
        brickList.scrollToPosition(position);
        //从草稿恢复时才自动勾选
        if(!Axis.Companion.getService(IExpressionCore.class).isResumeFromDrart()){
            MLog.info("GameTypeComponent", "onScrollToPosition isResumeFromDrart false");
            return;
        }
        // The flag is cleared before the brick lookup, so the automatic selection is tried at most
        // once per draft resume, even if the lookup then finds nothing.
        Axis.Companion.getService(IExpressionCore.class).setIsResumeFromDraft(false);
        BrickInfo brickInfo = brickList.getBrickInfo(position);
        if(brickInfo == null)
            return;
        GameItem item = (GameItem) brickInfo.getExtra();
        if(item == null)
            return;
        // An item is only ever selected here, never deselected, and is redrawn only when its state
        // actually changes.
        if(!item.isSelected){
            item.isSelected = true;
            brickList.updateItem(position);
        }
    }

    @MessageBinding
    public void onSelectUpdate(OnUpdateAllEvent event) {
        MLog.info("GameTypeComponent", "onSelectUpdate"+typeName);
        // Refreshes every brick, whatever category the event concerns.
        brickList.update();
    }

    @MessageBinding
    public void onUpdateItem(OnUpdateItemEvent event) {
        if (event.typeId != -1 && event.typeId == typeId) {
            // findViewByPosition returns null when the position has no laid-out view. In that case
            // the adapter rebinds the position; otherwise the visible cell refreshes its select
            // state and progress in place from its stored GameItem.
            GameTypeItem item = (GameTypeItem) brickList.getLayoutManager().findViewByPosition(event.position);
            if (item == null) {
                MLog.info("GameTypeComponent", "onItemUpdate item is null!");
                brickList.updateItem(event.position);
            } else {
                MLog.info("GameTypeComponent", "onItemUpdate position:" + event.position + " typeid:" + event.typeId + " thisTypeId:" + typeId);
                item.updateSelectState();
                item.updateProgress();
            }
        } else {
            MLog.info("GameTypeComponent", "onItemUpdate invalid typeId:" + event.typeId + " thisTypeId:" + typeId);
        }
    }

    //------------------------------------------ inner interface ------------------------------------//

    /**
     * data source for the game items of a type
     */
    public interface GameItemSource {
        /**
         * Items are returned per category id; bindBricks shows nothing when the returned list is
         * empty.
         */
        List<GameItem> getItems(int typeId);
    }

}
