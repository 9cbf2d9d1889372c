/*
 * Adapter for the two-column moment grid, with three item types. Types 0 (videos) and 1 (operation
 * items) share the video layout, and type 2 shows a native ad. Card sizes derive from half the
 * screen width: videos follow their own aspect ratio, with 16:9 portrait as the default.
 * setNewData rebuilds momentIds and adKeys from the list on every call. replaceMoments hands those
 * sets to MomentFilter.dedupeMoments to merge a new page, so the sets always describe the data on
 * screen.
 */
package com.ai.fly.video.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ad.GpAdIdConfig;
import app.filecache.PlaceholderColors;
import app.video.MomentFilter;
import ad.banner.BannerAd;
import app.glide.ImageLoader2;
import app.util.DensityUtil2;

import com.ad.admob.GpAdIds;
import com.ai.fly.base.wup.VF.MomentWrap;
import com.ai.fly.video.R;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dralavo.ad.GpAdService;

import app.log.Logger2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tv.athena.core.axis.Axis;

/**
 * 视频状态列表的适配器
 */
public class VideoListAdapter extends BaseMultiItemQuickAdapter<MomentWrap, BaseViewHolder> {

    /**
     * The layout id doubles as the view-tag key under which each ad view keeps its BannerAd, so a
     * recycled container can reuse it.
     */
    public static final int AD_TAG_KEY = R.layout.video_list_gp_ad_item;

    public Context context;
    public float columnWidth;
    public int adHeight;
    public int coverHeight;

    /**
     * Keys of the current items, rebuilt in setNewData and passed to dedupeMoments to drop
     * repeats.
     */
    public Set<Long> momentIds = new HashSet<>();
    public Set<String> adKeys = new HashSet<>();

    public VideoListAdapter(Context context) {
        super(null);
        addItemType(0, R.layout.video_list_item);
        addItemType(1, R.layout.video_list_item);
        addItemType(2, R.layout.video_list_gp_ad_item);
        this.context = context;
        // For example, on a 1080 px screen at density 3: (1080 − 6) / 2 = 537 px per column, and
        // ad containers get a coverHeight of 537 × 1.4 = 751 px.
        columnWidth = (DensityUtil2.getScreenWidth() - DensityUtil2.dp(2.0f)) / 2;
        coverHeight = (int) (columnWidth * 1.4f);
        adHeight = DensityUtil2.dp(105.0f);
    }


    @Override
    public void convert(BaseViewHolder helper, MomentWrap item) {
        int type = item.getItemType();
        switch (type) {
            case 0:
            case 1: // 视频 和 运营
                bindVideo(helper, item);
                break;
            case 2:
                bindAd(helper, item);
                break;
            default:
                helper.itemView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Binds nothing when no ad ids or no video-flow ad id are configured.
     */
    public final void bindAd(BaseViewHolder helper, MomentWrap item) {
        GpAdIds ids = GpAdIdConfig.INSTANCE.getAdmobIds();
        if (ids == null) {
            return;
        }
        String adId = ids.getVideoFlowAdId();

        if (TextUtils.isEmpty(adId)) {
            return;
        }

        ViewGroup container = helper.getView(R.id.adContainerView);
        container.setBackgroundColor(PlaceholderColors.INSTANCE.randomPlaceholderColor());


        BannerAd bannerAd = null;

        // A recycled holder keeps its ad view: the BannerAd is read back from the view tag and
        // reloaded, rather than adding a second view.
        if (container.getChildCount() > 0) {
            View adView = container.getChildAt(0);
            Object tag = adView.getTag(AD_TAG_KEY);
            if (tag instanceof BannerAd) {
                bannerAd = (BannerAd) tag;
            }

        } else {
            GpAdService adService = Axis.Companion.getService(GpAdService.class);
            if (adService != null && adId != null) {
                bannerAd = adService.createVideoFlowNativeUnifiedAdLoader();
                View adView = bannerAd.createAdView(context, -1, adHeight, adId);
                if (adView != null) {
                    // The container and ad view are sized to coverHeight, while the loader is
                    // created with adHeight.
                    container.getLayoutParams().height = coverHeight;
                    adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, coverHeight));
                    adView.setTag(AD_TAG_KEY, bannerAd);
                    container.addView(adView);
                }

            }
        }

        // loadAd runs on every bind, for new and reused ads alike.
        if (bannerAd != null) {
            bannerAd.loadAd();
        }

    }


