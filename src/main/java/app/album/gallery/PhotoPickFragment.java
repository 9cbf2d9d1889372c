/*
 * Shows photos from PhotoLoader as a grid for picking and returns the choice to the launching
 * activity. The fragment reads its mode flags and limits from its arguments or saved state and
 * builds a PhotoPickAdapter. It fills the adapter from the loader's cache, from initialPhotos, or
 * from PhotoLoader callbacks. The adapter packs several photos into each ListView row and tracks
 * selection in three lists: selectedPaths (paths to mark), sortedPaths (check order in touch-sort
 * mode) and externalPaths (selected paths not among the given photos). Taps open a preview, choose
 * a single photo or toggle checkboxes, and the fragment turns preview, camera and album-picker
 * results back into adapter updates.
 */
package app.album.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bi.baseui.basecomponent.BaseFragment;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.localvideo.photopick.AlbumInfo;
import com.bi.minivideo.main.camera.localvideo.photopick.AlbumPickActivity;
import com.bi.minivideo.main.camera.localvideo.photopick.PhotoInfo;
import com.bi.minivideo.main.camera.localvideo.photopick.PhotoPickActivity;
import com.bi.minivideo.main.camera.localvideo.photopick.PhotoPickPreviewActivity;
import com.yy.mobile.image.PauseOnScrollListener;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.widget.SimpleTitleBar;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.ResolutionUtils;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.YYFileUtils;
import com.yy.mobile.util.YYImageUtils;
import com.yy.mobile.util.log.MLog;

import app.util.permission.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the AlbumPickCallback for PhotoLoader, so loads started here come back through
 * onPhotosLoaded; onAlbumsLoaded does nothing.
 */
public class PhotoPickFragment extends BaseFragment implements AlbumPickCallback {

    /**
     * Created in onCreateView; methods that use it, including the callback below, assume the view
     * has been created.
     */
    public PhotoPickAdapter adapter;
    /**
     * Photos supplied before the view exists; onCreateView appends them to the adapter once, so
     * entries added afterwards are not shown.
     */
    public List<PhotoInfo> initialPhotos = new ArrayList<>();
    /**
     * When true, selection is read from the adapter's sortedPaths in check order instead of from
     * the per-photo selected flags.
     */
    public boolean touchSort;

    /**
     * Cover mode: a take-photo tile is placed first, checkboxes and the confirm bar are hidden,
     * and a tap chooses one photo at once.
     */
    public boolean previewCover;
    /**
     * Also sets the grid width: 6 columns when true, 3 otherwise; it is passed on to the album
     * picker.
     */
    public boolean requestLandscape;
    public String folderName;
    public String bucketId;
    public ListView listView;
    public RelativeLayout confirmLayout;
    /**
     * Largest number of photos that may be selected; shown as the denominator of the count text
     * and read from the arguments with a default of 1.
     */
    public int pictureAmount = 0;
    public TextView countText;
    public TextView completeText;
    /**
     * Static, so it is shared by every instance and read by the adapter's click listener; it names
     * the extra key used for a QR-scan result.
     */
    public static String qrCodePicPath;
    /**
     * QR-scan mode: like cover mode it hides checkboxes, but a tap finishes the activity with the
     * tapped path.
     */
    public boolean qrCodeScan;

    /**
     * Receives the adapter's events; it touches countText and casts the host activity, so it may
     * only fire after onCreateView and while attached to a PhotoPickActivity.
     */
    public PhotoPickCallback callback = new PhotoPickCallback(){

        @Override
        public void onSelectionChanged() {
            // Normal mode counts flagged grid photos plus selected paths not found in the grid;
            // touch-sort mode counts the check-ordered list instead. With 2 flagged, 1 external
            // and pictureAmount 9, the text becomes 3/9.
            int count = adapter.getSelectedPhotos().size() + adapter.getExternalPaths().size();
            if (touchSort) {
                count = adapter.getTouchSortPaths().size();
            }
            if (!MLog.isLogLevelAboveVerbose()) {
                MLog.verbose("PhotoPickFragment", "jdoe, count = " + count);
            }
            String countValue = count + "/" + pictureAmount;
            countText.setText(countValue);
            // The complete button can only be used once at least one photo is picked.
            completeText.setEnabled(count > 0);
        }

        // Cover mode hands the single chosen path straight to the activity; the false flag sets it
        // apart from the camera result in onActivityResult, which passes true.
        @Override
        public void onPhotoChosen(String ffile) {
            ((PhotoPickActivity) getActivity()).onDataLoaded(ffile, false);
        }

        // Reached from the blank take-photo tile in cover mode and delegated to the activity's
        // onPickFinished.
        @Override
        public void onTakePhotoRequested() {
            ((PhotoPickActivity) getActivity()).onPickFinished();
        }
    };

    /**
     * Returns the selection with result code 2 rather than RESULT_OK. It keeps every extra of the
     * launching intent and overwrites only the selected paths, so the launching intent must carry
     * extras, because the bundle is written to directly. Wired to the albums view.
     */
    public void returnSelectedPaths() {
        Bundle bundle = getActivity().getIntent().getExtras();
        ArrayList<String> paths = touchSort ? adapter.getTouchSortPaths() : getSelectedPaths();
        bundle.putStringArrayList("params_selected_paths", paths);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        getActivity().setResult(2, intent);
        getActivity().finish();
    }

