/*
 * Declares the callbacks a record screen view implements: start and stop notices, a preview
 * snapshot, mirror and zoom display, a UI reset and access to its RecordModel.
 */
package app.core.main.camera.record.component.record;

import android.graphics.Bitmap;

import com.bi.minivideo.main.camera.record.model.RecordModel;

import app.core.base.arch.view.BaseView;

public interface RecordView extends BaseView {

    void onRecordStart();

    /**
     * 停止拍摄
     */
    void onRecordStop();

    /**
     * 显示当前镜头截图
     */
    void showPreviewFrame(Bitmap bitmap);

    /**
     * 设置镜像
     */
    void setMirror(boolean isMirror);

    /**
     * 设置界面变焦距
     */
    void setZoom(float cameraZoom);

    /**
     * 重置界面状态
     */
    void resetRecord();

    /**
     * 获取录制的model
     */
    RecordModel getRecordModel();
}
