/*
 * Collects a feedback or report message, an optional problem type, one optional picked image and
 * contact text, then submits them through FeedbackViewModel. The caller opens it with start(),
 * whose extras decide titles, hints, the problem list and whether the problem type can be changed.
 * After initView has set up the views, initListener wires the clicks and observes the view model's
 * result. The three clickable views route through onClick to the image picker, the problem dialog
 * or submission. A submit shows a loading view that stays until the observed result hides it and
 * either toasts an error code or finishes on success.
 */
package com.ai.fly.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai.fly.base.bean.FeedbackResult;
import com.ai.fly.biz.base.BizBaseActivity;
import com.ai.fly.view.AppToolbar;
import com.dralavo.mediaprocessing.MediaPickerImpl;
import com.yy.bimodule.resourceselector.resource.ResourceConfig;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import app.cleanup.FeedbackViewModel;
import app.dialog.BottomListDialog;
import app.picker.ui.ResourcePickerFactory;

import app.log.Logger;
import app.util.permission.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One onClick handles the image area, the problem row and the submit button, told apart by view
 * id.
 */
public class FeedbackActivity extends BizBaseActivity implements View.OnClickListener {

    public static final int FROM_FEEDBACK = 1;//通用反馈
    public static final int FROM_MATERIAL = 2;//素材反馈
    /**
     * Switches initView to the alternate title and hint and hides the problem row.
     */
    public static final int FROM_DETECT = 3;
    /**
     * These values travel as the "from" extra and are passed on unchanged as the source of the
     * submission.
     */
    public static final int FROM_REPORT_USER_COMMENT = 6;//用户评论举报
    public static final int FROM_REPORT_USER_VIDEO = 5;//用户视频举报
    public static final int FROM_MATERIAL_COPYRIGHT_VIOLATION = 7;//素材侵权

    /**
     * Given to the picker builder; onActivityResult does not compare it.
     */
    private static final int REQUEST_CODE = 168;

    public AppToolbar toolbar;
    public EditText contentEt;
    public LinearLayout problemLayout;
    public TextView problemTv;
    public FrameLayout imageLayout;
    public ImageView feedbackImage;
    public EditText contactEt;
    public TextView submitTv;
    /**
     * Stays null until a resource is picked, and is submitted as is.
     */
    public String imagePath;
    public FeedbackViewModel viewModel;
    public int source; //入口来源
    public String materialId;//素材id
    /**
     * Starts at 1. problemSelectListener maps dialog positions 0, 1 and 2 to 1, 2 and 3 and any
     * other position to 9.
     */
    public int feedbackType = 1;//FeedbackType

