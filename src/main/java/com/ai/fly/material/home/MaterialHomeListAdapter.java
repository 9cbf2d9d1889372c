/*
 * Binds MaterialItem rows into a two-column grid where item type 1 is a material card and type 2
 * is a native flow ad, with convert choosing the binder per item. The constructor computes the
 * shared cover height once, and it also reads an A/B flag for the hot label. Both binders set the
 * same alternating side padding, so cards and ads line up in the two columns. An ad cell keeps its
 * BannerAd as a tag on the ad view, so a recycled holder reuses the loader instead of creating
 * another.
 */
package com.ai.fly.material.home;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.ad.admob.GpAdIds;
import com.ai.fly.base.service.ABTestService;
import com.bi.basesdk.pojo.MaterialItem;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dralavo.ad.GpAdService;

import ad.banner.BannerAd;
import app.ad.GpAdIdConfig;
import app.filecache.PlaceholderColors;
import app.filecache.ResourceStrings;
import app.util.DensityUtil2;
import app.glide.ImageLoader2;

import tv.athena.core.axis.Axis;

public class MaterialHomeListAdapter extends BaseMultiItemQuickAdapter<MaterialItem, BaseViewHolder> {
    public static final int adItemLayout = R.layout.home_material_list_ad_item;
    public Activity activity;
    public int imageHeight;
    public int adHeight;
    public boolean hotEnabled;

    public MaterialHomeListAdapter(Activity activity) {
        super(null);
        addItemType(1, R.layout.home_material_list_item);
        addItemType(2, R.layout.home_material_list_ad_item);
        this.activity = activity;
        // Half the screen width minus 32 dp, scaled by 1.121 and rounded by adding 0.5 before
        // truncation. For example, a 1080 px screen where dp(32) gives 96 px yields 984 / 2 *
        // 1.121 + 0.5 = 552.03, so the height is 552.
        imageHeight = (int) ((DensityUtil2.screenWidth() - DensityUtil2.dp(16 + 16)) / 2d * 1.121 + 0.5);
        // Passed as the requested ad height to createAdView in bindFlowAd.
        adHeight = DensityUtil2.dpHeight(90);
        // 是否有上新上热门字段
        ABTestService abTestService = Axis.Companion.getService(ABTestService.class);
        // hotEnabled stays false unless both the service and its current A/B info exist and
        // getMaterialHot() returns 1.
        if (abTestService != null && abTestService.getCurAbInfo() != null) {
            hotEnabled = abTestService.getCurAbInfo().getMaterialHot() == 1;
        }
    }

    public final void convertMaterialItem(BaseViewHolder helper, MaterialItem item) {
        long pos = helper.getLayoutPosition();
        Rect outRect = new Rect();
        // Odd layout positions get 12 dp left and 4 dp right, and even positions get the mirror.
        // So position 1 gets left 12 and right 4, and position 2 gets left 4 and right 12. Bottom
        // stays 0 because a new Rect starts at zero.
        if (pos % 2 == 1) {
            outRect.left = DensityUtil2.dp(12);
            outRect.right = DensityUtil2.dp(4);
        } else {
            outRect.left = DensityUtil2.dp(4);
            outRect.right = DensityUtil2.dp(12);
        }
        outRect.top = DensityUtil2.dp(8);
        helper.itemView.setPaddingRelative(outRect.left, outRect.top, outRect.right, outRect.bottom);
        ImageView coverIv = helper.getView(R.id.material_cover_iv);
        coverIv.getLayoutParams().height = imageHeight;
        // Every branch sets visibility, so a recycled holder never keeps a corner badge from its
        // previous item. Value 1 shows the new icon, 2 shows the hot icon, and anything else hides
        // the badge.
        switch (item.subscript()){
            case 1:
                helper.setVisible(R.id.material_subscript_hot_iv, true);
                helper.setImageResource(R.id.material_subscript_hot_iv, R.drawable.subscript_new_icon);
                break;
            case 2:
                helper.setVisible(R.id.material_subscript_hot_iv, true);
                helper.setImageResource(R.id.material_subscript_hot_iv, R.drawable.subscript_hot_icon);
                break;
            default:
                helper.setVisible(R.id.material_subscript_hot_iv, false);
        }
        helper.setText(R.id.material_title_tv, item.biName);
        // "gif" is tested before "pic", so a server value containing both shows the gif badge. A
        // null or unmatched value hides the badge.
        if (item.server != null && item.server.contains("gif")){
            helper.setVisible(R.id.material_subscript_gif_iv, true);
            helper.setImageResource(R.id.material_subscript_gif_iv, R.drawable.subscript_gif_icon);
        }else if(item.server != null && item.server.contains("pic")){
            helper.setVisible(R.id.material_subscript_gif_iv, true);
            helper.setImageResource(R.id.material_subscript_gif_iv, R.drawable.subscript_image_icon);
        }else {
            helper.setVisible(R.id.material_subscript_gif_iv, false);
        }
        ImageLoader2.with(activity).load(coverIv, item.biImg, PlaceholderColors.INSTANCE.randomPlaceholderColor());
        TextView hotView = helper.getView(R.id.material_hot_tv);
        boolean isAd = item != null && "ad".equals(item.biCateType);
        // The hot count is shown only when the A/B flag is on and biCateType is not "ad".
        // Otherwise the view is set to GONE, so a recycled holder cannot keep an old count.
        if (hotEnabled && !isAd) {
            hotView.setVisibility(View.VISIBLE);
            hotView.setText(ResourceStrings.getResString(item.hot));
        } else {
            hotView.setVisibility(View.GONE);
        }
    }

