/*
 * Fills a fixed row of eight thumbnail cells spread evenly over the video's duration. getView
 * sizes each cell and asks the ThumbnailLoader for the frame at that cell's start time. The cell's
 * ThumbnailHolder acts as the loader's listener and shows the frame when it arrives. Recycled
 * views cancel their pending load and release their previous frame before reuse.
 */
package app.videotrim;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dralavo.videocropper.R;

import app.videotrim.thumbnail.ThumbnailFrame;
import app.videotrim.thumbnail.ThumbnailLoader;

import java.util.concurrent.TimeUnit;

public class VideoThumbnailAdapter extends BaseAdapter {

    public Context context;

    public int durationMs;
    public float timePerItem;

    public ThumbnailLoader thumbnailLoader;

    public int pixelStep;

    public int screenWidth;

    public VideoThumbnailAdapter(Context context, int durationMs, ThumbnailLoader thumbnailLoader) {
        this.context = context;
        this.durationMs = durationMs;
        this.thumbnailLoader = thumbnailLoader;

        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // A zero duration falls back to 10000 ms, which also keeps the divisions by durationMs
        // here and in onFrameLoaded away from zero.
        if (this.durationMs == 0) {
            this.durationMs = 10000;
        }

        // This is integer division, so a 1080 px screen and a 10000 ms duration give 1080 / 10000
        // = 0.
        pixelStep = screenWidth / this.durationMs;
    }

    @Override
    public int getCount() {
        return getVisibleCount();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public final int getVisibleCount() {
        return 8;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        ThumbnailHolder thumbnailHolder;
        if (view == null) {
            thumbnailHolder = new ThumbnailHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(R.layout.vc_item_video_thumbnail, viewGroup, false);
            thumbnailHolder.frameLayout = view.findViewById(R.id.video_tailor_frame);
            thumbnailHolder.thumbnailView = view.findViewById(R.id.video_tailor_img_item);
            view.setTag(thumbnailHolder);
        } else {
            thumbnailHolder = (ThumbnailHolder) view.getTag();
            // Cancels the earlier position's pending load without interrupting it. It then clears
            // the image and releases the old frame so the previous thumbnail is not shown.
            thumbnailHolder.loadTask.cancel(false);
            thumbnailHolder.thumbnailView.setImageBitmap(null);

            if (thumbnailHolder.frameData != null) {
                thumbnailHolder.frameData.release();
                thumbnailHolder.frameData = null;
            }

        }
        timePerItem = ((float) durationMs / getVisibleCount());
        ViewGroup.LayoutParams params = thumbnailHolder.frameLayout.getLayoutParams();
        // For example, at width 1080 px and density 3, 66 dp is 198 px, so each cell is (1080 -
        // 198) / 8 = 110 px wide.
        params.width = (screenWidth - StorageUtils.dpToPx(context, 66.0f)) / getVisibleCount();
        thumbnailHolder.frameLayout.setLayoutParams(params);
        // For example, a 16000 ms video gives 2000 ms per cell, so position 3 requests the frame
        // at 6000 ms, which is 6,000,000,000 ns.
        long start = (long)(pos * timePerItem);
        thumbnailHolder.loadTask = thumbnailLoader.load(thumbnailHolder, TimeUnit.MILLISECONDS.toNanos(start));
        return view;
    }

    public class ThumbnailHolder implements ThumbnailLoader.Listener {
        public RelativeLayout frameLayout;
        public ImageView thumbnailView;

        public ThumbnailFrame frameData;

        public AsyncTask<?, ?, ?> loadTask;

        @Override
        public void onFrameLoaded(ThumbnailFrame data, long time) {
            if (data != null) {
                frameData = data;
                Bitmap bitmap = frameData.getBitmap();
                thumbnailView.setImageBitmap(bitmap);
            }
            // pixelStep grows by the same integer step while it is below screenWidth plus that
            // step. A step of 0 leaves it unchanged.
            if (pixelStep < (screenWidth + (screenWidth / durationMs) )) {
                pixelStep += screenWidth / durationMs;
            }
        }
    }
}
