/*
 * Bottom panel with two swipeable pages: a sticker grid fed by a view model and a grid of bundled
 * emoji resource ids. It slides in when the fragment is shown and slides out when dismissed. Picks
 * and dismissals go to the inherited visibilityListener through onDataChanged and onTapped. A
 * picked grid sticker is passed on as its object. A picked emoji is first written as a PNG under
 * the sticker path off the main thread, and its file path is passed on.
 */
package app.sticker.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.bi.minivideo.main.R;
import com.bi.minivideo.widget.SlidingTabLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentPagerAdapter;

import app.core.naming.BitmapFileWriter;
import app.publish.StickerFragment;
import app.util.permission.ToastUtil;

import app.util.DensityUtil2;
import app.emoji.EmojiItem;
import app.emoji.EmojiSource;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.log.Logger;

public class StickerAddFragment extends StickerFragment {

    /**
     * Inner panel that both slide animations move; it stays null until onCreateView runs, which
     * hidePanel checks.
     */
    public View containerView;
    public StickerGridFragment stickerGrid;

    private void showPanel() {
        // Posting runs the slide later from the view's queue instead of inside the lifecycle
        // callback that asked for it.
        containerView.post(() -> slideIn());
    }

    /**
     * Handles taps on the root view: hides the panel and reports null as the data, and does
     * nothing when no listener is set.
     */
    private void onContainerClick(StickerFragment tab, View v) {
        if (visibilityListener != null) {
            hidePanel();
            visibilityListener.onDataChanged(tab, null);
        }
    }

    private void onGridStickerPicked(Object obj, int index) {
        hidePanel();
        visibilityListener.onDataChanged(this, obj);
    }

    private void onEmojiPicked(Object obj, int index) {
        // The emoji grid holds resource ids, so the picked object is an Integer.
        addEmoji((Integer) obj);
    }

    private Bitmap decodeEmoji(Integer res) throws Exception {
        return BitmapFactory.decodeResource(getResources(), res);
    }

    /**
     * Runs on the main thread with the saved file path and reports it the same way as the
     * existing-file branch of addEmoji.
     */
    private void onEmojiSaved(String value) throws Exception{
        visibilityListener.onDataChanged(this, value);
        visibilityListener.onTapped(this);
        Logger.info("StickerAddFragment","save emoji Success?");
    }

