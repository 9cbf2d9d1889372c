/*
 * Shows a circular avatar with a small badge image over it, inflated from a layout into this
 * frame. XML attributes, read once in initViews, set the badge's visibility, default drawable,
 * margins and size, as well as the avatar's default drawable. The setters then load avatar and
 * badge images by URL or resource through an image service looked up from Axis, and show or hide
 * the badge. Each load is skipped when that service is null.
 */
package com.bi.minivideo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bi.baseapi.service.image.IImageService;
import com.bi.minivideo.main.R;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.util.FP;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.DrawableRes;

import app.ui.util.ViewSizeUtils;

import tv.athena.core.axis.Axis;

public class IconCircleImageView extends FrameLayout {
    private CircleImageView civIcon;
    private ImageView ivIdentify;

    public final int mediumIdentifySize = 50;

    private IImageService mImageService;

    /**
     * Values from XML; when no attributes are given they all keep these defaults, so the badge is
     * hidden and has zero margins and size.
     */
    private boolean showV = false;
    private int defaultV = 0;
    private int defaultImageView = 0;
    private float marginLeft = 0;
    private float marginRight = 0;
    private float marginTop = 0;
    private float marginBottom = 0;
    private float width = 0;
    private float height = 0;
    private boolean loadPicSuccess = false;
    public IconCircleImageView(@NonNull Context context) {
        super(context);
        initViews(context, null);
    }

    public IconCircleImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public IconCircleImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    public final void initViews(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_icon_circleimageview, this, true);
        civIcon = view.findViewById(R.id.civ_icon);
        ivIdentify = view.findViewById(R.id.iv_identify);

        // getDimension returns pixels as a float, and these values are truncated to int for the
        // margins below.
        if (attrs != null) {//获取style
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IconCircleImageView);
            showV = typedArray.getBoolean(R.styleable.IconCircleImageView_showV, false);
            defaultV = typedArray.getResourceId(R.styleable.IconCircleImageView_defaultV, 0);
            defaultImageView = typedArray.getResourceId(R.styleable.IconCircleImageView_defaultImageView, 0);
            marginLeft = typedArray.getDimension(R.styleable.IconCircleImageView_marginLeft, 0);
            marginRight = typedArray.getDimension(R.styleable.IconCircleImageView_marginRight, 0);
            marginTop = typedArray.getDimension(R.styleable.IconCircleImageView_marginTop, 0);
            marginBottom = typedArray.getDimension(R.styleable.IconCircleImageView_marginBottom, 0);
            width = typedArray.getDimension(R.styleable.IconCircleImageView_width, 0);
            height = typedArray.getDimension(R.styleable.IconCircleImageView_height, 0);
            // recycle releases the TypedArray, so it must come after the last read.
            typedArray.recycle();
        }

        // The badge default applies only when an avatar default is also set; with defaultV alone,
        // the badge keeps the layout's image.
        if (defaultV != 0 && defaultImageView != 0) {
            ivIdentify.setImageResource(defaultV);
        }
        if (showV) {
            ivIdentify.setVisibility(VISIBLE);
        } else {
            ivIdentify.setVisibility(GONE);
        }
        if (defaultImageView != 0){
            civIcon.setImageResource(defaultImageView);
        }

        // Runs even when attrs is null, so a view built in code passes zero margins and a 0x0 size
        // to ViewSizeUtils.
        setIdentifyMargin((int) marginLeft, (int) marginTop, (int) marginRight, (int) marginBottom);
        setIdentifySize(width, height);
        // Looked up last, so no image service call happens during inflation, and every later
        // setter relies on it.
        mImageService = Axis.Companion.getService(IImageService.class);
    }

    /**
     * 获取是否加载成功
     */
    public boolean getIconBitmap(){
        return loadPicSuccess;
    }

    /**
     * 设置头像
     *
     * @param url 头像地址
     */
    public void setCivIcon(String url, int defaultUrl) {
        // defaultUrl is a drawable resource id used as the placeholder, not a URL; the last three
        // arguments match every other load in this class.
        if (mImageService != null){
            mImageService.universalLoadUrl(url, civIcon, defaultUrl, false, false, 2);
        }
    }

    /**
     * 设置头像和加V图标
     *
     * @param civIconUrl    头像地址
     * @param identifyUrl   加V图标地址
     * @param defaultCivUrl 头像默认图案
     */
    public void setCivIconAndIdentifyIcon(String civIconUrl, String identifyUrl, int defaultCivUrl) {
        // The badge is shown before any load, whatever identifyUrl holds, with ico_v28 passed as
        // its fallback.
        ivIdentify.setVisibility(View.VISIBLE);
        if (mImageService != null){
            mImageService.universalLoadUrl(identifyUrl, ivIdentify, R.drawable.ico_v28, false, false, 2);
            mImageService.universalLoadUrl(civIconUrl, civIcon, defaultCivUrl, false, false, 2);
        }
    }

    public void setDetachResetDrawableFlag(boolean detachResetDrawableFlag) {
        civIcon.setDetachResetDrawableFlag(detachResetDrawableFlag);
    }

    /**
     * @param left   左边距
     * @param top    上边距
     * @param right  右边距
     * @param bottom 底边距
     */
    public void setIdentifyMargin(int left, int top, int right, int bottom) {
        ViewSizeUtils.setViewMargins(ivIdentify, left, top, right, bottom);
    }

    /**
     * 设置加V图标尺寸大小
     *
     * @param width  宽
     * @param height 高
     */
    public void setIdentifySize(float width, float height) {
        ViewSizeUtils.setViewSize(ivIdentify, width, height);
    }

    /**
     * 设置加V图标
     */
    public void setIvIdentify(String ivIdentityUrl) {
        // An empty URL hides the badge instead of loading it.
        if (FP.empty(ivIdentityUrl)) {
            ivIdentify.setVisibility(View.GONE);
        } else {
            ivIdentify.setVisibility(View.VISIBLE);
            if (mImageService != null){
                mImageService.universalLoadUrl(ivIdentityUrl, ivIdentify, R.drawable.ico_v28, false, false, 2);
            }
        }
    }

    /**
     * 设置加V图标
     */
    public void setIvIdentifyResource(@DrawableRes int identifyResId) {
        // 0 means no resource, so it hides the badge.
        if (identifyResId == 0) {
            ivIdentify.setVisibility(View.GONE);
        } else {
            ivIdentify.setVisibility(View.VISIBLE);
            if (mImageService != null){
                mImageService.universalLoadUrl(identifyResId, ivIdentify, R.drawable.ico_v28, false, false, 2);
            }
        }
    }

    /**
     * 设置加V图标
     * 图片不为空时才显示
     */
    public void setIvIdentifyIfUrlNotNull(String identifyUrl, int identifySizeWidth, int identifySizeHeigh) {
        // TextUtils.isEmpty treats both null and "" as empty and hides the badge; otherwise the
        // given size, with the ints widened to float, is applied before loading.
        if (!TextUtils.isEmpty(identifyUrl)) {
            ivIdentify.setVisibility(View.VISIBLE);
            setIdentifySize(identifySizeWidth, identifySizeHeigh);
            if (mImageService != null){
                mImageService.universalLoadUrl(identifyUrl, ivIdentify, R.drawable.ico_v28, false, false, 2);
            }
        } else {
            ivIdentify.setVisibility(View.GONE);
        }
    }

    /**
     * 设置是否显示V
     */
    public void setShowV(boolean showV) {
        // The parameter shadows the field, so only the visibility changes and the showV field read
        // from XML stays as it was.
        ivIdentify.setVisibility(showV?View.VISIBLE:View.GONE);
    }
}
