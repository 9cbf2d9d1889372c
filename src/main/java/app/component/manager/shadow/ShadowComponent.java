/*
 * Drives the recording screen's ghost overlay: a faint, screen-covering ImageView that shows a
 * still frame from the end of the previous clip, so the next clip can be lined up with it. When a
 * new frame arrives, updateShadowBitmap shows it and saves it on a background task. The save
 * pushes the file path onto the shared path stack in recordModel, at most one per break point.
 * onClipEnd, undoShadow and setShadow read the top of that stack to choose what to show, and
 * undoShadow pops it and deletes the file. The on/off state lives in recordModel.isShadow and is
 * persisted under "pref_camera_shadow_state".
 */
package app.component.manager.shadow;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.component.recordprocess.RecordProcessComponent;
import com.bi.minivideo.main.camera.record.model.RecordModel;
import com.yy.mobile.util.YYFileUtils;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.pref.CommonPref;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;
import com.yy.mobile.util.valid.BlankUtil;

import app.glide.ImageLoader2;
import app.util.DensityUtil2;
import app.util.permission.ToastUtil;
import app.component.manager.RecordComponent;

import java.io.File;

public class ShadowComponent extends RecordComponent {

    public ImageView shadowImage;

    /**
     * Turning the overlay on shows the latest saved frame only when at least one path exists and
     * mBreakPoints is non-zero; otherwise the view becomes visible with whatever image it already
     * holds. Both branches show a toast, and the chosen state is written to preferences so
     * setupShadowView restores it next time.
     */
    public void setShadow(boolean isShadow) {
        recordModel.isShadow = isShadow;
        if (isShadow) {
            String shadowPicturePath;
            if (!recordModel.mShadowPicturePaths.isEmpty() && recordModel.mBreakPoints != 0) {
                shadowPicturePath = recordModel.mShadowPicturePaths.peek();
                MLog.info(ShadowComponent.class.getSimpleName(), "mShadowPicturePaths peek size=" + recordModel.mShadowPicturePaths.size() + " shadowPicturePath:" + shadowPicturePath);
                ImageLoader2.load(shadowPicturePath, shadowImage);
            }
            shadowImage.setVisibility(View.VISIBLE);
            ToastUtil.show(rootView.getContext().getString(R.string.shadow_open));
        } else {
            shadowImage.setVisibility(View.INVISIBLE);
            ToastUtil.show(rootView.getContext().getString(R.string.shadow_close));
        }
        CommonPref.instance().putBoolean("pref_camera_shadow_state", isShadow);
    }

    public void setShadowVisibility(int visibility) {
        if (shadowImage != null) {
            shadowImage.setVisibility(visibility);
        }
    }

    @Override
    public void setRootView(View view) {
        super.setRootView(view);
        // The view must be looked up before setupShadowView, which dereferences shadowImage
        // without a null check.
        shadowImage = view.findViewById(R.id.iv_shadow);
        setupShadowView();
        controller.setBitmapCallback(true);
    }

    @Override
    public void onRecordResume() {
        super.onRecordResume();
        if (shadowImage != null) {
            // Clearing the image when recording resumes keeps the old frame from showing over the
            // live preview.
            shadowImage.setImageBitmap(null);
        }
    }

