/*
 * Bottom-sheet dialog that lists the comments of one moment read from its arguments, pages through
 * them with a cursor, and lets the user post, reply to or delete comments. onViewCreated binds the
 * views, then calls observeViewModel, initListener and loadData in that order, because the
 * listeners and the load both need the view model. Four LiveData streams from CommentViewModel
 * drive the screen: list results fill the adapter and advance cursor, post and delete results
 * change moment.iCommentNum and post a MomentBox on EventBus, and draft changes refill the input
 * text and send button.
 */
package app.video.comment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.MomentReportHelper;
import analytics.StatisticsReporter;
import app.filecache.CountFormatter;
import app.video.feed.CommentDraft;
import app.moment.holder.MomentBox;

import com.ai.fly.base.wup.VF.CommentInfoRsp;
import com.ai.fly.base.wup.VF.CommentWrap;
import com.ai.fly.base.wup.VF.MomentWrap;
import com.ai.fly.base.wup.VF.PostCommentRsp;
import com.ai.fly.base.wup.VF.RemoveCommentRsp;
import com.ai.fly.user.UserService;
import com.ai.fly.video.R;
import com.ai.fly.video.comment.VideoCommentListAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dralavo.widget.MultiStatusView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import app.log.Logger;
import app.sdk.wup.api.core.ResponseWrapper;
import app.util.DensityUtil2;
import app.util.permission.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import tv.athena.core.axis.Axis;

public class CommentSheetFragment extends BottomSheetDialogFragment {

    /*
        界面元素
       ------------------------------------------------------------------------------
     */

    // 视图

    public RecyclerView commentList;

    /**
     * Also shows statusView as its empty view and raises load-more callbacks for paging.
     */
    public VideoCommentListAdapter adapter; // 列表

    /**
     * Set to 1 before the first load, to 0 after a successful page and to 2 after a failed one;
     * tapping it reloads from the first page.
     */
    public MultiStatusView statusView;

    public TextView inputView; // 输入框

    public TextView countView; // 评论数量

    public ImageView closeButton; // 关闭按钮

    public ImageView sendButton; // 发送评论



    /*
        视图模型
        ------------------------------------------------------------------------------
     */

    public BottomSheetBehavior<View> behavior;

    /**
     * Obtained with ViewModelProviders.of(this), so it is scoped to this fragment.
     */
    public CommentViewModel viewModel;

    /**
     * Paging cursor passed to loadComments; 0 asks for the first page and makes onCommentsLoaded
     * replace the list instead of appending, and each page that has more after it sets it to that
     * page's lNextId.
     */
    public long cursor = 0;

    public MomentWrap moment;

    /**
     * Adapter position of the last long-pressed comment, which onDeleteResult removes before
     * resetting this to -1.
     */
    public int selectedPosition = -1;

    /**
     * Created on first use and reused on later openings.
     */
    public CommentInputDialog inputDialog = null;

    /*
        界面方法
        ------------------------------------------------------------------------------
     */

    public final void adjustSheetHeight() {
        Dialog dialog = getDialog();
        Activity attachActivity = getActivity();
        // Needs an attached activity; it is called from onStart, when the dialog and activity
        // exist.
        Display display = attachActivity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // The sheet is 76% of the display height, e.g. a 2000 px tall display gives 1520 px.
        int peekHeight = (int) (point.y * 0.76);
        View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        if (dialog != null) {
            ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();
            params.height = peekHeight;
        }
        // 适配相应布局
        View contentView = getView();
        // Posted so it runs once the content view sits inside the sheet, whose layout params hold
        // the BottomSheetBehavior read by applyPeekHeight.
        contentView.post(() -> applyPeekHeight(contentView, peekHeight));
    }