    private void slideOut(StickerFragment tag) {
        // Moves down by the panel's own height over 100 ms; only when the animation ends is the
        // listener told and the panel made INVISIBLE, so it stays visible while moving.
        int height = containerView.getHeight();
        ObjectAnimator animator = ObjectAnimator.ofFloat(containerView, "translationY", 0, height).setDuration(100);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                getStickerListener(StickerAddFragment.this).onTapped(tag);
                getContainerView(StickerAddFragment.this).setVisibility(View.INVISIBLE);
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    /**
     * The panel becomes visible only once this animation starts, having been INVISIBLE since
     * onCreateView or the last slide-out.
     */
    private void slideIn() {
        int height = containerView.getHeight();
        ObjectAnimator animator = ObjectAnimator.ofFloat(containerView, "translationY", height, 0).setDuration(100);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                getContainerView(StickerAddFragment.this).setVisibility(View.VISIBLE);
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    public static StickerAddFragment newInstance(int entranceId, String stickerUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("ARG_STICKER_URL", stickerUrl);
        bundle.putInt("ARG_ENTRANCE_ID", entranceId);

        StickerAddFragment fragment = new StickerAddFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public final void addEmoji(int res) {
        String stickerPath = getStickerPath();
        // Does nothing for a non-positive id or an empty sticker path.
        if(res > 0 && !TextUtils.isEmpty(stickerPath)) {
            final String EMOJI_URL = "%s/emoji_%d.png";
            // For example path /a/b and id 2131230720 give /a/b/emoji_2131230720.png, so each
            // emoji maps to one reusable file.
            final String filePath = String.format(Locale.US, EMOJI_URL, stickerPath, res);
            // check file first
            File emojiFile = new File(filePath);
            // length is 0 both for a missing file and an empty one, so either is regenerated,
            // while a non-empty file is reported at once.
            if(emojiFile.length() > 0) {
                visibilityListener.onDataChanged(this, filePath);
                visibilityListener.onTapped(this);
                Logger.debug("StickerAddFragment", "Emoji %d Exist, skip compress", res);
                return;
            }

            // subscribeOn moves the whole upstream, so decoding and writing both run on the io
            // scheduler, and observeOn returns the path to the main thread; a null decoded bitmap
            // fails the map and lands in the error consumer.
            io.reactivex.Observable.just(res)
                    .map((resId) -> decodeEmoji(resId))
                    .subscribeOn(Schedulers.io())
                    .map(new BitmapToFileFunction(filePath))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((path) -> onEmojiSaved(path), (err) -> {
                        ToastUtil.showToast(R.string.failed_to_add_emoji);
                        Logger.error("StickerAddFragment", "save emoji failed,", err);
                    });
        }
    }

    /**
     * Writes PNG at quality 100 and recycles the bitmap whether or not the write succeeds, so
     * callers must not reuse it; write errors still propagate.
     */
    public static String saveEmojiBitmap(String filePath, Bitmap bitmap) throws Exception {
        try {
            BitmapFileWriter.write(bitmap, filePath, Bitmap.CompressFormat.PNG, 100);
        } finally {
            bitmap.recycle();
        }

        return filePath;
    }

    /**
     * Static accessors used from the anonymous animator listeners in slideOut and slideIn.
     */
    public static StickerFragment.VisibilityListener getStickerListener(StickerAddFragment obj){
        return obj.visibilityListener;
    }

    public static View getContainerView(StickerAddFragment obj){
        return obj.containerView;
    }

    public final void hidePanel() {
        // Only a fragment whose view exists, that is not hidden and whose panel is VISIBLE slides
        // out.
        if (containerView != null && !isHidden() && containerView.getVisibility() == View.VISIBLE) {
            containerView.post(() -> slideOut(this));
        }
    }

    public void onBackPressed() {
        hidePanel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.fragment_sticker_effect_adding, container, false);
        containerView = view.findViewById(R.id.container_sticker);
        // The panel starts INVISIBLE and is revealed by slideIn.
        containerView.setVisibility(View.INVISIBLE);
        ViewPager contentPager = view.findViewById(R.id.sticker_content_view);
        SlidingTabLayout tabLayout = view.findViewById(R.id.sticker_title_indicator);
        view.setOnClickListener((v) -> {
            onContainerClick(this,v);
        });

        // Missing arguments fall back to a default URL and entrance id 2, the same defaults
        // StickerGridFragment uses.
        String url = getArguments().getString("ARG_STICKER_URL","https://sticker-api.example/decal/common");
        int entranceId = getArguments().getInt("ARG_ENTRANCE_ID", 2);
        // setup data pagers
        stickerGrid = StickerGridFragment.newInstance(null, entranceId, url);
        stickerGrid.setStickerClickListener((obj, index) -> onGridStickerPicked(obj, index));

        // create pager from emojis
        EmojiSource emojiSource = new EmojiSource();
        ArrayList<Integer> emojiList = new ArrayList<>();
        for (EmojiItem item : emojiSource.getEmojis()) {
            emojiList.add(item.resId);
        }

        // Passing the id list makes this grid show emojis directly, while the sticker grid gets
        // null and loads its items from the view model.
        StickerGridFragment emojiGrid = StickerGridFragment.newInstance(emojiList, entranceId, url);
        emojiGrid.setStickerClickListener((obj, index) -> onEmojiPicked(obj, index));


        List<Fragment> stickerPages = new ArrayList<>();
        stickerPages.add(stickerGrid);
        stickerPages.add(emojiGrid);

        // create pager to fill viewpager
        StickerPagerAdapter pagerAdapter = new StickerPagerAdapter(getChildFragmentManager(), stickerPages);
        contentPager.setAdapter(pagerAdapter);

        // only support two categories: stickers & emoji.
        String[] titles = { getString(R.string.edit_effect_sticker), getString(R.string.edit_effect_emoji) };

        tabLayout.setViewPager(contentPager, titles);
        // Each tab indicator gets an equal share of the screen width in dp less 50; a 360 dp
        // screen gives 310 / 2 = 155.
        int width = DensityUtil2.px2dp(DensityUtil2.getScreenWidth()) - 50;
        tabLayout.setIndicatorWidth(width / stickerPages.size());
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Being shown again after hiding slides the panel in.
        if (!hidden && this.isVisible()) {
            showPanel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resuming while visible also slides the panel in, which covers the first display.
        if(isVisible()) {
            showPanel();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Serves a fixed page list; each position indexes straight into it.
     */
    public class StickerPagerAdapter extends FragmentPagerAdapter {
        public List<Fragment> fragments;

        public StickerPagerAdapter(FragmentManager fm, List<Fragment> pages) {
            super(fm);
            fragments = pages;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

}
