/*
 * Drives the expression/effect entry button on the camera record screen. It manages the button's
 * icon, label, a one-time "magic tips" badge and a circular download progress bar. The constructor
 * binds the views and subscribes the instance to the Sly bus. Game-list events then arrive as the
 * @MessageBinding methods and update shared state: selectedId identifies the item whose download
 * progress is shown, loading suppresses progress updates, and thumbByType remembers the last
 * clicked thumbnail per expression type. release() unsubscribes and drops the icon, text and
 * progress views, and the view helpers skip any view that is null.
 */
package com.bi.minivideo.main.camera.record.game.compoent;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bi.baseapi.service.image.IImageService;
import com.bi.baseui.widget.CircleProgressBar;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.game.data.GameItem;
import com.bi.minivideo.main.camera.record.game.data.GroupExpandJson;
import com.bi.minivideo.main.camera.record.game.event.OnCancelGameEvent;
import com.bi.minivideo.main.camera.record.game.event.OnClearSelectEvent;
import com.bi.minivideo.main.camera.record.game.event.OnDownloadCompleteEvent;
import com.bi.minivideo.main.camera.record.game.event.OnDownloadProgressEvent;
import com.bi.minivideo.main.camera.record.game.event.OnDraftResumeEvent;
import com.bi.minivideo.main.camera.record.game.event.OnExpressionDownloadErrorEvent;
import com.bi.minivideo.main.camera.record.game.event.OnHideLoadingEvent;
import com.bi.minivideo.main.camera.record.game.event.OnItemClickEvent;
import com.bi.minivideo.main.camera.record.game.event.OnShowLoadingEvent;
import com.bi.minivideo.main.expression.ExpressionInfo;
import com.bi.minivideo.main.expression.IExpressionCore;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.pref.CommonPref;

import app.glide.ImageLoader2;

import java.util.HashMap;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.axis.Axis;
import tv.athena.core.sly.Sly;

public class ExpressionEntryComponent {
    private static final String TAG = "ExpressionEntryComponen";

    public ImageView iconView;
    public TextView textView;
    public ImageView magicTipsView;
    public CircleProgressBar progressBar;
    /**
     * -1 means nothing is selected. Download progress, completion and repeat clicks are matched
     * against GameItem.id through this value.
     */
    public int selectedId = -1;

    /**
     * True between onShowLoading and onHideLoading; while it is set, onProgressUpdate returns
     * before touching the progress bar.
     */
    public boolean loading = false;
    /**
     * Keyed by ExpressionType.name(), for example "EFFECT" or "MUSIC_MAGIC", and holds the
     * thumbnail URL of the last clicked item of that type; onCancleEffect reads it to fall back to
     * the other type's icon.
     */
    public HashMap<String, String> thumbByType = new HashMap<>(1);

    public ExpressionEntryComponent(View view) {
        iconView = view.findViewById(R.id.expression_btn_icon);
        textView = view.findViewById(R.id.expression_btn_text);
        progressBar = view.findViewById(R.id.prog_express_download);
        magicTipsView = view.findViewById(R.id.magic_sticker_tips);
        // The badge stays visible until the "key_hide_magic_tips" preference becomes true, which
        // hideMagicTips sets permanently.
        if(!CommonPref.instance().getBoolean("key_hide_magic_tips",false)){
            magicTipsView.setVisibility(View.VISIBLE);
        } else {
            magicTipsView.setVisibility(View.GONE);
        }

        // Registers the @MessageBinding methods; release() is the matching unsubscribe.
        Sly.Companion.subscribe(this);
        if (thumbByType == null) {
            thumbByType = new HashMap<>();
        } else {
            thumbByType.clear();
        }
    }

    public void hideMagicTips(){
        if(!CommonPref.instance().getBoolean("key_hide_magic_tips",false)){
            // Writes the preference only the first time, so later calls just hide the view.
            CommonPref.instance().putBoolean("key_hide_magic_tips",true);
        }
        magicTipsView.setVisibility(View.GONE);
    }

    /**
     * magicTipsView is not cleared here, so hideMagicTips and setViewsVisibility still act on it
     * after release.
     */
    public void release() {
        Sly.Companion.unSubscribe(this);

        iconView = null;
        textView = null;
        progressBar = null;
        thumbByType.clear();
    }

    /**
     * Called after the entry was tapped and the game list opened: the new-effects badge has been
     * seen, and the entry shows at full opacity again.
     */
    public void refresh() {
        hideMagicTips();
        setViewsAlpha(1f);
    }

    /**
     * Null checks let this run after release() without failing.
     */
    public void setViewsAlpha(float alpha) {
        if(iconView!=null){
            iconView.setAlpha(alpha);
        }
        if(textView!=null){
            textView.setAlpha(alpha);
        }
        if(magicTipsView!=null){
            magicTipsView.setAlpha(alpha);
        }
    }

