/*
 * Shows a horizontal strip of video thumbnails, one per slot in the input bean's multi-path list,
 * plus an add tile while slots remain empty. Picking goes through the media picker under request
 * code getId(). Tapping a filled tile records selectedIndex and opens a popup. Its replace action
 * starts the picker with code 1009, and its crop action stores outputPath and starts a video or
 * image cropper under getSubId(). onActivityResult routes each code back, writes into mResources
 * and refreshes the adapter, while drag gestures (multi-slot only) reorder mResources in place
 * through the adapter's DragListener callbacks.
 */
package com.yy.bi.videoeditor.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.cropper.VEImageCropperActivity;
import com.yy.bi.videoeditor.mediapicker.MediaCropOption;
import com.yy.bi.videoeditor.mediapicker.UriResource;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.pojo.InputMultiBean;
import com.yy.bi.videoeditor.widget.ImagePopWindow;
import com.yy.bi.videoeditor.widget.VeCornerImageView;

import app.jalvevan.JalveVan;
import app.media.util.MediaResourceKt;
import app.widget.DragCallback;
import app.widget.DragListener;
import app.util.DensityUtil2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 支持单视频和多视频 不支持多图片
 */
public class InputMultiVideoComponent extends BaseInputComponent<ArrayList> {
    /**
     * Live list behind the adapter; created empty in initRecyclerView and later replaced by
     * reference in updateResources, so getResourceList returns whichever list is current.
     */
    public List<UriResource> mResources;
    public View rootView;
    public TextView titleView;
    public ImageView chooseView;
    public RecyclerView recyclerView;
    public MultiResourceAdapter adapter;
    /**
     * Copied from the bean's maxLength in bindInputBean and passed as the length limit to the
     * multi-slot picker.
     */
    public int maxLength;
    public int minLength;
    /**
     * Thumbnail width converted to pixels, used to compute the scroll offset after the list
     * updates.
     */
    public int thumbSize = DensityUtil2.dp2px(64.0F);

    /**
     * Index of the tile last tapped; -1 until onItemClick sets it, and both the crop and the
     * replace result branches write into this index.
     */
    public int selectedIndex = -1;
    /**
     * Crop destination set just before a crop starts and read back when the getSubId() result
     * arrives, so it must hold its value across the round trip to the cropper.
     */
    public String outputPath;

    /**
     * Positions 0..size-1 are resources and position size is the add tile when one is shown; also
     * receives the drag callbacks wired up in bindInputBean.
     */
    public class MultiResourceAdapter extends  RecyclerView.Adapter<MultiResourceViewHolder> implements DragListener {


        /**
         * Start and latest target of the current drag gesture; -1 means no drag is in progress.
         */
        private int fromPosition = -1;
        private int toPosition = -1;


        @Override
        public void onItemMoved(int fromPosition, int toPosition) {
            // Keeps the add tile last: when it is shown and the drop target is on or past it, the
            // target moves back one so a resource never lands after the add tile.
            if (mResources.size() < getInputBean().getMultiPath().size() && toPosition >= mResources.size()){
                toPosition = toPosition - 1;
            }

            // Only the first move of a gesture sets the start, so onItemCleared can compare where
            // the drag began with where it finally ended.
            if (this.fromPosition == -1){
                this.fromPosition = fromPosition;
            }
            this.toPosition = toPosition;

            // Shifts the item by adjacent swaps; moving 0 to 2 in [A, B, C] swaps (0,1) then
            // (1,2), giving [B, C, A].
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(mResources, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(mResources, i, i - 1);
                }
            }
            notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onItemSelected(int position, View itemView) {
        }

        @Override
        public void onItemCleared(int position, View itemView) {
            // Click listeners capture the position they were bound at, so after a real move the
            // full rebind refreshes them; a drag that returns to its start skips this. The
            // sentinels then reset so the next gesture records a fresh start.
            if(fromPosition != toPosition){
                notifyDataSetChanged();
                InputMultiVideoComponent.this.deactivate();
            }
            this.fromPosition = -1;
            this.toPosition = -1;
        }

