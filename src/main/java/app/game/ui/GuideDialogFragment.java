/*
 * Shows a full-screen guide dialog for a game, with a title, a button label and a horizontal list
 * of guide images taken from a GuideForGame. setGuide must be called before the view is created,
 * because onCreateView reads the guide only once, through initViews. The hide icon and the back
 * key both report statistics, call hide and post OnGuideShowEvent(false). The record button only
 * reports and calls hide. Every dismissal posts RecordDialogsShow_EventArgs(false).
 */
package app.game.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.game.data.GuideForGame;
import com.bi.minivideo.main.camera.record.game.data.GuideImage;
import com.bi.minivideo.main.camera.record.game.event.OnGuideShowEvent;
import com.bi.minivideo.main.events.RecordDialogsShow_EventArgs;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.log.MLog;

import androidx.annotation.NonNull;

import app.base.BaseDialogFragment;
import app.wellato.RecordStatistics;

import java.util.ArrayList;
import java.util.List;

import tv.athena.core.sly.Sly;

import yang.brickfw.BrickInfo;
import yang.brickfw.BrickRecyclerView;

public class GuideDialogFragment extends BaseDialogFragment {
    public GuideForGame guide;

    public GuideDialogFragment() {
        MLog.info("GuideComponent", "new GameListComponent");
    }

    public static GuideDialogFragment newInstance() {
        GuideDialogFragment fragment = new GuideDialogFragment();

        return fragment;
    }

    public final void initViews(View view) {

        ImageView imgHide = view.findViewById(R.id.img_hide);
        imgHide.setOnClickListener(this::onHideClicked);
        Button btnGoRecord = view.findViewById(R.id.btn_go_record);
        btnGoRecord.setOnClickListener(this::onGoRecordClicked);

        final BrickRecyclerView grid = view.findViewById(R.id.guide_img_recycle);
        // The orientation is set before the images are bound.
        grid.setOrientation(LinearLayoutManager.HORIZONTAL);

        bindGuideImages(grid);
        RecyclerView.LayoutManager manager = grid.getLayoutManager();
        // The scroll listener is added only when the list uses a GridLayoutManager. Once scrolling
        // becomes idle, it calls notifyItemChanged on each visible position, first to last
        // inclusive, so positions 2 to 5 each rebind.
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            grid.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        int index = gridLayoutManager.findFirstVisibleItemPosition();
                        MLog.info("GuideComponent", "findFirstVisibleItemPosition:" + index);
                        int lastIndex = gridLayoutManager.findLastVisibleItemPosition();
                        MLog.info("GuideComponent", "findLastVisibleItemPosition:" + lastIndex);
                        for (int i = index; i <= lastIndex; i++) {
                            recyclerView.getAdapter().notifyItemChanged(i);
                        }
                    }
                }
            });
        }

        TextView txtTitle = view.findViewById(R.id.tv_title);
        // Without a guide, the title and the button keep the text from the layout.
        if (null != guide) {
            txtTitle.setText(guide.title);
            btnGoRecord.setText(guide.btnText);
        }
    }

    private void onGoRecordClicked(View view) {
        // The statistic id falls back to an empty string when no guide is set.
        RecordStatistics.reportGuideGoRecord(guide != null ? guide.statisticId : "");
        hide();
    }

    private void onHideClicked(View view) {
        RecordStatistics.reportGuideHide(guide != null ? guide.statisticId : "");
        hide();
        // OnGuideShowEvent(false) is posted here and on the back key, but not from the record
        // button.
        Sly.Companion.postMessage(new OnGuideShowEvent(false));
    }

    public final void bindGuideImages(BrickRecyclerView grid) {
        // Returns early, leaving the list without bricks, if the guide or the grid is null or the
        // guide has no images.
        if (guide == null) {
            return;
        }
        if (grid == null) {
            return;
        }
        List<GuideImage> list = guide.images;
        if (FP.empty(list)) {
            return;
        }
        List<BrickInfo> brickInfos = new ArrayList<>();
        for (GuideImage m : list) {
            // Each image is wrapped in a brick tagged "GAME_GUIDE_ITEM_TYPE". GuideBrickHolder is
            // registered for that tag, so the image reaches GuideItem.setData as the brick's
            // extra.
            BrickInfo b = new BrickInfo("GAME_GUIDE_ITEM_TYPE", m);
            brickInfos.add(b);
        }
        grid.setBrickList(brickInfos);
    }


    public void setGuide(GuideForGame guide) {

        this.guide = guide;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style is set before super.onCreate, so the dialog built afterwards uses the
        // fullscreen no-title theme.
        setStyle(0, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // A touch outside the dialog content cancels it.
        dialog.setCanceledOnTouchOutside(true);

        dialog.requestWindowFeature(1);

        //设置状态栏透明
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Together with the transparent background, clearing the dim flag leaves the screen behind
        // visible and undimmed.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        dialog.getWindow().setLayout(-1, -1);
        dialog.getWindow().setGravity(Gravity.TOP);
        // Key events go to onGuideKey, which handles the back key.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> onGuideKey(dialog1, keyCode, event));

        return dialog;
    }

    private boolean onGuideKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean consumed = false;
        // Only the back key is consumed. Any other key returns false, so default handling
        // continues.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            RecordStatistics.reportGuideHide(guide != null ? guide.statisticId : "");
            hide();
            Sly.Companion.postMessage(new OnGuideShowEvent(false));
            consumed = true;
        }
        return consumed;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.info("GuideComponent", "onCreateView");
        // The view is inflated with no parent, and initViews wires it up before it is returned.
        View view = inflater.inflate(R.layout.fragment_guide_for_game_layout, null /* root */);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MLog.info("GuideComponent", "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MLog.info("GuideComponent", "onDestroyView");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The event is posted before super.onDismiss runs.
        Sly.Companion.postMessage(new RecordDialogsShow_EventArgs(false));

        super.onDismiss(dialog);

        MLog.info("GuideComponent", "onDismiss");
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