    public void setViewsClickable(boolean clickable) {
        if(iconView!=null){
            iconView.setClickable(clickable);
        }
        if(textView!=null){
            textView.setClickable(clickable);
        }
    }

    /**
     * Does nothing when the icon view has been released or the URL is empty. It also does nothing
     * when IImageService cannot be resolved through Axis. The default expression drawable is
     * passed along with the URL.
     */
    public void loadIcon(String icon) {
        if (iconView != null && !FP.empty(icon)) {
            MLog.info(TAG, "setImgIcon:" + icon);
            IImageService imageService = Axis.Companion.getService(IImageService.class);
            if (imageService != null) {
                imageService.universalLoadUrl(icon, iconView,
                        R.drawable.record_expression_icon,false,false,-1);
            }
        }
    }

    public void setViewsVisibility(int viewsVisibility) {
        if(iconView!=null){
            iconView.setVisibility(viewsVisibility);
        }
        if(textView!=null){
            textView.setVisibility(viewsVisibility);
        }
        // Hiding the entry always hides the badge, while showing it re-reads the preference, so a
        // dismissed badge stays GONE.
        if(viewsVisibility!=View.VISIBLE){
            magicTipsView.setVisibility(viewsVisibility);
        } else if(!CommonPref.instance().getBoolean("key_hide_magic_tips",false)){
            magicTipsView.setVisibility(View.VISIBLE);
        } else {
            magicTipsView.setVisibility(View.GONE);
        }
    }

    public void setViewsClickListener(View.OnClickListener clickListener) {
        if(iconView!=null){
            iconView.setOnClickListener(clickListener);
        }
        if(textView!=null){
            textView.setOnClickListener(clickListener);
        }
    }

    public void setProgress(int progress) {
        if(progressBar!=null){
            progressBar.setProgress(progress);
        }
    }

    public void setProgressVisibility(int progressVisibility) {
        if(progressBar!=null){
            progressBar.setVisibility(progressVisibility);
        }
    }

    /**
     * When one of MUSIC_MAGIC and EFFECT is cancelled, the icon switches to the other type's
     * remembered thumbnail. Example: thumbByType holds {EFFECT: "u"} and MUSIC_MAGIC is cancelled,
     * so the icon loads "u" and selectedId becomes -1. For any other cancel type, or when no
     * non-empty thumbnail is remembered, it falls through to onClear.
     */
    @MessageBinding
    public void onCancleEffect(OnCancelGameEvent event) {
        MLog.info(TAG, "onCancleEffect=" + event.getCancelType().name());
        // Removed first so a cancelled type cannot be used as a later fallback.
        thumbByType.remove(event.getCancelType().name());

        String thumb = null;
        String typeKey = null;
        if (event.getCancelType() == GroupExpandJson.ExpressionType.MUSIC_MAGIC) {
            //cancel bgm，change icon to effect
            typeKey = GroupExpandJson.ExpressionType.EFFECT.name();
        } else if (event.getCancelType() == GroupExpandJson.ExpressionType.EFFECT) {
            //cancel effect，change icon to bgm
            typeKey = GroupExpandJson.ExpressionType.MUSIC_MAGIC.name();
        }
        if (typeKey != null && thumbByType.containsKey(typeKey)) {
            if (!TextUtils.isEmpty(thumbByType.get(typeKey))) {
                thumb = thumbByType.get(typeKey);
                // Resetting the selection makes later download events for the previously selected
                // item ignored.
                selectedId = -1;
                setViewsAlpha(1f);
                loadIcon(thumb);
                return;
            }
        }

        // Called directly, not through the bus, so the reset happens synchronously.
        onClear(new OnClearSelectEvent());
    }

    @MessageBinding
    public void onClear(OnClearSelectEvent iss) {
        selectedId = -1;
        MLog.info(TAG, "onClear");

        if(iconView!=null){
            ImageLoader2.loadDrawable(R.drawable.record_expression_icon,iconView);
        }
        setViewsAlpha(1f);
        setProgressVisibility(View.GONE);
    }

