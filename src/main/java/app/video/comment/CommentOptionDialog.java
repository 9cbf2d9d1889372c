/*
 * Option sheet for one comment, offering copy, report and, when the viewer is the comment's
 * author, delete. newInstance packs the author id, video id, comment id and text into the
 * arguments, and each action reads them back from there. Deleting goes through a separate
 * confirmation AlertDialog, whose positive button calls the parent fragment's CommentViewModel.
 * Copy, report and the confirm step each dismiss this sheet.
 */
package app.video.comment;

import android.app.AlertDialog;
import androidx.fragment.app.Fragment;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.ai.fly.video.R;
import com.ai.fly.video.report.ReportEvilActivity;

import app.base.ui.BaseLoadingFragment;
import app.base.ui.LoadingView;

/**
 * 评论选项
 */
public class CommentOptionDialog extends BaseLoadingFragment {
    public TextView copyView;
    public TextView reportView;
    public TextView deleteView;

    @Override
    public int getRootLayoutId() {
        return R.layout.dialog_fragment_option_comment;
    }

    @Override
    public void initView(@org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        copyView = getMRootView().findViewById(R.id.tv_copy);
        reportView = getMRootView().findViewById(R.id.tv_report);
        // The view model comes from the parent fragment, so this sheet relies on being added under
        // one.
        CommentViewModel viewModel = ViewModelProviders
                .of(getParentFragment())
                .get(CommentViewModel.class);
        long uid = viewModel.getUid();
        // A missing key reads as 0, so an absent author id shows delete only when getUid also
        // returns 0.
        long commentUserId = getArguments().getLong("commentUserId");
        deleteView = getMRootView().findViewById(R.id.tv_delete);
        // Only the comment's author may delete it
        deleteView.setVisibility(uid == commentUserId ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initListener() {
        super.initListener();
        copyView.setOnClickListener(this::onCopyClicked);
        reportView.setOnClickListener(this::onReportClicked);
        deleteView.setOnClickListener(this::onDeleteClicked);
    }

    private void onCopyClicked(View v) {
        String comment = getArguments().getString("comment");
        copyComment(comment);
    }

    private void onReportClicked(View v) {
        long commentId = getArguments().getLong("commentId");
        long momentId = getArguments().getLong("momentId");
        reportComment(momentId, commentId);
    }

    private void onDeleteClicked(View v) {
        confirmDelete();
    }

    /**
     * dialog and which come from the AlertDialog button and go unused. A null parent means
     * confirmDelete found none, and nothing is deleted.
     */
    private void deleteComment(Fragment parent, long uid, long videoId, long commentId,
                               DialogInterface dialog, int which) {
        if (parent == null) return;
        CommentViewModel viewModel = ViewModelProviders
                .of(parent)
                .get(CommentViewModel.class);
        // uid is the comment author's id taken from commentUserId, and videoId is the value stored
        // under momentId.
        viewModel.deleteComment2(uid, videoId, commentId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sizing happens in onStart because the dialog window exists by then. The width is 83 percent
     * of the screen width, truncated: 1080 pixels gives 896.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (null != dialog) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point outSize = new Point();
            display.getSize(outSize);
            int mWidth = (int) (outSize.x * 0.83);
            dialog.getWindow().setLayout(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A fully transparent window background leaves only what the layout itself draws
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
    }

    @org.jetbrains.annotations.NotNull
    @Override
    public LoadingView createLoadingView() {
        return null;
    }

    /**
     * Replaces the clipboard's contents with the text, labelled comment, then closes the sheet.
     */
    public final void copyComment(String comment) {
        ClipboardManager manager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = ClipData.newPlainText("comment", comment);
        manager.setPrimaryClip(data);
        dismiss();
    }

    /**
     * Opens the report screen with the video id followed by the comment id, then closes the sheet.
     */
    public final void reportComment(long momentId, long commentId) {
        ReportEvilActivity.launch(getActivity(),
                1, momentId, commentId);
        dismiss();
    }

    /**
     * Ids and the parent (the comment sheet) are read now and captured by the button lambda,
     * because this fragment is dismissed right after the separate AlertDialog is shown and then
     * has no parent.
     */
    public final void confirmDelete() {
        Fragment parent = getParentFragment();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.comment_delete));
        long commentId = getArguments().getLong("commentId");
        long momentId = getArguments().getLong("momentId");
        long uid = getArguments().getLong("commentUserId");
        builder.setPositiveButton(
                getString(R.string.comment_delete_confirm),
                (dialog, which) -> deleteComment(parent, uid, momentId, commentId, dialog, which));
        builder.setNegativeButton(
                getString(R.string.comment_delete_cancel),
                (dialog, which) -> {

                });
        builder.show();
        // This closes only the sheet; the AlertDialog is its own window and stays open.
        dismiss();
    }

    /**
     * videoId is stored under the key momentId, which onReportClicked and confirmDelete read back.
     */
    public static CommentOptionDialog newInstance(long commentUserId,
                                                  long videoId,
                                                  long commentId,
                                                  String comment) {
        CommentOptionDialog optionDialog = new CommentOptionDialog();
        Bundle bundle = new Bundle();
        bundle.putLong("commentUserId", commentUserId);
        bundle.putLong("momentId", videoId);
        bundle.putLong("commentId", commentId);
        bundle.putString("comment", comment);
        optionDialog.setArguments(bundle);
        return optionDialog;
    }
}