    @Override
    public void onClipEnd() {
        if(recordModel.isShadow){
            String shadowPicturePath;
            // With no saved frame or no break points, the image is cleared but the view is still
            // made visible.
            if (!recordModel.mShadowPicturePaths.isEmpty() && recordModel.mBreakPoints != 0) {
                shadowPicturePath = recordModel.mShadowPicturePaths.peek();

                MLog.info(ShadowComponent.class.getSimpleName(), "mShadowPicturePaths peek size=" + recordModel.mShadowPicturePaths.size() + " shadowPicturePath:" + shadowPicturePath);
                ImageLoader2.load(shadowPicturePath, shadowImage);
            } else {
                shadowImage.setImageBitmap(null);
            }
            shadowImage.setVisibility(View.VISIBLE);
        } else {
            shadowImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The image is shown only while the overlay is on, but the frame is saved either way, so
     * turning the overlay on later still has a picture. The background task reads
     * recordModel.mCurrentShadowBitmap when it runs, not when it was scheduled.
     */
    public void updateShadowBitmap() {
        if (recordModel.mCurrentShadowBitmap != null) {
            if (recordModel.isShadow) {
                shadowImage.setImageBitmap(recordModel.mCurrentShadowBitmap);
            }
            YYTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    saveShadowPicture();
                }
            }, 0L, 0);
        }
    }

    public void undoShadow() {
        // Does nothing but clear the image when the overlay is off or no path is stored, so an
        // undo with the overlay off leaves the stack and its files untouched.
        if (!recordModel.mShadowPicturePaths.isEmpty() && recordModel.isShadow) {
            String currentShadowPicturePath = recordModel.mShadowPicturePaths.pop();
            MLog.info(ShadowComponent.class.getSimpleName(), "mShadowPicturePaths pop size=" + recordModel.mShadowPicturePaths.size() + " currentShadowPicturePath:" + currentShadowPicturePath);
            YYFileUtils.removeFile(currentShadowPicturePath);
            if (!recordModel.mShadowPicturePaths.isEmpty() && recordModel.mBreakPoints != 0) {
                String shadowPicturePath = recordModel.mShadowPicturePaths.peek();
                MLog.info(ShadowComponent.class.getSimpleName(), "mShadowPicturePaths peek size=" + recordModel.mShadowPicturePaths.size() + " shadowPicturePath:" + shadowPicturePath);
                // A blank path on top of the stack hides the view instead of loading it.
                if (BlankUtil.isBlank(shadowPicturePath)) {
                    shadowImage.setVisibility(View.INVISIBLE);
                } else {
                    ImageLoader2.load(shadowPicturePath, shadowImage);
                    shadowImage.setVisibility(View.VISIBLE);
                }
            } else {
                shadowImage.setImageBitmap(null);
            }
        } else {
            shadowImage.setImageBitmap(null);
        }
    }

    public final void setupShadowView() {
        // The alpha of 0.25 makes the frame faint enough to see the live preview through it.
        shadowImage.setAlpha(0.25f);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) shadowImage.getLayoutParams();

        int rootWidth = DensityUtil2.getScreenWidth();
        int rootHeight = DensityUtil2.getScreenHeight();
        // keep a 16:9 frame that covers the whole screen
        if (rootWidth * (16.0 / 9) > rootHeight) {
            rootHeight = (int) (rootWidth * (16.0 / 9));
        } else {
            rootWidth = (int) (rootHeight / (16.0 / 9));
        }

        params.width = rootWidth;
        params.height = rootHeight;
        params.gravity = Gravity.CENTER;

        shadowImage.setLayoutParams(params);

        // Defaults to on when no preference has been stored yet.
        recordModel.isShadow = CommonPref.instance().getBoolean("pref_camera_shadow_state", true);
    }

    private void saveShadowPicture() {
        // A frame is stored only while there are fewer paths than break points, so repeated frames
        // for the same clip are not added twice.
        if (recordModel.mShadowPicturePaths.size() < recordModel.mBreakPoints) {
            // Example name: folder + separator + base name + "_3_" + current millis + ".jpeg" for
            // break point 3.
            String shadowPicturePath = recordModel.mSaveVideoPath + File.separator + recordModel.mSaveVideoFileName + "_"
                    + recordModel.mBreakPoints + "_" + System.currentTimeMillis() + ".jpeg";
            try {
                YYFileUtils.saveBitmap(recordModel.mCurrentShadowBitmap, shadowPicturePath, Bitmap.CompressFormat.JPEG, 50);
            } catch (Throwable e) {
                MLog.error("ShadowComponent", e);
            }
            // The path is pushed even if saving threw, because the push comes after the catch.
            recordModel.mShadowPicturePaths.push(shadowPicturePath);
            MLog.info("ShadowComponent", "mShadowPicturePaths push size=" + recordModel.mShadowPicturePaths.size());
            RecordProcessComponent recordProcessComponent = (RecordProcessComponent) manager.findComponent("RecordProcessComponent");
            if (recordProcessComponent != null) {
                // Lets the record-progress component redraw now that a new frame is stored.
                recordProcessComponent.refreshRecordView();
            }
        }
    }

    @Override
    public String getKey() {
        return "ShadowComponent";
    }

}
