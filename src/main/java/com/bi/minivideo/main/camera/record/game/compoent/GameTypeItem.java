/*
 * A grid cell for one GameItem of type GAME_TYPE_ITEM_TYPE, showing a thumbnail, name, sound tag
 * icon, selection mark, download icon and progress bar. The brick framework injects mHandler and
 * binds an item through setData; a tap forwards GAME_LIST_TYPE_ITEM_SELECT_EVENT only while
 * isClickable is true. setData decides clickability and dimming from the item type, the recording
 * break-point count from ISmallVideoCore, the music-expression setting from IExpressionCore and
 * the item's expand JSON, with later checks overriding earlier ones. updateSelectState and
 * updateProgress let GameTypeComponent refresh a visible cell from the stored item without a full
 * rebind.
 */
package com.bi.minivideo.main.camera.record.game.compoent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bi.baseui.widget.RectProgressBar;
import com.bi.minivideo.data.core.ISmallVideoCore;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.game.data.GameBean;
import com.bi.minivideo.main.camera.record.game.data.GameItem;
import com.bi.minivideo.main.camera.record.game.data.ItemExpandJson;
import com.bi.minivideo.main.expression.IExpressionCore;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.ui.utils.DimensUtils;
import com.yy.mobile.ui.widget.cropper.util.ImageViewUtil;
import com.yy.mobile.util.DimenConverter;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.log.MLog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.glide.ImageLoader2;

import tv.athena.core.axis.Axis;

import yang.brickfw.BrickEventHandler;
import yang.brickfw.BrickView;
import yang.brickfw.DecorationInfo;
import yang.brickfw.IBrickEventHandler;
import yang.brickfw.IDecoration;
import yang.brickfw.SetBrickData;

/**
 * game type item: thumbnail, name, select state and download progress
 */

@BrickView("GAME_TYPE_ITEM_TYPE")
public class GameTypeItem extends FrameLayout implements IDecoration {

    /**
     * GameTypeComponent.onItemSelected is bound to this same event id.
     */
    public static final int GAME_LIST_TYPE_ITEM_SELECT_EVENT = 100;
    private static final String TAG = "GameTypeItem";

    /*
     * control view
     */
    private Context mContext;
    private TextView mName;
    private ImageView mImgThumb;
    private FrameLayout mSelectLayout;
    private ImageView mSelectImg;
    private RectProgressBar mProgerssBar;
    private ImageView mBgProgress;
    private ImageView mImgDownload;
    private ImageView mImgTagIcon;

    /**
     * Injected by the brick framework; while it is null, taps do nothing.
     */
    @BrickEventHandler("GAME_TYPE_ITEM_TYPE")
    public IBrickEventHandler mHandler;

    /**
     * The last item passed to setData; updateDecoration and both update methods do nothing while
     * it is null.
     */
    private GameItem mGameItem;

    /**
     * 是否可点击
     * true ：可以点击
     * false : 不能点击 ，置灰
     */
    private boolean isClickable = true;

