/*
 * Drives a photo crop screen for PictureTakerActivity: it builds the crop view, loads the taken
 * photo, and returns the cropped result. getRootView must run before loadPaths, because loadPaths
 * writes into cropView. loadPaths copies the source file to a temp file owned by this controller,
 * and that file is deleted on cancel, retake, use, or decode failure. The use button saves the
 * square crop as a JPEG and returns its path as the activity result.
 */
package app.album.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.localvideo.photopick.PictureTakerActivity;
import com.yy.mobile.image.ImageConfig;
import com.yy.mobile.imageloader.ImageUtil;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.TimeUtils;
import com.yy.mobile.util.YYFileUtils;
import com.yy.mobile.util.log.MLog;

import java.io.File;

public class PhotoEditController implements PictureTakerActivity.PictureTakerView
{
  public CropImageView cropView;
  public PictureTakerActivity activity;

  public PhotoEditController(PictureTakerActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public View getRootView()
  {
    View root = LayoutInflater.from(activity).inflate(R.layout.mn_im_photo_edit, null);
    cropView = (CropImageView) root.findViewById(R.id.photo_edit);
    // Applies an enabled value that may have been set through setExtraEnabled before the view existed.
    cropView.setEnabled(enabled);
    cropView.setFixedAspectRatio(true);
    root.findViewById(R.id.btn_use).setOnClickListener(useListener);
    root.findViewById(R.id.btn_retake).setOnClickListener(retakeListener);
    bindClick(root, R.id.btn_rotate, rotateListener);
    // Sets the 1:1 ratio on every layout pass, so the square crop holds even after layout changes.
    root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        cropView.setAspectRatio(1, 1);
      }
    });

    return root;
  }

  public String tempPath;

  @Override
  public void loadPaths(String[] pathList, int captureType) {
    String bmpPath = pathList.length > 0 ? pathList[0] : null;
    MLog.info("PhotoEditController", "devuser : PhotoEditCtrl onresult, bmpPath = " + bmpPath);
    // The path must have an extension, which is reused for the temp copy, e.g. "a.png" gives
    // "bmp_temp_name<seconds>.png".
    if (FP.empty(bmpPath) || bmpPath.lastIndexOf(".") == -1) {
      MLog.error("PhotoEditController", "onResult bmtppath is NULL");
      finishActivity();
      return;
    }

    String tempFile = YYFileUtils.getTempFile(activity, "bmp_temp_name" + TimeUtils.curSec() + bmpPath.substring(bmpPath.lastIndexOf("."))).getAbsolutePath();
    // Working on a copy means the later delete removes only this controller's file, never the
    // source photo.
    boolean success = YYFileUtils.copyFile(bmpPath, tempFile);
    if (success) {
      tempPath = tempFile;
    } else {
      MLog.error("PhotoEditController", "copy file not successful, onResult bmpPath = " + bmpPath);
      finishActivity();
      return;
    }

    // Decodes a downsampled bitmap so large photos fit in memory; a failed decode removes the copy
    // and closes the screen.
    Bitmap bmp = ImageUtil.decodeSampledBitmapFile(tempFile, ImageConfig.defaultImageConfig(), true);
      if (bmp == null) {
        MLog.error("PhotoEditController", "decodeSampledBitmapFile not successful, onResult bmpPath = " + bmpPath);
          deleteTempImage();
          finishActivity();
          return;
      }
      cropView.setImageBitmap(bmp);
  }

  @Override
  public void onCancel() {
      deleteTempImage();

    // Sets the cancelled result but does not finish the activity.
    activity.setResult(Activity.RESULT_CANCELED);
  }

  public void deleteTempImage() {
    // Clearing tempPath after removal makes repeated calls do nothing.
    if (tempPath != null) {
      if (!MLog.isLogLevelAboveDebug()) {
          MLog.debug("PhotoEditController", "deleteTempImage path=" + tempPath);
      }
      YYFileUtils.removeFile(tempPath);
      tempPath = null;
    }
  }

  public boolean enabled;

  public void setExtraEnabled(boolean enabled) {
    // The value is stored so getRootView can apply it if the crop view does not exist yet.
    this.enabled = enabled;
    if (cropView != null) {
      cropView.setEnabled(enabled);
    }
  }

  public final void finishActivity() {
    if (activity != null) {
      activity.finish();
    }
  }

  public final void bindClick(View root, int id, View.OnClickListener listener)
  {
    ImageView v = (ImageView) root.findViewById(id);
    v.setOnClickListener(listener);
  }

  public View.OnClickListener retakeListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v) {
        // The retake is requested first, and then the previous temp copy is deleted.
        activity.takePhoto();
        deleteTempImage();
    }
  };

  public View.OnClickListener useListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v) {
      try {
        Bitmap bmp = cropView.getCroppedImage();
        if (bmp != null) {
          // The crop is written to its own temp JPEG named with the current seconds, and that path
          // is returned under "portrait_clip_key".
          File tmp = YYFileUtils.getTempFile(activity, "photo_clip_temp"+TimeUtils.curSec()+".jpg");
          YYFileUtils.saveBitmapToJPG(bmp, tmp.getPath());

          deleteTempImage();

          Intent intent = new Intent();
          intent.putExtra("portrait_clip_key",
                          tmp.getPath());
          activity.setResult(Activity.RESULT_OK,intent);

        } else {
          // Result code 2 signals that no crop was produced; it is also used when saving throws.
          activity.setResult(2);
        }
      } catch (Exception e) {
        MLog.error("PhotoEditController",e);
          activity.setResult(2);
      }
      // Reached on every branch, so the screen always closes after the use button.
      activity.finish();
    }
  };

  public View.OnClickListener rotateListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v) {
      // Each tap turns the image a further 90 degrees.
      cropView.rotateImage(90);
    }
  };
}
