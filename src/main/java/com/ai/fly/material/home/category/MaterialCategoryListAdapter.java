/*
 * Binds MaterialItem rows for a category grid, where type 1 is a material card and type 2 is a
 * native flow ad, with convert dispatching per item. It works like the home list adapter but sets
 * no per-position padding and shows no hot count. Its covers load without a placeholder colour,
 * and its ads use the category flow ad id. The cover height is computed once in the constructor
 * and shared by cards and ad cells. Each ad cell keeps its BannerAd as a tag on the ad view, so
 * recycled holders reuse the loader.
 */
package com.ai.fly.material.home.category;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ad.admob.GpAdIds;
import com.ai.fly.material.home.R;
import com.bi.basesdk.pojo.MaterialItem;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dralavo.ad.GpAdService;

import ad.banner.BannerAd;
import app.ad.GpAdIdConfig;
import app.util.DensityUtil2;
import app.glide.ImageLoader2;

import tv.athena.core.axis.Axis;

public class MaterialCategoryListAdapter extends BaseMultiItemQuickAdapter<MaterialItem, BaseViewHolder> {
    public static final int adItemLayout = R.layout.home_material_list_ad_item;
    public Activity activity;
    public int imageHeight;
    public int adHeight;

    public MaterialCategoryListAdapter(Activity activity) {
        super(null);
        addItemType(1, R.layout.category_material_list_item);
        addItemType(2, R.layout.home_material_list_ad_item);
        this.activity = activity;
        // The math matches the home adapter but passes 16f, so dp receives a float. If dp(32f)
        // gives 96 px on a 1080 px screen, then 984 / 2 * 1.121 + 0.5 truncates to 552.
        imageHeight = (int) ((DensityUtil2.screenWidth() - DensityUtil2.dp(16 + 16f)) / 2d * 1.121 + 0.5);
        adHeight = DensityUtil2.dpHeight(90);
    }

    public final void convertMaterialItem(BaseViewHolder helper, MaterialItem item) {
        ImageView coverIv = helper.getView(R.id.material_cover_iv);
        coverIv.getLayoutParams().height = imageHeight;
        // Each branch sets visibility, so recycled holders drop old badges. Value 1 shows the new
        // icon, 2 shows the hot icon, and anything else hides the badge.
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

        // "gif" wins over "pic" when the server string contains both, and a null string hides the
        // badge.
        if (item.server != null && item.server.contains("gif")){
            helper.setVisible(R.id.material_subscript_gif_iv, true);
            helper.setImageResource(R.id.material_subscript_gif_iv, R.drawable.subscript_gif_icon);
        }else if(item.server != null && item.server.contains("pic")){
            helper.setVisible(R.id.material_subscript_gif_iv, true);
            helper.setImageResource(R.id.material_subscript_gif_iv, R.drawable.subscript_image_icon);
        }else {
            helper.setVisible(R.id.material_subscript_gif_iv, false);
        }

        ImageLoader2.with(activity).loadImage(coverIv, item.biImg);
    }

    public final void bindFlowAd(BaseViewHolder helper, MaterialItem item) {
        // A missing id config or an empty category flow ad id ends the bind before the container
        // is touched.
        GpAdIds ids = GpAdIdConfig.INSTANCE.getAdmobIds();
        if (ids == null)
            return;
        String adId = ids.getMaterialCategoryFlowAdId();
        if (TextUtils.isEmpty(adId))
            return;
        ViewGroup containerView = helper.getView(R.id.adContainerView);
        BannerAd ad = null;
        // A child already present means the holder is being rebound, so the stored loader is
        // fetched from its tag rather than creating a new view.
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
                    // The ad cell takes the cover height, so it lines up with material cards, and
                    // the ad view fills it.
                    containerView.getLayoutParams().height = imageHeight;
                    adView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    // The layout resource id is used as the tag key that View.setTag(int, Object)
                    // requires.
                    adView.setTag(adItemLayout, ad);
                    containerView.addView(adView);
                }
            }
        }
        // A new or reused loader is asked to load on every bind.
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
            // Unknown types stay in the layout but are hidden, which keeps their slot in the grid.
            default:
                helper.itemView.setVisibility(View.INVISIBLE);
        }
    }
}
