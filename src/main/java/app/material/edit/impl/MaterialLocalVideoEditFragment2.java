package app.material.edit.impl;

import android.os.Bundle;

import com.ai.fly.biz.material.edit.SystemSendToHelper;
import com.bi.basesdk.pojo.MaterialItem;

/**
 * The template editor for templates made for the SkyMedia engine (MaterialItem.sdkEngine 1, or the
 * "force SkyMedia" preference). It runs the same download, input and export flow as
 * {@link MaterialLocalVideoEditFragment}, whose editor child the engine set-up chooses.
 */
public class MaterialLocalVideoEditFragment2 extends MaterialLocalVideoEditFragment {

    public static MaterialLocalVideoEditFragment2 newInstance(MaterialItem materialItem, int materialItemFrom, SystemSendToHelper.SendToParams sendToParams) {
        MaterialLocalVideoEditFragment2 fragment = new MaterialLocalVideoEditFragment2();
        Bundle args = new Bundle();
        // The same keys as MaterialLocalVideoEditFragment.newInstance; onCreate reads them.
        args.putSerializable("arg_material_item", materialItem);
        args.putInt("from_flag", materialItemFrom);
        args.putSerializable("ext_key_send_to_params", sendToParams);
        fragment.setArguments(args);
        return fragment;
    }

    /** After a purchase: hides or shows the pro entry and the watermark button for the membership now held. */
    public void refreshWatermarkState() {
        refreshProViews();
    }
}
