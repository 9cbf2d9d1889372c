/*
 * Hosts a swipeable pager of image URLs and reports page changes to an ImagePagerListener. The
 * URLs and start position come from arguments built by newInstance, while the position and page
 * type are restored from saved state when present. setupPager builds the adapter from the URL list
 * and moves to the start page. Page selections report the current URL and page count, and also a
 * near-start or near-end signal posted to the pager's queue.
 */
package app.album.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.bi.baseui.basecomponent.BaseFragment;
import com.bi.minivideo.main.R;
import com.yy.mobile.ui.widget.FixedTouchViewPager;
import com.yy.mobile.util.log.MLog;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerFragment extends BaseFragment {

    public FixedTouchViewPager pager;
    /**
     * Starting page index; it is applied once in setupPager, and after that the pager itself
     * tracks the current page.
     */
    public int currentPosition;
    public List<String> urls = new ArrayList<String>();


    public ImagePagerListener listener;
    public ImagePagerAdapter adapter;
    public PhotoDetailFragment.PhotoActionListener photoListener;

    public interface ImagePagerListener {
        public void onPageChanged(int currentPosition, int pageCount, String photoUrl);

        public void onNearEnd();

        public void onNearStart();
    }

    /**
     * Static, so every instance shares one value, and newInstance resets it to 0 for all of them.
     */
    public static int pageType = 0;
    public static ImagePagerFragment newInstance(ArrayList<String> imageUrls, int curPos) {
        ImagePagerFragment f = new ImagePagerFragment();

        //设置图片列表
        pageType = 0;

        Bundle args = new Bundle();
        args.putStringArrayList("params_urls", imageUrls);
        args.putInt("params_cur_pos", curPos);
        args.putInt("params_type", pageType);
        f.setArguments(args);
        return f;
    }

    public void setListener(ImagePagerListener listener) {
        this.listener = listener;
    }

    public void setPhotoListener(PhotoDetailFragment.PhotoActionListener photoListener) {
        this.photoListener = photoListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mn_im_image_pager_layout, container, false);
        pager = (FixedTouchViewPager) v.findViewById(R.id.pager);

        // On restore the position and type are read back from saved state; urls always come from
        // the arguments.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("state_position");
            pageType = savedInstanceState.getInt("params_type", 0);
        } else {
            currentPosition = getArguments().getInt("params_cur_pos");
            pageType = getArguments().getInt("params_type", 0);
        }

        ArrayList<String> tmpUrls = getArguments().getStringArrayList("params_urls");
        if (tmpUrls == null) {
            urls = new ArrayList<String>();
        } else {
            urls = tmpUrls;
        }
        setPageListener();
        setupPager(urls);
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Position and type are saved only once the view exists; otherwise onCreateView falls back
        // to the arguments.
        if (pager != null) {
            outState.putInt("state_position", pager.getCurrentItem());
            outState.putInt("params_type", pageType);
        }
    }

    public void setPageListener() {
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                if (!MLog.isLogLevelAboveDebug()) {
                    MLog.debug("ImagePagerFragment", "zs ---onPageSelected  CoreFactory arg0 " + position);
                }
                if (listener != null) {
                    // urls.get(position) relies on the adapter and urls holding the same list of
                    // pages.
                    listener.onPageChanged(position, getPageCount(), urls.get(position));
                }
                if (isNearEnd(position)) {
                    // The near-end callback is posted, not called directly, so it runs after the
                    // current selection callback has returned.
                    pager.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onNearEnd();
                            }
                        }
                    });
                }
                if (isNearStart(position)) {
                    pager.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onNearStart();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * True only at the second-to-last page when there are more than two pages, e.g. with 10 pages
     * only position 8.
     */
    public final boolean isNearEnd(int curPos) {
        if (pager.getAdapter() == null) {
            return false;
        }

        return pager.getAdapter().getCount() > 2 && curPos == pager.getAdapter().getCount() - 2;
    }

    public final boolean isNearStart(int curPos) {
        if (pager.getAdapter() == null) {
            return false;
        }

        // With more than two pages only position 2 counts as near the start, e.g. positions 0 and
        // 1 do not.
        if (pager.getAdapter().getCount() > 2 && curPos == 2) {
            return true;
        }
        // With one or two pages every position counts as near the start.
        if (pager.getAdapter().getCount() == 2 || pager.getAdapter().getCount() == 1) {
            return true;
        }
        return false;
    }

    public final int getPageCount() {
        if (pager.getAdapter() == null) {
            return 0;
        }

        return pager.getAdapter().getCount();
    }

    public final void setupPager(List<String> strings) {
        // The adapter copies the list, so changes to urls made afterwards do not reach the pager.
        adapter = new ImagePagerAdapter(getChildFragmentManager(), strings, photoListener);
        pager.setAdapter(adapter);
        pager.setCurrentItem(currentPosition);
        // Selecting page 0 on a new pager already at 0 reports no selection, so the first page is
        // announced by hand.
        if (currentPosition == 0) {
            notifyInitialPage();
        }
    }

    public final void notifyInitialPage() {
        // An empty URL list skips the announcement, since there is no URL to pass.
        if (listener != null && !urls.isEmpty()) {
            listener.onPageChanged(0, getPageCount(), urls.get(0));
        }
    }
}
