/*
 * Shows one image full screen in a zoomable PhotoView, loaded from the "url" argument set by
 * newInstance. onCreate reads the URL, and onCreateView picks how to load it: network URLs that
 * are not GIFs go through the big-image config, while GIFs and non-network paths use the plain
 * loader. Taps and long presses are forwarded to the optional PhotoActionListener.
 */
package app.album.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import com.bi.baseui.basecomponent.BaseFragment;
import com.bi.minivideo.main.R;
import com.yy.mobile.image.ImageConfig;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.widget.photoview.PhotoView;
import com.yy.mobile.ui.widget.photoview.PhotoViewAttacher;

public class PhotoDetailFragment extends BaseFragment {

  public String imageUrl;
  public PhotoView mImageView;

  /**
   * Not stored in the arguments, so a fragment rebuilt by the framework has no listener until
   * setListener is called again.
   */
  public PhotoActionListener listener;

  public interface PhotoActionListener {
    public void onPhotoTap2();

    public void onPhotoLongClick();
  }
  
  public static PhotoDetailFragment newInstance(String imageUrl) {
    final PhotoDetailFragment f = new PhotoDetailFragment();
    final Bundle args = new Bundle();
    args.putString("url", imageUrl);
    f.setArguments(args);
    return f;
  }

  public void setListener(PhotoActionListener listener) {
    this.listener = listener;
  }

  @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      // A fragment created without arguments ends up with a null URL and takes the local-image
      // path in onCreateView.
      imageUrl = getArguments() != null ? getArguments().getString("url") : null;
    }

  /**
   * 加载gif动图
   */
  public void loadGifImage() {
      ImageLoader.loadImage(mImageView, imageUrl
              , R.drawable.icon_default_live);
  }

  /**
   * 加载本地图片
   */
  public void loadLocalImage() {
      ImageLoader.loadImage(mImageView, imageUrl
              , R.drawable.icon_default_live);
  }

  public void loadNetworkImage() {
    ImageLoader.loadImage(imageUrl, mImageView, ImageConfig.bigImageConfig(), R.drawable.icon_default_live, 0);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
    mImageView = (PhotoView) v.findViewById(R.id.photo_container);
    mImageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
      @Override
      public void onPhotoTap(View view, float x, float y) {
        if (listener != null) {
          listener.onPhotoTap2();
        }
      }
    });

    mImageView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        if (listener != null) {
          listener.onPhotoLongClick();
        }
        // Returning false leaves the long press unconsumed, so other handlers can still receive
        // it.
        return false;
      }
    });

    // Only http and https URLs count as network URLs; file paths and any other scheme fall through
    // to loadLocalImage.
    if (URLUtil.isNetworkUrl(imageUrl)) {
        if (!ImageLoader.isGif(imageUrl)) {
            loadNetworkImage();

        } else {
            loadGifImage();
        }
    } else {
      loadLocalImage();
    }
    return v;
  }
}
