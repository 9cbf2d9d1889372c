/*
 * Feeds a RecyclerView grid of local media, with an optional camera tile put first, and reports
 * taps together with the positions of thumbnails that failed to load. setData rebuilds the list
 * and clears recorded errors. onCreateViewHolder picks a photo or video layout from each item's
 * type, and onBindViewHolder fills it, deciding the checkbox, selection masks and cutout entry
 * from the flags set at construction. The selectedResources list drives isSelected for the video
 * disable masks and shrinks in remove. Each bound row stores its position as a view tag that the
 * shared onClick reads back before calling the listener with loadErrors.
 */
package app.resourceselector.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bi.baseapi.service.image.IImageService;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.yy.bimodule.resourceselector.R;
import com.yy.bimodule.resourceselector.resource.filter.SelectableFilter;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;
import com.yy.mobile.config.BasicConfig;

import app.glide.api.CacheOptions;
import app.ui.util.TimeFormatUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import tv.athena.core.axis.Axis;

/**
 * 资源网格（图片/视频）适配器
 */
public class ResourceAdapter extends RecyclerView.Adapter<ResourceAdapter.BaseViewHolder> implements View.OnClickListener {

    // 已选项目列表
    public ArrayList<LocalResource> selectedResources = new ArrayList<>();
    // 该适配器管理的数据列表
    public List<LocalResource> resources = new ArrayList<>();

    public OnItemClickListener itemClickListener;
    public LayoutInflater inflater;

    public List<SelectableFilter> filters;
    // 是否显示各个资源的勾选("选择")标签
    public boolean showCheckbox;
    // 是否是多选模式，用于控制在显示勾选框时，是否显示资源的禁用遮罩
    public boolean selectMode = false;

    // 加载图片失败回调时，收集失败的相关信息(pos:ex)
    public SparseArray<String> loadErrors = new SparseArray<>();

    // 使用媒体预览前缀来判断该媒体资源是否需要显示抠图入口,如果前缀为null，表示不需要判断
    public String pathPrefix;
    // 指定最后一次使用该功能的位置，超过该位置的图片，不显示抠图入口
    public int lastIndex;
    /**
     * When true, setData puts a camera tile first, shifting every resource position up by one.
     */
    public boolean showCamera = true;

    /**
     * Only the selected list's elements are copied; a null or empty list leaves nothing selected,
     * which isSelected treats as everything selected.
     */
    public ResourceAdapter(@NonNull Context context, @Nullable List<LocalResource> selectedResourceList, @Nullable List<SelectableFilter> selectableFilters, boolean showCheckbox, boolean showCamera, @Nullable String pathPrefix, int lastIndex) {
        this.inflater = LayoutInflater.from(context);
        this.filters = selectableFilters;
        this.showCheckbox = showCheckbox;
        this.showCamera = showCamera;
        this.pathPrefix = pathPrefix;
        this.lastIndex = lastIndex;

        if (selectedResourceList != null && selectedResourceList.size() > 0) {
            selectedResources.addAll(selectedResourceList);
        }
    }

    @Override
    public int getItemCount() {
        return resources == null ? 0 : resources.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type;
    }

    /**
     * Returns null for an empty list or for a position at or past the end.
     */
    public LocalResource getItem(int pos) {
        if (resources.isEmpty()) {

            return null;
        }
        if (pos < resources.size()) {

            return resources.get(pos);
        }

        return null;
    }

    // 给定的项目是否已选（没有已选项目时视为已选）
    public final boolean isSelected(LocalResource resource) {
        // With a non-empty selection, membership is tested by equals; for example a selection of a
        // and b gives true for b and false for c.
        if (selectedResources != null && selectedResources.size() > 0) {
            for (LocalResource selected : selectedResources) {
                if (selected.equals(resource)) {

                    return true;
                }
            }

            return false;
        }

        // An empty selection counts as selected, so video tiles get no disable mask before
        // anything is chosen.
        return true;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder baseViewHolder, final int position) {
        LocalResource resource = getItem(position);
        if (resource == null) {

            return;
        }

        // Position is re-tagged on each bind because recycled views keep their last tag and
        // onClick relies on it.
        baseViewHolder.itemView.setTag(R.id.base_view_holder_position, position);
        baseViewHolder.itemView.setOnClickListener(this);

        if (baseViewHolder instanceof PhotoViewHolder) {
            PhotoViewHolder viewHolder = (PhotoViewHolder) baseViewHolder;
            if (showCheckbox) {
                viewHolder.checkView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkView.setVisibility(View.GONE);
            }

            //设置照片选择遮罩
            viewHolder.mask.setVisibility(selectMode ? View.VISIBLE : View.GONE);

            // Loads the thumbnail with resource-only disk caching; the listener records each
            // failed load under this row's position, and returning false in both callbacks leaves
            // the normal display and error handling to the loader.
            Axis.Companion.getService(IImageService.class).universalLoadUrl(resource.path, viewHolder.thumbnail, R.color.placeholderDefault, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Appending an empty string turns the model into text and yields "null" when
                    // the model is null.
                    loadErrors.put(position, model + "");

                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                    return false;
                }
            }, false, false, new CacheOptions(false, DiskCacheStrategy.RESOURCE), true, -1);

            // Position 0 holds the camera tile when showCamera is set, so it gets a placeholder
            // background; other rows clear it because recycled views may still carry one.
            if (position == 0) {
                viewHolder.thumbnail.setBackgroundResource(R.color.placeholderDefault);
            } else {
                viewHolder.thumbnail.setBackground(null);
            }

