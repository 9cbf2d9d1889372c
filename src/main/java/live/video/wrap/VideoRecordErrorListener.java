/*
 * Record-error listener that shows a long toast with the error message, using the owner's
 * activity, for error code 3 only. Other codes are ignored.
 */
package live.video.wrap;

import android.widget.Toast;

import live.video.record.listener.RecordErrorListener;

public class VideoRecordErrorListener implements RecordErrorListener {
    @Override
    public void onVideoRecordError(int errorCode, String errorMsg) {
        switch (errorCode) {
            case 3:
                Toast.makeText(CustomVideoCamera.getActivity(this.owner), errorMsg, Toast.LENGTH_LONG).show();
                break;
        }
    }

    public CustomVideoCamera owner;
}
