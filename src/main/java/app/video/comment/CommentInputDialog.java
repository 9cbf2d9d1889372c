/*
 * Bottom-anchored comment input dialog that edits a draft held in a CommentViewModel shared with
 * its parent fragment. onCreateDialog builds the window, finds the input and send views and
 * subscribes to the view model's draft LiveData. Each draft it emits refills the hint and text,
 * opens the soft keyboard and attaches the text watcher. Sending posts the trimmed text, clears
 * the field and dismisses. Cancel and dismiss write the field back as the draft.
 */
package app.video.comment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.ai.fly.video.R;

import app.video.feed.CommentDraft;

public class CommentInputDialog extends DialogFragment {
    public EditText commentEditText;
    public ImageView sendView;
    public String hintText;
    public String commentText;
    /**
     * Scoped to the parent fragment rather than this dialog, so the draft it holds outlives each
     * dismissal of the dialog.
     */
    public CommentViewModel viewModel;
    public InputMethodManager inputMethodManager;

    public TextWatcher textWatcher = new TextWatcher() {
        public CharSequence text;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            text = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (text.length() > 0) {
                setSendEnabled(true);
            } else {
                setSendEnabled(false);
            }
        }
    };

    /**
     * Runs for every draft the LiveData emits. A null draft keeps the previous hint and text, but
     * initData still runs, so the keyboard request and watcher setup happen either way.
     */
    private void onCommentInfoChanged(CommentDraft info) {
        if (info != null) {
            this.commentText = info.content;
            this.hintText = info.hint;
        }
        initData();
    }

    /**
     * Clearing the field before dismiss matters: dismiss leads to onDismiss, which saves the field
     * as the draft, so a sent comment leaves an empty draft instead of coming back next time.
     */
    private void onSendClicked(View v) {
        String text = commentEditText.getText().toString().trim();
        viewModel.postComment2(text);
        commentEditText.setText("");
        dismiss();
    }

    /**
     * Focus is requested first because showSoftInput acts on the focused view. While the window is
     * still being laid out, the request can fail.
     */
    public final void showKeyboard() {

        commentEditText.setFocusable(true);
        commentEditText.setFocusableInTouchMode(true);
        commentEditText.requestFocus();
        // Keeps trying to open the soft keyboard on each layout pass until it succeeds
        ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    boolean isOpen = inputMethodManager.showSoftInput(commentEditText, 0);
                    if (isOpen) {
                        // Removing the listener once the keyboard opens stops it from reopening
                        // the keyboard on every later layout pass, for example after the user
                        // closes it.
                        commentEditText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }

            }
        };
        commentEditText.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * A null draft is shown as an empty field. The button state is set from the draft before
     * setText, which also fires the watcher when it is already attached.
     */
    public final void restoreContent() {
        String content = commentText == null ? "" : commentText;
        if (TextUtils.isEmpty(commentText)) {
            setSendEnabled(false);
        } else {
            setSendEnabled(true);
        }
        commentEditText.setText(content);
    }

    /**
     * A null or empty draft hint falls back to the built-in prompt string.
     */
    public final void applyHint() {
        String hint = hintText == null ? "" : hintText;
        if (TextUtils.isEmpty(hint)) {
            hint = getString(R.string.comment_addComment_tips);
        }
        commentEditText.setHint(hint);
    }

    /**
     * The icon and the enabled flag change together; a disabled view does not deliver taps to
     * onSendClicked.
     */
    public final void setSendEnabled(boolean enabled) {
        if (enabled) {
            sendView.setEnabled(true);
            sendView.setClickable(true);
            sendView.setImageDrawable(getResources().getDrawable(R.drawable.icon_comment_send_abled));
        } else {
            sendView.setEnabled(false);
            sendView.setImageDrawable(getResources().getDrawable(R.drawable.icon_comment_send_disabled));
        }
    }

    /**
     * Shows the dialog under a fixed tag only when no fragment with that tag is found or that
     * fragment is not added. Any exception thrown on the way ends the call without showing
     * anything.
     */
    public void showDialog(FragmentManager fragmentManager) {
        try {
            fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
            Fragment fragment = fragmentManager.findFragmentByTag("VideoCommentInputDialogFragment");
            if (fragment == null || !fragment.isAdded()) {
                show(fragmentManager, "VideoCommentInputDialogFragment");
            }

        } catch (Exception e) {

        }
    }

    /**
     * Trimmed like sent text, so a draft of only spaces is stored as an empty string.
     */
    public final void saveDraft() {
        String content = commentEditText.getText().toString().trim();
        viewModel.updateDraft(content);
    }

    /**
     * On the first call the hint and text are in place before the watcher is attached, so
     * restoring the draft does not pass through it.
     */
    public final void initData() {
        applyHint();
        restoreContent();
        showKeyboard();
        commentEditText.addTextChangedListener(textWatcher);
    }

    /**
     * Needs a parent fragment to scope the view model. Must run after the views are found, because
     * the observer and the click handler both use them.
     */
    public final void initListener() {
        viewModel = ViewModelProviders
                .of(getParentFragment())
                .get(CommentViewModel.class);
        viewModel.draftLiveData.observe(this, this::onCommentInfoChanged);
        sendView.setOnClickListener(this::onSendClicked);

    }

    /**
     * A back press or a touch outside lands here and saves the draft. onDismiss follows a cancel,
     * so the same text is saved a second time.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        saveDraft();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        saveDraft();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity(), R.style.CommentInputDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_fragment_comment_input);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        // The views must be looked up before initListener, which wires the send click and starts
        // the observer that fills them.
        commentEditText = dialog.findViewById(R.id.et_comment_input);
        sendView = dialog.findViewById(R.id.iv_comment_send);
        initListener();
        return dialog;
    }


}
