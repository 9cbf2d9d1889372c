/*
 * Lets the user line up an input photo under a mask image, then writes the chosen region as a PNG
 * to a path the caller supplies. startCrop packs the two image URIs, a crop rectangle and the
 * output path into an Intent. initData reads them back and loads the mask with Glide. Once the
 * mask arrives, its pixel size goes into cropState, and fitImageToScreen sizes both views and sets
 * scale. onClick later uses scale to map the crop rectangle onto the on-screen image. The result
 * code tells the caller whether the file was written.
 */
package com.ai.fly.biz.material.edit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ai.fly.R;
import com.ai.fly.biz.base.BizBaseActivity;
import com.yy.bi.videoeditor.widget.GestureZoomImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.dialog.AlertDialogHolder;

import app.util.DensityUtil2;
import app.util.permission.ToastUtil;
import app.log.Logger;

import java.io.FileOutputStream;
import java.io.IOException;

public class MaterialImageCropActivity extends BizBaseActivity implements View.OnClickListener {
	
	public static final String INPUT_URI = "ext_key_input_uri";
	public static final String MASK_URI = "ext_key_mask_uri";
	public static final String CROP_RECT = "ext_key_crop_rect";
	public static final String OUTPUT_PATH = "ext_key_output_path";
	
	/**
	 * The outcome reaches the caller's onActivityResult under requestCode, with the output path
	 * echoed in the result Intent.
	 */
	public static void startCrop(Activity context, int requestCode, Uri inputUri, Uri maskUri, Rect cropRect, String outPutPath) {
		Intent intent = new Intent(context, MaterialImageCropActivity.class);
		intent.putExtra(INPUT_URI, inputUri);
		intent.putExtra(MASK_URI, maskUri);
		intent.putExtra(CROP_RECT, cropRect);
		intent.putExtra(OUTPUT_PATH, outPutPath);
		context.startActivityForResult(intent, requestCode);
	}
	
	public GestureZoomImageView faceImageView;
	public ImageView maskImageView;
	/**
	 * Holds the caller's crop rectangle plus the mask's pixel size. Both size fields stay 0 until
	 * the mask bitmap has loaded.
	 */
	public CropState cropState = new CropState();
	
	/**
	 * Ratio of displayed mask size to mask pixels. It stays 1 until fitImageToScreen runs after
	 * the mask loads.
	 */
	public float scale = 1f;
	
	public Uri inputUri;
	public Uri maskUri;
	public String outputPath;
	
	public static class CropState {
		
		public int left = 0;
		public int top = 0;
		public int right = 0;
		public int bottom = 0;
		
		public int imageWidth = 0;
		public int imageHeight = 0;
		
		public CropState() {
		}
		
		public void setRect(Rect rect) {
			left = rect.left;
			top = rect.top;
			right = rect.right;
			bottom = rect.bottom;
		}
		
		public Rect getCropRect() {
			return new Rect(left, top, right, bottom);
		}
		
		/**
		 * Each edge is multiplied and then truncated toward zero. For example, rect (100, 50, 300,
		 * 250) at scale 0.5 becomes (50, 25, 150, 125).
		 */
		public Rect getScaledRect(float scale) {
			return new Rect((int) (left * scale)
					, (int) (top * scale)
					, (int) (right * scale)
					, (int) (bottom * scale));
		}
		
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.material_crop_activity;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		maskImageView = findViewById(R.id.mask_image_view);
		faceImageView = findViewById(R.id.my_face_image_view);
	}
	
