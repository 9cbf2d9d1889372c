/*
 * Warns when a response body is larger than a size limit given in kilobytes.
 */
package app.http.monitor;

import com.yy.mobile.util.log.MLog;

import okhttp3.Call;
import okhttp3.EventListener;

public class ImageSizeMonitor extends EventListener {

    public long maxBytes ;

    public ImageSizeMonitor(int maxSize){
        // kilobytes to bytes
        maxBytes = maxSize << 10;
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        if(byteCount > maxBytes){
            MLog.warn("ImageSizeMonitor", "Warning!!! Image Over Size! %s , %s",call.request().url(),byteCount);
        }
    }

}