    public final void bindVideo(BaseViewHolder helper, MomentWrap item) {
        ImageView coverIv = helper.getView(R.id.cover_iv);
        try {
            helper.itemView.setVisibility(View.VISIBLE);
            // Defaults to columnWidth × 16/9, for example 954 px for a 537 px column.
            int coverHeight = (int) (columnWidth * 1.7777778f);
            String coverUrl = null;
            int itemType = item.iWrapType;
            if (itemType == 1) {
                // Operation items of iType 2 look like videos: share count shown, no title, and
                // height from their video's aspect ratio.
                if (item.tOperAd.iType == 2) {
                    if (item.tVideo != null && item.tVideo.iHeight > 0 && item.tVideo.iWidth > 0) {
                        // For example, a 720×1280 video in a 537 px column gets 537 × 1280/720 =
                        // 954 px, and a 1280×720 one gets 302 px.
                        coverHeight = (int) (columnWidth * (1.0f * item.tVideo.iHeight / item.tVideo.iWidth));
                    }
                    helper.setVisible(R.id.share_count_ll, true);
                    helper.setGone(R.id.ad_title_tv, false);
                    int shareCount = 0;
                    if (item.tOperAd != null && item.tOperAd.tReferral != null) {
                        shareCount = item.tOperAd.tReferral.iShareNum;
                    }
                    helper.setText(R.id.share_count_tv, formatShareCount(shareCount));
                    coverIv.getLayoutParams().height = coverHeight;

                    coverUrl = item.tOperAd.sCoverUrl;
                } else {
                    // Other operation items show their title instead of the share count; iType 1
                    // and 0 pick different title backgrounds, and other types keep whatever
                    // background the recycled view had.
                    helper.setGone(R.id.share_count_ll, false);
                    helper.setGone(R.id.ad_title_tv, true);
                    helper.setText(R.id.ad_title_tv, item.tOperAd.sTitle);
                    coverIv.getLayoutParams().height = coverHeight;
                    coverUrl = item.tOperAd.sCoverUrl;
                    if (item.tOperAd.iType == 1) {
                        helper.setBackgroundRes(R.id.ad_title_tv, R.drawable.video_list_sexy_lady_title_bg);
                    } else if (item.tOperAd.iType == 0) {
                        helper.setBackgroundRes(R.id.ad_title_tv, R.drawable.video_list_item_ad_title_bg);
                    }
                }
            } else if (itemType == 0) {
                if (item.tVideo != null && item.tVideo.iHeight > 0 && item.tVideo.iWidth > 0) {
                    coverHeight = (int) (columnWidth * (1.0f * item.tVideo.iHeight / item.tVideo.iWidth));
                }
                helper.setVisible(R.id.share_count_ll, true);
                helper.setGone(R.id.ad_title_tv, false);
                helper.setText(R.id.share_count_tv, formatShareCount(item.iShareNum));
                coverIv.getLayoutParams().height = coverHeight;
                coverUrl = item.tVideo.sCoverUrl;
            }
            ImageLoader2.with(context).load(coverIv, coverUrl, PlaceholderColors.INSTANCE.randomPlaceholderColor());
        } catch (Exception e) {
            Logger2.d("VideoListAdapter", e);
            helper.itemView.setVisibility(View.GONE);
        }
    }


    /**
     * For example, 999 gives "999", 1234 gives "1.2k" and 15000 gives "15.0k".
     */
    public final String formatShareCount(int shareCount) {
        if (shareCount < 1000) {
            return String.valueOf(shareCount);
        } else {
            return String.format("%.1fk", shareCount / 1000f);
        }
    }

    /**
     * Merges a batch through dedupeMoments, with reset deciding whether the current list is
     * replaced or extended, then installs the result and reports whether anything useful arrived.
     */
    public boolean replaceMoments(@NonNull Collection<? extends MomentWrap> moments, boolean reset) {
        List<MomentWrap> target = MomentFilter.INSTANCE.dedupeMoments(reset,
                moments == null ? null : (List<MomentWrap>) moments,
                this.getData() == null ? new ArrayList<>() : this.getData(), momentIds, adKeys);
        // Read before setNewData replaces the list, so it holds the size before the merge.
        final int preCount = getData().size();
        setNewData(target);
        // A reset always counts as data. An appended page counts only when the batch was non-empty
        // and the size changed; for example, 20 items plus 10 duplicates stays at 20 and returns
        // false.
        if (reset) {
            return true;
        } else {
            // 是否有数据
            return !moments.isEmpty() && preCount != target.size();
        }
    }

    @Override
    public final void setNewData(@Nullable List<MomentWrap> data) {
        // Cleared and rebuilt on every call so they match exactly the list passed in: lMomId for
        // type 0, the operation timestamp for type 1, and the platform ad's hashCode for type 2.
        momentIds.clear();
        adKeys.clear();
        if (data != null) {
            for (MomentWrap wrap : data) {
                if (wrap.iWrapType == 0) {
                    momentIds.add(wrap.lMomId);
                } else if (wrap.iWrapType == 1) {
                    if (wrap.tOperAd != null) {
                        adKeys.add(String.valueOf(wrap.tOperAd.lTimestamp));
                    }
                } else if (wrap.iWrapType == 2) {
                    if (wrap.tPlatAd != null) {
                        adKeys.add("" + wrap.tPlatAd.hashCode());
                    }
                }
            }
        }
        super.setNewData(data);
    }
}