    @MessageBinding
    public void onDownloadComplete(OnDownloadCompleteEvent event) {
        if(progressBar == null || event == null) {
            return;
        }
        GameItem item = event.item;
        if (item ==null) {
            return;
        }

        // Completion of any item other than the currently selected one is ignored, so a stale
        // download cannot change the icon.
        if (selectedId != item.id) {
            MLog.info(TAG, "not the same item curSelectId:" + selectedId);
            return;
        }

        MLog.info(TAG, "item:" + item.mGame.name + " progress:" + item.progeress);

        // The final progress value is applied before the bar is hidden, so the bar holds it if
        // shown again.
        setProgress(item.progeress);
        setProgressVisibility(View.GONE);

        if (iconView == null) {
            MLog.info(TAG, "mIcon is null");
            return;
        }
        MLog.info(TAG, "onDownloadComplete selectItem: HashCode: " + item.hashCode() + " Item: " + item);
        // While recording, or when the item is no longer selected, the icon reflects
        // IExpressionCore's current expression for the item's type. A null expression restores the
        // default drawable, and an expression with an empty thumbnail leaves the icon as it is.
        if (event.isRecording || !item.isSelected) {
            MLog.info(TAG, "onDownloadComplete is recording!");
            IExpressionCore expressionCore = Axis.Companion.getService(IExpressionCore.class);
            ExpressionInfo info = null;

            if (expressionCore != null) {
                info = expressionCore.getCurrentExpression(item.type);
            }

            if (info == null) {
                ImageLoader2.loadDrawable(R.drawable.record_expression_icon,iconView);
            } else if (!FP.empty(info.mThumbnailUrl)) {
                loadIcon(info.mThumbnailUrl);

            }
        } else {
            MLog.info(TAG, "onDownloadComplete and seticon ");
            loadIcon(item.mGame.thumb);
        }
        // Undoes the 0.4 dimming applied by onIemClick.
        setViewsAlpha(1f);
    }

    @MessageBinding
    public void onDownloadErr(OnExpressionDownloadErrorEvent event) {
        MLog.info(TAG, "onDownloadErr");
        if (event == null) {
            return;
        }

        if (iconView == null) {
            return;
        }

        setViewsAlpha(1f);
        ImageLoader2.loadDrawable(R.drawable.record_expression_icon,iconView);

        if (progressBar == null) {
            return;
        }

        setProgressVisibility(View.GONE);
        setProgress(0);
    }

    @MessageBinding
    public void onDraftResumeComplete(OnDraftResumeEvent event) {
        if(progressBar == null || event == null) {
            return;
        }
        GameItem item = event.item;
        if (item == null) {
            return;
        }

        selectedId = item.id;
        MLog.info(TAG, "onDraftResumeComplete item:" + item.mGame.name + " progress:" + item.progeress);

        setProgress(item.progeress);
        setProgressVisibility(View.GONE);

        loadIcon(item.mGame.thumb);
    }

    @MessageBinding
    public void onHideLoading(OnHideLoadingEvent loadingEvent) { /* 隐藏请求资源时回调 */
        loading = false;
        MLog.info(TAG, "onHideLoading:" + loading);
    }

    @MessageBinding
    public void onIemClick(OnItemClickEvent event) {
        MLog.info(TAG, "onIemClick");
        GameItem gameItem = event.gameItem;
        if (gameItem == null) {
            return;
        }

        // A click on the already selected item is ignored, so the icon and progress are not reset
        // mid-download.
        if (selectedId == gameItem.id) {
            MLog.info(TAG, "onIemClick the same item id:" + selectedId);
            return;
        }

        MLog.info(TAG, "onIemClick thumb=" + event.gameItem.mGame.thumb + " " + event.gameItem.type.name() + " ");
        selectedId = gameItem.id;
        // The entry stays dimmed at 0.4 until onDownloadComplete, onDownloadErr, onClear or
        // onCancleEffect restores full opacity.
        setViewsAlpha(0.4f);
        setProgress(0);
        loadIcon(event.gameItem.mGame.thumb);
        // gameItem is known to be non-null here; the type check guards the name() key.
        if (gameItem != null && gameItem.type != null) {
            thumbByType.put(gameItem.type.name(), event.gameItem.mGame.thumb);
        }
    }

    @MessageBinding
    public void onProgressUpdate(OnDownloadProgressEvent event) {
        MLog.debug(TAG, "onProgressUpdate");
        if(loading){
            // progress updates are ignored while loading is shown
            return;
        }

        // Checks run in order: loading, then null bar or event, then recording, which hides the
        // bar. After that the bar is made visible, even when event.item is null.
        if (progressBar == null || event == null) {
            return;
        }

        if (event.isRecording) {
            MLog.debug(TAG, "is recording");
            progressBar.setVisibility(View.GONE);
            return;
        }

        if (!progressBar.isShown()) {
            setProgressVisibility(View.VISIBLE);
        }

        GameItem item = event.item;
        if (item == null) {
            return;
        }

        MLog.debug(TAG, "item:" + item.mGame.name + " progress:" + item.progeress + " curSelectId:" + selectedId);

        // Only the selected item's progress is shown. For example, with selectedId 5, an event for
        // item 7 hides the bar instead.
        if (selectedId == item.id) {
            setProgress(item.progeress);
        } else {
            setProgressVisibility(View.GONE);
        }
    }


    @MessageBinding
    public void onShowLoading(OnShowLoadingEvent loadingEvent) { /* 显示请求资源时回调*/
        loading = true;
        // The bar is hidden because onProgressUpdate will not update it while loading is true.
        if (progressBar != null && progressBar.isShown()) {
            setProgressVisibility(View.GONE);

        }
        MLog.info(TAG, "onShowLoading:" + loading);
    }
}
