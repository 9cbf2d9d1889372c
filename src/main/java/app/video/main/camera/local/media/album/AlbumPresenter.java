package app.video.main.camera.local.media.album;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.localvideo.photopick.PictureTakerActivity;

/**
 * The picture taker's album face: a panel to pick from the device's albums or (when taking is
 * enabled) take a photo with the camera; the paths the pick gives go back to the caller under
 * "portrait_clip_key" (a String[]), and the picture taker closes.
 */
public class AlbumPresenter implements PictureTakerActivity.PictureTakerView {
    private final PictureTakerActivity activity;
    private final boolean takeEnable;
    private View root;
    private TextView okView;
    private TextView tipView;

    public AlbumPresenter(PictureTakerActivity activity, boolean takeEnable) {
        this.activity = activity;
        this.takeEnable = takeEnable;
    }

    @Override
    public View getRootView() {
        if (root == null) {
            root = LayoutInflater.from(activity).inflate(R.layout.layout_picture_taker_album, null);
            okView = root.findViewById(R.id.btn_album);
            tipView = root.findViewById(R.id.tv_tip);
            okView.setOnClickListener(v -> activity.pickFromAlbum());
            View camera = root.findViewById(R.id.btn_camera);
            camera.setVisibility(takeEnable ? View.VISIBLE : View.GONE);
            camera.setOnClickListener(v -> activity.takePhotoFromCamera());
            root.findViewById(R.id.btn_close).setOnClickListener(v -> {
                onCancel();
                activity.finish();
            });
        }
        return root;
    }

    @Override
    public void loadPaths(String[] paths, int requestCode) {
        Intent data = new Intent();
        data.putExtra("portrait_clip_key", paths);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    @Override
    public void onCancel() {
        activity.setResult(Activity.RESULT_CANCELED);
    }

    public void setOkText(String text) {
        getRootView();
        okView.setText(text);
    }

    public void setTipText(String text) {
        getRootView();
        tipView.setText(text);
    }
}
