/*
 * Plain holder for an expression's file, voice and changed-voice paths plus its ExpressionInfo;
 * toString prints the four paths but leaves out the ExpressionInfo.
 */
package app.expression.core;

import com.bi.minivideo.main.expression.ExpressionInfo;

public class ExpressionExtInfo {
    public String filePath;
    public String voicePath;
    public String changeVoicePath;
    public String changeVoiceExPath;
    public ExpressionInfo expressionInfo;

    @Override
    public String toString() {
        return "ExpressionExtInfo={" +
            "filePath=" + filePath +
            ", voicePath=" + voicePath +
            ", changeVoicePath=" + changeVoicePath +
            ".changeVoiceExPath=" + changeVoiceExPath +
            "}";
    }
}
