/*
 * Binds MaterialItem entries to cells of the home grid. Only item type 1 has a layout, and entries
 * of any other type are bound as invisible placeholders. The cover height is computed once from
 * the screen width. Padding alternates by position to form the gutters between the two columns.
 * Badges show the hot subscript and gif or pic content. A hot count appears only when the A/B flag
 * read at construction is on and the item is not an ad.
 */
package com.ai.material.pro.ui.home;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.filecache.PlaceholderColors;
import app.filecache.ResourceStrings;

import com.ai.fly.base.service.ABTestService;
import com.ai.material.proeditorimpl.R;
import com.bi.basesdk.pojo.MaterialItem;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import app.util.DensityUtil2;
import app.glide.ImageLoader2;

import tv.athena.core.axis.Axis;

/**
 * 首页列表 Adapter
 */
public class ProMaterialHomeListAdapter extends BaseMultiItemQuickAdapter<MaterialItem, BaseViewHolder> {

    private int mItemHeight;
    private int adMediaViewHeightPx;
    private Activity mContext;

    /**
     * MATERIAL HOT AB测
     */
    private boolean isMaterialHotTest;

    public ProMaterialHomeListAdapter(Activity context) {
        // Starts without data; the fragment supplies items later through setNewData and addData.
        super(null);
        addItemType(1, R.layout.pro_home_material_list_item);
        mContext = context;
        // Half of the screen width minus 32 dp, times 1.121, rounded. Example: 1080 px at density
        // 3 gives (1080 − 96) / 2 = 492, 492 × 1.121 = 551.53, plus 0.5 gives 552 px.
        mItemHeight = (int) ((DensityUtil2.getScreenWidth() - DensityUtil2.dip2px(32)) / 2D * 1.121 + .5);
        adMediaViewHeightPx = DensityUtil2.dpToPx(90f);

        ABTestService abService = Axis.Companion.getService(ABTestService.class);
        // Read only once. The flag stays false when the service or its info is missing, and it
        // does not follow later A/B changes.
        if (abService != null && abService.getCurAbInfo() != null) {
            isMaterialHotTest = abService.getCurAbInfo().getMaterialHot() == 1;
        }

    }

    private void convertMaterialItem(BaseViewHolder helper, MaterialItem item) {
        long pos = helper.getLayoutPosition();
        Rect insets = new Rect();
        // Odd positions get 12 dp start and 4 dp end padding, even positions the reverse. For
        // example, position 1 gets 12/4 and position 2 gets 4/12. Bottom padding stays 0.
        if (pos % 2 == 1) {
            insets.left = DensityUtil2.dip2px(12);
            insets.right = DensityUtil2.dip2px(4);
        } else {
            insets.left = DensityUtil2.dip2px(4);
            insets.right = DensityUtil2.dip2px(12);
        }
        insets.top = DensityUtil2.dip2px(8);
        // Relative padding puts the left value at the start side, so the sides swap in
        // right-to-left layouts.
        helper.itemView.setPaddingRelative(insets.left, insets.top, insets.right, insets.bottom);

        ImageView coverImageView = helper.getView(R.id.material_cover_iv);
        ViewGroup.LayoutParams layoutParams = coverImageView.getLayoutParams();
        layoutParams.height = mItemHeight;
        // Subscripts 1 and 2 both show the hot badge. Every other value hides it explicitly,
        // because recycled holders may still show it from a previous item.
        switch (item.subscript()) {
            case 1:
                helper.setVisible(R.id.material_subscript_hot_iv, true);
                break;
            case 2:
                helper.setVisible(R.id.material_subscript_hot_iv, true);
                break;
            default:
                helper.setVisible(R.id.material_subscript_hot_iv, false);
                break;
        }
        helper.setText(R.id.material_title_tv, item.biName);

        // A server string containing "gif" or "pic" shows the same badge, and a null or other
        // server hides it.
        if (item.server != null && item.server.contains("gif")) {
            helper.setVisible(R.id.material_subscript_gif_iv, true);
        } else if (item.server != null && item.server.contains("pic")) {
            helper.setVisible(R.id.material_subscript_gif_iv, true);
        } else {
            helper.setVisible(R.id.material_subscript_gif_iv, false);
        }

        // Each bind picks a new random placeholder colour, shown until the cover loads.
        ImageLoader2.with(mContext).load(coverImageView, item.biImg, PlaceholderColors.INSTANCE.randomPlaceholderColor());

        TextView materialHootTV = helper.getView(R.id.material_hot_tv);

        // Calling equals on the literal keeps a null biCateType from throwing and counts it as not
        // an ad.
        int isAdMaterial = (item != null && "ad".equals(item.biCateType)) ? 1 : 0;

        if (isMaterialHotTest && isAdMaterial == 0) {
            materialHootTV.setVisibility(View.VISIBLE);
            materialHootTV.setText(ResourceStrings.getResString(item.hot));
        } else {
            materialHootTV.setVisibility(View.GONE);
        }
    }

    @Override
    public void convert(BaseViewHolder helper, MaterialItem item) {
        int type = item.getItemType();
        if (type == 1) {
            convertMaterialItem(helper, item);
        } else {
            // INVISIBLE keeps the cell's space in the grid while showing nothing.
            helper.itemView.setVisibility(View.INVISIBLE);
        }
    }
}
