/*
 * A fragment that shows one tab of face stickers in a grid, keyed by typeKey from its arguments.
 * Cached lists from IExpressionCore fill the adapter in onCreateView; when there are none, the
 * list is requested once the tab is both created and visible, and it arrives later as an
 * onExpressionSuccess message. The shared service holds the selected position and tab key, the
 * current expression and a processing flag, so tabs coordinate through it. Position 0 is a "no
 * effect" cell and stickers occupy positions 1 to n. Taps move a sticker's downloadState through
 * download and unpacking, and StickerDownloadCallback pushes progress into single cells through
 * refreshItem.
 */
package com.bi.minivideo.main.camera.record.expression;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bi.baseui.widget.progressbar.RoundProgressbarWithProgress;
import com.bi.minivideo.data.core.ISmallVideoCore;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.game.data.GroupExpandJson;
import com.bi.minivideo.main.events.IExpressionClient_cancelFaceSticker_EventArgs;
import com.bi.minivideo.main.events.IExpressionClient_decompressFaceStickerFileSuccess_EventArgs;
import com.bi.minivideo.main.events.IExpressionClient_onExpressionSuccess_EventArgs;
import com.bi.minivideo.main.expression.ExpressionInfo;
import com.bi.minivideo.main.expression.IExpressionCore;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.yy.mobile.http.ProgressInfo;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.ui.widget.cropper.util.ImageViewUtil;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.valid.BlankUtil;

import androidx.annotation.Nullable;

import app.glide.ImageLoader2;
import app.filecache.DensityUtils;
import app.ui.dialog.AppBaseFragment;
import app.expression.core.ExpressionDownloadCallback;
import app.wellato.RecordStatistics;
import app.log.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.axis.Axis;
import tv.athena.core.sly.Sly;

/**
 * 视频拍摄表情贴纸页
 *
 */
public class ExpressionComponent extends AppBaseFragment {
    private static final String TAG = "ExpressionComponent";

