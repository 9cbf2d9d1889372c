package com.ai.fly.settings;

import androidx.annotation.Keep;

import com.ai.fly.base.bean.FeedbackResult;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.Observable;

import java.util.Map;

@Keep
public interface FeedbackService {

    /**
     * @param from         feedback entry source
     * @param content      content of feedback
     * @param feedbackType type of feedback
     * @param contact      contact info of user
     * @param materialId   related materialId, may null
     * @param imagePath    related screenshot, optional
     * @return feedback result
     */
    Observable<FeedbackResult> feedback(
            int from,
            @NonNull String content,
            int feedbackType,
            @Nullable String contact,
            @Nullable String materialId,
            @Nullable String imagePath);

    /**
     * 上报简单的App错误信息
     *
     * @param moduleName 模块名称
     * @param errCode    错误码
     */
    void feedbackAppError(@NonNull String moduleName, int errCode);

    /**
     * 上报App错误信息
     *
     * @param moduleName 模块名称
     * @param errCode    错误码
     * @param errMessage 错误详情
     */
    void feedbackAppError(@NonNull String moduleName, int errCode, @Nullable String errMessage);

    /**
     * 上报App错误信息
     *
     * @param extMap 错误扩展信息
     * @param errCode 错误码
     */
    void feedbackAppError(Map<String, String> extMap, int errCode);

    /**
     * 上报App错误信息
     *
     * @param extMap 错误扩展信息
     * @param errCode 错误码
     * @param errMessage 错误详情
     */
    void feedbackAppError(Map<String, String> extMap, int errCode, @Nullable String errMessage);
}