    public GameTypeItem(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public GameTypeItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public final void initViews(Context context) {
        mContext = context;
        // Inflating with this as the root attaches the layout to this view and returns this view,
        // so the click listener below covers the whole cell.
        FrameLayout rootView = (FrameLayout) inflate(context, R.layout.item_game_type, this);
        mName = (TextView) rootView.findViewById(R.id.tv_name);
        mImgThumb = rootView.findViewById(R.id.img_thumb);
        mSelectLayout = rootView.findViewById(R.id.layout_selected);
        mSelectImg = rootView.findViewById(R.id.img_select);
        mBgProgress = rootView.findViewById(R.id.img_bg_progress);
        mProgerssBar = rootView.findViewById(R.id.rect_progress);
        mImgDownload = rootView.findViewById(R.id.img_download);
        mImgTagIcon = rootView.findViewById(R.id.img_tag_icon);

        // 为image view 设置圆角效果，最小api为21
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mImgThumb.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                @SuppressLint("NewApi")
                public void getOutline(View view, Outline outline) {
                    // The outline is rebuilt from the view's current size whenever it is queried,
                    // with a 1dp corner radius converted to pixels.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DimenConverter.dip2px(mContext, 1.f));
                }
            });
            mImgThumb.setClipToOutline(true);
        }

        mBgProgress = rootView.findViewById(R.id.img_bg_progress);
        // 为image view 设置圆角效果，最小api为21
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBgProgress.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                @SuppressLint("NewApi")
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DimenConverter.dip2px(mContext, 1.f));
                }
            });
            mBgProgress.setClipToOutline(true);
        }

        rootView.setOnClickListener(view -> handleClick(view));

    }

    /**
     * The clicked view is ignored; the event carries only its id.
     */
    private void handleClick(View view) {
        if (isClickable && mHandler != null)
            mHandler.handleBrickEvent(GAME_LIST_TYPE_ITEM_SELECT_EVENT);

    }

    @SetBrickData("GAME_TYPE_ITEM_TYPE")
    public void setData(GameItem gameItem){
        // A null item leaves the cell showing whatever it was last bound to.
        MLog.debug(TAG,"gameItem:"+gameItem);
        if(gameItem == null)
            return;
        mGameItem = gameItem;
        // Without a GameBean, only the select state and progress are refreshed, and the thumbnail,
        // name and clickability keep their previous values.
        if(mGameItem.getGameBean() != null) {
            // itemType 0 shows a fixed clear drawable. It is dimmed to alpha 102 of 255 and made
            // unclickable as soon as the recording has any break points.
            if (mGameItem.itemType == 0) {
                mImgThumb.setImageDrawable(getResources().getDrawable(R.drawable.expression_clear));
                if (Axis.Companion.getService(ISmallVideoCore.class).getRecordBreakPoints() > 0) {
                    isClickable = false;
                    ImageViewUtil.updateImageViewAlpha(mImgThumb, 102);
                } else {
                    isClickable = true;
                    ImageViewUtil.updateImageViewAlpha(mImgThumb, 255);
                }

            } else if (!FP.empty(gameItem.getGameBean().recommendPic)) {
                // The recommended picture, when present, is used instead of the thumb; both load
                // with panel_buffer_image as a placeholder.
                ImageLoader2.load(gameItem.getGameBean().recommendPic, mImgThumb, R.drawable.panel_buffer_image);
            } else {
                ImageLoader2.load(gameItem.getGameBean().thumb, mImgThumb, R.drawable.panel_buffer_image);
            }
            mName.setText(gameItem.getGameBean().name);

            // Order matters: for items whose type is not 0, this call can enable clicks, and
            // setNormalEnable runs afterwards and can disable them again. Example: itemType 5,
            // operationType "0", two break points and itemEnable 0 give enableClick, then
            // disableClick, so the cell ends up unclickable.
            setVoiceExpressionIcon(gameItem.getGameBean());

            ItemExpandJson json = gameItem.getGameBean().getExpandJsonObj();
            if (json != null) {
                if (json.itemEnable == 0) {
                    setNormalEnable(gameItem.getGameBean());
                }
            }
        }

        // Runs even without a GameBean, so selection and download state always follow the bound
        // item.
        setSelectState(gameItem);
        setProgress(gameItem);


    }

    /**
     * Can only disable the cell; it never re-enables it.
     */
    private void setNormalEnable(GameBean result) {
        if (result == null) return;
        ISmallVideoCore smallVideoCore = Axis.Companion.getService(ISmallVideoCore.class);
        if (smallVideoCore.getRecordBreakPoints() > 0) {
            MLog.info(TAG, "[setNormalEnable] setMusicItemEnable=" + result.id);
            disableClick();
        }
    }

    private void setVoiceExpressionIcon(GameBean gameBean) {
        if (gameBean == null) return;
        String opType = gameBean.operationType;
        // Values "1" and "2" each show a tag icon and go through setMusicItemEnable; any other
        // value, null included, hides the icon.
        if ("1".equals(opType)) { //带声
            showTagIcon(R.drawable.icon_exp_with_music);
            setMusicItemEnable(gameBean);
        } else if ("2".equals(opType)) { //变声
            showTagIcon(R.drawable.icon_exp_change_music);
            setMusicItemEnable(gameBean);

        } else {
            mImgTagIcon.setVisibility(GONE);
            // itemType 0 is skipped so that the break-point dimming chosen in setData stays in
            // place.
            if (mGameItem != null && mGameItem.itemType != 0) {
                enableClick();
            }
        }
    }

    private void setMusicItemEnable(GameBean result) {
        if (result == null) return;
        // Stays 0 to enable the cell. It becomes 2 when there are break points and 3 when music
        // expressions are forbidden, with 3 overriding 2. Any positive value disables the cell,
        // and the exact value appears only in the log.
        int setMusicItemEnable = 0;
        ISmallVideoCore smallVideoCore = Axis.Companion.getService(ISmallVideoCore.class);
        if (smallVideoCore.getRecordBreakPoints() > 0) {
            setMusicItemEnable = 2;
        }

        if (Axis.Companion.getService(IExpressionCore.class).isMusicExpressionForbidden()) {
            setMusicItemEnable = 3;
        }
        if (setMusicItemEnable > 0) {
            MLog.info(TAG, "[setMusicItemEnable] music expression disable, setMusicItemEnable=" + setMusicItemEnable + ", id=" + result.id + " " +
                    result.name);
            disableClick();
        } else {
            enableClick();
        }
    }

    /**
     * 禁用 置灰
     */
    public final void disableClick() {
        // Alpha 102 of 255 dims both the thumbnail and the tag icon; enableClick restores both to
        // 255.
        isClickable = false;
        ImageViewUtil.updateImageViewAlpha(mImgThumb, 102);
        ImageViewUtil.updateImageViewAlpha(mImgTagIcon, 102);

    }

    /**
     * 启用
     */
    public final void enableClick() {
        isClickable = true;
        ImageViewUtil.updateImageViewAlpha(mImgThumb, 255);
        ImageViewUtil.updateImageViewAlpha(mImgTagIcon, 255);
    }

    public final void showTagIcon(int resId) {
        mImgTagIcon.setVisibility(VISIBLE);
        mImgTagIcon.setImageResource(resId);
    }



    /**
     * The selected state of mSelectLayout and the visibility of the check image both follow
     * isSelected.
     */
    private void setSelectState(GameItem gameItem){
        MLog.debug(TAG,"setSelectState gameItem:"+gameItem.isSelected);
        mSelectLayout.setSelected(gameItem.isSelected);
        if (gameItem.isSelected) {
            mSelectImg.setVisibility(View.VISIBLE);
        } else {
            mSelectImg.setVisibility(View.GONE);
        }
    }

    private void setProgress(GameItem gameItem){
        MLog.debug(TAG,"setProgress gameItem:"+gameItem.downloadState);

        // Only downloadState 1 shows the progress bar; every other value hides it.
        if (gameItem.downloadState == 1) {
            MLog.info(TAG, "gameItem showLoading");
            showProgress(gameItem);
        } else {
            MLog.info(TAG, "gameItem hideLoading");
            hideProgress();
        }

        // The download icon shows only for states 0 and 3, so a state such as 2 shows neither the
        // icon nor the progress bar.
        if(gameItem.downloadState == 0
                || gameItem.downloadState == 3){
            mImgDownload.setVisibility(VISIBLE);
        } else
            mImgDownload.setVisibility(GONE);
    }

    /**
     * 显示进度条
     */
    public final void showProgress(GameItem gameItem) {
        // The item's progeress value is passed to the bar unchanged.
        mProgerssBar.setProgress(gameItem.progeress);
        mProgerssBar.setVisibility(VISIBLE);
        mBgProgress.setVisibility(VISIBLE);
        // INVISIBLE rather than GONE keeps the selection layout's space while the progress bar is
        // shown.
        mSelectLayout.setVisibility(INVISIBLE);
    }

    public final void hideProgress() {
        mProgerssBar.setVisibility(GONE);
        mBgProgress.setVisibility(GONE);
        mSelectLayout.setVisibility(VISIBLE);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * The left divider is 10dp for recommend-type items and 15dp otherwise, using the same
     * isRecommendType test that sets the brick columns in GameTypeComponent.bindBricks.
     */
    @Override
    public void updateDecoration(DecorationInfo info) {
        if(mGameItem == null)
            return;
        if(mGameItem.isRecommendType())
            info.setDividerLeft(0, DimensUtils.dip2pixel(BasicConfig.getInstance().getAppContext(), 10));
        else
            info.setDividerLeft(0, DimensUtils.dip2pixel(BasicConfig.getInstance().getAppContext(), 15));

    }


    /**
     * Called by GameTypeComponent.onUpdateItem for a cell that is on screen.
     */
    public void updateProgress() {
        if(mGameItem != null)
            setProgress(mGameItem);
    }

    public void updateSelectState() {
        if(mGameItem != null)
            setSelectState(mGameItem);
    }

}