    /**
     * Tab key used to fetch and match sticker lists; it defaults to "1" and is replaced by the
     * "type_key" argument in onCreateView, so it is not final before that runs.
     */
    public String typeKey = "1";
    public static ExpressionComponent newInstance(Bundle args) {
        ExpressionComponent fragment = new ExpressionComponent();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Static accessors that let the inner classes reach the fragment's typeKey, adapter and
     * updateItemState.
     */
    public static String getTypeKey(ExpressionComponent component) {
        return component.typeKey;
    }

    public static void applyItemState(ExpressionComponent component, ExpressionInfo info, ExpressionAdapter.ExpressionViewHolder holder) {
        component.updateItemState(info, holder);
    }

    public static ExpressionAdapter getAdapterOf(ExpressionComponent component) {
        return component.adapter;
    }

    /**
     * requested, userVisible and created gate the lazy first request. It fires once the activity
     * is created and the tab is visible, from whichever of onActivityCreated or setUserVisibleHint
     * happens last.
     */
    public boolean requested;
    public boolean userVisible;
    public boolean created;

    public View rootView;
    public PullToRefreshGridView expressionGrid;
    public ExpressionAdapter adapter;

    /**
     * Subscribed from onCreate, so this message can arrive before onCreateView has built the
     * adapter; hence the null check. The whole grid is redrawn so the unpacked sticker's cell
     * picks up its new state.
     */
    @MessageBinding
    public void decompressFaceStickerFileSuccess(IExpressionClient_decompressFaceStickerFileSuccess_EventArgs args){
        MLog.info(TAG, "[decompressFaceStickerFileSuccess] shouldUse=" + args.getShouldUse() + ", mExpressionExtInfo=" + args.getMExpressionExtInfo());
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Static with a weak reference, so a pending download does not keep the fragment reachable; it
     * updates the ExpressionInfo directly and touches views only while the fragment is still
     * referenced.
     */
    public static class StickerDownloadCallback implements ExpressionDownloadCallback {
        public final WeakReference<ExpressionComponent> componentRef;
        public final ExpressionInfo info;
        public final int position;

        public StickerDownloadCallback(ExpressionInfo info, int position,ExpressionComponent component) {
            componentRef = new WeakReference<>(component);
            this.info = info;
            this.position = position;
        }

        @Override
        public void onProgress(ProgressInfo progressInfo) {
            if (!MLog.isLogLevelAboveDebug()) {
                MLog.debug(TAG, progressInfo.toString());
            }
            // The percentage is current*100/total in long arithmetic; for example, 512 of 2048
            // gives 25. Zero progress leaves downloadProgress and the cell unchanged.
            long totalSize = progressInfo.getTotal();
            long current = progressInfo.getProgress();
            if (current > 0) {
                info.downloadProgress = (int) ((current * 100) / totalSize);

                // Only the one cell is rebound through refreshItem, instead of notifying the whole
                // adapter on each progress tick.
                if(componentRef != null && componentRef.get() != null) {
                    componentRef.get().refreshItem(position, info);
                }

            }
        }

        @Override
        public void onResponse(Object obj) {
            // State 4 makes updateItemState keep the progress bar visible and the icons dimmed
            // while the file is unpacked and applied.
            info.downloadState = 4;

            //decompress expression file
            IExpressionCore expressionService = Axis.Companion.getService(IExpressionCore.class);
            if(expressionService != null) expressionService.decompressAndUseFaceStickerFile(info);
            if(componentRef != null && componentRef.get() != null) {
                componentRef.get().refreshItem(position, info);
            }
        }

        @Override
        public void onErrorResponse(RequestError error) {
            MLog.error(TAG, "Face Sticker Download error : " + error);
            // Back to state 1, so the cell shows the download icon again and the next tap starts a
            // fresh download through StickerClickListener.
            info.downloadState = 1;
            if(componentRef != null && componentRef.get() != null && componentRef.get().getAdapter() != null) {
                componentRef.get().getAdapter().notifyDataSetChanged();
            }
        }

        @Override
        public void onResult(Object result) {

        }
    }

    /**
     * Grid adapter whose count is the sticker list size plus one: position 0 is the "no effect"
     * cell and position p shows items.get(p - 1), so three stickers give four cells.
     */
    public class ExpressionAdapter extends BaseAdapter {
        public List<ExpressionInfo> items = new ArrayList<>();
        /**
         * Refreshed from the service on each bound cell, so the selection mark is drawn from the
         * service's shared state, not from local taps.
         */
        public int clickPosition;
        public String clickType;

        /**
         * A null or empty list leaves items empty; the elements are copied into items, so later
         * changes to the passed list are not seen.
         */
        public ExpressionAdapter(List<ExpressionInfo> expressions) {
            if(expressions != null && expressions.size() > 0) {
                items.clear();
                items.addAll(expressions);
            }
        }

        /**
         * Null or empty input is ignored, so an empty result never clears stickers that are
         * already shown.
         */
        public void setExpressions(List<ExpressionInfo> expressions) {
            if (expressions == null || expressions.size() <= 0) {
                return;
            }
            items.clear();
            items.addAll(expressions);
            notifyDataSetChanged();
        }

        /**
         * Only views built by getView carry an ExpressionViewHolder tag; a null view or any other
         * view is skipped.
         */
        public void bindItem(View item, ExpressionInfo info) {
            if (item != null && item.getTag() instanceof ExpressionViewHolder) {
                updateItemState(info, (ExpressionViewHolder) item.getTag());
            }
        }


        @Override
        public int getCount() {
            return items.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ExpressionViewHolder holder;
            // Holder pattern: a new cell is inflated and its views looked up once, and recycled
            // cells then reuse the tagged holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.expression_vertical_item, null);
                holder = new ExpressionViewHolder();
                holder.layoutItem = convertView.findViewById(R.id.face_sticker_item_layout_one);
                holder.thumbView = convertView.findViewById(R.id.face_sticker_item_thumb_one);
                holder.selectedView = convertView.findViewById(R.id.face_sticker_item_selected_one);
                holder.statusView = convertView.findViewById(R.id.face_sticker_item_status_one);
                holder.voiceView = convertView.findViewById(R.id.face_sticker_item_voice_one);
                holder.progressBar = convertView.findViewById(R.id.prog_express_download);
                convertView.setTag(holder);

            } else {
                holder = (ExpressionViewHolder) convertView.getTag();
            }

            final IExpressionCore service = Axis.Companion.getService(IExpressionCore.class);
            // Without the service a cell is returned unbound, so a recycled view keeps whatever it
            // showed before.
            if (service == null) {
                Logger.info(TAG,"service is null");
                return convertView;
            }
            clickPosition = service.getClickPosition();
            clickType = service.getClickType();
            if (position == 0) {
                holder.voiceView.setVisibility(View.GONE);
                //no expression disable
                holder.statusView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);

                // The 28dp size is written into the thumb's shared LayoutParams, which is why
                // sticker cells reset width and height to MATCH_PARENT when they reuse this view.
                holder.thumbView.setImageDrawable(getResources().getDrawable(R.drawable.expression_disabled));
                ImageViewUtil.updateImageViewAlpha(holder.thumbView, 254);
                ViewGroup.LayoutParams params = holder.thumbView.getLayoutParams();
                ((RelativeLayout.LayoutParams) params).width = (int) DensityUtils.dp2px(28.0F,getContext());
                ((RelativeLayout.LayoutParams) params).height = (int) DensityUtils.dp2px(28.0F,getContext());
                holder.layoutItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap is refused while a sticker is being processed. Otherwise the
                        // current effect's operationType, defaulting to "0", travels with the
                        // cancel message, and position 0 with type "-1" becomes the selection.
                        if (service.isProcessingSticker()) {
                            Toast.makeText(getActivity(), "贴纸正在处理，请稍后", Toast.LENGTH_SHORT).show();
                        }else {
                            final ExpressionInfo lastExpression = service.getCurrentExpression(GroupExpandJson.ExpressionType.EFFECT);
                            String operationType = "0";
                            if (lastExpression != null) {
                                operationType = lastExpression.operationType;
                            }

                            service.setCurrentExpression(null, GroupExpandJson.ExpressionType.EFFECT);
                            service.setClickPosition(0, "-1");
                            notifyDataSetChanged();

                            Sly.Companion.postMessage(new IExpressionClient_cancelFaceSticker_EventArgs(operationType, GroupExpandJson.ExpressionType.EFFECT));
                        }
                    }
                });

