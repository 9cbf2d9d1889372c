/*
 * Connects the feedback screen to FeedbackService. submitFeedback starts the service call through
 * newCall, publishes each non-null FeedbackResult to result, and at once asks SettingService to
 * report logs for an hour-long window centred on the current time.
 */
package app.cleanup;

import com.ai.fly.base.bean.FeedbackResult;
import com.ai.fly.settings.FeedbackService;
import com.ai.fly.settings.SettingService;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import app.cache.call.CallResult;
import app.cache.call.CallViewModelLite;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tv.athena.core.axis.Axis;

public class FeedbackViewModel extends CallViewModelLite {
    public FeedbackService service;
    /**
     * Gets a value only from onResult, and only when the call returned data.
     */
    public final MutableLiveData<FeedbackResult> result = new MutableLiveData<>();


    public FeedbackViewModel() {
        this.service = Axis.Companion.getService(FeedbackService.class);
    }

    /**
     * Results with null data are dropped, so observers see only calls that produced a
     * FeedbackResult.
     */
    private void onResult(CallResult<FeedbackResult> result) {
        FeedbackResult res = result.data;
        if (res != null) {
            this.result.setValue(res);
        }
    }

    public final void reportLog(String content) {
        SettingService settingService = Axis.Companion.getService(SettingService.class);
        if (settingService != null) {
            // Window runs from 30 minutes before to 30 minutes after now, at minute precision.
            // Example: now 14:10 gives 13:40 to 14:40 on the same day.
            long now = System.currentTimeMillis();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            Date date = new Date(now - 30 * 60 * 1000L);
            String startTime = format.format(date);
            date.setTime(now + 30 * 60 * 1000L);
            String endTime = format.format(date);
            settingService.reportLogToFeedbackSys(content, startTime, endTime);
        }
    }

    public void submitFeedback(int from, @NonNull String content, int problemType, @Nullable String phone, @Nullable String materialId, @Nullable String imagePath) {
        newCall(this.service.feedback(from, content, problemType, phone, materialId, imagePath), this::onResult);
        // Runs right after the call is started, whatever the feedback outcome.
        reportLog(content);
    }
}
