package app.expression.core;

import com.yy.mobile.http.ProgressListener;
import com.yy.mobile.http.ResponseErrorListener;
import com.yy.mobile.http.ResponseListener;

/**
 * 下载表情贴纸文件callback
 */
public interface ExpressionDownloadCallback
        extends
        ResponseListener,
        ResponseErrorListener,
        ProgressListener,
        ResultCallback {
}
