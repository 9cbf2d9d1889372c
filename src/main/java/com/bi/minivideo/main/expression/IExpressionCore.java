/*
 * Declares the expression state that the record screen reads and sets: the sticker tabs and their
 * lists by type, the current item for each ExpressionType, flags for using, processing and
 * forbidding stickers and music magic, the current music path, draft resumption and the last
 * clicked cell. Downloads report back through an ExpressionDownloadCallback instead of a return
 * value.
 */
package com.bi.minivideo.main.expression;

import com.bi.minivideo.main.camera.record.game.data.GroupExpandJson;

import java.util.ArrayList;
import java.util.List;

import app.expression.core.ExpressionDownloadCallback;

/** Expression (face sticker / magic music) state of the record screen; implemented by ExpressionCoreImpl. */
public interface IExpressionCore {
    void restoreSketchExpression(ExpressionInfo info);

    boolean checkSketchExpression(ExpressionInfo info);

    void requestExpressionList(String typeId);

    ArrayList<ExpressionTypeInfo> getExpressionType();

    boolean getIsUsingFaceSticker();

    boolean isProcessingSticker();

    boolean isMusicExpressionForbidden();

    void setIsProcessingSticker(boolean processingSticker);

    void setIsUsingFaceSticker(boolean usingFaceSticker);

    void setForbidUseMusicExpression(boolean forbid);

    void setCurrentMusicPath(String path);

    String getCurrentMusicPath();

    void reset();

    boolean isUsingMusicExpression();

    void setIsUsingMusicExpression(boolean isUsingMusicExpression);

    boolean isUsingGameExpression();

    void setIsUsingGameExpression(boolean isUsingGameExpression);

    /**
     * Takes an ExpressionType, so the EFFECT and MUSIC_MAGIC entries are asked for separately;
     * ExpressionInfo.getEffectType gives the type for a given item.
     */
    ExpressionInfo getCurrentExpression(GroupExpandJson.ExpressionType type);

    void setCurrentExpression(ExpressionInfo info, GroupExpandJson.ExpressionType type);

    /**
     * The ExpressionInfo passed in carries downloadState (1 to 4) and downloadProgress, which
     * describe the stages a download and unpack go through.
     */
    void commonDownloadExpressionInfo(ExpressionInfo expressionInfo, ExpressionDownloadCallback callback);

    void decompressAndUseFaceStickerFile(ExpressionInfo expressionInfo);

    void downloadStickerFile(ExpressionInfo expressionInfo, ExpressionDownloadCallback callback);

    void setIsResumeFromDraft(boolean resume);

    boolean isResumeFromDrart();

    int getClickPosition();

    void setClickPosition(int position, String type);

    String getClickType();

    List<ExpressionInfo> getExpressionData(String type);
}