                // The no-effect cell checks only the position, so the "-1" type set by its own tap
                // does not matter here.
                if (clickPosition == 0) {
                    holder.selectedView.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedView.setVisibility(View.GONE);
                }

            } else if (items.size() >= position) {
                // The check items.size() >= position makes position - 1 a valid index; with three
                // stickers, positions 1 to 3 map to indices 0 to 2.
                final ExpressionInfo expInfo = items.get(position - 1);
                // Clearing the image before loading stops a recycled cell from keeping the
                // previous sticker's picture.
                holder.thumbView.setImageDrawable(null);
                holder.thumbView.setImageResource(0);
                holder.thumbView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.thumbView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                // This listener is removed again below if a music check disables the sticker.
                holder.layoutItem.setOnClickListener(new StickerClickListener(expInfo, position));

                // The click position is shared by all tabs through the service, so the selection
                // mark needs both the position and this tab's key to match.
                if (clickPosition == position && getTypeKey(ExpressionComponent.this).equals(clickType)) {
                    holder.selectedView.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedView.setVisibility(View.GONE);
                }
                updateItemState(expInfo, holder);


                // Only operation types "1" and "2" get the voice icon, each with its own image,
                // and only they go through the music checks below.
                if (!StringUtils.isEmpty(expInfo.operationType) && (expInfo.operationType.equals("1") || expInfo.operationType.equals("2"))) {
                    if (!StringUtils.isEmpty(expInfo.operationType) && expInfo.operationType.equals("1")) {

                        holder.voiceView.setImageResource(R.drawable.icon_exp_with_music);

                    } else if (!StringUtils.isEmpty(expInfo.operationType) && expInfo.operationType.equals("2")) {
                        holder.voiceView.setImageResource(R.drawable.icon_exp_change_music);

                    }

                    // The disable type stays 0 when the sticker is usable. A recorded break point
                    // sets it to 2, and a forbidden music expression overrides that with 3, so
                    // with both true the logged value is 3.
                    int musicExpressionDisableType = 0;

                    if (Axis.Companion.getService(ISmallVideoCore.class).getRecordBreakPoints() > 0) {
                        musicExpressionDisableType = 2;
                    }

                    IExpressionCore expressionService = Axis.Companion.getService(IExpressionCore.class);
                    if (expressionService.isMusicExpressionForbidden()) {
                        musicExpressionDisableType = 3;
                    }

                    if (musicExpressionDisableType > 0) {
                        // 音乐特效禁用
                        MLog.info(TAG, "[getView] music expression disable, musicExpressionDisableType=" + musicExpressionDisableType + ", imgId=" + expInfo.mImgId);
                        // A disabled cell loses its click listener and both of its icons are drawn
                        // at alpha 102.
                        holder.layoutItem.setOnClickListener(null);
                        ImageViewUtil.updateImageViewAlpha(holder.thumbView, 102);
                        ImageViewUtil.updateImageViewAlpha(holder.voiceView, 102);
                    }

                    holder.voiceView.setVisibility(View.VISIBLE);
                } else {
                    holder.voiceView.setVisibility(View.GONE);
                }

                // 如果该特效禁止录制多段，显示禁用特效的覆盖层
                //判断是否要禁用
                if (!StringUtils.isEmpty(expInfo.operationType) && expInfo.operationType.equals("5")) {
                    // Operation type "5" is disabled only when there are recorded break points and
                    // a music path is also set; either condition alone keeps it clickable.
                    if (Axis.Companion.getService(ISmallVideoCore.class).getRecordBreakPoints() > 0) {
                        if (!BlankUtil.isBlank(service.getCurrentMusicPath())) {
                            holder.layoutItem.setOnClickListener(null);
                            ImageViewUtil.updateImageViewAlpha(holder.thumbView, 102);
                            ImageViewUtil.updateImageViewAlpha(holder.voiceView, 102);
                        }
                    }
                }

                ImageLoader2.load(expInfo.mThumbnailUrl,holder.thumbView);

            }
            return convertView;
        }

        /**
         * Stored as the cell view's tag; getView, bindItem and refreshItem read it back from
         * there.
         */
        public class ExpressionViewHolder {
            public RelativeLayout layoutItem;
            public ImageView thumbView;
            public ImageView selectedView;
            public ImageView statusView;
            public ImageView voiceView;
            public RoundProgressbarWithProgress progressBar;
        }
    }

    /**
     * Handles a sticker tap according to its downloadState. State 1 starts a download; state 3
     * either applies the sticker or, if it is already selected in this tab, cancels it; other
     * states change nothing but are still reported.
     */
    public class StickerClickListener implements View.OnClickListener {
        public final ExpressionInfo info;
        public final int position;

        public StickerClickListener(ExpressionInfo info, int position) {
            this.info = info;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            MLog.info(TAG, "[onClick->ExpressionInfo] expInfo=" + info);

            IExpressionCore service = Axis.Companion.getService(IExpressionCore.class);
            if (service == null) {
                MLog.info(TAG, "IExpressionCore is null");
                return;
            }

            int prevDownloadState = info.downloadState;
            if (prevDownloadState == 1) {
                // Selection and current expression are set before the download starts, so the cell
                // shows as selected and shows progress right away.
                service.setClickPosition(position, getTypeKey(ExpressionComponent.this));
                service.setCurrentExpression(info, info.getEffectType());
                info.downloadState = 2;
                adapter.notifyDataSetChanged();

                //download real expression file
                service.downloadStickerFile(info, new StickerDownloadCallback(info, position,ExpressionComponent.this));
            } else if (prevDownloadState == 3) {
                // While the service is processing a sticker, the tap is dropped with a toast and
                // not reported.
                if (service.isProcessingSticker()) {
                    Toast.makeText(getActivity(), "表情正在处理，请稍候", Toast.LENGTH_SHORT).show();
                    return;
                }
                //decompress is done
                if (position != service.getClickPosition() || !getTypeKey(ExpressionComponent.this).equals(service.getClickType())) {
                    info.downloadState = 4;
                    service.setCurrentExpression(info, GroupExpandJson.ExpressionType.EFFECT);
                    //start to use expression
                    service.setIsProcessingSticker(true);
                    service.setClickPosition(position, getTypeKey(ExpressionComponent.this));

                    service.decompressAndUseFaceStickerFile(info);
                    adapter.notifyDataSetChanged();
                } else {
                    //cancel effect
                    Sly.Companion.postMessage(new IExpressionClient_cancelFaceSticker_EventArgs(info.operationType, GroupExpandJson.ExpressionType.EFFECT));
                    // Tapping the selected sticker again resets the selection to -1 and clears the
                    // processing flag; the return here skips the click report.
                    service.setClickPosition(-1, "-1");
                    service.setCurrentExpression(null, GroupExpandJson.ExpressionType.EFFECT);
                    service.setIsProcessingSticker(false);

                    adapter.notifyDataSetChanged();
                    return;
                }
            }

            if (null != info) {
                RecordStatistics.reportExpressionClick(info.mImgId, "2");
            }
        }
    }

    public ExpressionAdapter getAdapter() {
        return adapter;
    }

    /**
     * 更新表情状态
     * @param info 表情
     * @param holder Holder
     */
    public final void updateItemState(ExpressionInfo info, ExpressionAdapter.ExpressionViewHolder holder) {
        // Maps downloadState to the status icon, the progress bar and the icon alpha. An unknown
        // state only logs and leaves the cell as it was, which for a recycled view means its old
        // look.
        switch (info.downloadState) {
            case 1:
                //not download
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setImageResource(R.drawable.expression_download);
                holder.progressBar.setVisibility(View.GONE);
                ImageViewUtil.updateImageViewAlpha(holder.voiceView, 254);
                ImageViewUtil.updateImageViewAlpha(holder.thumbView, 254);
                break;
            case 2:
            case 4:
                //downloading or decompress
                holder.statusView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(info.downloadProgress);
                ImageViewUtil.updateImageViewAlpha(holder.voiceView, 77);
                ImageViewUtil.updateImageViewAlpha(holder.thumbView, 77);
                break;
            case 3:
                //download done or decompress
                holder.statusView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                ImageViewUtil.updateImageViewAlpha(holder.voiceView, 254);
                ImageViewUtil.updateImageViewAlpha(holder.thumbView, 254);
                break;
            default:
                MLog.info(TAG, "sticker download status error");
                break;
        }
    }

    /**
     * 刷新单个表情
     * @param position 刷新的position
     * @param info 表情信息
     */
    public void refreshItem(int position, ExpressionInfo info) {
        // Only a visible cell is rebound. Its child index is the adapter position minus the first
        // visible position; with 6 first visible and position 9, that gives child 3. Off-screen
        // cells pick up the state when getView binds them.
        int firstPosition = expressionGrid.getRefreshableView().getFirstVisiblePosition();
        int lastPosition = expressionGrid.getRefreshableView().getLastVisiblePosition();
        if ((position >= firstPosition) && (position <= lastPosition)) {
            View view = expressionGrid.getRefreshableView().getChildAt(position - firstPosition);
            adapter.bindItem(view, info);
        }
    }

    /**
     * Returns early when the service has cached data for this tab, which leaves requested false.
     * Otherwise requested is set before the network check, so a failed check is not retried on a
     * later visibility change.
     */
    public final void requestExpressions(boolean loading) {
        IExpressionCore expressionService = Axis.Companion.getService(IExpressionCore.class);
        if (expressionService == null) {
            return;
        }
        List<ExpressionInfo> expressionInfos = expressionService.getExpressionData(typeKey);
        //check cached date,if exist,not request
        if (expressionInfos != null && expressionInfos.size() > 0) {
            return;
        }
        requested = true;
        if (checkNetToast()) {
            // loading chooses between a loading indicator and no status view while the list is
            // fetched; the result arrives as onExpressionSuccess.
            if (loading) {
                showLoading();
            } else {
                hideStatus();
            }
            expressionService.requestExpressionList(typeKey);
        }
    }

    @MessageBinding
    public void onExpressionSuccess(IExpressionClient_onExpressionSuccess_EventArgs event) {
        List<ExpressionInfo> mExpressions = event.getMExpressions();
        String typeId = event.getTypeId();
        MLog.info(TAG, "onExpressionSuccess");
        // Status is hidden before the key check, so a reply meant for another tab also clears this
        // tab's loading view.
        hideStatus();
        //已经不是当前请求的列表，不用处理
        if (!typeKey.equals(String.valueOf(typeId))) {
            return;
        }
        // setExpressions ignores an empty reply, so the empty view appears only when nothing was
        // shown before.
        adapter.setExpressions(mExpressions);
        if(adapter.items.isEmpty()){
            showEmptyView(R.drawable.icon_default_live, "暂无数据");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tab's stickers and their unpacking arrive as messages (see the @MessageBinding methods).
        Sly.Companion.subscribe(this);
    }

    @Override
    public void onDestroy() {
        // Pairs with the subscribe in onCreate, so bus messages stop reaching this fragment once
        // it is destroyed.
        Sly.Companion.unSubscribe(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            typeKey = args.getString("type_key", "1");
        }
        rootView = inflater.inflate(R.layout.fragment_expression_layout, container, false);
        expressionGrid = rootView.findViewById(R.id.expression_list);
        // The transparent selector hides the grid's default tap highlight; each cell's
        // selectedView draws the selection instead.
        expressionGrid.getRefreshableView().setSelector(R.drawable.transparent);

        IExpressionCore expressionService = Axis.Companion.getService(IExpressionCore.class);
        // Without the service the grid starts with only the no-effect cell; a null list from the
        // service is handled by the adapter constructor.
        List<ExpressionInfo> expressionDatas = expressionService == null ? new ArrayList<>() : (
                expressionService.getExpressionData(typeKey));

        adapter = new ExpressionAdapter(expressionDatas);
        expressionGrid.setAdapter(adapter);
        // Pull-to-refresh is turned off, so the grid works as a plain scrolling list.
        expressionGrid.setMode(PullToRefreshBase.Mode.DISABLED);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First lazy trigger: it runs only if the tab is already visible when the activity is
        // created.
        if (!requested && userVisible) {
            requestExpressions(true);
        }
        created = true;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // Second lazy trigger, for a tab that becomes visible after creation; created is false
        // until onActivityCreated, so this cannot run ahead of it.
        if (!requested && created && isVisibleToUser) {
            requestExpressions(true);
        }
    }

}