        @Override
        public int getItemCount() {
            // One extra tile for adding appears while fewer resources exist than slots; with 2 of
            // 3 slots filled the count is 3.
            if (mResources.size() < getInputBean().getMultiPath().size()){
                return mResources.size() + 1;
            } else {
                return mResources.size();
            }
        }

        @Override
        public void onBindViewHolder(@NonNull MultiResourceViewHolder holder, int position) {
            ImageView imageView = holder.mImageView;

            // The lambda captures the bind-time position, which goes stale after drag moves until
            // the list is rebound.
            imageView.setOnClickListener(v -> {
                onItemClick(position, holder, v);
            });
            // The position equal to the resource count is the add tile, drawn with the add
            // drawable and the edit hint hidden; resource tiles load their URI center-cropped with
            // the hint shown.
            if (position == mResources.size()) {
                if (getInputBean() == null || getInputBean().getMultiPath().size() != mResources.size()) {
                    imageView.setBackground(getAppContext().getResources().getDrawable(R.drawable.video_editor_img_add_normal));
                    Glide.with(imageView.getContext())
                            .load(getAppContext().getResources().getDrawable(R.drawable.video_editor_ic_choose_img_add))
                            .into(imageView);
                    holder.mImgEditTip.setVisibility(View.GONE);
                } else {
                    imageView.setBackground(null);
                    imageView.setImageDrawable(null);
                }
            } else {
                Glide.with(imageView)
                        .load(mResources.get(position).getUri())
                        .centerCrop()
                        .into(imageView);
                holder.mImgEditTip.setVisibility(View.VISIBLE);
            }
        }

