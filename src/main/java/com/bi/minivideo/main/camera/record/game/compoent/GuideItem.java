/*
 * A brick cell of type GAME_GUIDE_ITEM_TYPE that shows one GuideImage as a thumbnail with rounded
 * corners and a title. Both constructors call setupViews to inflate the layout and find the two
 * views; the brick framework then calls setData to fill them.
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

import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.game.data.GuideImage;
import com.yy.mobile.util.DimenConverter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.glide.ImageLoader2;

import yang.brickfw.BrickView;
import yang.brickfw.SetBrickData;

@BrickView("GAME_GUIDE_ITEM_TYPE")
public class GuideItem extends FrameLayout {

    private static final String TAG = "GuideItem";

    private ImageView imgThub;
    private TextView tvTitle;



    public GuideItem(@NonNull Context context) {
        super(context);
        setupViews(context);
    }

    public GuideItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public final void setupViews(Context context) {
        FrameLayout rootView = (FrameLayout) inflate(context, R.layout.item_game_guide, this);
        imgThub = (ImageView) rootView.findViewById(R.id.img_thumb);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);

        // 为image view 设置圆角效果，最小api为21
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imgThub.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                @SuppressLint("NewApi")
                public void getOutline(View view, Outline outline) {
                    // The corner radius is 2dp converted to pixels, and the outline uses the
                    // view's current size each time it is queried.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DimenConverter.dip2px(context, 2.f));
                }
            });
            imgThub.setClipToOutline(true);
        }
    }

    @SetBrickData("GAME_GUIDE_ITEM_TYPE")
    public void setData(GuideImage data){
        // Null data leaves the previous image and title in place.
        if(data == null)
            return;

        // The null checks cover a layout without these ids, since findViewById then returns null.
        // bg_default_video is shown until the image loads.
        if(imgThub != null)
            ImageLoader2.load(data.imgUrl, imgThub, R.drawable.bg_default_video);

        if(tvTitle != null)
            tvTitle.setText(data.imgTitle);
    }

}
