/*
 * Lets the user pick a reason and submit a report on a target id through ReportEvilViewModel,
 * closing once the result is a success. launch packs from, target_id and extra_id into the intent,
 * and initView reads them back with defaults 1, 0 and 0. The picker stores the chosen reason code
 * in reportType, submitReport sends it, and the reportLiveData observer hides the loading view and
 * shows the outcome. Only a from value of 1 sets the default label and allows submission.
 */
package com.ai.fly.video.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.ai.fly.biz.base.BizBaseActivity;
import com.ai.fly.video.R;
import com.ai.fly.view.AppToolbar;

import app.sdk.wup.api.core.ResponseWrapper;
import app.util.permission.ToastUtil;
import app.dialog.BottomListDialog;
import app.report.ReportEvilViewModel;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * 举报页面
 */
public class ReportEvilActivity extends BizBaseActivity implements View.OnClickListener {
    public LinearLayout problemLayout;
    public TextView problemText;
    public TextView submitView;
    public AppToolbar toolbar;
    public ReportEvilViewModel reportViewModel;
    /**
     * Reason code sent with the report; stays 0 until a reason is picked.
     */
    public int reportType = 0;

    public int fromType;
    public long targetId;
    public long extraId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_report;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        toolbar = findViewById(R.id.toolbarView);
        toolbar.setTitle(R.string.report_title_bar_text);
        initToolbar(toolbar);
        problemLayout = (LinearLayout) findViewById(R.id.problem_layout);
        problemText = (TextView) findViewById(R.id.problem_tv);
        submitView = (TextView) findViewById(R.id.submit_tv);

        // Keys must match those written by launch; a missing from is read as 1.
        fromType = getIntent().getIntExtra("from", 1);
        targetId = getIntent().getLongExtra("target_id", 0L);
        extraId = getIntent().getLongExtra("extra_id", 0L);

        if (fromType == 1) {
            problemText.setText(R.string.report_pornography);
            reportType = 0;
        }

        reportViewModel = ViewModelProviders.of(this).get(ReportEvilViewModel.class);

        submitView.setClickable(true);
        submitView.setEnabled(true);
    }

    @Override
    public void initListener() {
        problemLayout.setOnClickListener(this);
        submitView.setOnClickListener(this);
        reportViewModel.reportLiveData.observe(this, new Observer<ResponseWrapper>() {
            @Override
            public void onChanged(ResponseWrapper rsp) {
               dealReportResult(rsp);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.problem_layout) {
            showProblemPicker();
        } else if (v.getId() == R.id.submit_tv) {
            submitReport();
        }
    }

    public final void showProblemPicker() {
        // Loads the report_user_comment string array; its positions are what reasonCallback maps
        // to codes.
        int resId = fromType != 1 ? R.array.report_user_comment : R.array.report_user_comment;
        List<String> itemList = Arrays.asList(getResources().getStringArray(resId));
        BottomListDialog bottomListDialog = new BottomListDialog(this, itemList);
        bottomListDialog.show(reasonCallback);
    }

    // Maps the picked list position to the server's report reason code
    public BottomListDialog.OnItemClickListener reasonCallback = new BottomListDialog.OnItemClickListener() {
        @Override
        public void onItemClick(int pos, String item) {
            switch (pos) {
                case 0:
                    reportType = 2;
                    break;
                case 1:
                    reportType = 3;
                    break;
                case 2:
                    reportType = 7;
                    break;
                // Positions past the third fall back to code 0, the same as no choice.
                default:
                    reportType = 0;
                    break;
            }
            problemText.setText(item);
        }
    };

    public final void submitReport() {
        // Submits only when opened with from 1; for any other value the tap does nothing and no
        // loading view appears.
        if (fromType == 1) {
            showLoadingView(getResources().getString(R.string.report_doing_submit));
            // Sends target id, extra id and the picked reason, with a fixed 2 as the last
            // argument.
            reportViewModel.reportEvil2(targetId, extraId, reportType, 2);
        }
    }

    private void dealReportResult(ResponseWrapper rsp) {
        hideLoadingView();

        // A negative code shows an error toast that includes the code and keeps the page open; a
        // null response or a code of zero or above counts as success and closes it.
        if (rsp != null && rsp.code < 0) {
            ToastUtil.showText(getResources().getString(R.string.report_toast_http_error2,
                    rsp.code));
        } else {
            ToastUtil.showTextRes(R.string.report_submit_success);
            finish();
        }
    }

    /**
     * The empId argument is stored under the extra_id key.
     */
    public static void launch(Context context, int from, long targetId, long empId){
        Intent intent = new Intent(context, ReportEvilActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("target_id", targetId);
        intent.putExtra("extra_id", empId);
        context.startActivity(intent);
    }
}