    /**
     * Reads the BottomSheetBehavior from the parent's CoordinatorLayout params, keeps it in
     * behavior and sets its peek height; the cast fails if the parent is not laid out in a
     * CoordinatorLayout.
     */
    private void applyPeekHeight(View view, int peekHeight) {
        View parent = (View) view.getParent();
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) (parent).getLayoutParams();
        behavior = (BottomSheetBehavior<View>) params.getBehavior();
        behavior.setPeekHeight(peekHeight);
    }




    /*
        视图逻辑
       ------------------------------------------------------------------------------
     */

    private void onLoadMore() {
        loadData();
    }

    /**
     * Observers are bound to the view lifecycle owner, so they stop with the view; they touch the
     * bound views, so this must run after those are found.
     */
    public final void observeViewModel() {
        viewModel = ViewModelProviders.of(this).get(CommentViewModel.class);
        viewModel.commentLiveData.observe(getViewLifecycleOwner(),
            data -> onCommentsLoaded(data)); // 评论列表
        viewModel.postLiveData.observe(getViewLifecycleOwner(),
            data -> onPostResult(data)); // 发评论
        viewModel.deleteLiveData.observe(getViewLifecycleOwner(),
            data -> onDeleteResult(data)); // 删评论

        // Each draft set through createDraft, updateDraft or postComment2 refreshes the input text
        // and the send button.
        viewModel.draftLiveData.observe(getViewLifecycleOwner(),
            draft -> onDraftChanged(draft));
    }

    /**
     * Needs adapter, commentList and the buttons from onViewCreated already set.
     */
    public final void initListener() {
        adapter.setOnLoadMoreListener(this::onLoadMore, commentList);
        adapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
        adapter.setOnItemLongClickListener((adapter, view, position) -> onItemLongClick(adapter, view, position));
        adapter.setOnItemChildClickListener((adapter, view, position) -> onItemChildClick(adapter, view, position));

        closeButton.setOnClickListener(view -> onCloseClick(view));

        inputView.setOnClickListener(view -> onInputClick(view));

        sendButton.setOnClickListener(view -> onSendClick(view));

        statusView.setOnClickListener(view -> onStatusClick(view));
    }


    /*
        界面回调
       ------------------------------------------------------------------------------
     */

    private void onStatusClick(View v) {
        // Starting again from cursor 0 makes the next result replace the whole list.
        cursor = 0;
        loadData();
    }

    /**
     * Posts the trimmed text against the draft's target ids, then clears it; updateDraft("") sets
     * the draft to null, so onDraftChanged empties the input and disables the send button. Without
     * a draft, postComment2 sends nothing and only the text is cleared.
     */
    private void onSendClick(View view) {
        String commentContent = inputView.getText().toString().trim();
        viewModel.postComment2(commentContent);
        inputView.setText("");
        viewModel.updateDraft("");
    }

    /**
     * Opens the input dialog with the current text as draft and an empty placeholder.
     */
    private void onInputClick(View view) {
        String commentContent = inputView.getText().toString().trim();
        showCommentInput(commentContent, "");
    }

    private void onCloseClick(View view) {
        dismiss();
    }


    /*
        事件处理
       ------------------------------------------------------------------------------
     */

    private void onItemClick(BaseQuickAdapter apt, View view, int position) {
        CommentWrap comment = adapter.getItem(position);
        String placeHolder = getString(R.string.comment_reply_placeholder, comment.sNickname);

        String lastContent = inputView.getText().toString().trim();
        showInputDialog(lastContent, placeHolder, comment.lCommId, comment.lUid);
    }

    /**
     * Stores the position for onDeleteResult and opens CommentOptionDialog with the author uid,
     * moment id, comment id and text; returning true consumes the long press.
     */
    private boolean onItemLongClick(BaseQuickAdapter apt, View view, int position) {
        selectedPosition = position;
        CommentWrap comment = adapter.getItem(position);
        CommentOptionDialog
            .newInstance(comment.lUid, moment.lMomId, comment.lCommId, comment.sContent)
            .show(getChildFragmentManager(), "VideoCommentOptionDialogFragment");
        return true;
    }

    /**
     * Only avatar taps are handled, opening the comment author's homepage through the UserService
     * from Axis.
     */
    private void onItemChildClick(BaseQuickAdapter apt, View view, int position) {
        int viewId = view.getId();
        if (viewId == R.id.iv_avatar) {
            CommentWrap comment = adapter.getItem(position);
            UserService userService = Axis.Companion.getService(UserService.class);
            userService.gotoUserHomepage(getActivity(), comment.lUid);
        }
    }

    /*
        转调方法
        ------------------------------------------------------------------------------
     */

    //  输入评论
    public final void showCommentInput(String content, String placeHolder) {
        // Passes 0 for both commentId and replyUid, unlike onItemClick, which passes the tapped
        // comment's ids.
        showInputDialog(content, placeHolder, 0, 0);
    }

    public final void loadData() {
        // The result arrives through commentLiveData in onCommentsLoaded.
        viewModel.loadComments(moment.lMomId, cursor);
    }

    /**
     * 评论输入框弹窗
     *
     * @param lastContent 草稿
     * @param placeHolder 占位
     * @param commentId   评论id
     * @param replyUid    回复的ID
     */
    public final void showInputDialog(String lastContent, String placeHolder, long commentId, long replyUid) {
        // A detached fragment has no child fragment manager to show the dialog in.
        if (!isAdded()) {
            return;
        }

        if (inputDialog == null) {
            inputDialog = new CommentInputDialog();
        }
        // Returning here stops a second tap from adding the same dialog twice.
        if (inputDialog.isAdded()) {
            return;
        }

        // The draft is written before the dialog shows; postComment2 later reads its momId,
        // commentId and replyUid.
        viewModel.createDraft(moment.lMomId, lastContent, placeHolder, commentId, replyUid);

        inputDialog.showDialog(getChildFragmentManager());
    }


    /*
        生命周期
       ------------------------------------------------------------------------------
     */

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before onCreateDialog builds the dialog.
        setStyle(STYLE_NORMAL, R.style.CommentListDialogSytle);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow(); //得到dialog的window
        // Fully transparent window background, so only the sheet layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.setWindowAnimations(R.style.BottomSheetDialogAnimation);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the sheet dialog attaches it.
        return inflater.inflate(R.layout.fragment_comment, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        commentList = view.findViewById(R.id.rv_comment_list);
        commentList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new VideoCommentListAdapter(getActivity());
        commentList.setAdapter(adapter);

        // 实现列表项间隔
        CommentSpacingDecoration decoration = new CommentSpacingDecoration(DensityUtil2.dp2px(11.0F));
        // Adds 11 dp above every row except the first.
        commentList.addItemDecoration(decoration);

        // 实现状态页
        View statusContentView = LayoutInflater.from(getContext()).inflate(R.layout.comment_multi_status_view, null);
        // Inflated on its own and set as the adapter's empty view, so it shows only while the list
        // has no items.
        statusView = (MultiStatusView) statusContentView;

        statusView.setErrorText(R.string.app_load_failed);
        statusView.setEmptyText(R.string.app_empty_status);
        statusView.setStatus(1);
        adapter.setEmptyView(statusView);

        inputView = view.findViewById(R.id.tv_comment_input);
        countView = view.findViewById(R.id.tv_comment_count);
        closeButton = view.findViewById(R.id.iv_close);
        sendButton = view.findViewById(R.id.iv_comment_send);

        // Set by newInstance; most methods here use moment, so the fragment has to be created
        // through newInstance.
        moment = (MomentWrap) getArguments().getSerializable("moment_wrap");

        observeViewModel();
        initListener();
        loadData();

        // Shows the count carried by the moment before any network result arrives.
        updateCommentCount();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start, once the dialog exists, to size the sheet.
        adjustSheetHeight();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /*
        新事件处理
        ------------------------------------------------------------------------------
     */

    private void onCommentsLoaded(ResponseWrapper<CommentInfoRsp> value) {
        // A code of 0 or more counts as success.
        if (value != null && value.code >= 0) { // 未出错或者成功
            // cursor is still the value used for this request, so 0 means a first page that
            // replaces the list.
            setComments(value.data.vComment, cursor == 0);

            // lNextId == -1 或列表为空时表示没有更多评论
            if (value.data.lNextId == -1 || value.data.vComment == null || value.data.vComment.isEmpty()) {
                adapter.loadMoreEnd();
            } else {
                adapter.loadMoreComplete();
                // Example: a page with lNextId 42 sets cursor to 42 and the next load appends;
                // with lNextId -1 the cursor stays and load-more ends.
                cursor = value.data.lNextId;
            }
            statusView.setStatus(0);
        } else {
            // On failure the load-more footer shows failure and the status view switches to 2.
            adapter.loadMoreFail();
            statusView.setStatus(2);
        }
    }

    private void onPostResult(ResponseWrapper<PostCommentRsp> value) {
        if (value != null && value.code >= 0) {
            // Raises the local count at once; a MomentBox with the updated moment is posted below.
            moment.iCommentNum++;

            updateCommentCount();
            commentList.scrollToPosition(0);

            // Reloading from cursor 0 replaces the list with a fresh first page, and the scroll
            // above keeps its top in view.
            cursor = 0;
            loadData();

            reportCommentSuccess();

            // 更新动态列表
            EventBus.getDefault().post(new MomentBox(moment));
        } else {
            ToastUtil.show(R.string.comment_post_fail);
        }
    }

    private void onDeleteResult(ResponseWrapper<RemoveCommentRsp> value) {
        if (value != null && value.code >= 0) {
            // Relies on selectedPosition set by the long press that opened the option dialog.
            adapter.remove(selectedPosition);
            selectedPosition = -1;

            // Local count lowered to match the removed row.
            moment.iCommentNum--;
            updateCommentCount();

            // 更新动态列表
            EventBus.getDefault().post(new MomentBox(moment));
        } else {
            ToastUtil.showText(getString(R.string.comment_delete_fail));
        }
    }

    private void onDraftChanged(CommentDraft draft) {
        // Non-empty draft text fills the input and enables send; a null or empty draft clears the
        // input and disables it.
        if (draft != null && !TextUtils.isEmpty(draft.content)) {
            inputView.setText(draft.content);
            updateSendButton(true);
        } else {
            inputView.setText("");
            updateSendButton(false);
        }
    }


    /*
        UI工具
        ------------------------------------------------------------------------------
     */



    public final void reportCommentSuccess() {
        // Reports the event with v1 as the moment id in text form and v3 from MomentReportHelper.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("v1", moment.lMomId + "");
        hashMap.put("v3", MomentReportHelper.toReportValue(moment));
        StatisticsReporter.getInstance().report("VideoPlayCommentSuccess", "", hashMap);
    }

    /**
     * Switches the send icon between its enabled and disabled drawable along with the enabled
     * state.
     */
    public final void updateSendButton(boolean enabled) {
        if (enabled) {
            sendButton.setEnabled(true);
            sendButton.setClickable(true);
            sendButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_comment_send_abled));
        } else {
            sendButton.setEnabled(false);
            sendButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_comment_send_disabled));
        }
    }



    /*
        数据操作
        ------------------------------------------------------------------------------
     */

    public final void updateCommentCount() {
        // getString needs an attached fragment, so a detached one skips the update.
        if (isAdded()) {
            countView.setText(getString(R.string.comment_count,
                CountFormatter.formatCount(moment.iCommentNum <= 0 ? 0 : moment.iCommentNum)));
        }
    }

    public final void setComments(ArrayList<CommentWrap> comments, boolean init) {
        // A null list becomes an empty one, so a first page with no comments still clears the
        // adapter.
        if (comments == null) {
            comments = new ArrayList<>();
        }
        if (init) {
            adapter.setNewData(comments);
        } else {
            adapter.addData(comments);
        }
    }


    /**
     * Stores the moment as Serializable under "moment_wrap", the key onViewCreated reads back.
     */
    public static CommentSheetFragment newInstance(MomentWrap moment) {
        Bundle args = new Bundle();
        args.putSerializable("moment_wrap", moment);

        CommentSheetFragment fragment = new CommentSheetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        if (manager != null) {
            try {
                FragmentTransaction ft = manager.beginTransaction();
                if (ft != null) {
                    ft.add(this, tag);
                    ft.commitAllowingStateLoss();
                }
            } catch (Exception e) {
                Logger.error(e, "VideoCommentBottomSheetDialogFragment");
            }
        }
    }
}