        @NonNull
        @Override
        public MultiResourceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getAppContext()).inflate(R.layout.video_editor_item_simple_img, parent, false);
            return new MultiResourceViewHolder(v);
        }


        /**
         * The add tile opens the picker only while slots remain; any other tile becomes the
         * selection and gets a popup offering replace or crop.
         */
        private void onItemClick(int position, MultiResourceViewHolder holder, View view) {
            if (position == getResourcesOf(InputMultiVideoComponent.this).size()
                    && getResourcesOf(InputMultiVideoComponent.this).size() < getInputBean().getMultiPath().size()) {
                // 选择一个视频
                onAddItemClicked(InputMultiVideoComponent.this);
            } else {
                // 裁剪
                selectedIndex = position;
                // 谈窗
                ImagePopWindow popWindow = new ImagePopWindow(getFragment().getContext(), holder.itemView);

                popWindow.setClickListener(new ImagePopWindow.ImageClickListener() {
                    @Override
                    public void onReplaceClick() {
                        replaceCurrentItem(InputMultiVideoComponent.this);
                    }

                    @Override
                    public void onCropClick() {
                        // Per-slot width, height and maxLength fall back to the bean-level values
                        // when the slot leaves them at 0.
                        InputMultiBean inputBean = getInputBean().getMultiPath().get(position);
                        Uri uri = ((UriResource) getResourcesOf(InputMultiVideoComponent.this).get(position)).getUri();
                        int outputWidth = (inputBean.width == 0) ? getInputBean().width : inputBean.width;
                        int outputHeight = (inputBean.height == 0) ? getInputBean().height : inputBean.height;
                        int maxLength = inputBean.maxLength == 0 ? getInputBean().maxLength : inputBean.maxLength;
                        // A path ending in .mp4 in any case goes to the video cropper, anything
                        // else to the image cropper with a .png target. The file name joins the
                        // URI hash and the position, so different sources and slots get separate
                        // files in the bean's resource directory.
                        if (checkMp4Path(InputMultiVideoComponent.this, uri.getPath())) {
                            setOutputPath(InputMultiVideoComponent.this, VideoEditOptions.getResAbsolutePath(getKey(), "/tmp_img_abc_ttt_" + uri.hashCode() + "_" + position + ".mp4"));
                            cropVideo(InputMultiVideoComponent.this, outputWidth, outputHeight, maxLength, uri, getOutputPath(InputMultiVideoComponent.this));
                        } else {
                            setOutputPath(InputMultiVideoComponent.this, VideoEditOptions.getResAbsolutePath(getKey(), "/tmp_img_abc_ttt_" + uri.hashCode() + "_" + position + ".png"));
                            cropImage(InputMultiVideoComponent.this, outputWidth, outputHeight, uri, getOutputPath(InputMultiVideoComponent.this));
                        }
                    }
                });


            }

        }

    }

    /**
     * Static forwarders that give the inner adapter and listeners access to instance members; each
     * one delegates or reads or writes a single field.
     */
    public static void replaceCurrentItem(InputMultiVideoComponent inputMultiVideoComponent) {
        inputMultiVideoComponent.pickReplacementVideo();
    }

    public static boolean checkMp4Path(InputMultiVideoComponent inputMultiVideoComponent, String path) {
        return inputMultiVideoComponent.isMp4Path(path);
    }

    public static void cropVideo(InputMultiVideoComponent inputMultiVideoComponent, int outputWidth, int outputHeight, int maxLength, Uri uri, String path) {
        inputMultiVideoComponent.startVideoCrop(outputWidth, outputHeight, maxLength, uri, path);
    }

    public static String getOutputPath(InputMultiVideoComponent inputMultiVideoComponent) {
        return inputMultiVideoComponent.outputPath;
    }

    public static String setOutputPath(InputMultiVideoComponent inputMultiVideoComponent, String path) {
        return inputMultiVideoComponent.outputPath = path;
    }

    public static void cropImage(InputMultiVideoComponent inputMultiVideoComponent, int outputWidth, int outputHeight, Uri uri, String path) {
        inputMultiVideoComponent.startImageCrop(outputWidth, outputHeight, uri, path);
    }

    public InputMultiVideoComponent(@NonNull Context context, @NonNull ViewGroup parent, int id) {
        super(context, parent, id);
    }

    @Override
    public void inflateViews(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // initRecyclerView must follow the view lookups because it configures recyclerView.
        rootView = inflater.inflate(R.layout.video_editor_input_resource, parent, false);
        titleView = rootView.findViewById(R.id.title_tv);
        chooseView = rootView.findViewById(R.id.choose_tv);
        recyclerView = rootView.findViewById(R.id.choose_gridview);
        initRecyclerView();
    }

    /**
     * Holds the thumbnail and the edit hint icon whose visibility onBindViewHolder toggles.
     */
    public static class MultiResourceViewHolder extends BaseViewHolder {
        public VeCornerImageView mImageView;
        public ImageView mImgEditTip;

        public MultiResourceViewHolder(View v) {
            super(v);
            mImageView = v.findViewById(R.id.img);
            mImgEditTip = v.findViewById(R.id.image_edit_tip_iv);
        }
    }

    public static List getResourcesOf(InputMultiVideoComponent inputMultiVideoComponent) {
        return inputMultiVideoComponent.mResources;
    }

    public static int getThumbSize(InputMultiVideoComponent inputMultiVideoComponent) {
        return inputMultiVideoComponent.thumbSize;
    }

    public static RecyclerView getRecyclerView(InputMultiVideoComponent inputMultiVideoComponent) {
        return inputMultiVideoComponent.recyclerView;
    }

    public static void onAddItemClicked(InputMultiVideoComponent inputMultiVideoComponent) {
        inputMultiVideoComponent.startMediaPicker();
    }

    public static int setSelectedIndex(InputMultiVideoComponent inputMultiVideoComponent, int position) {
        return inputMultiVideoComponent.selectedIndex = position;
    }


    private void onRootClick(View v) {
        // onBeforeAction runs first as a hook for subclasses; it does nothing here.
        onBeforeAction();
        startMediaPicker();
    }

    public void onBeforeAction() {

    }

    /**
     * 启动媒体选择，并且自动完成视频裁剪
     */
    public final void startMediaPicker() {
        // More than one slot: the multi-select picker receives the paths of the current selection
        // and one crop option per slot, whose aspect and output size come from the slot or from
        // the bean when the slot gives 0.
        if (getInputBean().getMultiPath() != null && getInputBean().getMultiPath().size() > 1) {
            ArrayList<String> lastMediaPaths = new ArrayList<>();
            for (UriResource uriResource : mResources) {
                lastMediaPaths.add(uriResource.getUri().getPath());
            }
            ArrayList<MediaCropOption> mCropOption = new ArrayList<>();
            for (InputMultiBean inputMultiBean : getInputBean().getMultiPath()) {
                MediaCropOption mediaCropOption = new MediaCropOption();
                mediaCropOption.aspectX = inputMultiBean.width == 0 ? getInputBean().width : inputMultiBean.width;
                mediaCropOption.aspectY = inputMultiBean.height == 0 ? getInputBean().height : inputMultiBean.height;
                mediaCropOption.outputX = inputMultiBean.width == 0 ? getInputBean().width : inputMultiBean.width;
                mediaCropOption.outputY = inputMultiBean.height == 0 ? getInputBean().height : inputMultiBean.height;
                // A mask is resolved against the resource directory only when the slot names a
                // non-empty one.
                if (inputMultiBean.mask != null && !inputMultiBean.mask.isEmpty()) {
                    mediaCropOption.maskFilePath = VideoEditOptions.getResAbsolutePath(getKey(), inputMultiBean.mask);
                }
                mediaCropOption.maxLength = inputMultiBean.maxLength == 0 ? getInputBean().maxLength : inputMultiBean.maxLength;
                mediaCropOption.aspectRatioType = inputMultiBean.aspectRatioType;
                mCropOption.add(mediaCropOption);
            }
            getMediaPicker().startMediaPickerForResult(getFragment(), maxLength, minLength, new String[]{"mp4"}, 3,
                    getId(), true, getInputBean().minPathCount == getInputBean().getMultiPath().size(),
                    getInputBean().minPathCount, getInputBean().getMultiPath().size(), lastMediaPaths, mCropOption);
        } else {
            // One slot, or no slot list: a plain picker limited by the bean's maxLength, with
            // results arriving under getId() like the multi-slot branch.
            getMediaPicker().startMediaPickerForResult(getFragment(), getInputBean().maxLength, new String[]{"mp4"}, 3,
                    getId(), false);
        }
    }

    /**
     * The result returns under getSubId(), which onActivityResult treats as a finished crop.
     */
    public final void startVideoCrop(int outputWidth, int outputHeight, int maxLength, Uri uri, String outputPath) {
        getMediaPicker().startVideoCropperForResult(
                getFragment(), uri.getPath(),
                outputPath, maxLength,
                outputWidth, outputHeight,
                0, 3, false, getSubId());
    }

    public final void startImageCrop(int outputWidth, int outputHeight, Uri sourcePath, String outputPath) {
        VEImageCropperActivity.CropOption option = new VEImageCropperActivity.CropOption();
        // Aspect equals output size, so the crop box keeps the output ratio; a 720x1280 slot crops
        // at 9:16 and writes 720x1280. The result also returns under getSubId().
        option.aspectX = outputWidth;
        option.aspectY = outputHeight;
        option.outputX = option.aspectX;
        option.outputY = option.aspectY;
        option.outputFormat = 1;
        VEImageCropperActivity.start(getFragment(), sourcePath, Uri.fromFile(new File(outputPath)), option, getSubId());
    }

    public final void initRecyclerView() {
        // Creates the empty list before attaching the adapter so getItemCount has something to
        // read before any resources load.
        mResources = new ArrayList<>();
        adapter = new MultiResourceAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getAppContext());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initListeners(@NonNull Context context) {
        View.OnClickListener listener = v -> {
            onRootClick(v);
        };

        rootView.setOnClickListener(listener);
    }

    @Override
    public boolean onBackPressed(boolean popup) {
        // Blocks leaving by returning false when nothing is picked and the bean does not set
        // ignoreValid; the bean's tips toast appears only when popup is true.
        if ((mResources == null || mResources.size() == 0)
                && (!getInputBean().ignoreValid)
        ) {

            if (getInputBean() != null && popup) {
                JalveVan.getInstance().getToast().showText(getInputBean().tips);
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void bindInputBean(@NonNull InputBean inputBean) {
        // A title containing %d is formatted with the slot count, so "Select %d clips" with 3
        // slots becomes "Select 3 clips".
        if (inputBean.title.contains("%d")) {
            titleView.setText(String.format(inputBean.title, inputBean.getMultiPath().size()));
        } else {
            titleView.setText(inputBean.title);
        }
        // One slot: the list wraps its content, aligns to the parent end with a -12dp right margin
        // and gets no drag helper. More slots: an ItemTouchHelper with a DragCallback wrapping the
        // adapter, so drags reach onItemMoved and onItemCleared.
        if (inputBean.getMultiPath().size() == 1) {
            RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) recyclerView.getLayoutParams());
            params.topMargin = 0;
            params.leftMargin = 0;
            params.rightMargin = -DensityUtil2.dip2px(12.0F);
            params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
        } else {
            DragCallback callback = new DragCallback(adapter);
            ItemTouchHelper helper = new ItemTouchHelper(callback);
            helper.attachToRecyclerView(recyclerView);
        }
        this.maxLength = inputBean.maxLength;
        loadResources();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results, such as a cancelled picker, are reported unhandled and leave the state
        // unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return false;
        }

        if (requestCode == getId()) {
            // A picker result replaces the whole list; a null parse result is reported as
            // unhandled.
            List<UriResource> list = getMediaPicker().parseVideoResults(requestCode, resultCode, data);
            if(list == null){
                return false;
            }
            updateResources(list, true);
        } else if (requestCode == getSubId()) {  // 裁剪完成
            // A crop result replaces only the selected slot with the file at outputPath, relying
            // on selectedIndex and outputPath set by the crop action in onItemClick.
            final Uri outptuUri = Uri.fromFile(new File(outputPath));
            mResources.set(selectedIndex, new UriResource(outptuUri, 10000L));
            adapter.notifyDataSetChanged();
            deactivate();
        } else if(requestCode == 1009) {  // 替换
            // 1009 is the code pickReplacementVideo starts with; the first parsed item replaces
            // the selected slot.
            List list = getMediaPicker().parseImageResults(requestCode, resultCode, data);
            if (list == null) {
                return false;
            }
            ((List) mResources).set(selectedIndex, list.get(0));
            adapter.notifyDataSetChanged();
            deactivate();
        } else {
            return false;
        }
        return true;
    }

    public final boolean isMp4Path(String path) {
        // "/x/clip.MP4" gives true, "/x/pic.png" false, and null false.
        return path != null && path.toLowerCase().endsWith(".mp4");
    }


    public final void updateResources(List<UriResource> resources, Boolean deactivate) {
        mResources = resources;
        // An empty list shows the chooser and hides the strip; otherwise the reverse.
        if (mResources.size() > 0) {
            chooseView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            chooseView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // The scroll runs after a 100 ms delay so that the new items are laid out first. The
            // offset is the item count times thumbSize; 3 items at 64dp scroll by 192dp, which the
            // list clamps at its end.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollBy(getResourcesOf(InputMultiVideoComponent.this).size() * thumbSize, 0);
                }
            }, 100L);

        }
        // With several slots this fixed title replaces the one set in bindInputBean, including any
        // %d text.
        if (getInputBean().getMultiPath().size() > 1) {
            titleView.setText(R.string.video_editor_multi_video_title);
        }
        // loadResources passes false for the initial restore, while picker results pass true.
        if (deactivate) {
            deactivate();
        }
    }


    /**
     * 替换当前位置上的视频
     */
    public final void pickReplacementVideo() {
        // Relies on selectedIndex set by a tile click. Passes the selected clip's duration,
        // truncated to int, in the argument position where the single-slot picker passes the
        // bean's maxLength; results come back under 1009.
        getMediaPicker().startMediaPickerForResult(getFragment(), (int) mResources.get(selectedIndex).getDuration(), new String[]{"mp4"}, 3,
                1009, false);
    }


    /**
     * Returns the live list, not a copy; getResources2 does the same.
     */
    public List<UriResource> getResourceList() {
        return mResources;
    }

    public final void loadResources() {
        // Reads a preset selection from the bean; a null or empty result leaves the current list
        // and views untouched, and the restore does not deactivate.
        List<UriResource> list = MediaResourceKt.parseMultiSelectData(getInputBean());

        if (list != null && list.size() > 0) {
            updateResources(list, false);
        }
    }


    public List<UriResource> getResources2() {
        return mResources;
    }
}
