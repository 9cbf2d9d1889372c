/*
 * Polls on its own background HandlerThread. Each message 1 first schedules the next one a second
 * later and then calls the callback with type 1, so after postNow or scheduleCheck the callback
 * repeats about once a second until cancel removes the pending message. stop ends the thread and
 * clears the handler; after that every method except setCallback does nothing, so a stopped
 * detector cannot restart.
 */
package app.screen.presence;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 *
 * 在后台线程中定时检测，每次检测时通知回调上层
 *
 */
public class UserPresentDetector {

    public interface Callback {
        void onUserPresent(int type);
    }

    public HandlerThread thread;
    public Handler handler;
    public Callback callback;

    public UserPresentDetector() {
        thread = new HandlerThread("UserPresentDetector");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    // Rescheduling before the callback lets a callback that calls cancel end the
                    // cycle.
                    scheduleCheck();
                    //通知回调上层
                    if (callback != null) {
                        // Runs on the background thread, not on the caller's thread.
                        callback.onUserPresent(1);
                    }
                }
            }
        };
    }

    /**
     * 调度异步检查
     */
    public void scheduleCheck() {
        if (handler != null) {
            //1秒后进行检查
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * 停止定时检测
     */
    public void stop() {
        try {
            if (thread != null) {
                thread.quitSafely();
            }
            if (handler != null) {
                handler.removeMessages(1);
            }
            thread = null;
            handler = null;
        } catch (Exception e) {
        }
    }

    /**
     * 取消当前检测消息
     */
    public void cancel() {
        if (handler != null) {
            handler.removeMessages(1);
        }
    }

    /**
     * 设置解锁回调接口
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 立即执行检查
     */
    public void postNow() {
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }

}