	@Override
	public void initData(Bundle bundle) {
		Rect cropRect = getIntent().getParcelableExtra(CROP_RECT);
		inputUri = getIntent().getParcelableExtra(INPUT_URI);
		maskUri = getIntent().getParcelableExtra(MASK_URI);
		outputPath = getIntent().getStringExtra(OUTPUT_PATH);
		// All four extras are required; without any one of them the screen shows an error and
		// closes before any loading starts.
		if (inputUri == null || maskUri == null || outputPath == null || cropRect == null) {
			ToastUtil.showToast(R.string.me_image_is_invalid);
			finish();
			return;
		}
		cropState.setRect(cropRect);
		faceImageView.setImageURI(inputUri);
		faceImageView.reset();
		
		// The loading view stays up until the mask load either succeeds or fails, since each
		// callback hides it.
		showLoadingView();
		Glide.with(this).asBitmap().load(maskUri).into(new CustomTarget<Bitmap>() {

			@Override
			public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
				maskImageView.setImageBitmap(resource);
				cropState.imageWidth = resource.getWidth();
				cropState.imageHeight = resource.getHeight();
				// Must run after the two size fields above are set, because fitImageToScreen
				// divides by them.
				fitImageToScreen();
				hideLoadingView();
			}

			@Override
			public void onLoadCleared(@Nullable Drawable placeholder) {
				maskImageView.setImageDrawable(placeholder);
			}

			@Override
			public void onLoadFailed(@Nullable Drawable errorDrawable) {
				hideLoadingView();
				ToastUtil.showToast(R.string.me_image_is_invalid);
				finish();
			}
		});
	}
	
	@Override
	public void initListener() {
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		findViewById(R.id.tv_ok).setOnClickListener(this);
		findViewById(R.id.tv_h_mirror).setOnClickListener(this);
		
		faceImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Dims the mask while a finger is down and restores it on up or cancel. Returning
				// false leaves the event to the view's own touch handling.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					maskImageView.setAlpha(0.7f);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					maskImageView.setAlpha(1.0f);
				}
				return false;
			}
		});
		super.initListener();
	}

	public final void fitImageToScreen() {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int screenWidth = displayMetrics.widthPixels;
		// 预留底部 45dp
		int screenHeight = displayMetrics.heightPixels - DensityUtil2.dpToPx(45f);
		int imageWidth = cropState.imageWidth;
		int imageHeight = cropState.imageHeight;
		// Fits the mask inside the screen while keeping its aspect ratio. For example, a 1080x2000
		// area and a 540x800 mask give min(2.0, 2.5) = 2.0, so the mask view becomes 1080x1600.
		scale = Math.min(screenWidth / (float) imageWidth, screenHeight / (float) imageHeight);
		int newHeight = (int) (imageHeight * scale);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) maskImageView.getLayoutParams();
		layoutParams.width = (int) (imageWidth * scale);
		layoutParams.height = newHeight;
		maskImageView.setLayoutParams(layoutParams);
		
		layoutParams = (FrameLayout.LayoutParams) faceImageView.getLayoutParams();
		// The photo view spans the full screen width but shares the mask's scaled height.
		layoutParams.width = screenWidth;
		layoutParams.height = newHeight;
		faceImageView.setLayoutParams(layoutParams);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_cancel) {
			showExitConfirm();
		} else if (id == R.id.tv_ok) {
			Rect scaledRect = cropState.getScaledRect(scale);
			Rect cropRect = cropState.getCropRect();
			// Rejects empty or inverted rectangles. It also rejects cases where truncation at a
			// small scale shrinks the on-screen rectangle to zero.
			if (cropRect.width() <= 0 || cropRect.height() <= 0 || scaledRect.width() <= 0 || scaledRect.height() <= 0) {
				ToastUtil.showText("裁剪尺寸不正确，请试试其它的吧~");
				return;
			}
			// Crops the on-screen region but asks for output at the unscaled rectangle's size, so
			// the saved image has the crop rectangle's original pixel dimensions.
			Bitmap bitmap = faceImageView.cropImage(scaledRect, cropRect.width(), cropRect.height());
			Intent intent = new Intent();
			intent.putExtra(OUTPUT_PATH, outputPath);
			// Only a successful save yields RESULT_OK; the Intent carries the path either way.
			setResult(saveBitmap(bitmap, outputPath) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
			finish();
		} else if (id == R.id.tv_h_mirror) {
			Matrix m = new Matrix();
			m.set(faceImageView.getImageMatrix());
			// Flipping about x = 0 moves the image into negative x, and the translate by the view
			// width brings it back. Applying both after the current matrix keeps any zoom and pan,
			// and a second tap restores the original.
			m.postScale(-1, 1);
			m.postTranslate(faceImageView.getWidth(), 0);
			faceImageView.setImageMatrix(m);
		}
	}

	public final void showExitConfirm() {
		// Any exception while building or showing the dialog is swallowed, so Cancel then has no
		// effect.
		try {
			AlertDialogHolder alertDialogHolder = new AlertDialogHolder(this);
			alertDialogHolder.setMessageRes(R.string.de_are_you_sure_to_exit);
			alertDialogHolder.setCancelTextRes(R.string.no);
			alertDialogHolder.setOkTextRes(R.string.yes);
			alertDialogHolder.setOnButtonClickListener((dialog, which) -> {
				onExitDialogClick(dialog, which);
			});
			alertDialogHolder.show();
		} catch (Exception e) {
		}
	}

	private void onExitDialogClick(DialogInterface dialog, int which) {
		// Only a button value of 1 closes the screen; any other value just dismisses the dialog.
		if (which == 1) {
			finish();
		} else {
			dialog.dismiss();
		}
	}
	
	public final boolean saveBitmap(Bitmap bitmap, String outputPath) {
		// Try-with-resources closes the stream whether or not writing succeeds. PNG is lossless,
		// so the quality argument of 100 does not change the output.
		try (FileOutputStream fileOutputStream = new FileOutputStream(outputPath)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
			fileOutputStream.flush();
			return true;
		} catch (IOException e) {
			// On an I/O failure the error is logged and shown, and false makes the caller report
			// RESULT_CANCELED.
			Logger.logException(e);
			ToastUtil.showToast(R.string.ve_failed_to_save_image);
		}
		return false;
	}
	
}