    /**
     * Finishes with RESULT_OK. The same path list is stored under two keys, and the PhotoInfo list
     * always comes from the grid's selected flags. In touch-sort mode, therefore, the paths follow
     * check order while the photo list follows grid order and leaves out external paths.
     */
    public void confirmSelection() {
        ArrayList<String> paths = getSelectedPaths();
        ArrayList<PhotoInfo> selectedPhotoInfos = adapter.getSelectedPhotos();
        if (touchSort) {
            // Touch-sort mode replaces the merged list with check order.
            paths = adapter.getTouchSortPaths();
        }

        Bundle bundle = getActivity().getIntent().getExtras();
        bundle.putStringArrayList("params_selected_paths", paths);
        // 新增一下传递选择结果数据
        bundle.putStringArrayList("result_params_selected_paths", paths);
        bundle.putParcelableArrayList("result_params_photos", selectedPhotoInfos);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * External paths come first, then flagged grid photos in grid order; for example, external [c]
     * with flagged a and b gives [c, a, b].
     */
    public ArrayList<String> getSelectedPaths(){
        ArrayList<String> selectedPaths = new ArrayList<String>();
        selectedPaths.addAll(adapter.getExternalPaths());
        for(PhotoInfo object : adapter.getSelectedPhotos()){
            selectedPaths.add(object.image);
        }
        return selectedPaths;
    }

    /**
     * Always asks the album picker for cover preview, whatever this fragment's mode. Request code
     * 1 is matched in onActivityResult; because the activity starts the request, the activity must
     * pass its result on for this fragment to see it.
     */
    public void openAlbumPicker() {
        Intent intent = new Intent(getActivity(), AlbumPickActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("params_preview_cover", true);
        bundle.putBoolean("params_request_landscape", requestLandscape);
        intent.putExtras(bundle);
        getActivity().startActivityForResult(intent, 1);
    }

    /**
     * Handles three requests: 1001 from the preview screen, 0 from the camera and 1 from the album
     * picker. Every other combination, including a non-OK result from any of them, lands in the
     * last branch and finishes the picker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MLog.info("PhotoPickFragment", "onActivityResult requestCode = " + requestCode + "resultCode = " + resultCode);
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // In touch-sort mode the preview's chosen list replaces selectedPaths, so setPhotos
            // below rebuilds sortedPaths from it; other modes keep selectedPaths and rely on the
            // returned photos' flags.
            if (touchSort) {
                adapter.selectedPaths.clear();
                if (data.getStringArrayListExtra("params_preview_choice_photos") != null) {
                    adapter.selectedPaths.addAll(data.getStringArrayListExtra("params_preview_choice_photos"));
                }
            }
            // When given a null or empty list, setPhotos keeps the current photos and only
            // re-marks them.
            adapter.setPhotos(data.<PhotoInfo>getParcelableArrayListExtra("result_preview_photos"));
            // The preview can ask to finish; clicking the complete button then runs
            // confirmSelection as if it had been tapped.
            if (data.getBooleanExtra("result_preview_finish_pick", false)) {
                completeText.performClick();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            // The camera writes to the activity's file path; the temp file must be an image before
            // it is passed on, with true marking it as a camera shot.
            File file = YYFileUtils.getTempFile(getActivity(),
                    ((PhotoPickActivity) getActivity()).getFilePath());
            MLog.info("PhotoPickFragment", "onActivityResult, file = " + file);
            if (YYImageUtils.isImage(file)) {
                ((PhotoPickActivity) getActivity()).onDataLoaded(file.getPath(), true);
            } else {
                MLog.error("PhotoPickFragment", "onActivityResult fail! file is not image.");
                ((PhotoPickActivity) getActivity()).setTipVisible(false);
                ToastUtil.showToast(getString(R.string.ui_failed_to_take_a_picture));
            }
        } else if(resultCode == Activity.RESULT_OK && requestCode == 1 && data != null){
            // An empty id leaves the grid as it was.
            String id = data.getStringExtra("params_bucket_id");
            if (!FP.empty(id)) {
                // Clearing first is required: onPhotosLoaded only fills an empty adapter, so the
                // old photos would block the new album.
                adapter.clearPhotos();
                // REQUEST_ALL_PHOTOS is a marker for every photo rather than a real bucket id.
                if("REQUEST_ALL_PHOTOS".equals(id)) {
                    adapter.clearPhotos();
                    PhotoLoader.getInstance().loadAllPhotos(getActivity(), this);
                } else{
                    PhotoLoader.getInstance().loadBucketPhotos(getActivity(), id, this);
                }

                // The title only follows the album name in cover mode, and only when a non-empty
                // name came back.
                folderName = data.getStringExtra("params_folder_name");
                if(previewCover && folderName != null && folderName.length() > 0){
                    SimpleTitleBar titleBar = (SimpleTitleBar) getActivity().findViewById(R.id.title_photo_pick);
                    titleBar.setTitlte(folderName);
                }
            }
        } else {
            MLog.error("PhotoPickFragment", "onActivityResult unknown fail!");
            getActivity().setResult(Activity.RESULT_OK, null);
            getActivity().finish();
        }
    }

    /**
     * Arguments are the only setup path; onCreateView reads every mode flag and limit from them.
     */
    public static PhotoPickFragment newInstance(Bundle bundle) {
        PhotoPickFragment fragment = new PhotoPickFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_sharp_girl_pick_photos, container, false);

        // After a restart the saved state is used; onSaveInstanceState copies all arguments into
        // it, so the same keys exist in both.
        Bundle bundle = savedInstanceState;
        if (savedInstanceState == null) {
            bundle = getArguments();
        }

        // Defaults are 1 picture, checkbox style 0 (the layout keeps its own drawable), no size
        // limit and an empty QR key.
        pictureAmount = bundle.getInt("params_picture_amount", 1);
        checkboxStyle = bundle.getInt("params_item_checkbox_style", 0);
        bucketId = bundle.getString("params_bucket_id");
        previewCover = bundle.getBoolean("params_preview_cover", false);
        qrCodeScan = bundle.getBoolean("params_qrcode_scan", false);
        touchSort = bundle.getBoolean("params_touch_sort", false);
        ArrayList<String> chosenList = bundle.getStringArrayList("params_selected_paths");
        requestLandscape = bundle.getBoolean("params_request_landscape", false);
        int pictureMaxSize = bundle.getInt("params_picture_max_size", Integer.MAX_VALUE);
        qrCodePicPath = bundle.getString("params_qrcode_pic_path", "");

        listView = (ListView) view.findViewById(R.id.listview);
        confirmLayout = (RelativeLayout) view.findViewById(R.id.albums_confirm);

        // The adapter keeps chosenList as selectedPaths and marks photos against it as they
        // arrive.
        adapter = new PhotoPickAdapter(this, pictureAmount, checkboxStyle, bucketId, chosenList, touchSort, pictureMaxSize);
        adapter.setCallback(callback);
        adapter.setPreviewCover(previewCover);
        adapter.setQrCodeScan(qrCodeScan);
        // Columns must be set before the list draws, because each row's thumb height is computed
        // once from it when the row view is built.
        adapter.setColumns(requestLandscape ? 6 : 3);

        listView.setOnScrollListener(new PauseOnScrollListener(true, true));
        listView.setAdapter(adapter);

        // initialPhotos go in before any loader result; a non-empty adapter then makes
        // onViewCreated and onPhotosLoaded skip their lists.
        adapter.appendPhotos(initialPhotos);
        albumsView = view.findViewById(R.id.albums);
        countText = (TextView) view.findViewById(R.id.count);
        completeText = (TextView) view.findViewById(R.id.complete);

        // Single-tap modes have nothing to confirm, so the count and complete bar are hidden.
        if (previewCover || qrCodeScan) {
            confirmLayout.setVisibility(View.GONE);
        }

        // The first count uses the incoming chosen list until onSelectionChanged takes over; a
        // null list shows 0.
        countText.setText((chosenList != null ? chosenList.size() : 0) + "/" + pictureAmount);
        albumsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelectedPaths();
            }
        });

        // Button styling is read from the arguments even when state was restored; -1 means not
        // given.
        Bundle params = getArguments();
        int completeButtonBackground = params.getInt("params_complete_button_background_res_id", -1);
        int completeButtonText = params.getInt("params_complete_button_text_res_id", -1);
        String customText = params.getString("params_complete_button_text");
        if (!TextUtils.isEmpty(customText)) {
            completeText.setText(customText);
        }
        if (completeButtonText != -1) {
            completeText.setTextColor(getResources().getColorStateList(completeButtonText));
        }
        if (completeButtonBackground != -1) {
            completeText.setBackgroundResource(completeButtonBackground);
        }
        completeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });

        // A bucket id loads that album. Without one, only cover and QR modes load all photos here,
        // and other modes depend on the cache in onViewCreated or on initialPhotos.
        if (!FP.empty(bucketId)) {
            PhotoLoader.getInstance().loadBucketPhotos(getActivity(), bucketId, this);
        } else {
            if (previewCover || qrCodeScan) {
                PhotoLoader.getInstance().loadAllPhotos(getActivity(), this);
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Checkbox drawable id passed to the adapter; 0 keeps the layout's own.
     */
    public int checkboxStyle = 0;
    /**
     * Clicking it returns the selection through returnSelectedPaths.
     */
    public View albumsView;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copying the arguments lets onCreateView read the same keys from the saved bundle.
        outState.putAll(getArguments());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the adapter exists; cached photos are used only when nothing
        // has been shown yet.
        List<PhotoInfo> photoInfoList = PhotoLoader.getInstance().getCachedPhotos();
        if (adapter != null && adapter.getCount() == 0 && photoInfoList != null && photoInfoList.size() > 0) {
            // Cover mode puts a blank PhotoInfo first; having no image, it becomes the take-photo
            // tile in getView and in the click listener.
            if (previewCover) {
                photoInfoList.add(0, new PhotoInfo());
            }
            adapter.appendPhotos(photoInfoList);
        }
    }

    @Override
    public void onPhotosLoaded(List<PhotoInfo> photoInfoList) {
        // Results are ignored once the adapter holds photos, which is why callers clear it before
        // starting a new load.
        if (adapter != null && photoInfoList != null && adapter.getCount() == 0) {
            if (previewCover) {
                photoInfoList.add(0, new PhotoInfo());
            }
            adapter.setPhotos(photoInfoList);
        }
    }

    @Override
    public void onAlbumsLoaded(List<AlbumInfo> albums) {
    }

    /**
     * Static accessor for the QR result key set by the most recent onCreateView.
     */
    public static String getQrCodePicPath() {
        return qrCodePicPath;
    }

    /**
     * Lays the photo list out as rows of columns cells; row p shows photos p*columns through
     * p*columns+columns-1. Selection state lives both on PhotoInfo.selected and in the path lists
     * below.
     */
    public static class PhotoPickAdapter extends BaseAdapter {

        /**
         * Holds six cells per row so the same layout serves 3 and 6 columns; cells four to six are
         * hidden when fewer than six columns are used.
         */
        public class ViewHolder {
            public View firstContainer;
            public RecycleImageView firstThumb;
            public CheckBox firstCheck;
            public View secondContainer;
            public RecycleImageView secondThumb;
            public CheckBox secondCheck;
            public View thirdContainer;
            public RecycleImageView thirdThumb;
            public CheckBox thirdCheck;
            public View fourthContainer;
            public RecycleImageView fourthThumb;
            public CheckBox fourthCheck;
            public View fifthContainer;
            public RecycleImageView fifthThumb;
            public CheckBox fifthCheck;
            public View sixthContainer;
            public RecycleImageView sixthThumb;
            public CheckBox sixthCheck;
        }


        public LayoutInflater inflater;
        public Fragment fragment;
        public ArrayList<PhotoInfo> photos = new ArrayList<PhotoInfo>();
        public int pictureAmount = 0;
        public int maxSize = Integer.MAX_VALUE;
        /**
         * Paths the caller wants marked; markSelected matches photos against it, and checkListener
         * adds or removes paths as boxes change.
         */
        public ArrayList<String> selectedPaths = new ArrayList<String>();
        /**
         * Check-ordered selection, created only in touch-sort mode and null otherwise.
         */
        public ArrayList<String> sortedPaths;
        /**
         * Selected paths that matched no photo in the last list passed to markSelected; they still
         * count toward the limit and lead the returned paths.
         */
        public ArrayList<String> externalPaths = new ArrayList<String>();
        public int checkboxDrawable;
        public String bucketId;
        public boolean touchSort = false;
        public boolean previewCover = false;
        public boolean qrCodeScan = false;
        public PhotoPickCallback callback;
        /**
         * Cells per row; 3 by default.
         */
        public int columns = 3;

        /**
         * The inflater comes from the fragment's activity, so the fragment must be attached when
         * the adapter is built.
         */
        public PhotoPickAdapter(Fragment fragment, int amount, int checkboxDrawable, String bucketId,
                                ArrayList<String> chosenList, boolean touchSort, int size){
            this.fragment = fragment;
            inflater = LayoutInflater.from(fragment.getActivity());
            pictureAmount = amount;
            maxSize = size;
            this.checkboxDrawable = checkboxDrawable;
            this.bucketId = bucketId;

            if (chosenList != null && !chosenList.isEmpty()) {
                selectedPaths.addAll(chosenList);
            }

            this.touchSort = touchSort;
            if (touchSort) {
                sortedPaths = new ArrayList<String>();
            }
        }

        @Override
        public int getCount() {
            // The row count is the ceiling of photos / columns: 10 photos in 3 columns give 3 full
            // rows plus 1, so 4.
            if (photos.size() % columns == 0) {
                return photos.size() / columns;
            } else {
                return photos.size() / columns + 1;
            }
        }

        @Override
        public PhotoInfo getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        /**
         * Shared by every cell; the tapped cell's tag, set in getView, names its PhotoInfo. The
         * mode decides the outcome: cover mode chooses one photo, QR mode finishes with its path,
         * and otherwise the preview opens.
         */
        public View.OnClickListener itemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Object object = view.getTag();
                final PhotoInfo chatHead = object == null ? null : (PhotoInfo) object;

                if (previewCover) {
                    try {
                        // In cover mode the photo is flagged and the count refreshed before
                        // deciding; an empty image marks the take-photo tile, whose flag is then
                        // undone.
                        if (chatHead != null) {
                            chatHead.selected = true;
                            if (callback != null) {
                                callback.onSelectionChanged();
                                if (StringUtils.isEmpty(chatHead.image)) {
                                    chatHead.selected = false;
                                    callback.onTakePhotoRequested();
                                } else {
                                    callback.onPhotoChosen(chatHead.image);
                                }
                            }
                        }
                    } catch (Exception e) {
                        MLog.error("PhotoPickFragment", "jdoe, exception occurs, e = " + e);
                    }
                    return;
                } else if (qrCodeScan) {
                    Intent intent = new Intent();
                    // The extra key is qrCodePicPath when the caller gave one, else
                    // params_qrcode_pic_path; a null image is sent as an empty string.
                    String key = StringUtils.isEmpty(qrCodePicPath).booleanValue() ? "params_qrcode_pic_path" : qrCodePicPath;
                    intent.putExtra(key, chatHead.image == null ? "" : chatHead.image);
                    fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                    fragment.getActivity().finish();
                    return;
                }

                Intent intent = new Intent(view.getContext(), PhotoPickPreviewActivity.class);
                intent.putExtra("params_bucket_id", bucketId);
                // Touch-sort mode overwrites the same key with the check-ordered list and adds the
                // flag.
                intent.putStringArrayListExtra("params_selected_paths", selectedPaths);
                if (touchSort) {
                    intent.putStringArrayListExtra("params_selected_paths", sortedPaths);
                    intent.putExtra("params_touch_sort", touchSort);
                }
                intent.putExtra("params_picture_amount", pictureAmount);
                intent.putExtra("params_picture_max_size", maxSize);
                // indexOf matches the tagged object, so the position also counts the cover tile
                // when it is present.
                intent.putExtra("params_preview_position", photos.indexOf(chatHead));
                // Started from the activity with 1001, the code onActivityResult uses for preview
                // results.
                fragment.getActivity().startActivityForResult(intent, 1001);
            }
        };

        /**
         * Listener for normal-mode checkboxes. The flag is set and counted first, then the limits
         * are checked, and a rejected check is undone.
         */
        public CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean state) {
                try {
                    Object object = button.getTag();
                    final PhotoInfo chatHead = object == null ? null : (PhotoInfo) object;
                    if (chatHead != null) {
                        chatHead.selected = state;
                        if (callback != null) {
                            callback.onSelectionChanged();
                        }

                        FragmentActivity activity = fragment.getActivity();

                        // Files larger than maxSize bytes are refused; setChecked(false) runs this
                        // listener again with false, which also clears the path.
                        if (state && !FP.empty(chatHead.image) && new File(chatHead.image).length() > maxSize) {
                            button.setChecked(false);
                            selectedPaths.remove(chatHead.image);
                            chatHead.selected = false;
                            if (callback != null) {
                                callback.onSelectionChanged();
                            }
                            ((PhotoPickActivity) activity).showTipDialog(fragment.getString(R.string.str_photos_dialog_limit_title),
                                    String.format(fragment.getString(R.string.str_photos_selected_size_limit), FP.formatSize(maxSize)),
                                    true);
                        } else if (state && getSelectedPhotos().size()
                                + getExternalPaths().size() > pictureAmount) {
                            // The new photo is already counted here, so with pictureAmount 3 a
                            // third check gives 3 and is kept, while a fourth gives 4 and is
                            // undone.
                            button.setChecked(false);
                            selectedPaths.remove(chatHead.image);
                            chatHead.selected = false;
                            if (callback != null) {
                                callback.onSelectionChanged();
                            }
                            ((PhotoPickActivity) activity).showTipDialog(fragment.getString(R.string.str_photos_dialog_limit_title),
                                    String.format(fragment.getString(R.string.str_photos_selected_limit), pictureAmount),
                                    true);
                        } else {
                            // Accepted changes keep selectedPaths in step with the flag, so later
                            // setPhotos or appendPhotos calls re-mark the same photos.
                            if (chatHead.selected) {
                                selectedPaths.add(chatHead.image);
                            } else {
                                selectedPaths.remove(chatHead.image);
                            }
                        }
                    }
                } catch (Exception e) {
                    MLog.error("PhotoPickFragment", "jdoe, exception occurs, e = " + e);
                }
            }
        };


        /**
         * Listener for touch-sort checkboxes: sortedPaths keeps paths in the order they were
         * checked, and that becomes the returned order.
         */
        public CompoundButton.OnCheckedChangeListener sortCheckListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean state) {
                try {
                    Object object = button.getTag();
                    final PhotoInfo chatHead = object == null ? null : (PhotoInfo) object;
                    FragmentActivity activity = fragment.getActivity();

                    if (chatHead != null) {
                        // A check is only handled while the list is within the limit; a path
                        // already listed is ignored so it cannot appear twice.
                        if (state && sortedPaths.size() <= pictureAmount) {
                            for (String s : sortedPaths) {
                                if (s.equals(chatHead.image)) {
                                    return;
                                }
                            }

                            // Oversized files are refused as in checkListener; the uncheck
                            // re-enters this listener with false, and the path is not yet in
                            // sortedPaths.
                            if (!FP.empty(chatHead.image) && new File(chatHead.image).length() > maxSize) {
                                button.setChecked(false);
                                chatHead.selected = !state;
                                selectedPaths.remove(chatHead.image);
                                if (callback != null) {
                                    callback.onSelectionChanged();
                                }
                                ((PhotoPickActivity) activity).showTipDialog(fragment.getString(R.string.str_photos_dialog_limit_title),
                                        String.format(fragment.getString(R.string.str_photos_selected_size_limit), FP.formatSize(maxSize)),
                                        true);
                                return;
                            }

                            // Adding would pass the limit: with pictureAmount 3 and three paths
                            // listed, 3 + 1 > 3, so the box is unchecked again.
                            if (sortedPaths.size() + 1 > pictureAmount) {
                                button.setChecked(false);
                                chatHead.selected = !state;
                                selectedPaths.remove(chatHead.image);
                                ((PhotoPickActivity) activity).showTipDialog(fragment.getString(R.string.str_photos_dialog_limit_title),
                                        String.format(fragment.getString(R.string.str_photos_selected_limit), pictureAmount),
                                        true);
                            } else {
                                // Once accepted, the path is appended last, so it takes the next
                                // place in the order.
                                chatHead.selected = state;
                                sortedPaths.add(chatHead.image);
                            }
                        } else {
                            // Unchecking removes every entry equal to the path and keeps the
                            // remaining order.
                            if (!state) {
                                for (Iterator<String> iterator = sortedPaths.iterator(); iterator.hasNext(); ) {
                                    if (iterator.next().equals(chatHead.image)) {
                                        iterator.remove();
                                    }
                                }
                            }
                        }
                    }
                    // The count is refreshed after every change, whether accepted or not.
                    if (callback != null) {
                        callback.onSelectionChanged();
                    }
                } catch (Exception e) {
                    MLog.error("PhotoPickFragment", "jdoe, exception occurs, e = " + e);
                }
            }
        };

        /**
         * Builds one row view per recycled slot. Listeners, thumb sizes and checkbox styling are
         * set only when the view is created; each call then binds the row's photos to the six
         * cells.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_photo_pick, parent, false);

                holder = new ViewHolder();
                holder.firstContainer = convertView.findViewById(R.id.container1);
                holder.firstContainer.setOnClickListener(itemClickListener);

                holder.firstCheck = ((CheckBox) holder.firstContainer.findViewById(R.id.selected));
                holder.firstCheck.setOnCheckedChangeListener(checkListener);
                holder.firstThumb = (RecycleImageView) convertView.findViewById(R.id.thumb1);

                holder.secondContainer = convertView.findViewById(R.id.container2);
                holder.secondContainer.setOnClickListener(itemClickListener);

                holder.secondCheck = (CheckBox) holder.secondContainer.findViewById(R.id.selected);
                holder.secondCheck.setOnCheckedChangeListener(checkListener);
                holder.secondThumb = (RecycleImageView) convertView.findViewById(R.id.thumb2);

                holder.thirdContainer = convertView.findViewById(R.id.container3);
                holder.thirdContainer.setOnClickListener(itemClickListener);

                holder.thirdCheck = (CheckBox) holder.thirdContainer.findViewById(R.id.selected);
                holder.thirdCheck.setOnCheckedChangeListener(checkListener);
                holder.thirdThumb = (RecycleImageView) convertView.findViewById(R.id.thumb3);


                holder.fourthContainer = convertView.findViewById(R.id.container4);
                holder.fourthContainer.setOnClickListener(itemClickListener);

                holder.fourthCheck = (CheckBox) holder.fourthContainer.findViewById(R.id.selected);
                holder.fourthCheck.setOnCheckedChangeListener(checkListener);
                holder.fourthThumb = (RecycleImageView) convertView.findViewById(R.id.thumb4);

                holder.fifthContainer = convertView.findViewById(R.id.container5);
                holder.fifthContainer.setOnClickListener(itemClickListener);

                holder.fifthCheck = (CheckBox) holder.fifthContainer.findViewById(R.id.selected);
                holder.fifthCheck.setOnCheckedChangeListener(checkListener);
                holder.fifthThumb = (RecycleImageView) convertView.findViewById(R.id.thumb5);

                holder.sixthContainer = convertView.findViewById(R.id.container6);
                holder.sixthContainer.setOnClickListener(itemClickListener);

                holder.sixthCheck = (CheckBox) holder.sixthContainer.findViewById(R.id.selected);
                holder.sixthCheck.setOnCheckedChangeListener(checkListener);
                holder.sixthThumb = (RecycleImageView) convertView.findViewById(R.id.thumb6);


                // Single-tap modes hide the checkboxes and detach their listeners, so state
                // changes cannot alter the selection.
                if (previewCover || qrCodeScan) {
                    holder.firstCheck.setVisibility(View.GONE);
                    holder.secondCheck.setVisibility(View.GONE);
                    holder.thirdCheck.setVisibility(View.GONE);
                    holder.fourthCheck.setVisibility(View.GONE);
                    holder.fifthCheck.setVisibility(View.GONE);
                    holder.sixthCheck.setVisibility(View.GONE);

                    holder.firstCheck.setOnCheckedChangeListener(null);
                    holder.secondCheck.setOnCheckedChangeListener(null);
                    holder.thirdCheck.setOnCheckedChangeListener(null);
                    holder.fourthCheck.setOnCheckedChangeListener(null);
                    holder.fifthCheck.setOnCheckedChangeListener(null);
                    holder.sixthCheck.setOnCheckedChangeListener(null);
                }

                // Thumb height is (screen width - 10dp) / columns, so cells stay close to square:
                // at 1080 px with 10dp as 30 px and 3 columns, 1050 / 3 = 350 px.
                int temp = (int) ((ResolutionUtils.getScreenWidth(fragment.getActivity())
                        - ResolutionUtils.convertDpToPixel(10f, fragment.getActivity())) / columns);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, temp);
                holder.firstThumb.setLayoutParams(layoutParams);

                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, temp);
                holder.secondThumb.setLayoutParams(layoutParams1);

                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, temp);
                holder.thirdThumb.setLayoutParams(layoutParams2);

                RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, temp);
                holder.fourthThumb.setLayoutParams(layoutParams3);

                RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, temp);
                holder.fifthThumb.setLayoutParams(layoutParams4);

                RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, temp);
                holder.sixthThumb.setLayoutParams(layoutParams5);
                // A CompoundButton keeps one change listener, so this replaces checkListener in
                // touch-sort mode.
                if (touchSort) {
                    holder.firstCheck.setOnCheckedChangeListener(sortCheckListener);
                    holder.secondCheck.setOnCheckedChangeListener(sortCheckListener);
                    holder.thirdCheck.setOnCheckedChangeListener(sortCheckListener);
                    holder.fourthCheck.setOnCheckedChangeListener(sortCheckListener);
                    holder.fifthCheck.setOnCheckedChangeListener(sortCheckListener);
                    holder.sixthCheck.setOnCheckedChangeListener(sortCheckListener);
                }

                // 0 keeps the layout's drawable.
                if (checkboxDrawable != 0) {
                    holder.firstCheck.setButtonDrawable(checkboxDrawable);
                    holder.secondCheck.setButtonDrawable(checkboxDrawable);
                    holder.thirdCheck.setButtonDrawable(checkboxDrawable);
                    holder.fourthCheck.setButtonDrawable(checkboxDrawable);
                    holder.fifthCheck.setButtonDrawable(checkboxDrawable);
                    holder.sixthCheck.setButtonDrawable(checkboxDrawable);
                }

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Index of the row's first photo: row 2 with 3 columns starts at photo 6.
            int offset = position * columns;

            /**
             * 专为headview的初始化
             * */
            if (previewCover && offset == 0) {
                // In cover mode the first cell of the first row is the take-photo tile: the thumb
                // is hidden and a centred icon with id 0 is added.
                holder.firstContainer.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ImageView iconView = new ImageView(fragment.getActivity());
                iconView.setImageResource(R.drawable.bg_mobilelive_cover_image);
                relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                iconView.setLayoutParams(relativeLayoutParams);
                iconView.setId(0);
                // The id-0 check stops the icon from being added again each time this row is
                // rebound.
                boolean hasIcon = false;
                for (int i = 0; i < ((RelativeLayout) holder.firstContainer).getChildCount(); i++) {
                    if (((RelativeLayout) holder.firstContainer).getChildAt(i).getId() == 0) {
                        hasIcon = true;
                    }
                }
                if (!hasIcon) {
                    ((RelativeLayout) holder.firstContainer).addView(iconView);
                }
                holder.firstContainer.setBackgroundResource(R.drawable.bg_mobilelive_cover_take_pic);
                holder.firstThumb.setVisibility(View.INVISIBLE);
                // The tag is the blank PhotoInfo, which the click listener reads as a take-photo
                // request; its checkbox gets no tag.
                PhotoInfo item = photos.get(offset);
                holder.firstContainer.setTag(item);
            } else if (offset < photos.size()) {

                // A recycled view may have been the cover row, so any id-0 icon is removed and the
                // thumb is shown again.
                int childCount = ((RelativeLayout) holder.firstContainer).getChildCount();
                for (int i = childCount - 1; i >= 0; i--) {
                    if (((RelativeLayout) holder.firstContainer).getChildAt(i) != null) {
                        if (((RelativeLayout) holder.firstContainer).getChildAt(i).getId() == 0)
                            ((RelativeLayout) holder.firstContainer).removeViewAt(i);
                    }
                }
                if (holder.firstThumb.getVisibility() == View.INVISIBLE) {
                    holder.firstThumb.setVisibility(View.VISIBLE);
                }


                holder.firstContainer.setVisibility(View.VISIBLE);
                PhotoInfo item = photos.get(offset);
                holder.firstContainer.setTag(item);
                // The tag is set before setChecked so that a listener fired by the state change
                // acts on this photo rather than on the one the view showed before.
                holder.firstCheck.setTag(item);
                holder.firstCheck.setChecked(item.selected);

                // The thumbnail path is used when present, else the full image.
                String path = FP.empty(item.thumb) ? item.image : item.thumb;
                ImageLoader.loadImage(holder.firstThumb, path, R.drawable.icon_default_live);
            } else {
                // Cells past the end go INVISIBLE rather than GONE, so the last row keeps its cell
                // widths.
                holder.firstContainer.setVisibility(View.INVISIBLE);
            }

            if (offset + 1 < photos.size()) {
                holder.secondContainer.setVisibility(View.VISIBLE);

                PhotoInfo item = photos.get(offset + 1);
                holder.secondContainer.setTag(item);
                holder.secondCheck.setTag(item);
                holder.secondCheck.setChecked(item.selected);

                String path = FP.empty(item.thumb) ? item.image : item.thumb;
                ImageLoader.loadImage(holder.secondThumb, path, R.drawable.icon_default_live);
            } else {
                holder.secondContainer.setVisibility(View.INVISIBLE);
            }

            if (offset + 2 < photos.size()) {
                holder.thirdContainer.setVisibility(View.VISIBLE);

                PhotoInfo item = photos.get(offset + 2);
                holder.thirdContainer.setTag(item);
                holder.thirdCheck.setTag(item);
                holder.thirdCheck.setChecked(item.selected);

                String path = FP.empty(item.thumb) ? item.image : item.thumb;
                ImageLoader.loadImage(holder.thirdThumb, path, R.drawable.icon_default_live);
            } else {
                holder.thirdContainer.setVisibility(View.INVISIBLE);
            }

            if (offset + 3 < photos.size()) {
                holder.fourthContainer.setVisibility(View.VISIBLE);

                PhotoInfo item = photos.get(offset + 3);
                holder.fourthContainer.setTag(item);
                holder.fourthCheck.setTag(item);
                holder.fourthCheck.setChecked(item.selected);

                String path = FP.empty(item.thumb) ? item.image : item.thumb;
                ImageLoader.loadImage(holder.fourthThumb, path, R.drawable.icon_default_live);
            } else {
                holder.fourthContainer.setVisibility(View.INVISIBLE);
            }

            if (offset + 4 < photos.size()) {
                holder.fifthContainer.setVisibility(View.VISIBLE);

                PhotoInfo item = photos.get(offset + 4);
                holder.fifthContainer.setTag(item);
                holder.fifthCheck.setTag(item);
                holder.fifthCheck.setChecked(item.selected);

                String path = FP.empty(item.thumb) ? item.image : item.thumb;
                ImageLoader.loadImage(holder.fifthThumb, path, R.drawable.icon_default_live);
            } else {
                holder.fifthContainer.setVisibility(View.INVISIBLE);
            }

            if (offset + 5 < photos.size()) {
                holder.sixthContainer.setVisibility(View.VISIBLE);

                PhotoInfo item = photos.get(offset + 5);
                holder.sixthContainer.setTag(item);
                holder.sixthCheck.setTag(item);
                holder.sixthCheck.setChecked(item.selected);

                String path = FP.empty(item.thumb) ? item.image : item.thumb;
                ImageLoader.loadImage(holder.sixthThumb, path, R.drawable.icon_default_live);
            } else {
                holder.sixthContainer.setVisibility(View.INVISIBLE);
            }

            // With fewer than six columns the extra cells are removed from the layout whatever the
            // data.
            if(columns < 6) {
                holder.fourthContainer.setVisibility(View.GONE);
                holder.fifthContainer.setVisibility(View.GONE);
                holder.sixthContainer.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Marks which photos in allPhotos are selected. Touch-sort mode resets sortedPaths to the
         * given paths in their order and sets each flag by membership. Normal mode never clears a
         * flag and leaves in externalPaths only the paths that match no photo in this list; for
         * example, selected [a, b, c] with photos a and b leaves [c].
         */
        public final void markSelected(List<String> selectedPaths, List<PhotoInfo> allPhotos) {
            if (touchSort) {
                sortedPaths.clear();
                sortedPaths.addAll(selectedPaths);
                for (PhotoInfo photo : allPhotos) {
                    photo.selected = false;
                    for (String path : selectedPaths) {
                        if (path.equals(photo.image)) {
                            photo.selected = true;
                        }
                    }
                }
            } else {
                // Because it is rebuilt from each list given, externalPaths reflects only the last
                // list passed in, not all the photos held.
                externalPaths.clear();
                externalPaths.addAll(selectedPaths);
                for (PhotoInfo photo : allPhotos) {
                    for (String path : selectedPaths) {
                        if (path.equals(photo.image)) {
                            photo.selected = true;
                            externalPaths.remove(path);
                        }
                    }
                }
            }
        }

        /**
         * Notifies only when photos were actually removed.
         */
        public void clearPhotos() {
            if (photos != null && photos.size() > 0) {
                photos.clear();
                notifyDataSetChanged();
            }
        }

        /**
         * A non-empty list replaces the photos; a null or empty one keeps them and re-marks them.
         * callback is called unconditionally, so setCallback must come first.
         */
        public void setPhotos(List<PhotoInfo> photos) {
            if(photos != null && photos.size() > 0) {
                this.photos.clear();
                markSelected(selectedPaths, photos);
                this.photos.addAll(photos);
            } else {
                markSelected(selectedPaths, this.photos);
            }

            callback.onSelectionChanged();
            notifyDataSetChanged();
        }

        /**
         * 获取自由拖动排序选中的路径
         */
        public ArrayList<String> getTouchSortPaths() {
            // The live list is returned, so callers see later changes; it is null outside
            // touch-sort mode.
            return sortedPaths;
        }

        public ArrayList<String> getExternalPaths() {
            return externalPaths;
        }

        /**
         * Builds a new list of flagged photos, in grid order, on each call.
         */
        public ArrayList<PhotoInfo> getSelectedPhotos() {
            ArrayList<PhotoInfo> result = new ArrayList<PhotoInfo>();
            for (PhotoInfo photo : photos) {
                if (photo.selected) result.add(photo);
            }

            return result;
        }

        /**
         * Marks the new photos against selectedPaths, which resets externalPaths to the paths
         * missing from this batch, then adds them after the existing ones; a null or empty list
         * changes nothing.
         */
        public void appendPhotos(List<PhotoInfo> photos) {
            if (photos != null && photos.size() > 0) {
                markSelected(this.selectedPaths, photos);
                this.photos.addAll(photos);
                notifyDataSetChanged();
            }
        }

        public void setCallback(PhotoPickCallback callback) {
            this.callback = callback;
        }

        public void setPreviewCover (boolean headView) {
            previewCover = headView;
        }

        public void setQrCodeScan (boolean qrCodeScan) {
            this.qrCodeScan = qrCodeScan;
        }

        /**
         * Read by getCount and by getView when sizing new row views, so call it before the adapter
         * is attached.
         */
        public void setColumns(int columns) {
            this.columns = columns;
        }
    }

    /**
     * Events the adapter raises toward its owner; the fragment's callback field implements them.
     */
    public interface PhotoPickCallback {
        /**
         * Raised after any selection change, whether it was kept or undone.
         */
        void onSelectionChanged();
        /**
         * Cover-mode choice of one photo, given by path.
         */
        void onPhotoChosen(String photo);
        /**
         * Cover-mode tap on the blank take-photo tile.
         */
        void onTakePhotoRequested();
    }


}