            //判断该项是否显示抠图入口
            if (pathPrefix != null
                    && position < lastIndex) { //超过最后一次图片的位置，不显示抠图入口
                // Example with lastIndex 3: positions 0 to 2 whose path starts with pathPrefix get
                // the placeholder background, and only position 2 also shows the cutout entry and
                // mask; position 3 and beyond fall to the outer else.
                if (resource.path != null && resource.path.startsWith(pathPrefix)) {
                    //显示
                    viewHolder.thumbnail.setBackgroundResource(R.color.placeholderDefault);

                    if (position + 1 == lastIndex) {
                        viewHolder.cutoutEntry.setVisibility(View.VISIBLE);
                        viewHolder.cutoutMask.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.cutoutEntry.setVisibility(View.GONE);
                        viewHolder.cutoutMask.setVisibility(View.GONE);
                    }
                } else {
                    //不显示
                    viewHolder.thumbnail.setBackground(null);
                    viewHolder.cutoutEntry.setVisibility(View.GONE);
                    viewHolder.cutoutMask.setVisibility(View.GONE);
                }
            } else {
                // Hidden explicitly for every row that does not qualify, so a recycled view never
                // keeps a previous row's entry.
                viewHolder.cutoutEntry.setVisibility(View.GONE);
                viewHolder.cutoutMask.setVisibility(View.GONE);
            }

        } else if (baseViewHolder instanceof VideoViewHolder) {
            VideoViewHolder viewHolder = (VideoViewHolder) baseViewHolder;
            if (showCheckbox) {
                viewHolder.checkView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkView.setVisibility(View.GONE);
            }

            // Integer division truncates to whole seconds, so 61500 ms becomes 61 before
            // formatting.
            viewHolder.durationView.setText(TimeFormatUtils.formatDuration((int) (resource.durationMs / 1000)));
            // The disable mask appears only in select mode for a video outside a non-empty
            // selection; for example selectMode true, a selection holding only a, and resource b
            // gives a mask.
            boolean mask = (isSelected(resource) || !selectMode) ? false : true;
            viewHolder.disableMask.setVisibility(mask ? View.VISIBLE : View.GONE);

            Axis.Companion.getService(IImageService.class).universalLoadUrl(resource.path, viewHolder.thumbnail, R.color.placeholderDefault, true, true, new CacheOptions(false, DiskCacheStrategy.RESOURCE), true, -1);
        }
    }

    @Override
    @NonNull
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The view type comes from each item's type field through getItemViewType, so the camera
        // tile with type 1 inflates the photo layout and any other type gets the video layout.
        switch (viewType) {
            // 类型 1：图片（相机入口也使用该布局）
            case 1: {
                View view = inflater.inflate(R.layout.brs_item_pic, viewGroup, false);
                return new PhotoViewHolder(view);
            }
            default: {
                View view = inflater.inflate(R.layout.brs_item_video, viewGroup, false);
                return new VideoViewHolder(view);
            }
        }
    }

    /**
     * Clears the selection without notifying, so visible masks change only on the next bind.
     */
    public void clearSelected() {
        selectedResources.clear();
    }

    @Override
    public void onClick(View view) {
        Integer position = (Integer) view.getTag(R.id.base_view_holder_position);
        if (position != null && itemClickListener != null) {
            // Passes the live loadErrors map, so the listener sees the failures recorded by binds
            // so far, keyed by adapter position.
            itemClickListener.onItemClick(view, position, loadErrors);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 移除指定位置的条目
     */
    public void remove(int position) {
        // The item is fetched before removal so the same object can then be dropped from the
        // selection by equals.
        LocalResource r = resources.get(position);
        resources.remove(position);
        selectedResources.remove(r);
        notifyItemRemoved(position);
        // Rebinds the rows after the gap so their position tags shift down; removing index 1 from
        // 5 items rebinds positions 1 to 3.
        notifyItemRangeChanged(position, resources.size() - position);
    }

    public void setData(List<LocalResource> resources) {
        this.resources.clear();
        // Recorded error positions belong to the old list, so they are cleared along with it.
        loadErrors.clear();
        if (showCamera) {
            LocalResource camera = new LocalResource();
            camera.type = 1;
            // An android.resource URI naming the camera drawable lets the image service load it
            // like any other path.
            camera.path = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                    BasicConfig.getInstance().getAppContext().getPackageName() + "/" +
                    R.drawable.icon_multi_camera;
            this.resources.add(camera);
        }
        if (resources != null && resources.size() > 0) {
            this.resources.addAll(resources);
        }

        notifyDataSetChanged();
    }

    /**
     * Common parent so onBindViewHolder can branch on the concrete photo or video holder.
     */
    public abstract static class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class PhotoViewHolder extends BaseViewHolder {
        public final ImageView thumbnail;
        public final View mask;

        // 抠图入口
        public final View cutoutEntry;
        public final View cutoutMask;

        public final TextView checkView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail_img);
            mask = itemView.findViewById(R.id.photo_mask);
            checkView = itemView.findViewById(R.id.photo_check);

            cutoutEntry = itemView.findViewById(R.id.cutoutEntryBtn);
            cutoutMask = itemView.findViewById(R.id.cutoutEntryMaskView);
        }
    }

    public static class VideoViewHolder extends BaseViewHolder {
        public final ImageView thumbnail;
        public final TextView durationView;
        public final TextView checkView;
        public final View disableMask;

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.video_thumbnail);
            disableMask = itemView.findViewById(R.id.disable_mask);
            checkView = itemView.findViewById(R.id.photo_check);
            durationView = itemView.findViewById(R.id.resource_duration_tv);
        }
    }

    /**
     * Does nothing with the given RecyclerView.
     */
    public void attachRecyclerView(RecyclerView rv) {
        // 无需处理
    }
}