    public final void bindFlowAd(BaseViewHolder helper, MaterialItem item) {
        long pos = helper.getLayoutPosition();
        Rect outRect = new Rect();
        if (pos % 2 == 1) {
            outRect.left = DensityUtil2.dp(12);
            outRect.right = DensityUtil2.dp(4);
        } else {
            outRect.left = DensityUtil2.dp(4);
            outRect.right = DensityUtil2.dp(12);
        }
        outRect.top = DensityUtil2.dp(8);
        helper.itemView.setPaddingRelative(outRect.left, outRect.top, outRect.right, outRect.bottom);
        // Without an id config or a non-empty home flow ad id, the method returns after setting
        // padding, and the container is left untouched.
        GpAdIds ids = GpAdIdConfig.INSTANCE.getAdmobIds();
        if (ids == null)
            return;
        String adId = ids.getHomeMaterialFlowAdId();
        if (TextUtils.isEmpty(adId))
            return;
        CardView containerView = helper.getView(R.id.adContainerView);
        // A random placeholder colour fills the card while the ad is loading or when no ad view is
        // added.
        containerView.setCardBackgroundColor(PlaceholderColors.INSTANCE.randomPlaceholderColor());
        BannerAd ad = null;
        // A child already in the container means this holder was bound before. Its loader is read
        // back from the tag stored under adItemLayout, and no second view is added.
        if (containerView.getChildCount() > 0) {
            View adView = containerView.getChildAt(0);

            Object tag = adView.getTag(adItemLayout);
            if (tag instanceof BannerAd) {
                ad = (BannerAd) tag;
            }
        } else {
            GpAdService adService = Axis.Companion.getService(GpAdService.class);
            if (adService != null && adId != null) {
                ad = adService.createFlowNativeUnifiedViewLoader();
                View adView = ad.createAdView(activity, ViewGroup.LayoutParams.MATCH_PARENT, adHeight, adId);
                if (adView != null) {
                    // The container takes the cover height, so an ad cell is as tall as a
                    // neighbouring material card, and the ad view fills it.
                    containerView.getLayoutParams().height = imageHeight;
                    adView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    // View.setTag(int, Object) needs a resource id as its key, and the ad layout
                    // id serves as that key.
                    adView.setTag(adItemLayout, ad);
                    containerView.addView(adView);
                }
            }
        }
        // loadAd runs on every bind where a loader was obtained, whether it was new or reused, so
        // a rebound ad cell requests again.
        if (ad != null) {
            ad.loadAd();
        }
    }

    @Override
    public void convert(BaseViewHolder helper, MaterialItem item) {
        switch (item.getItemType()) {
            case 1:
                convertMaterialItem(helper, item);
                break;
            case 2:
                bindFlowAd(helper, item);
                break;
            default:
                // Types other than 1 and 2 are kept in the layout but hidden, which preserves
                // their space in the grid.
                helper.itemView.setVisibility(View.INVISIBLE);
        }
    }
}
