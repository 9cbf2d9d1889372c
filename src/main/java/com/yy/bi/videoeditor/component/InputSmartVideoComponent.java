/*
 * Builds an editor input row where the user picks several mp4 clips, sees them as a horizontal
 * thumbnail list, and can drag to reorder, replace or crop each one. inflateViews must run first:
 * it creates the views and calls initRecycler, which sets up the shared resources list and adapter
 * that bindInputBean, the click handlers and onActivityResult all use. A tap on the root view
 * reads a segment JSON into startMs and endMs, then opens the multi-picker with one crop option
 * per multi-path entry. onActivityResult routes results by request code: the component id replaces
 * the whole list, while the sub id and 1009 overwrite the slot at replaceIndex. Each accepted
 * change ends with deactivate.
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
import app.widget.DragCallback;
import app.widget.DragListener;
import app.util.DensityUtil2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.media.util.FileUtils;

public class InputSmartVideoComponent extends BaseInputComponent<String> {

    public View rootView;
    public TextView titleView;
    public ImageView chooseView;
    public RecyclerView gridView;
    /**
     * Thumbnail width in pixels, used only to scroll the list to its end after a new pick.
     */
    public int itemSize = DensityUtil2.dp2px(64);
    /**
     * Slot chosen by the last item tap; crop and single-pick results overwrite this index, so it
     * must be set before either is started. Stays -1 until the first tap.
     */
    public int replaceIndex = -1;
    public ResourceAdapter adapter;
    /**
     * Backing list read by the adapter on every call; a picker result replaces the whole list
     * rather than editing it.
     */
    public List<UriResource> resources;
    /**
     * Output file of the pending crop, set in onCropClick and read back when the sub-id result
     * arrives.
     */
    public String tempPath;
    /** Segment range in milliseconds, passed to the media picker. */
    public int startMs;
    /**
     * Set only by loadSegmentRange, so it stays 0 when no segment file exists.
     */
    public int endMs;

    public InputSmartVideoComponent(@NonNull Context context, @NonNull ViewGroup viewGroup, int id) {
        super(context, viewGroup, id);
    }

    /**
     * The range is loaded first because pickMultipleMedia passes startMs and endMs to the picker.
     */
    private void onChooseClick(View v) {
        loadSegmentRange();
        pickMultipleMedia();
    }

    /**
     * Current paths are passed so the picker can show what is already chosen. For each multi-path
     * entry, a zero width, height or maxLength falls back to the input bean's value: an entry
     * width of 0 with a bean width of 720 gives aspectX and outputX of 720. A mask is resolved
     * against the key only when non-empty.
     */
    public final void pickMultipleMedia() {
        ArrayList<String> currentPaths = new ArrayList<>();
        for (UriResource uriResource : resources) {
            currentPaths.add(uriResource.getUri().getPath());
        }
        ArrayList<MediaCropOption> cropOptions = new ArrayList<>();
        for (InputMultiBean path : getInputBean().getMultiPath()) {
            MediaCropOption mediaCropOption = new MediaCropOption();
            mediaCropOption.aspectX = path.width == 0 ? getInputBean().width : path.width;
            mediaCropOption.aspectY = path.height == 0 ? getInputBean().height : path.height;
            mediaCropOption.outputX = path.width == 0 ? getInputBean().width : path.width;
            mediaCropOption.outputY = path.height == 0 ? getInputBean().height : path.height;
            if (path.mask != null && !path.mask.isEmpty()) {
                mediaCropOption.maskFilePath = VideoEditOptions.getResAbsolutePath(getKey(), path.mask);
            }
            mediaCropOption.maxLength = path.maxLength == 0 ? getInputBean().maxLength : path.maxLength;
            mediaCropOption.aspectRatioType = path.aspectRatioType;
            cropOptions.add(mediaCropOption);
        }
        // Request code getId routes the result to the first branch of onActivityResult; only mp4
        // files are offered.
        getMediaPicker().startMediaPickerForResult(getFragment(), startMs, endMs, new String[] {"mp4"},
                3, getId(), true, false, 1, 10,
                currentPaths, cropOptions);
    }

    /**
     * Paths ending in .mp4 go to the video cropper, all others to the image cropper, and both
     * report back under getSubId. A missing file shows a toast and starts no cropper.
     */
    public final void cropResource(int width, int ht, int maxLength, Uri uri, String temp) {
        if (FileUtils.fileExists(uri.getPath())) {
            if (isMp4Path(uri.getPath())) {
                getMediaPicker().startVideoCropperForResult(getFragment(), uri.getPath(), temp, maxLength, width, ht,
                        0, 3, false, getSubId());
            } else {
                VEImageCropperActivity.CropOption option = new VEImageCropperActivity.CropOption();
                option.aspectX = width;
                option.aspectY = ht;
                option.outputX = width;
                option.outputY = ht;
                // The extension check ignores case: a .jpg source gets format 2, anything else
                // format 1.
                if (uri.getPath().toLowerCase().endsWith(".jpg")) {
                    option.outputFormat = 2;
                } else {
                    option.outputFormat = 1;
                }
                File tmpFile = new File(temp);
                VEImageCropperActivity.start(getFragment(), uri, Uri.fromFile(tmpFile), option, getSubId());
            }
        } else {
            JalveVan.getInstance().getToast().showResId(R.string.video_editor_str_error_for_file_no_exist);
        }
    }

    /**
     * Reads the file in 1024-char chunks into one string and parses it as a JSON object. A missing
     * file, read error or bad JSON prints the stack trace and returns null, and finally closes the
     * reader when one was opened.
     */
    public final JSONObject readJsonFile(String path) {
        FileReader cfgFile = null;
        try {
            cfgFile = new FileReader(path);
            char[] buf = new char[1024];
            StringBuilder stringBuilder = new StringBuilder();
            int len;
            while ((len = cfgFile.read(buf)) > 0) {
                stringBuilder.append(buf, 0, len);
            }
            String data = stringBuilder.toString();
            cfgFile.close();
            return new JSONObject(data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (cfgFile != null) {
                try {
                    cfgFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public List<UriResource> getResources() {
        return resources;
    }

    /**
     * Creates a fresh empty list each call, so calling it again drops any picked clips.
     */
    public final void initRecycler() {
        resources = new ArrayList<>();
        adapter = new ResourceAdapter();
        LinearLayoutManager manager = new LinearLayoutManager(getAppContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        gridView.setLayoutManager(manager);
        gridView.setAdapter(adapter);
    }


    /**
     * Checks only the extension, ignoring case; null gives false.
     */
    public final boolean isMp4Path(String path) {
        return path != null && path.toLowerCase().endsWith(".mp4");
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void bindInputBean(@NonNull InputBean inputBean) {
        // A title containing %d gets the entry count, so "Add %d clips" with three entries shows
        // "Add 3 clips".
        if (inputBean.title.contains("%d")) {
            titleView.setText(String.format(inputBean.title, inputBean.getMultiPath().size()));
        } else {
            titleView.setText(inputBean.title);
        }

        // With one entry the list is pinned to the parent's end at wrap width and no
        // ItemTouchHelper is attached, so items cannot be dragged. With more, DragCallback
        // forwards gestures to the adapter's DragListener methods.
        if (inputBean.getMultiPath().size() == 1) { //single, disabled drag
            RelativeLayout.LayoutParams lp =  (RelativeLayout.LayoutParams)gridView.getLayoutParams();
            lp.topMargin = 0;
            lp.leftMargin = 0;
            lp.rightMargin = -DensityUtil2.dpToPx(12);
            lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            lp.addRule(RelativeLayout.ALIGN_PARENT_END);
        } else {
            DragCallback mCallback = new DragCallback(adapter);
            ItemTouchHelper helper = new ItemTouchHelper(mCallback);
            helper.attachToRecyclerView(gridView);
        }
        // loadSegmentRange overwrites this when a segment file exists.
        this.startMs = inputBean.maxLength;
    }

    @Override
    public void initListeners(@NonNull final Context context) {
        View.OnClickListener listener = v -> {
            onChooseClick(v);
        };
        rootView.setOnClickListener(listener);
    }

    @Override
    public boolean onBackPressed(boolean tips) {
        // Passes when at least one clip is chosen or validation is ignored; otherwise shows the
        // bean's tips only when asked and returns false.
        if (resources != null && resources.size() != 0 || getInputBean().ignoreValid) {
            return true;
        }
        if (getInputBean() != null && tips) {
            JalveVan.getInstance().getToast().showText(getInputBean().tips);
        }
        return false;
    }

    /**
     * The smallest and largest second values in "segments" become the start and end in
     * milliseconds: [1.5, 4.2, 3.0] gives 1500 and 4200. With no file or unparsable JSON both
     * fields keep their values.
     */
    public final void loadSegmentRange() {
        String segmentPath = VideoEditOptions.getResAbsolutePath(getKey(),getInputBean().segmentRelativePath);
        if (FileUtils.fileExists(segmentPath)) {
            JSONObject jsonObject = readJsonFile(segmentPath);
            if (jsonObject == null) {
                return;
            }
            JSONArray slices = jsonObject.optJSONArray("segments");
            // Starting the minimum at MAX_VALUE lets the first value replace it. With an empty
            // array st stays MAX_VALUE, and the int cast clamps startMs to Integer.MAX_VALUE.
            double st = Double.MAX_VALUE;
            double end = 0;
            for (int i = 0; i < slices.length(); i++) {
                double sec = slices.optDouble(i);
                if (sec < st) {
                    st = sec;
                }
                if (sec > end) {
                    end = sec;
                }
            }
            this.startMs = (int)(st * 1000);
            this.endMs = (int)(end * 1000);
        }
    }

    @Override
    public void inflateViews(@NonNull LayoutInflater inflater, @NonNull ViewGroup viewGroup) {
        // The row is inflated unattached; the caller adds it through getView.
        rootView = inflater.inflate(R.layout.video_editor_input_resource,viewGroup, false);
        titleView = rootView.findViewById(R.id.title_tv);
        chooseView = rootView.findViewById(R.id.choose_tv);
        gridView = rootView.findViewById(R.id.choose_gridview);
        initRecycler();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Non-OK results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return false;
        }
        if (requestCode == getId()) {
            List<UriResource> uriResources = getMediaPicker().parseVideoResults(requestCode, resultCode, data);
            if (uriResources == null) {
                return false;
            }
            // The new list replaces the old one, and whether it is empty decides if the choose
            // prompt or the thumbnail list is shown.
            this.resources = uriResources;
            if (uriResources.size() > 0) {
                chooseView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            } else {
                chooseView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                // The scroll is posted 100 ms later, after the notified change, and moves by count
                // times itemSize pixels so the last thumbnail comes into view.
                gridView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gridView.scrollBy(resources.size() * itemSize, 0);
                    }
                }, 100);
            }
            if (getInputBean().getMultiPath().size() > 1) {
                titleView.setText(R.string.video_editor_multi_video_title);
            }
            deactivate();
            return true;
        } else if (requestCode == getSubId()) {
            // The cropped file at tempPath replaces the slot at replaceIndex.
            Uri temp = Uri.fromFile(new File(tempPath));
            resources.set(replaceIndex, new UriResource(temp, 10000));
            adapter.notifyDataSetChanged();
            deactivate();
            return true;
        } else if (requestCode == 1009) {
            List uri = getMediaPicker().parseImageResults(requestCode, resultCode, data);
            if (uri != null && !uri.isEmpty()) {
                ((List) resources).set(replaceIndex, uri.get(0));
                adapter.notifyDataSetChanged();
                deactivate();
                return true;
            }
        }
        return false;
    }

    /**
     * Binds a thumbnail per resource, opens a replace/crop popup on tap, and reorders the outer
     * list during drag gestures.
     */
    public class ResourceAdapter extends RecyclerView.Adapter<MultiResourceViewHolder> implements DragListener {

        /**
         * First from-index and last to-index of the current drag gesture; both are -1 when no drag
         * is in progress.
         */
        public int dragStart = -1;
        public int dragEnd = -1;

        /**
         * A position equal to the list size with minPathCount 1 reopens the multi-picker. Any
         * other position is stored in replaceIndex, and the popup's replace choice starts a single
         * pick while its crop choice starts a crop of that slot.
         */
        private void onItemClick(int position, MultiResourceViewHolder holder, View v) {
            if (position == resources.size() && getInputBean().minPathCount == 1) {
                pickMultipleMedia();
                return;
            }
            replaceIndex = position;
            ImagePopWindow imagePopWindow = new ImagePopWindow(getFragment().getContext(), holder.itemView);
            imagePopWindow.setClickListener(new ImagePopWindow.ImageClickListener() {
                @Override
                public void onReplaceClick() {
                    pickSingleVideo();
                }

                @Override
                public void onCropClick() {
                    Uri uri = resources.get(position).getUri();
                    InputMultiBean path;
                    // Items beyond the multi-path list get a default bean with zero sizes, so the
                    // input bean's width, height and maxLength apply.
                    if (getInputBean().getMultiPath().size() > position) {
                        path = getInputBean().getMultiPath().get(position);
                    } else {
                        path = new InputMultiBean(uri.getPath(), 0, 0, true, null, false, "", 0, 3, "");
                    }
                    // The name includes the URI hash and position, so each item writes its own
                    // file under the key's resource directory.
                    tempPath = VideoEditOptions.getResAbsolutePath(getKey(),
                            "/tmp_img_abc_ttt_" + uri.hashCode() + "_" + position + ".mp4");
                    int width = path.width == 0 ? getInputBean().width : path.width;
                    int ht = path.height == 0 ? getInputBean().height : path.height;
                    int maxLength = path.maxLength == 0 ? getInputBean().maxLength : path.maxLength;
                    cropResource(width, ht, maxLength, uri, tempPath);
                }
            });
        }

        @Override
        public void onItemSelected(int index, View view) {

        }

        @Override
        public void onItemMoved(int from, int to) {
            // Adjacent swaps carry the item from one index to the other and shift the items
            // between by one: moving 0 to 2 on [A,B,C] gives [B,C,A].
            if (dragStart == -1) {
                dragStart = from;
            }
            dragEnd = to;
            if (from < to) {
                for (int i = from; i < to; i++) {
                    Collections.swap(resources, i, i + 1);
                }
            } else {
                for (int i = from; i > to; i--) {
                    Collections.swap(resources, i, i - 1);
                }
            }
            notifyItemMoved(from, to);
        }

        @Override
        public void onItemCleared(int index, View view) {
            // Only a gesture that ended at a different index than it started rebinds all rows and
            // calls deactivate; the indexes are then reset for the next drag.
            if (dragStart != dragEnd) {
                notifyDataSetChanged();
                deactivate();
            }
            dragStart = dragEnd = -1;
        }

        @Override
        public int getItemCount() {
            return resources.size();
        }

        @Override
        public void onBindViewHolder(@NonNull MultiResourceViewHolder holder, int position) {
            ImageView mImageView = holder.mImageView;
            // The listener captures the position at bind time, which is why moves notify the
            // adapter.
            mImageView.setOnClickListener(v -> onItemClick(position, holder, v));
            Glide.with(mImageView).load(resources.get(position).getUri()).centerCrop()
                    .into(mImageView);
        }

        @NonNull
        @Override
        public MultiResourceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(getAppContext()).inflate(R.layout.video_editor_item_simple_img, parent, false);
            return new MultiResourceViewHolder(convertView);
        }
    }

    /**
     * Opens the picker for one mp4 under request code 1009, which is handled by the last branch of
     * onActivityResult.
     */
    public final void pickSingleVideo(){
        getMediaPicker().startMediaPickerForResult(getFragment(), 0, new  String[] {"mp4"},
                3, 1009, false);
    }

    /**
     * Holds the thumbnail view and the edit-tip icon for one list row.
     */
    public static class MultiResourceViewHolder extends BaseViewHolder {
        public VeCornerImageView mImageView;
        public ImageView mImgEditTip;

        public MultiResourceViewHolder(View itemView) {
            super(itemView);
            mImageView =itemView.findViewById(R.id.img);
            mImgEditTip = itemView.findViewById(R.id.image_edit_tip_iv);
        }
    }
}