    /**
     * Any from value other than FROM_FEEDBACK needs a non-empty materialId, or initView finishes
     * the activity at once.
     */
    public static void start(Context context, int from, String materialId) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("material_id", materialId);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.feedback_activity;
    }

    @Override
    public void initView(@org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        toolbar = findViewById(R.id.toolbarView);
        initToolbar(toolbar);
        contentEt = findViewById(R.id.content_et);
        imageLayout = findViewById(R.id.image_layout);
        feedbackImage = findViewById(R.id.feedback_iv);
        problemLayout = findViewById(R.id.problem_layout);
        problemTv = findViewById(R.id.problem_tv);
        contactEt = findViewById(R.id.contact_et);
        submitTv = findViewById(R.id.submit_tv);

        // A missing extra counts as general feedback, which is the only source allowed without a
        // material id.
        source = getIntent().getIntExtra("from", FeedbackActivity.FROM_FEEDBACK);
        materialId = getIntent().getStringExtra("material_id");

        // This check also covers FROM_DETECT, so a detect entry without a material id is closed as
        // well.
        if (source != FeedbackActivity.FROM_FEEDBACK && TextUtils.isEmpty(materialId)) {
            Logger.logError("from=MATERIAL_FEEDBACK 或 MATERIAL_SUBMISSION时，需填写素材id");
            finish();
            return;
        }

        if (source == FeedbackActivity.FROM_DETECT) {
            toolbar.setTitle(R.string.fb_title_bar_text2);
            contentEt.setHint(R.string.fb_please_input_content2);
            problemLayout.setVisibility(View.GONE);
        } else {
            toolbar.setTitle(R.string.fb_title_bar_text);
            contentEt.setHint(R.string.fb_please_input_content);
            // FROM_REPORT_USER_COMMENT matches none of these branches, so problemTv keeps the text
            // the layout gives it.
            if (source == FeedbackActivity.FROM_FEEDBACK) {//通用反馈页面
                problemTv.setText(R.string.fb_issues);
            } else if (source == FeedbackActivity.FROM_MATERIAL) {//素材反馈
                problemTv.setText(R.string.fb_unable_to_make);
            } else if (source == FeedbackActivity.FROM_REPORT_USER_VIDEO) {//用户视频举报
                contentEt.setHint(R.string.fb_please_input_content_video_report);
                problemTv.setText(R.string.fb_pornography);
            } else if (source == FROM_MATERIAL_COPYRIGHT_VIOLATION) {
                feedbackType = 1;
                problemTv.setText(R.string.fb_copyright_violation);
            }
        }

        if (source == FeedbackActivity.FROM_MATERIAL_COPYRIGHT_VIOLATION) {//版权侵犯页不可修改问题类型
            findViewById(R.id.problemArrow).setVisibility(View.GONE);
        } else {
            findViewById(R.id.problemArrow).setVisibility(View.VISIBLE);
        }

        // Scoped to this activity, so the same view model instance is returned for this activity.
        viewModel = ViewModelProviders.of(this).get(FeedbackViewModel.class);
    }

    @Override
    public void initListener() {
        imageLayout.setOnClickListener(this);
        if (source != FeedbackActivity.FROM_MATERIAL_COPYRIGHT_VIOLATION) {
            problemLayout.setOnClickListener(this);
        }
        submitTv.setOnClickListener(this);
        contentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Submit is enabled only when the content holds non-blank text; for example, "  "
                // trims to length 0 and disables it.
                submitTv.setEnabled(s.toString().trim().length() > 0);
            }
        });

        // initView returns before creating the view model when it finishes early, so it is created
        // here if still missing.
        if (viewModel == null) {
            viewModel = ViewModelProviders.of(this).get(FeedbackViewModel.class);
        }
        // The observer is bound to this activity's lifecycle, so results only reach it while the
        // activity is active.
        viewModel.result.observe(this, feedbackResult -> {
            onFeedbackResult(feedbackResult);
        });

    }

    /**
     * For example, tapping the fourth item (position 3) sets feedbackType to 9 and shows that
     * item's text in problemTv.
     */
    public BottomListDialog.OnItemClickListener problemSelectListener = new BottomListDialog.OnItemClickListener() {
        @Override
        public void onItemClick(int position, String itemText) {
            switch (position) {
                case 0:
                    feedbackType = 1;
                    break;
                case 1:
                    feedbackType = 2;
                    break;
                case 2:
                    feedbackType = 3;
                    break;
                default:
                    feedbackType = 9;
                    break;
            }
            problemTv.setText(itemText);
        }
    };

    /**
     * Allows a single resource, which comes back through onActivityResult.
     */
    public final void openImagePicker() {
        ResourceConfig.Builder builder = ResourcePickerFactory.builderForActivity(FeedbackActivity.this);
        builder.setMaxCount(1);
        builder.setMultiSelect(false);
        builder.setRequestCode(REQUEST_CODE);
        builder.start();
    }

    /**
     * Sources other than the four listed cases keep the general problem list.
     */
    public final void showProblemList() {
        int eleId = R.array.fb_common_problem_list;
        switch (source) {
            case FeedbackActivity.FROM_FEEDBACK:
                eleId = R.array.fb_common_problem_list;
                break;
            case FeedbackActivity.FROM_MATERIAL:
                eleId = R.array.fb_material_problem_list;
                break;
            case FeedbackActivity.FROM_REPORT_USER_COMMENT:
                eleId = R.array.fb_report_user_comment;
                break;
            case FeedbackActivity.FROM_REPORT_USER_VIDEO:
                eleId = R.array.fb_report_user_video;
                break;
            default:
                break;
        }

        String[] arrays = getResources().getStringArray(eleId);
        BottomListDialog dialog = new BottomListDialog(FeedbackActivity.this, Arrays.asList(arrays));
        dialog.show(problemSelectListener);
    }

    /**
     * Sends the current text of both fields, so an untouched contact field is sent as an empty
     * string, not null; materialId and imagePath may be null.
     */
    public final void submitFeedback() {
        showLoadingView(getResources().getString(R.string.fb_doing_submit));
        viewModel.submitFeedback(source, contentEt.getText().toString(), feedbackType, contactEt.getText().toString(), materialId, imagePath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result is resolved without checking requestCode. Only the first picked resource is
        // kept, and a later pick replaces it; a picked content URI is read from its cache copy.
        ArrayList<LocalResource> localResourceList = ResourcePickerFactory.resolveResult(resultCode, data);
        // A null or empty result leaves any earlier image and path in place.
        if (localResourceList != null && localResourceList.size() >= 1) {
            imagePath = MediaPickerImpl.readablePath(localResourceList.get(0));
            // The path is turned into a file URI by prefixing the file scheme before it is shown.
            feedbackImage.setImageURI(Uri.parse("file://" + imagePath));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.image_layout) {
            openImagePicker();
        } else if (id == R.id.problem_layout) {
            showProblemList();
        } else if (id == R.id.submit_tv) {
            submitFeedback();
        }
    }

    private void onFeedbackResult(FeedbackResult feedbackResult) {
        hideLoadingView();
        // A negative code is a failure: the error toast shows the code, the throwable is logged,
        // and the activity stays open for another try. Zero or above counts as success and closes
        // the page.
        if (feedbackResult.code < 0) {
            ToastUtil.showMessage(getResources().getString(R.string.fb_toast_http_error2, feedbackResult.code));
            Logger.tag("Feedback").error(feedbackResult.tr, "feedback result code=%d msg=%s", feedbackResult.code, feedbackResult.msg);
        } else {
            ToastUtil.showResource(R.string.fb_submit_success);
            FeedbackActivity.this.finish();
            Logger.tag("Feedback").info("feedback result code=%d msg=%s", feedbackResult.code, feedbackResult.msg);
        }
    }
}
